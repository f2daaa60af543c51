/*
 * Tests the gift card list, the coupon list, the combined card and coupon dialog, and the bind
 * dialogs for cards and coupons, all as user 1. Rows are read by building views from the list's
 * wrapped adapter, so the footer is left out and off-screen rows count too. The tests cover
 * appending a bound card, refusing a bad password or an already bound card, paging twenty rows at
 * a time on scroll, and how coupon rows are shown. They also check which coupons can be bound for
 * a shop, and which coupons an order may use.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvedor.common.NetManager;
import com.belvedor.util.HJAppConfig;

public class CardsAndCouponsTest extends AppTestBase {

	@Before
	public void logInZhangsan() {
		logIn("1", "zhangsan");
	}

	private static ListView list(Activity a) {
		// The card and coupon screens use this same id for their list.
		return (ListView) a.findViewById(R.id.building_listview);
	}

	/** The rows' views, without the footer. */
	private static List<View> rows(Activity a) {
		ListView lv = list(a);
		List<View> rows = new ArrayList<View>();
		// The list's adapter is wrapped because of its footer, so the cast is needed. With no
		// adapter yet the result is empty. Each row is built afresh, so off-screen rows are
		// included.
		ListAdapter adapter = lv.getAdapter() == null ? null : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, lv));
		}
		return rows;
	}

	private static List<String> numbers(Activity a) {
		List<String> n = new ArrayList<String>();
		for (View row : rows(a)) {
			n.add(text(row, R.id.cardlist_cardnum));
		}
		return n;
	}

	/** Binds a card through the bind dialog that the button opens. */
	private static void bindCard(View button, String number, String password) throws Exception {
		button.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.bindcard_cardnum_et)).setText(number);
		int[] parts = { R.id.bindcard_pwd1_et, R.id.bindcard_pwd2_et, R.id.bindcard_pwd3_et, R.id.bindcard_pwd4_et };
		for (int i = 0; i < 4; i++) {
			((EditText) d.findViewById(parts[i])).setText(password.substring(4 * i, 4 * i + 4));
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static cardlist openCards(int rows) throws Exception {
		final cardlist c = Robolectric.buildActivity(cardlist.class).setup().get();
		// The count must equal rows exactly, so a page that is still loading is waited out.
		waitFor(() -> rows(c).size() == rows);
		return c;
	}

	@Test
	public void boundCardJoinsTheListWithoutDuplicates() throws Exception {
		final cardlist c = openCards(2);
		assertEquals("62.5", text(rows(c).get(0), R.id.cardlist_cmoney));
		// Binding sets a new adapter, so the test waits until the adapter differs from this one.
		final ListAdapter before = list(c).getAdapter();
		bindCard(c.findViewById(R.id.title_bar_right_btn), "8800000004", "4444555566667777");
		waitFor(() -> list(c).getAdapter() != before);
		assertEquals(Arrays.asList("8800000001", "8800000002", "8800000004"), numbers(c));
		assertEquals("1", server.find("cards", "cardnum", "8800000004").getString("userid"));
	}

	@Test
	public void wrongPasswordOrBoundCardIsRefused() throws Exception {
		cardlist c = openCards(2);
		bindCard(c.findViewById(R.id.title_bar_right_btn), "8800000004", "4444555566660000");
		UserAccountTest.waitForToast("卡号或密码错误");
		bindCard(c.findViewById(R.id.title_bar_right_btn), "8800000003", "3333444455556666");
		UserAccountTest.waitForToast("该礼品卡已被绑定");
		// The refused card stays unbound: its userid is still empty, and card 3 remains with user
		// 2.
		assertEquals("", server.find("cards", "cardnum", "8800000004").getString("userid"));
		assertEquals("2", server.find("cards", "cardnum", "8800000003").getString("userid"));
		assertEquals(2, rows(c).size());
	}

	@Test
	public void cardsLoadTwentyAPageAndTheNextPageOnScroll() throws Exception {
		// Adds 43 cards for user 1, 8800000010 through 8800000052; with the two seeded cards that
		// makes 45.
		for (int i = 10; i < 53; i++) {
			server.add("cards", new JSONObject().put("cardnum", "88000000" + i).put("password", "")
					.put("point", "10").put("cmoney", "10").put("state", "0").put("userid", "1"));
		}
		final cardlist c = openCards(20);
		ListView lv = list(c);
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		TuanSkillTest.nextPage(c, lv, 41);
		// The two seeded cards come first, so index 2 holds 8800000010 and index 39 holds
		// 8800000047.
		assertEquals("8800000047", numbers(c).get(39));
	}

	@Test
	public void couponsLoadTheNextPageOnScroll() throws Exception {
		for (int i = 10; i < 50; i++) {
			// Adds 40 copies of Q1001, numbered Q2010 through Q2049.
			server.add("coupons", new JSONObject(server.find("coupons", "cardnum", "Q1001").toString()).put("cardnum", "Q20" + i));
		}
		final CouponList l = Robolectric.buildActivity(CouponList.class).setup().get();
		waitFor(() -> rows(l).size() == 20);
		TuanSkillTest.layOut(list(l));
		TuanSkillTest.nextPage(l, list(l), 41);
		// The three seeded coupons come first, so index 3 holds Q2010 and index 39 holds Q2046.
		assertEquals("Q2046", numbers(l).get(39));
	}

	@Test
	public void cardAndCouponDialogWithItsCardPage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CardAndCouponList d = new CardAndCouponList(a, "1", "1", null, false, 100f, null);
		d.show();
		// the coupon tab while the number of coupons allowed is still loading
		d.findViewById(R.id.btn_coupon).performClick();
		waitFor(() -> ((ListView) d.findViewById(R.id.lt_coupon)).getAdapter().getCount() == 1);
		d.findViewById(R.id.btn_card).performClick();
		bindCard(d.findViewById(R.id.bt_bind), "8800000004", "4444555566667777");
		// The bound card brings the dialog's card list from its two seeded cards to three.
		waitFor(() -> ((ListView) d.findViewById(R.id.lt_card)).getAdapter().getCount() == 3);
	}

	@Test
	public void couponRowsShowTheirKindLimitsAndShop() throws Exception {
		final CouponList l = Robolectric.buildActivity(CouponList.class).setup().get();
		waitFor(() -> rows(l).size() == 3);
		assertEquals(Arrays.asList("Q1001", "Q1002", "Q1003"), numbers(l));
		View cash = rows(l).get(0), discount = rows(l).get(1);
		// A cash coupon shows its face value; a discount coupon shows its rate with 0 money. A
		// coupon with no dates shows 无.
		assertEquals("现金券", text(cash, R.id.tv_type));
		assertEquals("面值(元)：", text(cash, R.id.tv_point_name));
		assertEquals("川味小馆", text(cash, R.id.cardlist_shop));
		assertEquals("30", text(cash, R.id.cardlist_cmoney));
		assertEquals("2012-06-01-2012-12-31", text(cash, R.id.cardlist_date));
		assertEquals("折扣券", text(discount, R.id.tv_type));
		assertEquals("8.5", text(discount, R.id.cardlist_point));
		assertEquals("0", text(discount, R.id.cardlist_cmoney));
		assertEquals("无", text(discount, R.id.cardlist_date));
	}

	private static void bindCoupon(Activity a, BindCoupon.UpdateModel update, String shopId, String number) {
		BindCoupon d = new BindCoupon(a, update, shopId);
		d.show();
		((EditText) shadowOf(d).getView()).setText(number);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void couponIsBoundForTheGivenShopOnlyAndOnce() throws Exception {
		CouponList l = Robolectric.buildActivity(CouponList.class).setup().get();
		final int[] reloads = { 0 };
		BindCoupon.UpdateModel update = () -> reloads[0]++;
		// Every refusal leaves the reload callback uncalled: a missing coupon, a coupon for
		// another shop, and one already bound. With a null shop id, Q1004 binds and triggers
		// exactly one reload.
		bindCoupon(l, update, "2", "Q9999");
		UserAccountTest.waitForToast("兑换券号不存在");
		bindCoupon(l, update, "2", "Q1004");
		UserAccountTest.waitForToast("该兑换券不能在本店使用");
		bindCoupon(l, update, null, "Q1006");
		UserAccountTest.waitForToast("该兑换券已被绑定");
		assertEquals(0, reloads[0]);
		bindCoupon(l, update, null, "Q1004");
		UserAccountTest.waitForToast("绑定成功");
		assertEquals(1, reloads[0]);
		assertEquals("1", server.find("coupons", "cardnum", "Q1004").getString("userid"));
	}

	@Test
	public void couponsForAnOrderAreTheUsersUnusedOnesOfTheShop() throws Exception {
		// Of user 1's coupons, only Q1001 is unused and valid at shop 1.
		JSONObject page = new JSONObject(NetManager.getInstance(null).dogetAsString(HJAppConfig.URL
				+ "Android/GetMyShopCardList.aspx?state=0&pageindex=1&shopid=1&userid=1"));
		JSONArray coupons = page.getJSONArray("datalist");
		assertEquals(1, coupons.length());
		assertEquals("Q1001", coupons.getJSONObject(0).getString("cardnum"));
	}
}
