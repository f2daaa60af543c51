/*
 * Tests the group-buy and flash-sale features end to end: the server's list, detail and picture
 * endpoints, then the screens from list to detail to cart to stored order, and finally the
 * server's pricing, stock and transaction-number rules. Order helpers are shared with
 * `ShopCartTest`, and `nextPage` and `layOut` are package-visible for reuse. The screens talk to
 * the test server through `NetManager` and `HttpClient`, and results are checked in the server's
 * stored lists.
 */
package com.belvedor.C101Android;

import static com.belvedor.C101Android.ShopCartTest.line;
import static com.belvedor.C101Android.ShopCartTest.order;
import static com.belvedor.C101Android.ShopCartTest.orderOpened;
import static com.belvedor.C101Android.ShopCartTest.post;
import static com.belvedor.C101Android.ShopCartTest.press;
import static com.belvedor.C101Android.ShopCartTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belvedor.Model.GroupItemInfo;
import com.belvedor.Model.SkillInfo;
import com.belvedor.common.NetManager;
import com.belvedor.http.HttpClient;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

public class TuanSkillTest extends AppTestBase {

	/**
	 * GETs a path relative to the app's base URL and parses the reply as a JSON object. Server
	 * errors surface as the `HttpException` the tests catch.
	 */
	private static JSONObject get(String path) throws Exception {
		return new JSONObject(NetManager.getInstance(null).dogetAsString(HJAppConfig.URL + path));
	}

	@Test
	public void listsPageTheItemsOfTheSection() throws Exception {
		// The lists' own URL form, with its double slash.
		JSONObject tuan = get("/Android/GetTuanlList.aspx?bid=1&pagesize=20&pageindex=2");
		assertEquals(2, tuan.getInt("page"));
		assertEquals(2, tuan.getInt("total"));
		JSONArray last = tuan.getJSONArray("datalist");
		// With a page size of 20, the last of 2 pages holds 3 items, so the section has 23 group
		// buys.
		assertEquals(3, last.length());
		GroupItemInfo g = new GroupItemInfo(last.getJSONObject(2));
		assertEquals("123", g.getgId());
		assertEquals("86", g.getPrice());
		assertEquals("60.2", g.getDiscount());
		JSONObject skill = get("/Android/GetSeckillList.aspx?bid=1&pagesize=20&pageindex=1");
		assertEquals(2, skill.getInt("total"));
		assertEquals(20, skill.getJSONArray("datalist").length());
		assertEquals("201", new SkillInfo(skill.getJSONArray("datalist").getJSONObject(0)).getfID());
		// Section 2 has no flash sales: total 0 and an empty `datalist`, not an error.
		JSONObject none = get("/Android/GetSeckillList.aspx?bid=2&pagesize=20&pageindex=1");
		assertEquals(0, none.getInt("total"));
		assertEquals(0, none.getJSONArray("datalist").length());
	}

	@Test
	public void detailsAndPicturesOfKnownIdsOnly() throws Exception {
		SkillInfo s = new SkillInfo(get("Android/GetSeckilldetail.aspx?id=222"));
		assertEquals("3", s.getShopid());
		assertEquals("0", s.getCnum());
		assertEquals("23:59", s.getSendEndTime());
		GroupItemInfo g = new GroupItemInfo(get("Android/GetTuandetail.aspx?id=101"));
		assertEquals("1", g.getSupplyerId());
		assertEquals("5", g.getSendFee());
		HttpURLConnection pic = HttpClient.openConnection(s.getPic());
		assertEquals(200, pic.getResponseCode());
		assertEquals(0x89, HttpClient.readAll(pic.getInputStream())[0] & 0xFF);
		// Pictures exist only for ids of their own kind: the group-buy picture path with a
		// flash-sale id gives 404.
		assertEquals(404, HttpClient.openConnection(g.getPicture().replace("101", "201")).getResponseCode());
		// The group-buy detail endpoint also rejects a flash-sale id, with the 404 in the
		// exception message.
		try {
			get("Android/GetTuandetail.aspx?id=201");
			fail("a flash sale's id is no group buy");
		} catch (HttpException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}

	// ---- the screens ----

	/**
	 * The list of section 1 (first page of 20, with a third page of copies of the item kept under
	 * kind), scrolled to its end for the second page, its rows with their pictures; the intent the
	 * tap on the row at the position starts.
	 */
	private Intent fromList(Class<? extends Activity> screen, String kind, int position) throws Exception {
		// Twenty copies of the first item make the section longer than one page, so there is a
		// second page to scroll to.
		for (int i = 0; i < 20; i++) {
			server.add(kind, new JSONObject(server.list(kind).get(0).toString()));
		}
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("bid", "1")).setup().get();
		final ListView l = (ListView) a.findViewById(R.id.building_listview);
		waitFor(() -> l.getAdapter() != null);
		// The first page shows 20 items plus one footer row.
		assertEquals(20 + 1, l.getCount());
		layOut(l);
		nextPage(a, l, 40 + 1);
		layOut(l);
		// After `layOut` every row is a child, so the child at the position is the row the user
		// would tap.
		final View row = l.getChildAt(position);
		waitFor(() -> row.findViewById(R.id.itemImage).getBackground() instanceof BitmapDrawable);
		l.performItemClick(row, position, position);
		return started(a);
	}

