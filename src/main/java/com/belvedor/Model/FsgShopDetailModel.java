/*
 * Holds a shop's details parsed from one JSON object. name, sendMoney, sendFee and status are
 * required, and a missing one throws JSONException. Every other field falls back to an empty
 * string, except distance, which falls back to "0". The empty constructor leaves every String at
 * its initial value and the numbers at 0.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop's details as ShopDetail shows them (GetShopDetailByShopId).
 */
public class FsgShopDetailModel {
	private String name = "";
	private String sendTimeDes = "";
	private String address = "";
	private String news = "";
	private String desc = "";
	private String timeStart1 = "";
	private String timeEnd1 = "";
	private String timeStart2 = "";
	private String timeEnd2 = "";
	private float sendMoney;
	private String sendFee = "0";
	private String lat = "";
	private String lng = "";
	private String distance = "0";
	private int status;

	public FsgShopDetailModel() {
	}

	public FsgShopDetailModel(JSONObject json) throws JSONException {
		name = json.getString("name");
		sendTimeDes = json.optString("sendTimeDes");
		address = json.optString("address");
		news = json.optString("news");
		desc = json.optString("desc");
		timeStart1 = json.optString("timeStart1");
		timeEnd1 = json.optString("timeEnd1");
		timeStart2 = json.optString("timeStart2");
		timeEnd2 = json.optString("timeEnd2");
		// getDouble also accepts a numeric string, and the value is narrowed to float.
		sendMoney = (float) json.getDouble("sendMoney");
		// Required, yet kept as text, unlike sendMoney.
		sendFee = json.getString("sendFee");
		lat = json.optString("lat");
		lng = json.optString("lng");
		// The fallback "0" matches the field's initial value, so distance is never empty.
		distance = json.optString("distance", "0");
		// getInt accepts a numeric string as well, and a fractional value is truncated: 1.9 gives
		// 1.
		status = json.getInt("status");
	}

	public String getname() {
		return name;
	}

	public String getSendTimeDes() {
		return sendTimeDes;
	}

	public String getaddress() {
		return address;
	}

	public String getNews() {
		return news;
	}

	public String getDesc() {
		return desc;
	}

	public String getTimeStart1() {
		return timeStart1;
	}

	public String getTimeEnd1() {
		return timeEnd1;
	}

	public String getTimeStart2() {
		return timeStart2;
	}

	public String getTimeEnd2() {
		return timeEnd2;
	}

	public float getSendMoney() {
		return sendMoney;
	}

	public String getSendFee() {
		return sendFee;
	}

	public String getlat() {
		return lat;
	}

	public String getlng() {
		return lng;
	}

	public String getDistance() {
		return distance;
	}

	public int getStatus() {
		return status;
	}
}
