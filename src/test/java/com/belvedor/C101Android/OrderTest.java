/*
 * Tests the order screens against the test server. AddOrder shows one order with its lines,
 * totals, state and links, and OrderList is tried in its today, state, type, paging and phone
 * modes. The file also covers GetOrderByPhone's input check and the server's order-list filters,
 * read directly through NetManager. open() builds AddOrder from an order id and an optional
 * message and waits for the shop name. ids() waits for the first answer and reads order ids from
 * the list items, leaving the footer out.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvedor.common.NetManager;
import com.belvedor.util.HJAppConfig;

public class OrderTest extends AppTestBase {

	static AddOrder open(String orderid, String msg) throws Exception {
		Intent intent = new Intent().putExtra("orderid", orderid).putExtra("msg", msg);
		final AddOrder a = Robolectric.buildActivity(AddOrder.class, intent).setup().get();
		// The shop name is filled only when the order detail has arrived, so its text marks the
		// screen as loaded.
		waitFor(() -> text(a, R.id.addorder_shopname).length() > 0);
		return a;
	}

	/** The message of the message dialog shown, if any (the progress dialog left out). */
	private static String message() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is itself an AlertDialog, so it is excluded; the first other alert
			// dialog shown is taken.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return shadowOf((AlertDialog) d).getMessage().toString();
			}
		}
		return null;
	}

	private static OrderList orders(Intent intent) {
		return Robolectric.buildActivity(OrderList.class, intent).setup().get();
	}

	private static Intent extras(String today, String state, String ordertype) {
		return new Intent().putExtra("today", today).putExtra("state", state).putExtra("ordertype", ordertype);
	}

	private static ListView list(OrderList l) {
		return (ListView) l.findViewById(R.id.order_listview);
	}

	/** The order ids of the rows shown, once the first answer is in. */
	private static List<String> ids(final OrderList l) throws Exception {
		// Waits for whichever the answer produces, the loading panel hidden or the empty-list
		// text.
		waitFor(() -> l.findViewById(R.id.orderlist_loadingdata_ll).getVisibility() == View.GONE
				|| text(l, R.id.orderlist_text).equals("暂无订单"));
		ListView lv = list(l);
		List<String> ids = new ArrayList<String>();
		// Footer views are subtracted so only order rows are cast to OrderModelForGet.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			ids.add(((com.belvedor.Model.OrderModelForGet) lv.getItemAtPosition(i)).getOrderid());
		}
		return ids;
	}

	@Test
	public void orderDetailShowsTheOrderItsLinesTotalsAndStateWithTheCallersMessage() throws Exception {
		AddOrder a = open("1012", "订单提交成功");
		// The msg extra is shown as a dialog; an empty msg shows none, as the next test checks.
		assertEquals("订单提交成功", message());
		assertEquals("订单编号：1012", text(a, R.id.addorder_orderid));
		assertEquals("川味小馆", text(a, R.id.addorder_shopname));
		assertEquals("021-60000001", text(a, R.id.addorder_senttime));
		assertEquals("张三", text(a, R.id.addorder_username));
		assertEquals("13800000001", text(a, R.id.addorder_userphone));
		assertEquals("示例路100号3室", text(a, R.id.addorder_address));
		assertTrue(text(a, R.id.addorder_addtime).startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		assertEquals("少放辣", text(a, R.id.addorder_tv_ordernote));
		assertEquals("85元", text(a, R.id.addorder_totalprice));
		assertEquals("5元", text(a, R.id.addorder_sentmoney));
		assertEquals("10元", text(a, R.id.addorder_cardprice));
		assertEquals("5元", text(a, R.id.addorder_couponprice));
		assertEquals("76元", text(a, R.id.addorder_unpayprice));
		// Of the totals, only the all-price field carries a decimal.
		assertEquals("91.0元", text(a, R.id.addorder_allprice));
		assertEquals("等待处理", text(a, R.id.addorder_ordericon));
		LinearLayout lines = (LinearLayout) a.findViewById(R.id.addorder_ll_foodlist);
		assertEquals(2, lines.getChildCount());
		// The first food line reads name, count 2 and price 28, the same price FoodList shows for
		// one portion.
		assertEquals(Arrays.asList("宫保鸡丁", "2", "28"), Arrays.asList(text(lines.getChildAt(0), R.id.addorder_foodname),
				text(lines.getChildAt(0), R.id.addorder_foodcount), text(lines.getChildAt(0), R.id.addorder_foodprice)));
		// Order 1003 shows the cancelled state label.
		assertEquals("已经取消", text(open("1003", null), R.id.addorder_ordericon));
	}

	@Test
	public void orderDetailLinksToTheShopTheHomeTabAndTheShopsPhone() throws Exception {
		AddOrder a = open("1011", "");
		assertNull(message());
		// The shop link starts ShopDetail with the order's shop id as a string extra.
		click(a, R.id.addorder_tv_showshop);
		Intent shop = started(a);
		assertEquals(ShopDetail.class.getName(), shop.getComponent().getClassName());
		assertEquals("3", shop.getStringExtra("shopid"));

		// The right title button asks before calling; confirming starts ACTION_CALL with a tel:
		// URI for the shop's phone.
		click(a, R.id.title_bar_right_btn);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打商家电话：021-60000003?", shadowOf(call).getMessage());
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = started(a);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:021-60000003", dial.getDataString());

		// Return broadcasts tap0, selecting the home tab, and finishes the screen.
		click(a, R.id.addorder_bt_return);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.belvedor.common.tap0", sent.get(sent.size() - 1).getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancellingAnOrderStoresStateFive() throws Exception {
		final AddOrder a = open("1012", null);
		View cancel = a.findViewById(R.id.addorder_bt_ok);
		assertEquals(View.GONE, cancel.getVisibility());
		// The button is always hidden once the order is shown; its handler still works.
		cancel.performClick();
		// Polls the server's own data until the order's state becomes 5.
		waitFor(() -> server.find("orders", "orderid", "1012").getInt("state") == 5);
	}

	@Test
	public void todaysOrdersOfATypeAndAllOrdersPageByTenWithRefresh() throws Exception {
		logIn("1", "zhangsan");
		// today "1" with state "70" gives today's orders for each type; today "0" with no state
		// gives all orders of that type.
		assertEquals(Arrays.asList("1012", "1011", "1010"), ids(orders(extras("1", "70", "0"))));
		assertEquals(Arrays.asList("1013"), ids(orders(extras("1", "70", "1"))));
		assertEquals(Arrays.asList("1015", "1016"), ids(orders(extras("0", null, "2"))));

		final OrderList all = orders(extras("0", null, "0"));
		// The first page holds ten orders; the footer row loads the rest and hides after the
		// twelfth, since nothing remains.
		assertEquals(10, ids(all).size());
		ListView lv = list(all);
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// Subtracting one drops the footer row from the count.
		waitFor(() -> list(all).getCount() - 1 == 12);
		assertEquals(Arrays.asList("1002", "1001"), ids(all).subList(10, 12));
		assertEquals(View.GONE, footer.getVisibility());

		// After the first order is moved to user 2, refresh must restart from page one: 10 rows,
		// then one more, with 1002 last.
		server.data.getJSONArray("orders").getJSONObject(0).put("userid", "2");
		click(all, R.id.orderlist_btn_refresh);
		waitFor(() -> list(all).getCount() - 1 == 10);
		footer.performClick();
		waitFor(() -> list(all).getCount() - 1 == 11);
		assertEquals("1002", ids(all).get(10));

		// Position 1 is order 1011, whose id is passed to AddOrder.
		lv.performItemClick(null, 1, 1);
		Intent detail = started(all);
		assertEquals(AddOrder.class.getName(), detail.getComponent().getClassName());
		assertEquals("1011", detail.getStringExtra("orderid"));
	}

	@Test
	public void ordersByPhoneNeedAPhoneAndListThatPhonesOrders() throws Exception {
		GetOrderByPhone g = Robolectric.buildActivity(GetOrderByPhone.class).setup().get();
		click(g, R.id.login_btn);
		// An empty phone gives a toast and starts nothing; a filled one starts OrderList with that
		// phone.
		assertEquals("请输入订餐时填写的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(started(g));
		((EditText) g.findViewById(R.id.login_account_et)).setText("13900000009");
		click(g, R.id.login_btn);
		OrderList l = orders(started(g));
		assertEquals(Arrays.asList("1020"), ids(l));
		list(l).performItemClick(null, 0, 0);
		assertEquals("1020", started(l).getStringExtra("orderid"));
		// The expected order, 1017, 1019, 1018, is not sorted by id.
		assertEquals(Arrays.asList("1017", "1019", "1018"), ids(orders(new Intent().putExtra("phone", "13800000002"))));
		OrderList none = orders(new Intent().putExtra("phone", "13700000000"));
		assertEquals(Arrays.asList(), ids(none));
		assertEquals("暂无订单", text(none, R.id.orderlist_text));
	}

	@Test
	public void orderListsKeepToTheirOwnerAndState() throws Exception {
		// userid 0 gets no orders, and state 0 narrows user 1's type-0 orders to 1012 alone; total
		// is read from the reply's own field.
		assertEquals(0, page("GetOrderList.aspx?userid=0").getJSONArray("list").length());
		JSONObject waiting = page("GetOrderList.aspx?userid=1&state=0&ordertype=0");
		assertEquals(1, waiting.getJSONArray("list").length());
		assertEquals("1012", waiting.getJSONArray("list").getJSONObject(0).getString("orderid"));
		assertEquals(2, page("GetOrderList.aspx?userid=1&pagesize=10&ordertype=0").getInt("total"));
	}

	@Test
	public void orderDetailThatCannotLoadSaysSoAndLeavesNoSpinner() throws Exception {
		Robolectric.buildActivity(AddOrder.class, new Intent().putExtra("orderid", "9999")).setup();
		waitFor(() -> "网络或数据错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must be dismissed once the failure toast is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static JSONObject page(String path) throws Exception {
		// Joins HJAppConfig.URL, "Android/" and the path, fetches the reply as a string and parses
		// it as a JSON object.
		return new JSONObject(NetManager.getInstance(null).dogetAsString(HJAppConfig.URL + "Android/" + path));
	}
}
