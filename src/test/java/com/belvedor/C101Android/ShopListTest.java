/*
 * Exercises the shop list screens against the test server: `FsgShopList` configured by its
 * `gettype`, `bid` and `shopname` extras, the older `ShopList` and `ImageListDemo` screens, and
 * finally the server's paging and filtering of the shop-list endpoint directly. Helpers read the
 * shared `ListView` by id and count only shop rows, leaving out header and footer. Position comes
 * from saved preferences or `GloableData.nowAddressBean`, and paging is driven by clicking the
 * last adapter entry, the "more" footer.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.SectionInfo;
import com.belvedor.common.GloableData;
import com.belvedor.common.LocationService;
import com.belvedor.common.NetManager;
import com.belvedor.util.HJAppConfig;

public class ShopListTest extends AppTestBase {

	private static FsgShopList list(Intent intent) {
		return Robolectric.buildActivity(FsgShopList.class, intent).setup().get();
	}

	private static Intent extras(int gettype, int bid, String shopname) {
		return new Intent().putExtra("gettype", gettype).putExtra("bid", bid).putExtra("shopname", shopname);
	}

	private static ListView shops(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.shoplist_shoplist);
	}

	/** Rows of shops (header and footer left out). */
	private static int count(ListView l) {
		// Returns -1 when no adapter is set yet, so "not loaded" differs from an empty result. For
		// example, 12 entries with one header and one footer give 10 shops.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getFooterViewsCount() - l.getHeaderViewsCount();
	}

	private static String name(ListView l, int position) {
		// Shifts by the header count so that position 0 is always the first shop, whether or not
		// the screen has a header.
		View row = l.getAdapter().getView(position + l.getHeaderViewsCount(), null, l);
		return ((TextView) row.findViewById(R.id.itemShopName)).getText().toString();
	}

	/**
	 * The last adapter entry is the footer; clicking it loads the next page.
	 */
	private static void more(ListView l) {
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	@Test
	public void nearbyShopsPageAndFilterByDistanceAndATapShowsTheShopTab() throws Exception {
		saveLocation("示例路", 31.23, 121.47);
		MainTab launcher = Robolectric.buildActivity(MainTab.class).setup().get();
		final FsgShopList f = list(extras(0, 0, ""));
		// Nearby mode (`gettype` 0) loads a first page of 10 around the saved position.
		waitFor(() -> count(shops(f)) == 10);
		assertEquals("附近商家", ((TextView) f.findViewById(R.id.list_title_bar_content_tv)).getText().toString());
		assertEquals("您的位置:示例路", ((TextView) f.findViewById(R.id.shoplist_location)).getText().toString());
		assertEquals("川味小馆", name(shops(f), 0));
		more(shops(f));
		waitFor(() -> count(shops(f)) == 12);
		// The second page brings only 2 more shops (12 in all) and is the last, so the footer is
		// removed.
		assertEquals(0, shops(f).getFooterViewsCount());

		click(f, R.id.btn_filter1);
		// Entry 0 of the distance dialog narrows the list to 500 m, which reloads it with 4 shops
		// and relabels the filter button.
		pick((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView(), 0);
		waitFor(() -> count(shops(f)) == 4);
		assertEquals("附近500米", ((TextView) f.findViewById(R.id.btn_filter1)).getText().toString());

		// Tapping the fourth shop stores it on the application and marks it for update. It
		// switches the launcher's tab host to the shop tab and finishes the list, so the launcher
		// must exist before the list is built.
		shops(f).performItemClick(null, 3, 3);
		waitFor(() -> "com.belvedor.common.tap1".equals(launcher.getTabHost().getCurrentTabTag()));
		assertEquals("兰州拉面", EasyEatApplication.getInstance().mShop.getName());
		assertTrue(EasyEatApplication.getInstance().mShop.isUpdate);
		assertTrue(f.isFinishing());
	}

	@Test
	public void sectionNameAndShopTypeChooseTheShops() throws Exception {
		final FsgShopList section = list(extras(1, 2, ""));
		waitFor(() -> count(shops(section)) == 6);
		// Section mode (`gettype` 1, `bid` 2) loads 6 shops and hides the distance filter panel.
		assertEquals(View.GONE, section.findViewById(R.id.filter_panel).getVisibility());
		assertEquals("湘菜馆", name(shops(section), 0));

		// A `shopname` extra makes a search within the application's current section, here section
		// 1, which gives 2 shops and the search title.
		EasyEatApplication.getInstance().mSection = new SectionInfo();
		EasyEatApplication.getInstance().mSection.SectionID = "1";
		final FsgShopList search = list(extras(0, 0, "面"));
		waitFor(() -> count(shops(search)) == 2);
		assertEquals("搜索商家", ((TextView) search.findViewById(R.id.list_title_bar_content_tv)).getText().toString());

		saveLocation("示例路", 31.23, 121.47);
		final FsgShopList typed = list(extras(0, 0, ""));
		waitFor(() -> count(shops(typed)) == 10);
		click(typed, R.id.orderlist_btn_sort);
		// The waiting dialog (no list) shows first, while the shop types load.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		// The type dialog holds 4 entries; entry 3 narrows the nearby list from 10 shops to 3.
		assertEquals(4, sort.getListView().getAdapter().getCount());
		pick(sort.getListView(), 3);
		waitFor(() -> count(shops(typed)) == 3);
		assertEquals("披萨小站", name(shops(typed), 0));
	}

	@Test
	public void withoutAPositionTheListWaitsForTheLocationFix() throws Exception {
		final FsgShopList f = list(extras(0, 0, ""));
		// With no saved position, creating the screen first broadcasts a request to reload the
		// location, and no adapter is set, so `count` gives -1.
		assertEquals("com.belvedor.common.reloadMyLocation",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals(-1, count(shops(f)));
		saveLocation("示例路", 31.23, 121.47);
		// The update broadcast is what triggers the first load once a position has been saved.
		f.sendBroadcast(new Intent("com.belvedor.common.updateMyLocation"));
		waitFor(() -> count(shops(f)) == 10);
		assertEquals("您的位置:示例路", ((TextView) f.findViewById(R.id.shoplist_location)).getText().toString());
		// A change-of-location broadcast asks before reloading; the positive button replaces the
		// adapter with a new object, which is why the old one is captured and compared by
		// identity.
		f.sendBroadcast(new Intent("com.belvedor.common.ChangeupdateMyLocation"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("位置改变,获取新数据?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		final Object before = shops(f).getAdapter();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shops(f).getAdapter() != before);
		assertEquals(10, count(shops(f)));
	}

	@Test
	public void aShopTypePickedBeforeTheFirstListLoadsThatType() throws Exception {
		// A type chosen before any position exists still leads to a load of that type; the test
		// only needs some shops to appear.
		final FsgShopList f = list(extras(0, 0, ""));
		click(f, R.id.orderlist_btn_sort);
		pick(picker(), 3);
		waitFor(() -> count(shops(f)) > 0);
	}

	@Test
	public void aFailedPageOrTypeListEndsTheLoadingAndTheFooterAsksAgain() throws Exception {
		saveLocation("示例路", 31.23, 121.47);
		// Removing `SortID` from the first shop type makes the type list fail when it is asked for
		// later, while the first page of shops still loads.
		server.data.getJSONArray("shoptypes").getJSONObject(0).remove("SortID");
		final FsgShopList f = list(extras(0, 0, ""));
		waitFor(() -> count(shops(f)) == 10);
		HJAppConfig.PROXY = "127.0.0.1:1";
		more(shops(f));
		// The failed page must hide the loading layout again, or the screen would stay in its
		// loading state.
		waitFor(() -> "网络或数据错误，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, f.findViewById(R.id.shoplist_loadingdata_ll).getVisibility());
		HJAppConfig.PROXY = server.proxy();
		click(f, R.id.orderlist_btn_sort);
		// The second toast comes from the broken type list. `getDialogById(322)` being null shows
		// that no dialog was left open for it.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertNull(shadowOf(f).getDialogById(322));
		// After both failures the footer still works and brings the list to 12.
		more(shops(f));
		waitFor(() -> count(shops(f)) == 12);
	}

	@Test
	public void theLocateButtonReloadsAroundTheDevicesNewPosition() throws Exception {
		setPosition(31.23, 121.47, "示例路");
		Robolectric.buildService(LocationService.class).create();
		// The list is built only after the location service has written an address into
		// preferences, so it loads around that saved position.
		waitFor(() -> EasyEatApplication.mContext.getSharedPreferences(HJAppConfig.CookieName, 0).contains("Location_address"));
		final FsgShopList f = list(extras(0, 0, ""));
		waitFor(() -> count(shops(f)) == 10);
		// Moving the device north and pressing the locate button reloads around the new fix. Only
		// one shop is near it, and the shown address is updated.
		setPosition(31.27, 121.47, "示例路99号");
		click(f, R.id.shoplist_location_btn);
		waitFor(() -> count(shops(f)) == 1);
		assertEquals("西式简餐", name(shops(f), 0));
		assertEquals("您的位置:示例路99号", text(f, R.id.shoplist_location));
	}

	@Test
	public void shopListPagesWithIconsAndATapOpensThatShop() throws Exception {
		// Resetting the shared address bean gives `ShopList` its default position.
		GloableData.nowAddressBean.reset();
		final ShopList s = Robolectric.buildActivity(ShopList.class).setup().get();
		waitFor(() -> count(shops(s)) == 10);
		// Row 1's picture loads off the main thread, so the test waits until its background is a
		// bitmap drawable with a real bitmap.
		waitFor(() -> shops(s).getAdapter().getView(1, null, shops(s)).findViewById(R.id.itemImage).getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) shops(s).getAdapter().getView(1, null, shops(s)).findViewById(R.id.itemImage).getBackground()).getBitmap() != null);
		more(shops(s));
		waitFor(() -> count(shops(s)) == 14);

		// Fourteen shops behind one header means item position 14 is the last shop. The click
		// starts `ShopDetail` with the shop's name as an extra, and that screen then shows the
		// same name.
		shops(s).performItemClick(null, 14, 14);
		Intent open = started(s);
		assertEquals("西式简餐", open.getStringExtra("shopname"));
		final ShopDetail d = Robolectric.buildActivity(ShopDetail.class, open).setup().get();
		waitFor(() -> "西式简餐".equals(((TextView) d.findViewById(R.id.title_bar_content_tv)).getText().toString()));
	}

	@Test
	public void shopListAsksAroundThePositionAndShowsTheNextPageOnTheUiThread() throws Exception {
		GloableData.nowAddressBean.lat = 31.27;
		GloableData.nowAddressBean.lon = 121.47;
		final ShopList s = Robolectric.buildActivity(ShopList.class).setup().get();
		// `ShopList` reads the bean's position when created, so resetting it afterwards does not
		// change the first page: the shop nearest 31.27 is first.
		GloableData.nowAddressBean.reset();
		waitFor(() -> count(shops(s)) == 10);
		assertEquals("西式简餐", name(shops(s), 0));
		// a frame measures the list, the next page arrives, the frame lays the list out
		shops(s).requestLayout();
		shops(s).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		more(shops(s));
		// The page thread must finish while the list is measured but not yet laid out, as within
		// one frame. Only then does `layout` run and the 14 rows get checked.
		waitOffUi(() -> !s.thread.isAlive());
		shops(s).layout(0, 0, 480, 800);
		waitFor(() -> count(shops(s)) == 14);
	}

	@Test
	public void shopListWithoutShopsSaysSo() throws Exception {
		// An empty "shops" array hides the list and shows the no-data layout instead.
		server.data.put("shops", new JSONArray());
		final ShopList s = Robolectric.buildActivity(ShopList.class).setup().get();
		waitFor(() -> shops(s).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, s.findViewById(R.id.shoplist_linearLayout_nodata).getVisibility());
	}

	@Test
	public void shopListShowsAFailedLoadAndItsHeaderRetries() throws Exception {
		HJAppConfig.PROXY = "127.0.0.1:1";
		final ShopList s = Robolectric.buildActivity(ShopList.class).setup().get();
		waitFor(() -> shops(s).getAdapter() != null);
		// After a failed first load the list shows only its header. The header stays visible and
		// retries when clicked once the proxy points at the server again.
		View header = shops(s).getAdapter().getView(0, null, shops(s));
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, shops(s).getVisibility());
		HJAppConfig.PROXY = server.proxy();
		header.performClick();
		waitFor(() -> count(shops(s)) == 10);
	}

	@Test
	public void imageListDemoLeftWhileLoadingTakesItsDialogAlong() throws Exception {
		ActivityController<ImageListDemo> c = Robolectric.buildActivity(ImageListDemo.class).setup();
		// Destroying the activity while it still loads must dismiss its progress dialog. The load
		// may still complete and set the adapter afterwards.
		c.pause().stop().destroy();
		assertFalse(c.get().progressDialog.isShowing());
		waitFor(() -> c.get().shopListView.getAdapter() != null);
	}

	@Test
	public void imageListDemoShowsItsOwnRowsAndARowOpensTheShopOfThatNumber() throws Exception {
		final ImageListDemo demo = Robolectric.buildActivity(ImageListDemo.class).setup().get();
		final ListView rows = (ListView) demo.findViewById(R.id.images_list);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("维记澳门茶餐厅", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.shopdetail_shopname)).getText().toString());
		// Row 3 opens the shop whose id is "3". The id is stored on the application and the detail
		// screen shows that shop's name.
		rows.performItemClick(null, 3, 3);
		final ShopDetail d = Robolectric.buildActivity(ShopDetail.class, started(demo)).setup().get();
		waitFor(() -> "老北京炸酱面".equals(((TextView) d.findViewById(R.id.title_bar_content_tv)).getText().toString()));
		assertEquals("3", EasyEatApplication.getInstance().mShop.getId());
		click(demo, R.id.top_back);
		assertTrue(demo.isFinishing());
	}

	/**
	 * Calls the shop-list endpoint directly and reduces the reply to "page/total:ids". For
	 * example, "1/1:1,2,3,4" is page 1 of 1 holding shops 1 to 4.
	 */
	private static String ids(String query) throws Exception {
		JSONObject page = new JSONObject(NetManager.getInstance(null).dogetAsString(
				HJAppConfig.URL + "Android/GetShopListByLocation.aspx?" + query));
		StringBuilder ids = new StringBuilder(page.getInt("page") + "/" + page.getInt("total") + ":");
		for (int i = 0; i < page.getJSONArray("list").length(); i++) {
			ids.append(i == 0 ? "" : ",").append(page.getJSONArray("list").getJSONObject(i).getString("id"));
		}
		return ids.toString();
	}

	@Test
	public void serverPagesAndFiltersTheShopList() throws Exception {
		String at = "lat=31.2300&lng=121.4700&nearFilter=";
		assertEquals("1/1:1,2,3,4", ids(at + "500"));
		// A 1500 m radius spreads over two pages; the second holds shops 11 and 12.
		assertEquals("2/2:11,12", ids(at + "1500&pageindex=2"));
		// The map form returns every shop within 5000 m on one page, all 14.
		assertEquals("1/1:1,2,3,4,5,6,7,8,9,10,11,12,13,14", ids("op=map&" + at + "5000"));
		// Section and shop-type filters need no position.
		assertEquals("1/1:10,11,12,14", ids("tid=2&shoptype=3"));
		assertEquals("1/1:3,4", ids("tid=1&shopname=" + URLEncoder.encode("面", "UTF-8")));
		// With 14 shops and a page size of 5 there are 3 pages. Page 4 still echoes the requested
		// index, with an empty list.
		assertEquals("4/3:", ids("pagesize=5&pageindex=4"));
	}
}
