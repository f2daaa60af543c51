/*
 * Fills a cart by pressing plus on ShopDetail's food rows and then opens ShopCart, which reads the
 * same cart from EasyEatApplication's shopCartModel. The order form is driven through next, which
 * shows step 3, then the contact fields, then submit and press for the confirm dialog, and finally
 * orderOpened, which returns the AddOrder intent whose "orderid" locates the order the server
 * stored. The helpers are static so that other tests in the package can reuse them. The last
 * section posts to SubmitOrder directly to check server pricing, coupons and refusals, relying on
 * the counts of the seeded data.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvedor.Model.ShopListItemModel;
import com.belvedor.common.NetManager;
import com.belvedor.util.HJAppConfig;

/** The cart tab, from ShopDetail's cart through the order form to the stored order, and SubmitOrder's rules. */
public class ShopCartTest extends AppTestBase {

	/**
	 * The controller is kept so that a test can pause and resume the same ShopCart to deliver a
	 * choice made in AddressList.
	 */
	private ActivityController<ShopCart> cart;

	/** Fills the cart in ShopDetail with one tap per menu position of the shop, then opens the cart tab. */
	private ShopCart openCart(String shopid, int... positions) throws Exception {
		// ShopDetail reads the chosen shop from the application, so the shop must be set before
		// the activity is built.
		EasyEatApplication.getInstance().setShop(new ShopListItemModel(server.find("shops", "id", shopid)));
		final ShopDetail d = Robolectric.buildActivity(ShopDetail.class).setup().get();
		// The loading layout is hidden once the menu has loaded, and the rows can only be tapped
		// after that.
		waitFor(() -> d.findViewById(R.id.foodlist_loadingdata_ll).getVisibility() == View.GONE);
		ListView foods = (ListView) d.findViewById(R.id.foodlist_listView1);
		for (int p : positions) {
			// Each position is one tap, so repeating a position adds to its count: openCart("1",
			// 0, 0, 20) gives the food at row 0 a count of 2 and the food at row 20 a count of 1.
			foods.getAdapter().getView(p, null, foods).findViewById(R.id.btn_number_plus).performClick();
		}
		cart = Robolectric.buildActivity(ShopCart.class).setup();
		return cart.get();
	}

	private static View row(ShopCart c, int i) {
		// The cart lines are the children of the first child of this layout, one per line in cart
		// order.
		return ((LinearLayout) ((LinearLayout) c.findViewById(R.id.shopcart_linearLayout6)).getChildAt(0)).getChildAt(i);
	}

