/*
 * Drives the shop detail screen through Robolectric against the test server: each test opens a
 * shop by id, waits for its menu to finish loading, then works the menu list, type list, cart
 * buttons, favourite button, map link and back handling. The helpers `open`, `foods`, `count` and
 * `row` are the shared path: `open` puts the chosen shop on the application singleton before the
 * activity is built, and the others read the food `ListView` through its adapter. Cart, shop and
 * broadcast state live on `EasyEatApplication` and the shadow application, so assertions read them
 * there.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.belvedor.Model.SectionInfo;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.util.HJAppConfig;

public class ShopDetailTest extends AppTestBase {

	/**
	 * Saves a position and puts a bare shop model holding only the id on the application before
	 * the screen is built. The screen then has a location and a shop when it is created. The
	 * method returns only once the loading row has gone, so callers can count rows at once.
	 */
	private ShopDetail open(String shopid) throws Exception {
		saveLocation("示例路", 31.23, 121.47);
		ShopListItemModel shop = new ShopListItemModel();
		shop.setId(shopid);
		EasyEatApplication.getInstance().setShop(shop);
		final ShopDetail d = Robolectric.buildActivity(ShopDetail.class).setup().get();
		// The loading layout turning `GONE` is the sign that the first menu page has been bound.
		// Counting before that could see an empty or stale adapter.
		waitFor(() -> d.findViewById(R.id.foodlist_loadingdata_ll).getVisibility() == View.GONE);
		return d;
	}

	private static ListView foods(ShopDetail d) {
		return (ListView) d.findViewById(R.id.foodlist_listView1);
	}

	/**
	 * Adapter count minus footers gives the food rows alone. For example, 41 adapter entries with
	 * one "more" footer give 40 foods.
	 */
	private static int count(ListView l) {
		return l.getAdapter().getCount() - l.getFooterViewsCount();
	}

	/**
	 * Builds a fresh row view from the adapter at the position rather than reading a laid-out
	 * child. This works even though the list is never measured in these tests.
	 */
	private static View row(ShopDetail d, int position) {
		return foods(d).getAdapter().getView(position, null, foods(d));
	}

	private static String text(ShopDetail d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void chosenShopShowsItsDetailsAndItsMenuByPagesAndTypes() throws Exception {
		final ShopDetail d = open("1");
		assertEquals("川味小馆", text(d, R.id.title_bar_content_tv));
		assertEquals("示例路10号", text(d, R.id.shopdetail_address));
		assertEquals("100米", text(d, R.id.shopdetail_distance));
		// Page 1 of the pager is the menu side; the back-key test below expects page 0 after the
		// first back press.
		assertEquals(1, ((ViewPager) d.findViewById(R.id.vs_select)).getCurrentItem());
		assertEquals(40, count(foods(d)));
		// Position 40 is the footer after 40 food rows. Clicking it asks for the next page, and
		// after that page the footer is removed because it was the last one.
		foods(d).getAdapter().getView(40, null, foods(d)).performClick();
		waitFor(() -> count(foods(d)) == 45);
		assertEquals(0, foods(d).getFooterViewsCount());

		ListView types = (ListView) d.findViewById(R.id.lv_type);
		assertEquals(4, types.getAdapter().getCount());
		// Position 2 of the four type entries switches the menu to that type. The list is
		// replaced, not appended: 12 rows, with the first dish of that type at row 0.
		types.performItemClick(null, 2, 2);
		waitFor(() -> count(foods(d)) == 12);
		assertEquals("拍黄瓜", ((TextView) row(d, 0).findViewById(R.id.tv_foodname)).getText().toString());
	}

	@Test
	public void aFailedMenuPageCanBeAskedForAgain() throws Exception {
		final ShopDetail d = open("1");
		// `PROXY` is static and global, so the failing request goes through an address where it
		// cannot succeed. It must be set back to the test server's proxy before the retry, or
		// later tests also fail.
		HJAppConfig.PROXY = "127.0.0.1:1";
		row(d, 40).performClick();
		waitFor(() -> "网络或数据错误！请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		HJAppConfig.PROXY = server.proxy();
		// The footer stays clickable after the failure and the same page is requested again,
		// reaching 45 rows as in the first test.
		row(d, 40).performClick();
		waitFor(() -> count(foods(d)) == 45);
	}

	@Test
	public void plusAndMinusFillTheCartWhichOpensAtTheShopsMinimum() throws Exception {
		ShopDetail d = open("1");
		// An empty cart makes the cart button show a toast instead of leaving the screen.
		click(d, R.id.title_bar_right_btn);
		assertEquals("购物车为空！", ShadowToast.getTextOfLatestToast());
		// One unit of row 20 at 12.0 is below the shop's minimum of 20.00, so checkout is refused
		// with the minimum in the toast.
		row(d, 20).findViewById(R.id.btn_number_plus).performClick();
		assertEquals("已点：1份 共12.0元", text(d, R.id.foodlist_TextView1));
		click(d, R.id.title_bar_right_btn);
		assertEquals("未达到商家的起送金额20.00", ShadowToast.getTextOfLatestToast());
		row(d, 0).findViewById(R.id.btn_number_plus).performClick();
		row(d, 0).findViewById(R.id.btn_number_plus).performClick();
		// Removing the only unit of row 20 drops that line from the cart, leaving row 0 alone. Its
		// two units make 56.0, so one unit costs 28.0. This is why `list.size()` is 1 and the row
		// shows "2".
		row(d, 20).findViewById(R.id.btn_number_minus).performClick();
		assertEquals("已点：2份 共56.0元", text(d, R.id.foodlist_TextView1));
		assertEquals("2", ((TextView) row(d, 0).findViewById(R.id.tv_foodcount)).getText().toString());
		EasyEatApplication app = EasyEatApplication.getInstance();
		assertEquals(1, app.shopCartModel.list.size());
		// The send fee of 5 is taken from the shop onto the cart model.
		assertEquals(5f, app.shopCartModel.sendFee, 0);
		click(d, R.id.title_bar_right_btn);
		// With the minimum met, the cart button sends the tab-3 broadcast instead of a toast.
		assertEquals("com.belvedor.common.tap3", lastBroadcast());
	}

	@Test
	public void limitedFoodsNeedLoginAndStopAtTheirStockAndARestingShopTakesNoOrder() throws Exception {
		final ShopDetail d = open("1");
		((ListView) d.findViewById(R.id.lv_type)).performItemClick(null, 1, 1);
		// Type position 1 lists 22 foods, and its rows 20 and 21 are the two limited kinds checked
		// next.
		waitFor(() -> count(foods(d)) == 22);
		row(d, 20).findViewById(R.id.btn_number_plus).performClick();
		assertEquals("该餐品是限量餐品，必须登陆后才可以订餐", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		row(d, 21).findViewById(R.id.btn_number_plus).performClick();
		assertEquals("该餐品是限时限量餐品，必须登陆后才可以订餐", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Both refused taps leave the cart empty; only the login dialog appears.
		assertEquals(0, EasyEatApplication.getInstance().shopCartModel.list.size());
		logIn("1", "zhangsan");
		// After login, three taps on a food whose stock is 2 add two units. The third tap gives
		// the over-quantity toast, and the cart line stops at count 2.
		for (int i = 0; i < 3; i++) {
			row(d, 20).findViewById(R.id.btn_number_plus).performClick();
		}
		assertEquals("已经超出了可订购数量，无法再购买", ShadowToast.getTextOfLatestToast());
		assertEquals(2, EasyEatApplication.getInstance().shopCartModel.list.get(0).getCount());

		// Shop 14 is open as a second screen; it is shown as resting and a plus tap leaves the
		// cart empty with a toast.
		ShopDetail resting = open("14");
		assertEquals("休息中", text(resting, R.id.shopdetail_status));
		row(resting, 0).findViewById(R.id.btn_number_plus).performClick();
		assertEquals("商家休息中，无法下单！您可以联系商家自行下单", ShadowToast.getTextOfLatestToast());
		assertEquals(0, EasyEatApplication.getInstance().shopCartModel.list.size());
	}

	@Test
	public void favouriteAsksForLoginThenSavesTheShopOnce() throws Exception {
		ShopDetail d = open("2");
		click(d, R.id.btn_fave);
		assertEquals("请登录后收藏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		logIn("1", "zhangsan");
		click(d, R.id.btn_fave);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server's "collections" list holds exactly the posted user and shop ids. Comparing
		// the JSON text checks both field order and values.
		assertEquals("{\"userid\":\"1\",\"shopid\":\"2\"}", server.list("collections").get(0).toString());
		click(d, R.id.btn_fave);
		// A second tap is answered by the server with an already-saved message, and the list still
		// has one entry, so duplicates are refused server-side.
		waitFor(() -> "您已经收藏该商家".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.list("collections").size());
	}

	@Test
	public void mapLinkShowsTheShopAndBackLeadsToTheDetailsThenTheHomeTab() throws Exception {
		ShopDetail d = open("1");
		click(d, R.id.shopdetail_gotomap);
		// `started(d)` is the intent the map link fired; building `ShowOnMap` from it checks the
		// extras the link carries.
		ShowOnMap map = Robolectric.buildActivity(ShowOnMap.class, started(d)).setup().get();
		assertEquals("川味小馆", ((TextView) map.findViewById(R.id.title_bar_content_tv)).getText().toString());
		OverlayItem marker = ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.bmapView)).getOverlays().get(0)).getItem(0);
		assertEquals(31230899, marker.getPoint().getLatitudeE6());
		// E6 coordinates are degrees times 1,000,000, so the saved 121.47 becomes 121470000.
		assertEquals(121470000, marker.getPoint().getLongitudeE6());
		click(map, R.id.title_bar_back_btn);
		assertTrue(map.isFinishing());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press from the menu page only moves the pager to page 0 and relabels the
		// back button; it neither finishes nor broadcasts.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, ((ViewPager) d.findViewById(R.id.vs_select)).getCurrentItem());
		assertEquals("商家列表", text(d, R.id.title_bar_back_btn));
		// The second back press, already on page 0, sends the tab-0 broadcast and the activity
		// stays alive. Back returns to the home tab instead of closing the screen.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("com.belvedor.common.tap0", lastBroadcast());
		assertTrue(!d.isFinishing());

		// The title back button rebuilds the shop list from application state: `shopListType`
		// becomes the `gettype` extra, and the section id string "2" arrives as the int extra
		// `bid` 2.
		EasyEatApplication.getInstance().shopListType = 1;
		EasyEatApplication.getInstance().mSection = new SectionInfo();
		EasyEatApplication.getInstance().mSection.SectionID = "2";
		click(d, R.id.title_bar_back_btn);
		Intent list = started(d);
		assertEquals(FsgShopList.class.getName(), list.getComponent().getClassName());
		assertEquals(1, list.getIntExtra("gettype", 0));
		assertEquals(2, list.getIntExtra("bid", 0));
	}

	/**
	 * Reads the action of the newest broadcast the shadow application recorded. It throws if none
	 * has been sent, so callers assert only after an action that broadcasts.
	 */
	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}
}
