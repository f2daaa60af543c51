/*
 * Collects an order's fields through setters and turns them into one JSON object. toJson builds
 * that object with each line as either its beanToString text or its beanToStringFix text.
 * beanToStringSend then parses the Fix text and swaps each line string for the object it holds, so
 * lines leave as nested objects rather than strings. CID is reduced to its coupons' card numbers.
 * list and CID may be null, and then each gives an empty array.
 */
package com.belvedor.Model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the carts build it for SubmitOrder: the shop, the contact, the money (as text),
 * how it is sent and paid, the chosen coupons (CID) and the lines. The keys are the setters'
 * names with a lower-case first letter.
 */
public class OrderModel {
	/**
	 * Public, and read directly by toJson; null means no lines.
	 */
	public List<FoodInOrderModel> list;
	private String addtime, shopId, shopName, phone, username, address, totalmoney, note,
			realname, userid, sentmoney, state, orderType, ordersource, CIDStringx, bid,
			payPassword, sendtype, payType, payMode, cardpay, foodinorderString, eattime,
			addressID, orderid;
	/**
	 * Only the coupons' cardnum values reach the JSON.
	 */
	private CouponListModel CID;

	/** The order with each line as its beanToString output, stored as a string. */
	public String beanToString() {
		return toJson(false);
	}

	/**
	 * The order with each line as its beanToStringFix output (P-prefixed keys), stored as a
	 * string; the carts turn those strings into objects before sending. CID is the list of the
	 * chosen coupons' numbers.
	 */
	public String beanToStringFix() {
		return toJson(true);
	}

	/**
	 * The order as the carts send it: the given beanToStringFix output with each line as the
	 * object its text holds, so the user's own text keeps its escapes.
	 */
	public static String beanToStringSend(String beanToStringFix) throws JSONException {
		JSONObject fixed = new JSONObject(beanToStringFix);
		JSONArray lines = fixed.getJSONArray("list");
		// JSONArray.put(index, value) replaces the entry in place, so ["{\"a\":1}"] becomes
		// [{"a":1}]. A line string that is not a JSON object makes this throw to the caller.
		for (int i = 0; i < lines.length(); i++)
			lines.put(i, new JSONObject(lines.getString(i)));
		return fixed.toString();
	}

	private String toJson(boolean fix) {
		JSONObject obj = new JSONObject();
		try {
			JSONArray lines = new JSONArray();
			// The null check sits in the loop condition, so a null list gives an empty array
			// instead of an exception.
			for (int i = 0; list != null && i < list.size(); i++)
				lines.put(fix ? list.get(i).beanToStringFix() : list.get(i).beanToString());
			JSONArray coupons = new JSONArray();
			for (int i = 0; CID != null && i < CID.list.size(); i++)
				coupons.put(CID.list.get(i).cardnum);
			// JSONObject.put with a null value removes the key, so unset fields are absent from
			// the output rather than written as null.
			obj.put("addtime", addtime);
			obj.put("shopId", shopId);
			obj.put("shopName", shopName);
			obj.put("phone", phone);
			obj.put("username", username);
			obj.put("address", address);
			obj.put("totalmoney", totalmoney);
			obj.put("note", note);
			obj.put("realname", realname);
			obj.put("userid", userid);
			obj.put("sentmoney", sentmoney);
			obj.put("state", state);
			obj.put("orderType", orderType);
			obj.put("ordersource", ordersource);
			// Written as an array of card numbers, next to the separate CIDStringx text.
			obj.put("CID", coupons);
			obj.put("CIDStringx", CIDStringx);
			obj.put("bid", bid);
			obj.put("payPassword", payPassword);
			obj.put("sendtype", sendtype);
			obj.put("payType", payType);
			obj.put("payMode", payMode);
			obj.put("cardpay", cardpay);
			obj.put("foodinorderString", foodinorderString);
			obj.put("eattime", eattime);
			obj.put("addressID", addressID);
			obj.put("orderid", orderid);
			obj.put("list", lines);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Only payMode and payPassword can be read back; the other fields leave this object only
	 * through the JSON methods.
	 */
	public String getPayMode() {
		return payMode;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setSentmoney(String sentmoney) {
		this.sentmoney = sentmoney;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setOrdersource(String ordersource) {
		this.ordersource = ordersource;
	}

	public void setCID(CouponListModel CID) {
		this.CID = CID;
	}

	public void setCIDStringx(String CIDStringx) {
		this.CIDStringx = CIDStringx;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public void setCardpay(String cardpay) {
		this.cardpay = cardpay;
	}

	public void setFoodinorderString(String foodinorderString) {
		this.foodinorderString = foodinorderString;
	}

	public void setEattime(String eattime) {
		this.eattime = eattime;
	}

	public void setAddressID(String addressID) {
		this.addressID = addressID;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
}
