/*
 * Exercises the home screen: the update check, the section banner, the login entry, the location
 * line with its refresh icon, the search box, the six-item grid and the back-key exit. home()
 * builds the launcher, then the screen from the launcher's tab intent. It wraps the screen's HTTP
 * listener so the update reply is recorded before being passed on, letting tests wait for it even
 * when no dialog follows. chooseSection, logIn and setPosition must come before home() when the
 * screen should see them on creation.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.belvedor.common.LocationService;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

/** The home screen, the launcher's first tab. */
public class MainActivityTest extends AppTestBase {
	/**
	 * Set by home(); grid taps and the back-key exit are checked against the launcher's tab and
	 * finishing state.
	 */
	private MainTab launcher;
	/**
	 * The raw update-check reply, null until the wrapped listener has been called.
	 */
	private String updateReply;

	/** Opens the launcher and builds its current tab's screen; updateReply gets the update check's answer. */
	private MainActivity home() {
		launcher = Robolectric.buildActivity(MainTab.class).setup().get();
		Intent tab = shadowOf(shadowOf(launcher.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// Only create runs here, so the listener below is in place before the remaining lifecycle
		// steps run.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, tab).create();
		final MainActivity home = c.get();
		// Replaces the private listener field by reflection; the wrapper stores the reply and then
		// calls home.action with the same arguments, so the screen still handles it.
		ReflectionHelpers.setField(home.httpManager, "listener", (HttpRequestListener) (what, obj, tag) -> {
			updateReply = (String) obj;
			home.action(what, obj, tag);
		});
		return c.start().postCreate(null).resume().visible().get();
	}

	/**
	 * Presses the newest alert dialog's positive button and idles the main looper so anything it
	 * posted has run before the next assertion.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void anOlderVersionOffersTheUpdateWhichUpdateManagerDownloads() throws Exception {
		chooseSection("1", "示例东区");
		// Version 0.9 is below the server's, so the reply offers an update; confirming the first
		// dialog must lead to the second, download dialog.
		EasyEatApplication.getInstance().version = "0.9";
		MainActivity home = home();
		// Six grid entries, positions 0 to 5 as tapped in theGridOpensItsScreensAndTabs.
		assertEquals(6, ((GridView) home.findViewById(R.id.gridview)).getAdapter().getCount());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("有新版本可以更新，确定下载最新版本?", message());
		ok();
		assertEquals("有最新的软件包，是否下载?", message());
	}

	@Test
	public void theCurrentVersionChangesNothing() throws Exception {
		chooseSection("1", "示例东区");
		home();
		waitFor(() -> updateReply != null);
		// With the seeded version the server replies with state "0", and no dialog appears.
		assertEquals("{\"state\":\"0\"}", updateReply);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUpdateReplyThatIsNoJsonChangesNothing() throws Exception {
		// The update handler is saved from the server's map under its lower-case key and put back
		// in finally, so the HTML reply does not reach later tests.
		Map<String, Object> endpoints = ReflectionHelpers.getField(server, "endpoints");
		Object check = endpoints.get("android/checkupdate");
		server.on("Android/CheckUpdate", req -> "<html>服务器错误</html>");
		try {
			chooseSection("1", "示例东区");
			home();
			waitFor(() -> updateReply != null);
			// A reply that is not JSON must leave the screen without any dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			endpoints.put("android/checkupdate", check);
		}
	}

	@Test
	public void aCheckedBuildingWhoseIdEndsInZeroIsSaved() throws Exception {
		// Adds a section with id "10" under parent "1"; an id ending in zero must still be saved
		// as building 10, with no other screen opened.
		server.data.getJSONArray("sections").put(new JSONObject().put("cid", "10").put("cname", "示例十区").put("parentid", "1"));
		chooseSection("1", "示例东区");
		MainActivity home = home();
		home.CheckBuild("10");
		// Waits for either outcome, a building name set on the screen or a started activity, so
		// the asserts below can tell which happened.
		waitFor(() -> home.mybuildname != null || shadowOf(home).peekNextStartedActivity() != null);
		assertNull(started(home));
		assertEquals(10, OtherManager.getUserLocal(home).buildid);
	}

	@Test
	public void withoutASectionTheCityChoiceOpens() {
		MainActivity home = home();
		// With no section chosen, the screen toasts and opens SelCity on its own.
		assertEquals("请先设置区域", ShadowToast.getTextOfLatestToast());
		assertEquals(SelCity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void theChosenSectionIsShownAndLeadsToTheCityChoice() {
		chooseSection("2", "示例西区");
		MainActivity home = home();
		assertEquals("示例西区", text(home, R.id.change_bi));
		assertNull(started(home));
		click(home, R.id.change_bi);
		assertEquals(SelCity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void theLoginEntryShowsOnlyWhenNobodyIsLoggedIn() {
		chooseSection("1", "示例东区");
		MainActivity home = home();
		// change_bid is the login entry: visible while logged out, it opens Login; after logIn, a
		// freshly built home screen hides it.
		assertEquals(View.VISIBLE, home.findViewById(R.id.change_bid).getVisibility());
		click(home, R.id.change_bid);
		assertEquals(Login.class.getName(), started(home).getComponent().getClassName());
		logIn("1", "zhangsan");
		assertEquals(View.GONE, home().findViewById(R.id.change_bid).getVisibility());
	}

	@Test
	public void theRefreshIconTakesANewFixAndShowsAndSavesIt() throws Exception {
		chooseSection("1", "示例东区");
		setPosition(31.23, 121.47, "示例市示例路1号");
		// The service takes its first fix before the screen opens, so the line below shows the
		// address saved from it.
		Robolectric.buildService(LocationService.class).create();
		MainActivity home = home();
		View icon = home.findViewById(R.id.main_location_refresh);
		View spinner = home.findViewById(R.id.ProgressBar02);
		waitFor(() -> text(home, R.id.main_location).equals("您的位置:示例市示例路1号"));
		// Counts the broadcasts sent so far, so the reload broadcast from the click is found at
		// exactly the next index.
		int sent = shadowOf(EasyEatApplication.getInstance()).getBroadcastIntents().size();
		setPosition(31.24, 121.48, "示例市示例路2号");
		icon.performClick();
		// Right after the click, the line shows the updating text and the icon gives way to the
		// spinner until the new fix arrives.
		assertEquals("正在更新位置...", text(home, R.id.main_location));
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("com.belvedor.common.reloadMyLocation",
				shadowOf(EasyEatApplication.getInstance()).getBroadcastIntents().get(sent).getAction());
		waitFor(() -> icon.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("您的位置:示例市示例路2号", text(home, R.id.main_location));
		SharedPreferences saved = home.getSharedPreferences(HJAppConfig.CookieName, 0);
		// Address, latitude and longitude are saved as strings, the same keys HomeTest reads.
		assertEquals(Arrays.asList("示例市示例路2号", "31.24", "121.48"), Arrays.asList(saved.getString("Location_address", ""),
				saved.getString("Location_latitude", ""), saved.getString("Location_longitude", "")));
	}

	@Test
	public void withoutAnAddressTheLocationAsksToTryLater() throws Exception {
		chooseSection("1", "示例东区");
		MainActivity home = home();
		// No position is set, so no address arrives; the line shows the try-later text and the
		// refresh icon stays visible.
		waitFor(() -> text(home, R.id.main_location).equals("您的位置:未确定,请稍后再试"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_location_refresh).getVisibility());
	}

	@Test
	public void theSearchNeedsANameAndOpensTheShopsOrTheAreaChoice() {
		chooseSection("1", "示例东区");
		MainActivity home = home();
		EditText name = (EditText) home.findViewById(R.id.main_et_search);
		click(home, R.id.searchshop_btn_search);
		// An empty name sets an error on the field and starts nothing.
		assertEquals("请输入商家名称", name.getError().toString());
		assertNull(started(home));
		name.setText("川味");
		click(home, R.id.searchshop_btn_search);
		Intent shops = started(home);
		assertEquals(FsgShopList.class.getName(), shops.getComponent().getClassName());
		// The -1 default makes a missing gettype fail instead of matching 0 by accident.
		assertEquals(0, shops.getIntExtra("gettype", -1));
		assertEquals("川味", shops.getStringExtra("shopname"));
		click(home, R.id.searchshop_btn_search_area);
		Intent area = started(home);
		assertEquals(SelCity.class.getName(), area.getComponent().getClassName());
		// The area button opens SelCity with search true, the mode in which HomeTest shows a
		// section pick leading to FsgShopList.
		assertTrue(area.getBooleanExtra("search", false));
	}

	@Test
	public void theGridOpensItsScreensAndTabs() {
		chooseSection("2", "示例西区");
		MainActivity home = home();
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// Positions 0 and 1 open FsgShopList with gettype 0 and 1, the second with section 2 as
		// bid. Position 2 opens the map. Position 3 opens orders by phone, or today's order list
		// once logged in.
		Intent next = tap(home, grid, 0);
		assertEquals(FsgShopList.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("gettype", -1));
		next = tap(home, grid, 1);
		assertEquals(FsgShopList.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("gettype", -1));
		assertEquals(2, next.getIntExtra("bid", 0));
		assertEquals(SearchOnMap.class.getName(), tap(home, grid, 2).getComponent().getClassName());
		assertEquals(GetOrderByPhone.class.getName(), tap(home, grid, 3).getComponent().getClassName());
		logIn("1", "zhangsan");
		next = tap(home, grid, 3);
		assertEquals(OrderList.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("today"));
		assertEquals("70", next.getStringExtra("state"));
		assertEquals("0", next.getStringExtra("ordertype"));

		// Positions 4 and 5 start no activity; they switch the launcher's tab instead.
		assertNull(tap(home, grid, 4));
		assertEquals(UserCenterIndex.class.getName(), LauncherTest.screen(launcher));
		tap(home, grid, 5);
		assertEquals(SystemSet.class.getName(), LauncherTest.screen(launcher));
	}

	private static Intent tap(MainActivity home, GridView grid, int position) {
		// The view is null and the id equals the position; idling then delivers any tab broadcast,
		// so the launcher has switched before it is read.
		grid.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return started(home);
	}

	@Test
	public void backAsksThenClosesEveryScreen() {
		chooseSection("1", "示例东区");
		MainActivity home = home();
		EasyEatApplication app = EasyEatApplication.getInstance();
		// Back goes straight to onKeyDown; it only asks, and the screen stays open until the
		// dialog is confirmed.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出吗?", message());
		assertFalse(home.isFinishing());
		ok();
		// Confirming clears the map manager, stops the location client and finishes both the home
		// screen and the launcher.
		assertNull(app.mBMapMan);
		assertFalse((Boolean) ReflectionHelpers.getField(app.mLocationClient, "started"));
		assertTrue(home.isFinishing());
		assertTrue(launcher.isFinishing());
	}
}
