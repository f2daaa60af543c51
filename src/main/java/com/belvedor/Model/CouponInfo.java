/*
 * Builds a coupon from one JSON entry with the opt readers, so missing keys give 0 for the int
 * fields, "" for the strings and "0" for moneyLine.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A shop coupon of the user. type 1 is a cash coupon (point = face value), others a discount
 * (point = discount). moneyLimity 0 means the order must reach moneyLine; timeLimity 1 means no
 * validity dates.
 */
public class CouponInfo {
	public String cardnum = "";
	public String point = "";
	/**
	 * A missing type reads as 0, so under the rule above such a coupon counts as a discount.
	 */
	public int type;
	public int moneyLimity;
	/**
	 * Kept as text, with "0" when the reply has no moneyline.
	 */
	public String moneyLine = "0";
	public int timeLimity;
	public String startTime = "";
	public String endTime = "";
	public String togoName = "";

	public CouponInfo(JSONObject obj) {
		cardnum = obj.optString("cardnum");
		point = obj.optString("point");
		type = obj.optInt("type");
		moneyLimity = obj.optInt("moneylimity");
		moneyLine = obj.optString("moneyline", "0");
		timeLimity = obj.optInt("timelimity");
		startTime = obj.optString("starttime");
		endTime = obj.optString("endtime");
		togoName = obj.optString("togoname");
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getPoint() {
		return point;
	}

	public String getTogoName() {
		return togoName;
	}
}
