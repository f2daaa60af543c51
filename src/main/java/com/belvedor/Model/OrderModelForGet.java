/*
 * Turns one order reply from the server into a bean. stringToBean parses the JSON text once and
 * copies each scalar field. It then builds one FoodInOrderModelForGet for each entry of the "list"
 * array, and the getters serve the screens. Money fields stay numeric strings that default to "0",
 * so callers parse them as they need.
 */
package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the server shows it (order detail, order lists): the money values are numeric
 * strings, state 0 waiting, 1 processing, 2 printing, 3 done, 4 failed, 5 cancelled.
 */
public class OrderModelForGet extends BaseBean {
	/**
	 * Holds the food lines that stringToBean fills. Each call appends to the list, so calling it
	 * twice on the same instance adds every line twice.
	 */
	public List<FoodInOrderModelForGet> list = new ArrayList<FoodInOrderModelForGet>();
	private String orderid = "";
	private String shopid = "";
	private String shopname = "";
	private String togophone = "";
	private String address = "";
	private String phone = "";
	private String username = "";
	private String addtime = "";
	private String note = "";
	private String totalmoney = "0";
	private String sentmoney = "0";
	private String packagefree = "0";
	private String cardpay = "0";
	private String couponpay = "0";
	private String unpay = "0";
	private int state;

	/** Fills this order from the server's JSON object and returns it. */
	public OrderModelForGet stringToBean(String string) {
		try {
			JSONObject obj = new JSONObject(string);
			// optString without a default gives "" for a missing key, which matches the fields'
			// initial values.
			orderid = obj.optString("orderid");
			shopid = obj.optString("shopid");
			shopname = obj.optString("shopname");
			togophone = obj.optString("togophone");
			address = obj.optString("address");
			phone = obj.optString("phone");
			username = obj.optString("username");
			addtime = obj.optString("addtime");
			note = obj.optString("note");
			totalmoney = obj.optString("totalmoney", "0");
			sentmoney = obj.optString("sentmoney", "0");
			packagefree = obj.optString("packagefree", "0");
			cardpay = obj.optString("cardpay", "0");
			couponpay = obj.optString("couponpay", "0");
			unpay = obj.optString("unpay", "0");
			// A missing or non-numeric state reads as 0, which the class treats as waiting.
			state = obj.optInt("state");
			JSONArray lines = obj.optJSONArray("list");
			// Because of the null check, an order without a "list" key ends with an empty list
			// instead of failing.
			for (int i = 0; lines != null && i < lines.length(); i++) {
				list.add(new FoodInOrderModelForGet(lines.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// Parsing stops here on a malformed reply or line. Fields read before the failure keep
			// their values, and the partly filled bean is still returned.
			e.printStackTrace();
		}
		return this;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getShopId() {
		return shopid;
	}

	public String getShopName() {
		return shopname;
	}

	public String getTogoPhone() {
		return togophone;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getUserName() {
		return username;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getNote() {
		return note;
	}

	public String getTotalMoney() {
		return totalmoney;
	}

	public String getSentmoney() {
		return sentmoney;
	}

	public String getPackagefree() {
		return packagefree;
	}

	public String getCardPay() {
		return cardpay;
	}

	public String getCouponPay() {
		return couponpay;
	}

	public String getUnpay() {
		return unpay;
	}

	public int getState() {
		return state;
	}
}
