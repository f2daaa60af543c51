/*
 * Drives the shop-recommendation activity under Robolectric against the shared test server from
 * AppTestBase. open waits until page 0's text has loaded, page reaches each of the five pager
 * pages through the adapter's own view list, and row reads a list row by having the adapter bind a
 * fresh view. recommend registers a PNG behind PICKED so that the gallery results fed back by pick
 * resolve to a real image, then fills the form on page 2 and presses the title-bar button. The
 * tests check the toast, the stored "recshops" record and uploads, the review labels, and how the
 * "my shops" and notices lists page on scrolling.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvedor.http.HttpClient;

public class RecNewShopTest extends AppTestBase {
	/**
	 * Every gallery pick answers with this one URI, so the logo and the menu picture both read the
	 * stream that recommend registers for it.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	private static RecNewShop open() throws Exception {
		// setup() runs create, start and resume, but page 0's text arrives asynchronously, so the
		// wait below must come before any test reads a page.
		final RecNewShop r = Robolectric.buildActivity(RecNewShop.class).setup().get();
		waitFor(() -> text(page(r, 0), R.id.tv_content).length() > 0);
		return r;
	}

	/** One of the five pages' views. */
	private static View page(RecNewShop r, int index) {
		// Going through mListViews rather than the ViewPager's children means pages that are not
		// attached still answer findViewById; the tests use 1 for the ranking, 2 for the form, 3
		// for my shops and 4 for the notices.
		return ((RecNewShop.MyPagerAdapter) ((ViewPager) r.findViewById(R.id.vPager)).getAdapter()).mListViews.get(index);
	}

	private static ListView list(RecNewShop r, int index) {
		return (ListView) page(r, index).findViewById(R.id.lv_view);
	}

	private static String row(ListView lv, int position, int id) {
		// A null convertView makes the adapter inflate and bind a new row on every call, so a row
		// can be read without laying the ListView out.
		return text(lv.getAdapter().getView(position, null, lv), id);
	}

	/** Chooses a picture from the gallery (cropped, for the logo), as the host's pickers answer. */
	private static void pick(RecNewShop r, int button, boolean crop) {
		page(r, 2).findViewById(button).performClick();
		// Item 0 of the chooser is the gallery, which the ACTION_GET_CONTENT check below confirms,
		// and item 1 is the camera, as aCameraShotIsCropped shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = started(r);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// receiveResult delivers the result to onActivityResult under the request code the started
		// intent was launched with, so the activity takes it as its own picker's answer.
		shadowOf(r).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(PICKED));
		if (crop) {
			// Only the logo goes through the crop step, and it answers with a 320 by 320 bitmap in
			// the "data" extra instead of a URI.
			Intent zoom = started(r);
			assertEquals("com.android.camera.action.CROP", zoom.getAction());
			shadowOf(r).receiveResult(zoom, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		}
	}

	private static void recommend(RecNewShop r) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40 by 30 PNG is encoded once, and the supplier wraps a new stream around its bytes
		// each time, so every open of PICKED reads from the start.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(r.getContentResolver()).registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(png.toByteArray()));
		click(r, R.id.btn_talent);
		// The right title-bar button is the submit button for this form, and it shows only after
		// the recommend tab is chosen.
		assertEquals(View.VISIBLE, r.findViewById(R.id.title_bar_right_btn).getVisibility());
		pick(r, R.id.bt_logo, true);
		pick(r, R.id.bt_food, false);
		((EditText) page(r, 2).findViewById(R.id.et_rec_shop_name)).setText("新开面馆");
		((EditText) page(r, 2).findViewById(R.id.et_rec_shop_phone)).setText("13711112222");
		((EditText) page(r, 2).findViewById(R.id.et_rec_shop_addr)).setText("示例路90号");
		click(r, R.id.title_bar_right_btn);
	}

	@Test
	public void rulesAndRankingShow() throws Exception {
		RecNewShop r = open();
		// The content is the "webbasiclist" entry from the server data with seven leading spaces
		// that the activity adds.
		assertEquals("       " + server.data.getJSONObject("webbasiclist").getString("34"), text(page(r, 0), R.id.tv_content));
		click(r, R.id.btn_top);
		final ListView top = list(r, 1);
		// The ranking adapter is set only once its data has arrived, so a null adapter means the
		// data is still loading.
		waitFor(() -> top.getAdapter() != null);
		assertEquals(2, top.getAdapter().getCount());
		// The first ranked row shows its rank label, its count with a suffix, and the user's name.
		assertEquals(Arrays.asList("TOP1", "2个", "lisi"), Arrays.asList(row(top, 0, R.id.tv_top_count),
				row(top, 0, R.id.tv_count), row(top, 0, R.id.tv_name)));
		assertEquals("zhangsan", row(top, 1, R.id.tv_name));
	}

	@Test
	public void recommendingUploadsLogoAndMenuAndSavesTheShopForReview() throws Exception {
		logIn("1", "zhangsan");
		RecNewShop r = open();
		recommend(r);
		UserAccountTest.waitForToast("商家信息上传成功，审核通过后您将获得积分奖励");
		// The newest record is the last in the list, because the server appends.
		List<JSONObject> recs = server.list("recshops");
		JSONObject rec = recs.get(recs.size() - 1);
		assertEquals(Arrays.asList("1", "新开面馆", "13711112222", "示例路90号", "0"), Arrays.asList(rec.getString("userid"),
				rec.getString("name"), rec.getString("tel"), rec.getString("address"), rec.getString("rblstart")));
		// On the server the logo gets upload id 1 and the menu picture id 2, so the logo is
		// uploaded first.
		assertEquals("http://api.takeout.example/App/Android/UploadImage.aspx?id=1", rec.getString("icon"));
		assertEquals("http://api.takeout.example/App/Android/UploadImage.aspx?id=2", rec.getString("foodpic"));
		byte[] logo = HttpClient.readAll(HttpClient.openConnection(rec.getString("icon")).getInputStream());
		// FF D8 is the JPEG start-of-image marker, so what was uploaded is JPEG-encoded even
		// though the registered source is a PNG.
		assertEquals(0xFF, logo[0] & 0xFF);
		assertEquals(0xD8, logo[1] & 0xFF);
		// A successful save empties the form.
		assertEquals("", text(page(r, 2), R.id.et_rec_shop_name));

		click(r, R.id.btn_my);
		final ListView mine = list(r, 3);
		// The seeded data already holds three of user 1's shops, so the new shop is the fourth
		// row, at position 3.
		waitFor(() -> mine.getAdapter().getCount() == 4);
		assertEquals("新开面馆", row(mine, 3, R.id.itemShopName));
	}

	@Test
	public void aCameraShotIsCropped() throws Exception {
		// With the storage mounted, the camera choice goes on to start the capture intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecNewShop r = open();
		click(r, R.id.btn_talent);
		page(r, 2).findViewById(R.id.bt_logo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = started(r);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with no data intent, yet the crop still starts, so the shot is not
		// taken from the result.
		shadowOf(r).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", started(r).getAction());
	}

	@Test
	public void aRecommendationNeedsAKnownUser() throws Exception {
		RecNewShop r = open();
		recommend(r);
		UserAccountTest.waitForToast("保存商家信息失败，请稍候再试");
		// The "recshops" count stays at the seeded 5 while both images are in "uploads", so the
		// uploads happen before the save is refused.
		assertEquals(5, server.list("recshops").size());
		assertEquals(2, server.list("uploads").size());
		click(r, R.id.btn_my);
		// The "my shops" tab asks a user who is not logged in to log in instead of loading.
		assertEquals("请登录后查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void myShopsShowTheirReviewAndBothListsPageOn() throws Exception {
		logIn("1", "zhangsan");
		// Twelve extra reviewed shops for user 1, named by i from 10 to 21, push the list past one
		// page.
		for (int i = 10; i < 22; i++) {
			server.add("recshops", new JSONObject().put("id", "r" + i).put("userid", "1").put("name", "店" + i)
					.put("tel", "").put("address", "").put("icon", "").put("recommendtime", "2012-09-" + i + " 08:00:00")
					.put("rblstart", 2).put("point", "0"));
		}
		final RecNewShop r = open();
		// Scrolling (the lists also ask while rows remain below) loads page 2, then no more.
		click(r, R.id.btn_my);
		final ListView mine = list(r, 3);
		// The first page gives at least 12 rows: the three seeded shops with their review states,
		// then the added ones.
		waitFor(() -> mine.getAdapter().getCount() >= 12);
		assertEquals(Arrays.asList("兰州拉面", "审核通过"), Arrays.asList(row(mine, 0, R.id.itemShopName), row(mine, 0, R.id.tv_notic)));
		assertEquals("审核失败", row(mine, 1, R.id.tv_notic));
		assertEquals(Arrays.asList("小巷饺子", "待审核"), Arrays.asList(row(mine, 2, R.id.itemShopName), row(mine, 2, R.id.tv_notic)));
		mine.performItemClick(null, 0, 0);
		// Tapping an approved shop opens it with its id.
		assertEquals("4", started(r).getStringExtra("shopid"));
		// Tapping a pending shop only shows a toast and starts nothing.
		mine.performItemClick(null, 2, 2);
		UserAccountTest.waitForToast("请等待商家审核通过后操作！");
		// With rows 0 to 7 visible out of 12, the listener asks for the next page, which brings
		// the total to 15, that is 3 seeded plus 12 added shops.
		shadowOf(mine).getOnScrollListener().onScroll(mine, 0, 8, 12);
		waitFor(() -> mine.getAdapter().getCount() == 15);
		assertEquals("店21", row(mine, 14, R.id.itemShopName));

		click(r, R.id.btn_notice);
		final ListView notices = list(r, 4);
		waitFor(() -> notices.getAdapter().getCount() >= 12);
		// A notice row reuses the ranking row layout, with the time, the message and the points in
		// its three text views.
		assertEquals(Arrays.asList("2012-08-01 10:00:00", "您推荐的商家：”兰州拉面“审核通过。", "获得积分：10"), Arrays.asList(
				row(notices, 0, R.id.tv_top_count), row(notices, 0, R.id.tv_count), row(notices, 0, R.id.tv_name)));
		assertEquals("您推荐的商家：街角面馆审核未通过。", row(notices, 1, R.id.tv_count));
		shadowOf(notices).getOnScrollListener().onScroll(notices, 0, 8, 12);
		// The notices page in the same way, and the second page brings the total to 14.
		waitFor(() -> notices.getAdapter().getCount() == 14);
		assertEquals("您推荐的商家：店21审核未通过。", row(notices, 13, R.id.tv_count));
	}
}