	private static String lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The tab switches are checked through the action of the newest broadcast the application
		// has sent.
		return sent.get(sent.size() - 1).getAction();
	}

	/** Presses a button of a dialog and runs what it posts. */
	static void press(Dialog d, int which) {
		((AlertDialog) d).getButton(which).performClick();
		// The button's handler may post its work to the main looper, and idle() runs that work
		// before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens step 3 and waits while a logged-in user's saved addresses load and the first is checked. */
	static void next(Activity c) throws Exception {
		click(c, R.id.shopcart_btn_next1);
		// The wait lasts until the activity no longer has a dialog under that id.
		waitFor(() -> shadowOf(c).getDialogById(322) == null);
	}

	/** Step 3 with the contact filled, submitted and confirmed. */
	static void submit(Activity c) throws Exception {
		next(c);
		type(c, R.id.etUserName, "张三");
		type(c, R.id.etPhone, "13800000001");
		type(c, R.id.etAddress, "示例大厦1201室");
		click(c, R.id.submit_shopcart);
		// The positive button of the confirm dialog sends the order.
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
	}

	/** Fills the shown new-address dialog, picks its city, section and building, and saves it. */
	static void saveNewAddress(String receiver, String phone, String address, int... area) throws Exception {
		final Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_reciver)).setText(receiver);
		((EditText) d.findViewById(R.id.et_phone)).setText(phone);
		((EditText) d.findViewById(R.id.et_address)).setText(address);
		// The area button opens a chain of pickers; each number in area is picked in turn from the
		// newest picker list.
		d.findViewById(R.id.btn_area).performClick();
		for (int position : area) {
			pick(picker(), position);
		}
		d.findViewById(R.id.title_bar_right_btn).performClick();
		// The dialog closes only after the save finishes, so its closing marks the address as
		// stored.
		waitFor(() -> !d.isShowing());
	}

	/** The AddOrder the submit opened. */
	static Intent orderOpened(final Activity c) throws Exception {
		// The order is sent asynchronously, so the test waits until a start is queued before it
		// takes it.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(AddOrder.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void cartFromTheShopBecomesAStoredOrderShownByAddOrder() throws Exception {
		logIn("1", "zhangsan");
		// Menu prices give the totals checked below: 2 × 28 + 12 = 68 for the food, plus a 5
		// delivery fee, makes 73.
		ShopCart c = openCart("1", 0, 0, 20);
		assertEquals("宫保鸡丁", ((TextView) row(c, 0).findViewById(R.id.tv_foodname)).getText().toString());
		assertEquals("2", ((TextView) row(c, 0).findViewById(R.id.tv_foodcount)).getText().toString());
		assertEquals("￥5.0", text(c, R.id.tv_sentfee));
		assertEquals("￥73.0", text(c, R.id.tv_totalprice));
		submit(c);
		Intent i = orderOpened(c);
		JSONObject sent = new JSONObject(i.getStringExtra("ordermodel"));
		// The intent carries the order model as JSON, with one list entry per cart line, not per
		// unit.
		assertEquals(Arrays.asList("73.0", "5.0", 2), Arrays.asList(sent.getString("totalmoney"), sent.getString("sentmoney"),
				sent.getJSONArray("list").length()));
		JSONObject order = server.find("orders", "orderid", i.getStringExtra("orderid"));
		assertEquals("[{\"id\":\"101\",\"name\":\"宫保鸡丁\",\"price\":28,\"count\":2},{\"id\":\"121\",\"name\":\"拍黄瓜\",\"price\":12,\"count\":1}]",
				order.getJSONArray("lines").toString());
		assertEquals(Arrays.asList("1", "川味小馆", "13800000001", "示例大厦1201室"), Arrays.asList(order.getString("userid"),
				order.getString("shopname"), order.getString("phone"), order.getString("address")));
		// The cart is emptied once the server has stored the order.
		assertEquals(0, EasyEatApplication.getInstance().shopCartModel.list.size());

		final AddOrder a = Robolectric.buildActivity(AddOrder.class, i).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.addorder_shopname)).getText().length() > 0);
		assertEquals("川味小馆", ((TextView) a.findViewById(R.id.addorder_shopname)).getText().toString());
		assertEquals("73.0元", ((TextView) a.findViewById(R.id.addorder_allprice)).getText().toString());
	}

	@Test
	public void plusStopsAtTheStockMinusDropsTheLineAndAnEmptyCartLeavesForTheHomeTab() throws Exception {
		logIn("1", "zhangsan");
		// Food 101 is limited to 2, so the second plus below exceeds the stock.
		server.find("foods", "FoodID", "101").put("stocks", 2);
		ShopCart c = openCart("1", 0, 20);
		row(c, 0).findViewById(R.id.btn_number_plus).performClick();
		row(c, 0).findViewById(R.id.btn_number_plus).performClick();
		assertEquals("已经超出了限量数量，无法再购买", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) row(c, 0).findViewById(R.id.tv_foodcount)).getText().toString());
		// Pressing minus on a line with a count of 1 removes the line, which leaves 2 × 28 + 5 =
		// 61.
		row(c, 1).findViewById(R.id.btn_number_minus).performClick();
		assertEquals(1, EasyEatApplication.getInstance().shopCartModel.list.size());
		assertEquals("￥61.0", text(c, R.id.tv_totalprice));
		click(c, R.id.shopcart_btn_forword1);
		assertEquals("com.belvedor.common.tap1", lastBroadcast());

		// A ShopCart created with an empty cart shows a toast and broadcasts the switch to tab 0.
		EasyEatApplication.getInstance().shopCartModel.list.clear();
		Robolectric.buildActivity(ShopCart.class).setup();
		assertEquals("没有选购任何餐品，请先选购餐品", ShadowToast.getTextOfLatestToast());
		assertEquals("com.belvedor.common.tap0", lastBroadcast());
	}

	@Test
	public void nextWantsTheShopsMinimumAndALoginOrAGuest() throws Exception {
		logIn("1", "zhangsan");
		ShopCart c = openCart("1", 20);
		click(c, R.id.shopcart_btn_next1);
		// The single food costs 12, below the shop's 20.00 minimum, so step 2 stays on screen.
		assertEquals("您选购总金额小于商家规定金额20.00￥，无法提交订单", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, c.findViewById(R.id.step2_linearLayout).getVisibility());

		// A second unit makes the food total 24, over the minimum, so the next refusal comes from
		// the empty user id.
		row(c, 0).findViewById(R.id.btn_number_plus).performClick();
		EasyEatApplication.getInstance().userInfo.userId = "";
		click(c, R.id.shopcart_btn_next1);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请登陆后订餐", shadowOf(login).getMessage());
		// The positive button starts Login with isReturn set.
		press(login, Dialog.BUTTON_POSITIVE);
		Intent i = started(c);
		assertEquals(Login.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("isReturn", false));
		click(c, R.id.shopcart_btn_next1);
		// The negative button continues as a guest: the user id becomes "0" and step 3 opens.
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_NEGATIVE);
		assertEquals("0", EasyEatApplication.getInstance().userInfo.userId);
		assertEquals(View.VISIBLE, c.findViewById(R.id.step3_linearLayout).getVisibility());
	}

	@Test
	public void orderFormPickersChoicesAndChecksGoIntoTheOrder() throws Exception {
		logIn("1", "zhangsan");
		ShopCart c = openCart("3", 0);
		next(c);
		type(c, R.id.etPhone, "");
		type(c, R.id.etAddress, "");
		// shop 3 takes orders for later only: a time is always asked, from tomorrow on
		assertEquals(View.GONE, c.findViewById(R.id.radioGroupsendtime).getVisibility());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(String.format("%d-%02d-%02d", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1,
				tomorrow.get(Calendar.DAY_OF_MONTH)), text(c, R.id.etSentDate1));
		click(c, R.id.etSentDate1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, 5);
		press(date, Dialog.BUTTON_POSITIVE);
		assertEquals("2030-01-05", text(c, R.id.etSentDate1));
		click(c, R.id.etSentTime1);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The updateTime(0, 0) below must fall before the earliest allowed time so that it is
		// refused.
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) == 30) {
			Thread.sleep(1000); // then 0:00 is the earliest time itself
		}
		time.updateTime(0, 0);
		press(time, Dialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("选择的时间不能早于"));
		// A refused time opens a new picker, so the latest dialog is taken again.
		time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(23, 59);
		press(time, Dialog.BUTTON_POSITIVE);
		assertEquals("23:59", text(c, R.id.etSentTime1));

		((RadioButton) c.findViewById(R.id.sendtype2radio)).setChecked(true);
		assertEquals("自提时间", text(c, R.id.s_textView3_01));
		// Each chosen remark is appended after a space, which is why the stored remark starts with
		// a space.
		click(c, R.id.my_remark1);
		click(c, R.id.my_remark5);
		click(c, R.id.submit_shopcart);
		assertEquals("请填写联系人手机号码", ((EditText) c.findViewById(R.id.etPhone)).getError().toString());
		// The number is refused as invalid even though it has 11 digits; below, the same kind of
		// number with a "+86" prefix passes.
		type(c, R.id.etPhone, "12800000001");
		click(c, R.id.submit_shopcart);
		assertEquals("请输入正确的手机号码", ((EditText) c.findViewById(R.id.etPhone)).getError().toString());
		type(c, R.id.etPhone, "+8613800000001");
		click(c, R.id.submit_shopcart);
		assertEquals("请填写联系地址", ((EditText) c.findViewById(R.id.etAddress)).getError().toString());
		type(c, R.id.etAddress, "店里");
		((RadioButton) c.findViewById(R.id.radiopaytype0)).setChecked(true);
		// Pay type 0 asks for a coupon before it submits.
		click(c, R.id.submit_shopcart);
		assertEquals("请先选择兑换券！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((RadioButton) c.findViewById(R.id.radiopaytype1)).setChecked(true);
		click(c, R.id.submit_shopcart);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单总金额：18.0,送餐地址：店里,确定提交订单?", shadowOf(confirm).getMessage());
		press(confirm, Dialog.BUTTON_POSITIVE);
		JSONObject order = server.find("orders", "orderid", orderOpened(c).getStringExtra("orderid"));
		// With pay type 1 the stored paymode is "4", and self pickup stores a delivery fee of 0.
		assertEquals(Arrays.asList("2030-01-05 23:59", " 不要辣 多加饭", "4", 0.0), Arrays.asList(order.getString("sendtime"),
				order.getString("remark"), order.getString("paymode"), order.getDouble("sendfee")));
	}

	@Test
	public void aRefusedOrderShowsTheServersReasonAndKeepsTheCart() throws Exception {
		logIn("1", "zhangsan");
		server.find("foods", "FoodID", "101").put("stocks", 2);
		// Two units fit the stock of 2; lowering the stock afterwards makes the server refuse the
		// order that the client accepted.
		ShopCart c = openCart("1", 0, 0);
		server.find("foods", "FoodID", "101").put("stocks", 1);
		submit(c);
		waitFor(() -> "提交订单失败，请稍候再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("宫保鸡丁库存不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(1, EasyEatApplication.getInstance().shopCartModel.list.size());
		// The order count stays at the seeded 20, so a refused order stores nothing.
		assertEquals(20, server.list("orders").size());
	}

	@Test
	public void couponsChosenWithinTheirRulesPayPartOfTheOrder() throws Exception {
		logIn("1", "zhangsan");
		server.find("coupons", "cardnum", "Q1004").put("userid", "1");
		// The value set here bounds the coupon choice, as the limit of 1 in the later toast shows;
		// without it, the server test below allows 2.
		server.data.getJSONObject("webbasiclist").put("32", 1);
		// Two units at 12 plus the 5 fee make 29, which is under Q1001's minimum of 30, so Q1001
		// is refused when chosen.
		ShopCart c = openCart("1", 20, 20);
		next(c);
		click(c, R.id.tv_card_coupon);
		CardAndCouponList d = null;
		// The loop keeps the last shown CardAndCouponList, which is the dialog this click opened.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			d = shown instanceof CardAndCouponList ? (CardAndCouponList) shown : d;
		}
		final ListView coupons = (ListView) d.findViewById(R.id.lt_coupon);
		waitFor(() -> coupons.getAdapter().getCount() == 2);
		TextView first = (TextView) coupons.getAdapter().getView(0, null, coupons).findViewById(R.id.cb_check);
		assertEquals("券号：Q1001  面额：5  最低消费：30", first.getText().toString());
		pick(coupons, 0);
		assertEquals("没有达到消费要求，不能使用", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.title_bar_right_btn).performClick();
		assertEquals("您没有选择兑换券", ShadowToast.getTextOfLatestToast());
		// After Q1004 is chosen, choosing Q1001 as well goes over the limit of 1.
		pick(coupons, 1);
		pick(coupons, 0);
		assertEquals("使用的兑换券不能超过1张", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.title_bar_right_btn).performClick();
		assertFalse(d.isShowing());
		assertEquals("Q1004", text(c, R.id.gf_couponpay_TV112));

		((RadioButton) c.findViewById(R.id.radiopaytype0)).setChecked(true);
		submit(c);
		JSONObject order = server.find("orders", "orderid", orderOpened(c).getStringExtra("orderid"));
		// Q1004 covers 3 of the order, and the server then marks it used.
		assertEquals(3, order.getDouble("couponpay"), 0);
		assertEquals("1", server.find("coupons", "cardnum", "Q1004").getString("state"));
	}

	@Test
	public void aNewAddressAtCheckoutFillsTheFormWhenTheShopDeliversThere() throws Exception {
		logIn("1", "zhangsan");
		ShopCart c = openCart("1", 0);
		next(c);
		String[] buildings = { "示例花园", "西区广场" };
		for (int i = 0; i < 2; i++) {
			click(c, R.id.btn_reminders);
			// The first round picks section 0 and building 1, which the shop delivers to, so the
			// form is filled; the second picks section 1 and building 0, which it does not.
			saveNewAddress("王五", "13900000005", "303室", 0, i, i == 0 ? 1 : 0);
			if (i == 0) {
				waitFor(() -> text(c, R.id.et_area).equals(buildings[0]));
				assertEquals(Arrays.asList("王五", "13900000005", "303室"), Arrays.asList(text(c, R.id.etUserName),
						text(c, R.id.etPhone), text(c, R.id.etAddress)));
			}
		}
		waitFor(() -> "商家不配送您所选的区域，您可以更换相关区域下面的商家！".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected address clears the contact fields and the area.
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(c, R.id.etUserName), text(c, R.id.etPhone), text(c, R.id.et_area)));
		// The two seeded addresses plus the two saved here make 4, so both new addresses were
		// stored even though the shop does not deliver to the second.
		assertEquals(4, EasyEatApplication.getInstance().reciveAddressList.list.size());
	}

	/** Waits for the address's building to pass the check, compares the contact shown, submits and returns the order. */
	private JSONObject orderFromTheCheckedForm(final ShopCart c, String building, String... contact) throws Exception {
		waitFor(() -> text(c, R.id.et_area).equals(building));
		assertEquals(Arrays.asList(contact), Arrays.asList(text(c, R.id.etUserName), text(c, R.id.etPhone), text(c, R.id.etAddress)));
		click(c, R.id.submit_shopcart);
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_POSITIVE);
		return server.find("orders", "orderid", orderOpened(c).getStringExtra("orderid"));
	}

	@Test
	public void aSavedAddressChosenAtCheckoutGoesIntoTheOrder() throws Exception {
		logIn("1", "zhangsan");
		ShopCart c = openCart("9", 0);
		// the first of the two saved addresses fills the form only where the shop delivers
		next(c);
		assertEquals("商家不配送您所选的区域，您可以更换相关区域下面的商家！", ShadowToast.getTextOfLatestToast());
		click(c, R.id.etAddress);
		Intent select = started(c);
		assertEquals(AddressList.class.getName(), select.getComponent().getClassName());
		AddressList book = Robolectric.buildActivity(AddressList.class, select).setup().get();
		ListView rows = (ListView) book.findViewById(R.id.address_manage_address_list_LL);
		pick(rows, 1);
		// Picking a row finishes the address book without starting anything, so the choice goes
		// back to the cart.
		assertNull(started(book));
		assertTrue(book.isFinishing());
		// Pausing and resuming the kept controller lets ShopCart pick up the chosen address.
		cart.pause().resume();
		JSONObject order = orderFromTheCheckedForm(c, "西区广场", "张三", "13800000001", "西区广场3号楼501室");
		assertEquals(Arrays.asList("9", "西区广场3号楼501室"), Arrays.asList(order.getString("shopid"), order.getString("address")));
	}

	@Test
	public void aGuestGivesTheAddressThroughTheAddressFieldsDialog() throws Exception {
		ShopCart c = openCart("1", 0, 0);
		click(c, R.id.shopcart_btn_next1);
		press(ShadowAlertDialog.getLatestAlertDialog(), Dialog.BUTTON_NEGATIVE);
		// For a guest, the address field opens the new-address dialog instead of the address book.
		click(c, R.id.etAddress);
		saveNewAddress("游客", "13700000009", "示例大厦808室", 0, 0, 0);
		JSONObject order = orderFromTheCheckedForm(c, "示例大厦", "游客", "13700000009", "示例大厦808室");
		assertEquals(Arrays.asList("0", "示例大厦808室"), Arrays.asList(order.getString("userid"), order.getString("address")));
	}

	// ---- SubmitOrder ----

	static JSONObject line(String id, int count) throws Exception {
		// PPrice is sent as 1.0, but the server prices each line from its own data, as the totals
		// below show.
		return new JSONObject().put("PId", id).put("PNum", String.valueOf(count)).put("PPrice", "1.0");
	}

	static JSONObject order(String userid, JSONObject... lines) throws Exception {
		return new JSONObject().put("shopId", "1").put("userid", userid).put("sendtype", "1").put("list", new JSONArray(Arrays.asList(lines)));
	}

	static JSONObject post(Object ordermodel) throws Exception {
		// The ordermodel is sent URL-encoded as a query parameter, so raw strings, including
		// malformed ones, reach the server unchanged.
		return new JSONObject(NetManager.getInstance(null).dogetAsString(HJAppConfig.URL
				+ "Android/SubmitOrder.aspx?ordermodel=" + URLEncoder.encode(String.valueOf(ordermodel), "UTF-8")));
	}

	static JSONObject detail(JSONObject reply) throws Exception {
		// An accepted order has orderstate "0"; the detail is then fetched by its orderid.
		assertEquals("0", reply.getString("orderstate"));
		return new JSONObject(NetManager.getInstance(null).dogetAsString(HJAppConfig.URL
				+ "Android/getorderdetailbyorderidforios.aspx?orderid=" + reply.getString("orderid")));
	}

	@Test
	public void serverPricesTheLinesFromItsDataAddsTheDeliveryFeeAndTakesOffTheCoupons() throws Exception {
		server.find("coupons", "cardnum", "Q1004").put("userid", "1").put("type", 2).put("point", "9");
		JSONObject o = order("1", line("101", 2), line("121", 1)).put("CID", new JSONArray().put("Q1001").put("Q1004"));
		JSONObject d = detail(post("[" + o + "]"));
		// The food is 2 × 28 + 12 = 68 and the fee is 5; Q1001 gives its face value of 5, and
		// Q1004 as set here gives 6.8, making 11.8; 68 + 5 − 11.8 leaves 61.2 unpaid.
		assertEquals(Arrays.asList("68", "5", "11.8", "61.2"), Arrays.asList(d.getString("totalmoney"), d.getString("sentmoney"),
				d.getString("couponpay"), d.getString("unpay")));
		assertEquals("1", server.find("coupons", "cardnum", "Q1001").getString("state"));

		// Sendtype 2 carries no delivery fee: 2 units of food 150 cost 116, with 0 sent.
		d = detail(post(new JSONArray().put(order("0", line("150", 2)).put("sendtype", "2"))));
		assertEquals(Arrays.asList("116", "0"), Arrays.asList(d.getString("totalmoney"), d.getString("sentmoney")));
		// The guest order above used up food 150's stock, so a single unit is now refused.
		assertEquals("限量烤鸭库存不足", post(new JSONArray().put(order("1", line("150", 1)))).getString("msg"));
	}

	@Test
	public void serverRefusesBadOrdersAndStoresNothing() throws Exception {
		server.find("coupons", "cardnum", "Q1004").put("userid", "1");
		JSONArray cid = new JSONArray().put("Q1001");
		// Each refusal has its own message: the body is empty or is an empty array, the shop is
		// unknown, there are no lines, the food is unknown, the count is 0, Q1001 is offered by a
		// guest, Q1003 is offered by user 1, 28 is under Q1001's minimum of 30, and three coupons
		// exceed the default limit of 2 even when one is a duplicate.
		Object[][] refused = { { "", "订单数据有误" }, { "[]", "订单数据有误" },
				{ "[" + order("1").put("shopId", "99") + "]", "商家不存在" }, { "[" + order("1") + "]", "订单中没有餐品" },
				{ "[" + order("1", line("201", 1)) + "]", "订单中的餐品有误" }, { "[" + order("1", line("101", 0)) + "]", "订单中的餐品有误" },
				{ "[" + order("0", line("101", 2)).put("CID", cid) + "]", "兑换券Q1001不能使用" },
				{ "[" + order("1", line("101", 2)).put("CID", new JSONArray().put("Q1003")) + "]", "兑换券Q1003不能使用" },
				{ "[" + order("1", line("101", 1)).put("CID", cid) + "]", "兑换券Q1001没有达到消费要求" },
				{ "[" + order("1", line("101", 2)).put("CID", new JSONArray().put("Q1001").put("Q1004").put("Q1004")) + "]",
						"使用的兑换券不能超过2张" } };
		for (Object[] r : refused) {
			JSONObject reply = post(r[0]);
			// Every refusal has an empty orderid, orderstate "-1" and the reason in msg.
			assertEquals(Arrays.asList("", "-1", r[1]), Arrays.asList(reply.getString("orderid"), reply.getString("orderstate"),
					reply.getString("msg")));
		}
		// The order count stays at the seeded 20 and Q1001 stays unused, so no refused order
		// stores anything or uses up a coupon.
		assertEquals(20, server.list("orders").size());
		assertEquals("0", server.find("coupons", "cardnum", "Q1001").getString("state"));
	}
}
