/*
 * Drives the user-centre tab (UserCenterIndex) under Robolectric. It checks that each row opens
 * the right screen with the right extras, that some actions send the "com.belvedor.common.tap0"
 * broadcast, and that logging out clears the user id in both stores. Other tests cover the
 * logged-out case: the tab opens Login only once, then sends tap0, and opens Login again after a
 * later logout. The started intents and the sent broadcasts are read through Robolectric shadows.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belvedor.common.OtherManager;

/** The user centre tab. */
public class UserCenterTest extends AppTestBase {

	private static String lastBroadcast() {
		// Reads the action of the newest broadcast the application has sent; with none sent yet,
		// get(-1) throws.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	/** The screen a row opens, with its extras. */
	private static String opened(UserCenterIndex u, int row) {
		click(u, row);
		Intent i = started(u);
		// A TreeMap sorts the extras by key, so the text does not depend on Bundle order, e.g.
		// ".OrderList{ordertype=1, state=70, today=1}". No extras gives "{}".
		TreeMap<String, Object> extras = new TreeMap<String, Object>();
		for (String key : i.getExtras() == null ? new HashSet<String>() : i.getExtras().keySet()) {
			extras.put(key, i.getExtras().get(key));
		}
		// getShortClassName gives ".UserInfo" for a class in the app's package, hence the leading
		// dot in the expected strings.
		return i.getComponent().getShortClassName() + extras;
	}

	@Test
	public void rowsOpenTheirScreensAndLogoutClearsTheUser() throws Exception {
		logIn("1", "zhangsan");
		UserCenterIndex u = Robolectric.buildActivity(UserCenterIndex.class).setup().get();
		// The greeting must show the logged-in name.
		assertEquals("您好，zhangsan", ((TextView) u.findViewById(R.id.usercenter_index_username)).getText().toString());
		int[] rows = { R.id.user_center_index_userinfo_rl, R.id.user_center_index_resetpassword_rl,
				R.id.user_center_index_resetpassword_pay, R.id.user_center_index_reciver_address_rl,
				R.id.user_center_index_faveshop_rl, R.id.user_center_index_user_shop, R.id.user_center_index_t_order_2,
				R.id.user_center_index_all_order_3, R.id.user_center_index_cardlist, R.id.user_center_index_couponlist,
				R.id.user_center_index_new_shop };
		String[] screens = { ".UserInfo{}", ".ResetPassword{pay=false}", ".ResetPassword{pay=true}", ".AddressList{}",
				".MyFavorShopActivity{type=0}", ".MyFavorShopActivity{type=1}", ".OrderList{ordertype=1, state=70, today=1}",
				".OrderList{ordertype=2, today=0}", ".cardlist{}", ".CouponList{}", ".RecNewShop{}" };
		// rows[i] is paired with screens[i], so both arrays must keep the same length and order.
		// Every row is clicked on the same activity instance.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i], opened(u, rows[i]));
		}
		// The address row starts no screen; it only sends the tap0 broadcast.
		click(u, R.id.user_center_index_addresslist_rl);
		assertEquals("com.belvedor.common.tap0", lastBroadcast());
		u.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.belvedor.common.tap0", lastBroadcast());

		click(u, R.id.user_loginout_btn);
		assertEquals("com.belvedor.common.tap0", lastBroadcast());
		// Logout empties the userId in the application and in the OtherManager store.
		assertEquals("", EasyEatApplication.getInstance().userInfo.userId);
		assertEquals("", OtherManager.getUserInfo(u).userId);
	}

	@Test
	public void withNobodyLoggedInItOpensLoginOnceThenLeavesForTheHomeTab() throws Exception {
		// A "0" id with an empty name stands for nobody logged in.
		logIn("0", "");
		ActivityController<UserCenterIndex> c = Robolectric.buildActivity(UserCenterIndex.class).setup();
		Intent login = started(c.get());
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// isReturn=true is sent with the Login intent.
		assertEquals(true, login.getBooleanExtra("isReturn", false));
		c.pause().resume();
		// After a pause and resume, no second Login is started; the tab sends tap0 instead.
		assertNull(started(c.get()));
		assertEquals("com.belvedor.common.tap0", lastBroadcast());
	}

	@Test
	public void afterALoginFromTheTabAndALogoutTheTabOpensLoginAgain() throws Exception {
		logIn("0", "");
		ActivityController<UserCenterIndex> c = Robolectric.buildActivity(UserCenterIndex.class).setup();
		started(c.get());
		// Simulates a login finishing while the Login screen opened by the tab is up.
		logIn("1", "zhangsan");
		c.pause().resume();
		click(c.get(), R.id.user_loginout_btn);
		c.pause().resume();
		// After that login and a logout, the tab opens Login again, so the open-only-once rule
		// starts over after each login.
		assertEquals(Login.class.getName(), started(c.get()).getComponent().getClassName());
	}
}
