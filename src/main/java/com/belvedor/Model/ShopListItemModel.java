/*
 * Describes a shop for the lists and the detail screen, built in one of three ways: empty, from a
 * cart (id, name and status only) or from a shop list's JSON entry. Getters serve the lists, and
 * the setters let callers adjust the id, status and opening times after loading.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop as the shop lists show it; also the shop chosen for ShopDetail (EasyEatApplication.mShop).
 */
public class ShopListItemModel {
	/** True while ShopDetail has still to load this shop (set by EasyEatApplication.setShop). */
	public boolean isUpdate = false;
	private String id = "";
	private String name = "";
	private String tel = "";
	private String address = "";
	private String icon = "";
	private String sendMoney = "0";
	private String sendTime = "";
	private int status;
	private String timeStart1 = "";
	private String timeEnd1 = "";
	private String timeStart2 = "";
	private String timeEnd2 = "";
	private double lat;
	private double lng;
	/** A recommended shop's review: 1 approved, 0 waiting, other refused. */
	private int rblstart;

	public ShopListItemModel() {
	}

	/** The shop of a menu's cart, for the cart screen. */
	public ShopListItemModel(ShopCartModel cart) {
		id = cart.getShopId();
		name = cart.getShopname();
		// The cart's status string must be an integer such as "0" or "1"; anything else throws
		// NumberFormatException.
		status = Integer.parseInt(cart.getStatus());
	}

	public ShopListItemModel(JSONObject json) throws JSONException {
		// id and name are required, and a missing key throws JSONException. Every other key falls
		// back to "", "0" or zero.
		id = json.getString("id");
		name = json.getString("name");
		tel = json.optString("tel");
		address = json.optString("address");
		icon = json.optString("icon");
		sendMoney = json.optString("sendMoney", "0");
		sendTime = json.optString("sendTime");
		status = json.optInt("status");
		timeStart1 = json.optString("timeStart1");
		timeEnd1 = json.optString("timeEnd1");
		timeStart2 = json.optString("timeStart2");
		timeEnd2 = json.optString("timeEnd2");
		// A shop without coordinates gets 0, 0.
		lat = json.optDouble("lat", 0);
		lng = json.optDouble("lng", 0);
		rblstart = json.optInt("rblstart");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAdress() {
		return address;
	}

	public String getIcon() {
		return icon;
	}

	public String getSendMoney() {
		return sendMoney;
	}

	public String getSendTime() {
		return sendTime;
	}

	/** The first opening period, e.g. "10:00-14:00". */
	public String getOrderTime() {
		// Only the first period is joined; before any times are loaded the result is "-".
		return timeStart1 + "-" + timeEnd1;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTimeStart1() {
		return timeStart1;
	}

	public void setTimeStart1(String timeStart1) {
		this.timeStart1 = timeStart1;
	}

	public String getTimeEnd1() {
		return timeEnd1;
	}

	public void setTimeEnd1(String timeEnd1) {
		this.timeEnd1 = timeEnd1;
	}

	public String getTimeStart2() {
		return timeStart2;
	}

	public void setTimeStart2(String timeStart2) {
		this.timeStart2 = timeStart2;
	}

	public String getTimeEnd2() {
		return timeEnd2;
	}

	public void setTimeEnd2(String timeEnd2) {
		this.timeEnd2 = timeEnd2;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getRblstart() {
		return rblstart;
	}
}