	/**
	 * The list's end reached twice while its next page loads: the page joins the list (of count
	 * rows then) on the UI thread, and only once.
	 */
	static void nextPage(Activity a, final ListView l, final int count) throws Exception {
		// Two idle scroll events at the end must start a single load.
		int before = l.getAdapter().getCount();
		for (int i = 0; i < 2; i++) {
			shadowOf(l).getOnScrollListener().onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		final Handler h = ReflectionHelpers.getField(a, "hander");
		// Waiting off the UI thread until the activity's handler has message 2 queued catches the
		// page after it arrived but before the main looper delivers it. The adapter count must
		// then still be unchanged.
		waitOffUi(() -> h.hasMessages(2));
		assertEquals(before, l.getAdapter().getCount());
		waitFor(() -> l.getCount() == count);
		// After the count is reached, the sleep and a second idle of the main looper give a
		// duplicate page time to arrive. The unchanged count shows the page joined only once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, l.getCount());
	}

	/**
	 * Measures and lays out the list 480 wide and 10000 tall, tall enough that every loaded row
	 * becomes a child view and `getChildAt` can reach rows such as 13.
	 */
	static void layOut(ListView l) {
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 10000);
	}

	/** The detail screen started by the intent, once its item is shown. */
	private static <T extends Activity> T detail(Class<T> screen, Intent i) throws Exception {
		final T d = Robolectric.buildActivity(screen, i).setup().get();
		// The food name text becoming non-empty marks the detail as loaded from the server.
		waitFor(() -> text(d, R.id.foodnametv).length() > 0);
		return d;
	}

	/** The cart the detail's buy button opens for the logged-in user. */
	private static <T extends Activity> T cart(Activity detail, Class<T> screen) {
		// For a logged-in user the buy button starts the cart screen, which is built from that
		// intent.
		click(detail, R.id.shopdetail_btn_order);
		return Robolectric.buildActivity(screen, started(detail)).setup().get();
	}

	@Test
	public void groupBuyFromTheListThroughItsCartToTheStoredOrder() throws Exception {
		logIn("1", "zhangsan");
		showtuan d = detail(showtuan.class, fromList(Tuan.class, "tuan", 0));
		assertEquals(Arrays.asList("宫保鸡丁双人套餐", "2012-09-10", "￥20", "￥14", "￥5", "12", "示例路10号"),
				Arrays.asList(text(d, R.id.foodnametv), text(d, R.id.endtimetv), text(d, R.id.oldpricetv),
						text(d, R.id.newpricetv), text(d, R.id.sendfreetv), text(d, R.id.cnumtv), text(d, R.id.addresstv)));
		tuancart c = cart(d, tuancart.class);
		// One unit at 14 plus the send fee of 5 gives 19.0; a second unit makes 2 × 14 + 5 = 33.0.
		assertEquals("￥19.0(含配送费)", text(c, R.id.tv_totalprice));
		View row = ((LinearLayout) ((LinearLayout) c.findViewById(R.id.shopcart_linearLayout6)).getChildAt(0)).getChildAt(0);
		row.findViewById(R.id.btn_number_plus).performClick();
		assertEquals("￥33.0(含配送费)", text(c, R.id.tv_totalprice));
		submit(c);
		Intent i = orderOpened(c);
		JSONObject order = server.find("orders", "orderid", i.getStringExtra("orderid"));
		assertEquals("1", order.getString("ordertype"));
		// The stored order is of type 1, group buy, with one line of count 2 at the unit price of
		// 14.
		assertEquals("[{\"id\":\"101\",\"name\":\"宫保鸡丁双人套餐\",\"price\":14,\"count\":2}]", order.getJSONArray("lines").toString());
		assertEquals("33.0元", text(OrderTest.open(i.getStringExtra("orderid"), null), R.id.addorder_allprice));
	}

