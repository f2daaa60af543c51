/*
 * STAND-IN (part of the replacement server, see ApiServer): the orders ("orders") the carts
 * submit, their detail, their state and the order lists of a user and of a phone number.
 *
 * An order record in s.data "orders" (SubmitOrder stores the carts' orders in this shape):
 *   {"orderid": "1001" (a number as a string), "ordertype": "0" takeout | "1" group buy |
 *    "2" flash sale, "userid": "1" ("0" for a guest), "phone", "username" (the contact),
 *    "address", "shopid", "shopname", "state": 0 waiting | 1 processing | 2 printing | 3 done |
 *    4 failed | 5 cancelled, "addtime": "yyyy-MM-dd HH:mm:ss", "sendtime", "paymode", "remark",
 *    "lines": [{"id", "name", "price": number, "count": int}], "sendfee", "packagefee",
 *    "cardpay", "couponpay": numbers}
 * A seeded order has "daysago" in place of "addtime": its addtime is that many days before the
 * moment the orders are first read after a reset. detail() builds what the app reads.
 */
package com.belvedor.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrderApi {

	static void register(final ApiServer s) {
		s.on("Android/getorderdetailbyorderidforios", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject order = find(s, req.get("orderid", ""));
				return order == null ? null : detail(s, order).toString();
			}
		});
		s.on("Android/UpdateOrderStateByOrderId", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject order = find(s, req.get("orderid", ""));
				if (order == null) {
					return null;
				}
				order.put("state", req.getInt("state", order.getInt("state")));
				return detail(s, order).toString();
			}
		});
		// The posted order ("ordermodel": a one-element array of OrderModel.beanToStringFix()),
		// checked and priced from the data, stored with a new id: {"orderid","orderstate","msg"};
		// orderstate "-1" with the reason when it is refused.
		s.on("Android/SubmitOrder", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject order;
				try {
					order = new JSONArray(req.get("ordermodel", "")).getJSONObject(0);
				} catch (JSONException e) {
					return reply("", "-1", "订单数据有误");
				}
				try {
					JSONObject record = submit(s, order);
					return reply(record.getString("orderid"), "0", "订单提交成功");
				} catch (Refused e) {
					return reply("", "-1", e.getMessage());
				}
			}
		});
		// The UnionPay transaction number (plain text) for paying the order orderid; an unknown
		// order: 404.
		s.on("UnionPay/UnionPayGetTN", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject order = find(s, req.get("orderid", ""));
				return order == null ? null
						: new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getString("orderid");
			}
		});
		// The orders of the user userid (not of guests), newest first, paged.
		s.on("Android/GetOrderList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String userid = req.get("userid", "0");
				return list(s, req, "userid", userid.equals("0") ? null : userid);
			}
		});
		// The orders placed with the phone number phone, logged in or not; as GetOrderList.
		s.on("Android/GetOrderListByPhone", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				return list(s, req, "phone", req.get("phone", null));
			}
		});
	}

	/**
	 * One page of the orders whose key has the value (none for null), as details under "list".
	 * Narrowed by today "1" (added today), ordertype and state when given; the state "70" the app
	 * sends with today's orders stands for all states.
	 */
	private static String list(ApiServer s, ApiServer.Request req, String key, String value) throws JSONException {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String type = req.get("ordertype", null), state = req.get("state", "70");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject o : orders(s)) {
			if (o.getString(key).equals(value) && (!req.get("today", "0").equals("1") || o.getString("addtime").startsWith(today))
					&& (type == null || type.equals(o.getString("ordertype")))
					&& (state.equals("70") || state.equals(o.getString("state")))) {
				found.add(o);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("addtime").compareTo(a.optString("addtime"));
				return c != 0 ? c : Long.valueOf(b.optString("orderid")).compareTo(Long.valueOf(a.optString("orderid")));
			}
		});
		List<JSONObject> details = new ArrayList<JSONObject>();
		for (JSONObject o : found) {
			details.add(detail(s, o));
		}
		return ApiServer.page(details, req.getInt("pageindex", 1), req.getInt("pagesize", 10), "list").toString();
	}

	/**
	 * The order as the app reads it (OrderModelForGet): the record's fields, the shop's phone
	 * "togophone", the lines under "list", and the money as numeric strings: "totalmoney" (the
	 * lines), "sentmoney", "packagefree", "cardpay", "couponpay" and "unpay" (what is left to pay).
	 */
	static JSONObject detail(ApiServer s, JSONObject order) throws JSONException {
		JSONArray lines = order.optJSONArray("lines");
		double food = 0;
		for (int i = 0; lines != null && i < lines.length(); i++) {
			food += lines.getJSONObject(i).getDouble("price") * lines.getJSONObject(i).getInt("count");
		}
		double send = order.optDouble("sendfee", 0), pack = order.optDouble("packagefee", 0);
		double card = order.optDouble("cardpay", 0), coupon = order.optDouble("couponpay", 0);
		JSONObject shop = s.find("shops", "id", order.optString("shopid"));
		JSONObject d = new JSONObject(order, new String[] { "orderid", "ordertype", "shopid", "shopname", "address",
				"phone", "username", "addtime", "sendtime", "paymode", "state" });
		return d.put("note", order.optString("remark")).put("togophone", shop == null ? "" : shop.optString("tel"))
				.put("list", lines == null ? new JSONArray() : lines).put("totalmoney", money(food))
				.put("sentmoney", money(send)).put("packagefree", money(pack)).put("cardpay", money(card))
				.put("couponpay", money(coupon)).put("unpay", money(Math.max(0, food + send + pack - card - coupon)));
	}

	/** Why an order is refused (the reply's msg). */
	static class Refused extends Exception {
		Refused(String msg) {
			super(msg);
		}
	}

	private static String reply(String orderid, String orderstate, String msg) throws JSONException {
		return new JSONObject().put("orderid", orderid).put("orderstate", orderstate).put("msg", msg).toString();
	}

	/**
	 * Where the items of an orderType are (0 takeout, 1 group buy, 2 flash sale): data key, id,
	 * shop, price, name and stock keys.
	 */
	private static final String[][] ITEMS = { { "foods", "FoodID", "shopid", "Price", "Name", "stocks" },
			{ "tuan", "gId", "supplyerId", "discount", "title", "stocks" },
			{ "seckill", "fID", "shopid", "newprice", "foodname", "cnum" } };

	/**
	 * Checks and stores an order: its lines ("PId", "PNum") must be items of its orderType (ITEMS)
	 * of the shop shopId, no more than a limited item's stock (which they then use up); the prices
	 * and the package fees ("PackageFree") are the data's. Delivery (sendtype "1" or none) costs
	 * the shop's sendFee. The coupons CID must be the user's unused coupons of the shop, at most
	 * the site's count (GetWebBasicList id 32), each needing a food total of at least its
	 * moneyline unless moneylimity is 1; a coupon of type 1 takes its point off in yuan, another
	 * takes the food total down to point tenths (a discount); they take off at most the food total
	 * and are used up.
	 */
	static JSONObject submit(ApiServer s, JSONObject order) throws JSONException, Refused {
		String type = order.optString("orderType", "0");
		JSONObject shop = s.find("shops", "id", order.optString("shopId"));
		JSONArray posted = order.optJSONArray("list");
		if (shop == null || posted == null || posted.length() == 0) {
			throw new Refused(shop == null ? "商家不存在" : "订单中没有餐品");
		}
		JSONArray lines = new JSONArray();
		List<JSONObject> foods = new ArrayList<JSONObject>();
		double food = 0, pack = 0;
		String[] keys = type.matches("[012]") ? ITEMS[type.charAt(0) - '0'] : null;
		for (int i = 0; i < posted.length(); i++) {
			JSONObject line = posted.getJSONObject(i);
			JSONObject item = keys == null ? null : s.find(keys[0], keys[1], line.optString("PId"));
			int count = line.optInt("PNum", 0);
			if (item == null || !item.getString(keys[2]).equals(shop.getString("id")) || count < 1) {
				throw new Refused("订单中的餐品有误");
			}
			if (item.optInt(keys[5], -1) > -1 && count > item.getInt(keys[5])) {
				throw new Refused(item.getString(keys[4]) + "库存不足");
			}
			double price = item.getDouble(keys[3]);
			food += price * count;
			pack += item.optDouble("PackageFree", 0) * count;
			foods.add(item);
			lines.put(new JSONObject().put("id", item.getString(keys[1])).put("name", item.getString(keys[4]))
					.put("price", price).put("count", count));
		}
		String userid = order.optString("userid", "0");
		JSONArray cid = order.optJSONArray("CID");
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		double couponpay = 0;
		for (int i = 0; cid != null && i < cid.length(); i++) {
			JSONObject c = s.find("coupons", "cardnum", cid.getString(i));
			if (c == null || userid.equals("0") || !c.getString("userid").equals(userid)
					|| !c.getString("shopid").equals(shop.getString("id")) || !c.getString("state").equals("0")) {
				throw new Refused("兑换券" + cid.getString(i) + "不能使用");
			}
			if (c.getInt("moneylimity") == 0 && food < c.getDouble("moneyline")) {
				throw new Refused("兑换券" + cid.getString(i) + "没有达到消费要求");
			}
			couponpay += c.getInt("type") == 1 ? c.getDouble("point") : food * (10 - c.getDouble("point")) / 10;
			coupons.add(c);
		}
		int most = s.data.getJSONObject("webbasiclist").getInt("32");
		if (coupons.size() > most) {
			throw new Refused("使用的兑换券不能超过" + most + "张");
		}
		for (int i = 0; i < foods.size(); i++) {
			if (foods.get(i).optInt(keys[5], -1) > -1) {
				foods.get(i).put(keys[5], foods.get(i).getInt(keys[5]) - lines.getJSONObject(i).getInt("count"));
			}
		}
		for (JSONObject c : coupons) {
			c.put("state", "1");
		}
		JSONObject record = new JSONObject().put("orderid", String.valueOf(s.nextId("orders", "orderid"))).put("ordertype", type)
				.put("userid", userid).put("phone", order.optString("phone")).put("username", order.optString("username"))
				.put("address", order.optString("address")).put("shopid", shop.getString("id"))
				.put("shopname", shop.getString("name")).put("state", 0).put("addtime", time(0))
				.put("sendtime", order.optString("eattime")).put("paymode", order.optString("payType"))
				.put("remark", order.optString("note")).put("lines", lines)
				.put("sendfee", order.optString("sendtype", "1").equals("1") ? shop.optDouble("sendFee", 0) : 0)
				.put("packagefee", pack).put("cardpay", 0).put("couponpay", Math.min(food, couponpay));
		s.add("orders", record);
		return record;
	}

	/** "yyyy-MM-dd HH:mm:ss" of now less the days. */
	static String time(int daysAgo) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	/** The orders, the seeded ones' addtime filled in. */
	private static List<JSONObject> orders(ApiServer s) throws JSONException {
		List<JSONObject> orders = s.list("orders");
		for (JSONObject o : orders) {
			if (o.has("daysago")) {
				o.put("addtime", time(o.getInt("daysago")));
				o.remove("daysago");
			}
		}
		return orders;
	}

	private static JSONObject find(ApiServer s, String orderid) throws JSONException {
		orders(s);
		return s.find("orders", "orderid", orderid);
	}

	private static String money(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
