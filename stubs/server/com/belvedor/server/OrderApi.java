/*
 * STAND-IN (part of the replacement server, see ApiServer): the orders ("orders"), their detail,
 * their state and the order lists of a user and of a phone number.
 *
 * An order record in s.data "orders" (the carts add theirs in the same shape):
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
		for (JSONObject o : orders(s)) {
			if (o.getString("orderid").equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	private static String money(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