	@Test
	public void flashSaleFromTheListThroughItsCartToTheStoredOrder() throws Exception {
		logIn("1", "zhangsan");
		showskill d = detail(showskill.class, fromList(Skill.class, "seckill", 13));
		assertEquals(Arrays.asList("麻酱凉面", "￥41", "￥20.5", "￥3", "6", "老北京炸酱面"), Arrays.asList(text(d, R.id.foodnametv),
				text(d, R.id.oldpricetv), text(d, R.id.newpricetv), text(d, R.id.sendfreetv), text(d, R.id.cnumtv),
				text(d, R.id.shopnametv)));
		final skillcart c = cart(d, skillcart.class);
		// 20.5 plus the send fee of 3 gives 23.5.
		assertEquals("￥23.5(含配送费)", text(c, R.id.tv_totalprice));
		// send type 3 (in store) is closed for flash sales
		waitFor(() -> c.findViewById(R.id.sendtype3radio).getVisibility() == View.GONE);
		((RadioButton) c.findViewById(R.id.sendtype2radio)).setChecked(true);
		// Choosing send type 2 relabels the time row as a pickup time. The stored order then has a
		// send fee of 0.
		assertEquals("自提时间", text(c, R.id.s_textView3_01));
		type(c, R.id.etNote, "\"快\"");
		// The remark option is appended to the typed note, separated by a space.
		click(c, R.id.my_remark6);
		submit(c);
		Intent i = orderOpened(c);
		JSONObject order = server.find("orders", "orderid", i.getStringExtra("orderid"));
		assertEquals(Arrays.asList("2", 0.0, "\"快\" 送餐具", 20.5), Arrays.asList(order.getString("ordertype"), order.getDouble("sendfee"),
				order.getString("remark"), order.getJSONArray("lines").getJSONObject(0).getDouble("price")));
		// Ordering one unit lowers the flash sale's stock of item 214 from 6 to 5.
		assertEquals(5, server.find("seckill", "fID", "214").getInt("cnum"));
		assertEquals("20.5元", text(OrderTest.open(i.getStringExtra("orderid"), null), R.id.addorder_allprice));
	}

	@Test
	public void theFooterOfAFlashSaleListOpensNothing() throws Exception {
		for (String bid : new String[] { "1", "2" }) {
			Activity a = Robolectric.buildActivity(Skill.class, new Intent().putExtra("bid", bid)).setup().get();
			final ListView l = (ListView) a.findViewById(R.id.building_listview);
			waitFor(() -> l.getAdapter() != null);
			// The footer is the last entry in both sections, including section 2, whose list has
			// only the footer. Tapping it starts nothing.
			int footer = l.getCount() - 1;
			l.performItemClick(l.getAdapter().getView(footer, null, l), footer, footer);
			assertEquals(null, started(a));
		}
	}

	@Test
	public void buyingLoggedOutOffersTheLogin() throws Exception {
		// Each entry gives screen, item id, expected dialog message, and the `mytype` and
		// `skillid` extras expected on the login intent. For the flash sale the `skillid` is null,
		// for the group buy it is the item id.
		Object[][] screens = { { showskill.class, "202", "请登录后秒杀", "2", null }, { showtuan.class, "102", "请登录后团购", "3", "102" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity d = detail((Class<Activity>) s[0], new Intent().putExtra("id", (String) s[1]));
			click(d, R.id.shopdetail_btn_order);
			AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(s[2], shadowOf(login).getMessage());
			press(login, Dialog.BUTTON_POSITIVE);
			Intent i = started(d);
			assertEquals(Login.class.getName(), i.getComponent().getClassName());
			assertEquals(Arrays.asList(s[3], s[4]), Arrays.asList(i.getStringExtra("mytype"), i.getStringExtra("skillid")));
		}
	}

	@Test
	public void flashSaleTimesKeepToTheSendWindowHalfAnHourAhead() throws Exception {
		Intent i = new Intent().putExtra("id", "214").putExtra("SendFee", "3").putExtra("price", "20.5");
		// opening at 23:59: the time is raised to it, and an earlier pick is refused
		skillcart c = Robolectric.buildActivity(skillcart.class, new Intent(i).putExtra("sendStart", "23:59")
				.putExtra("sendEnd", "23:59")).setup().get();
		// A start time of 23:59 raises the shown time to 23:59, and picking 12:00 is refused with
		// that bound in the toast.
		assertEquals("23:59", text(c, R.id.etSentTime1));
		click(c, R.id.etSentTime1);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 0);
		press(time, Dialog.BUTTON_POSITIVE);
		assertEquals("选择的时间不能早于23:59", ShadowToast.getTextOfLatestToast());
		// closing at 0:00: half an hour from now is past it, so no order today
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) == 30) {
			Thread.sleep(1000);
		}
		c = Robolectric.buildActivity(skillcart.class, new Intent(i).putExtra("sendEnd", "0:00")).setup().get();
		assertEquals(View.VISIBLE, c.findViewById(R.id.tv_notice).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.step2_linearLayout).getVisibility());
	}

	@Test
	public void onlinePaymentEndsUnpaidUnlessThePlugInReportsSuccess() throws Exception {
		logIn("1", "zhangsan");
		Activity[] carts = { cart(detail(showskill.class, new Intent().putExtra("id", "214")), skillcart.class),
				cart(detail(showtuan.class, new Intent().putExtra("id", "101")), tuancart.class) };
		for (Activity c : carts) {
			((RadioButton) c.findViewById(R.id.radiopaytype0)).setChecked(true);
			submit(c);
			// Both carts, paying online, end at the payment plug-in install dialog.
			waitFor(() -> "银联支付插件安装".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		}
		// the stand-in reports the plug-in missing; giving up shows the unpaid order
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_NEGATIVE);
		// The negative button on the newest dialog, the group-buy cart's, gives up, and that cart
		// opens its order with the cancelled message.
		assertEquals("您取消了银联支付", orderOpened(carts[1]).getStringExtra("msg"));
		// only the plug-in's own result (here the test's) makes it paid
		((skillcart) carts[0]).onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
		Intent i = orderOpened(carts[0]);
		assertEquals("银联支付成功", i.getStringExtra("msg"));
		// A request code of 10 with `RESULT_OK` and `pay_result` "success" opens the order as
		// paid. The stored order then has `paymode` "0".
		assertEquals("0", server.find("orders", "orderid", i.getStringExtra("orderid")).getString("paymode"));
	}

	// ---- the server's rules for these orders ----

	@Test
	public void serverPricesTheItemsCountsDownAFlashSalesStockAndGivesTransactionNumbersOfKnownOrders() throws Exception {
		JSONObject tuan = order("1", line("101", 2)).put("orderType", "1");
		// The server prices lines itself: 2 × 14 = 28 for the group buy, and 2 × 20.5 = 41 for the
		// flash sale.
		assertEquals("28", ShopCartTest.detail(post(new JSONArray().put(tuan))).getString("totalmoney"));
		JSONObject seckill = order("1", line("214", 2)).put("orderType", "2").put("shopId", "3");
		JSONObject reply = post(new JSONArray().put(seckill));
		assertEquals("41", ShopCartTest.detail(reply).getString("totalmoney"));
		// The accepted flash-sale order lowers the stock of 214 from 6 to 4.
		assertEquals(4, server.find("seckill", "fID", "214").getInt("cnum"));
		// Refused cases are: 5 units against a stock of 4; item 222 with a stock of 0; a group-buy
		// id sent as a flash sale; and a group-buy order under shop 3. `seckill.put` changes
		// `seckill` itself, which nothing after this line reads again.
		Object[][] refused = { { seckill.put("list", new JSONArray().put(line("214", 5))), "麻酱凉面库存不足" },
				{ new JSONObject(seckill.toString()).put("list", new JSONArray().put(line("222", 1))), "老北京酸梅汤库存不足" },
				{ new JSONObject(tuan.toString()).put("orderType", "2"), "订单中的餐品有误" },
				{ new JSONObject(tuan.toString()).put("shopId", "3"), "订单中的餐品有误" } };
		for (Object[] r : refused) {
			assertEquals(r[1], post(new JSONArray().put(r[0])).getString("msg"));
		}
		// Refused orders leave the stock at 4; only accepted orders consume it.
		assertEquals(4, server.find("seckill", "fID", "214").getInt("cnum"));

		String tn = NetManager.getInstance(null).dogetAsString(HJAppConfig.URL + "UnionPay/UnionPayGetTN.aspx?orderid="
				+ reply.getString("orderid"));
		// A transaction number is 14 digits followed by the order id.
		assertTrue(tn, tn.matches("\\d{14}" + reply.getString("orderid")));
		try {
			// An unknown order id gets 404 instead of a number.
			NetManager.getInstance(null).dogetAsString(HJAppConfig.URL + "UnionPay/UnionPayGetTN.aspx?orderid=999");
			fail("no such order");
		} catch (HttpException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}
}
