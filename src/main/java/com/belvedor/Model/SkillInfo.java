/*
 * Reads one flash-sale entry from JSON. Each key falls back to the field's initial value, so a
 * partial reply still gives usable defaults. The getters return the strings unchanged.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A flash-sale item (秒杀): its id, food and shop, old and flash-sale price, delivery fee, remaining
 * count (cnum), picture, notice and the shop's delivery window ("H:m"). The JSON keys are the
 * getters' names, except "sqid" for the delivery fee. Prices, fee and count are numeric Strings,
 * "0" until loaded, since the detail screen passes them on as extras.
 */
public class SkillInfo {
	private String fID = "0";
	private String togoname = "";
	private String timestr = "";
	private String foodname = "";
	private String oldprice = "0";
	private String newprice = "0";
	private String sendFee = "0";
	private String cnum = "0";
	private String pic = "";
	private String notice = "";
	private String shopid = "0";
	/**
	 * The "0:0" default keeps the "H:m" shape when the window keys are missing.
	 */
	private String sendStartTime = "0:0";
	private String sendEndTime = "0:0";

	/**
	 * Leaves every field at its default, as for an item not yet loaded.
	 */
	public SkillInfo() {
	}

	public SkillInfo(JSONObject obj) {
		// The current value is passed as the optString default, so a missing key keeps the
		// initialiser; for example, a reply without "cnum" leaves "0".
		fID = obj.optString("fID", fID);
		togoname = obj.optString("togoname", togoname);
		timestr = obj.optString("timestr", timestr);
		foodname = obj.optString("foodname", foodname);
		oldprice = obj.optString("oldprice", oldprice);
		newprice = obj.optString("newprice", newprice);
		// The fee comes from the "sqid" key, not from a "sendFee" key.
		sendFee = obj.optString("sqid", sendFee);
		cnum = obj.optString("cnum", cnum);
		pic = obj.optString("pic", pic);
		notice = obj.optString("notice", notice);
		shopid = obj.optString("shopid", shopid);
		sendStartTime = obj.optString("sendStartTime", sendStartTime);
		sendEndTime = obj.optString("sendEndTime", sendEndTime);
	}

	public String getfID() {
		return fID;
	}

	public String getTogoname() {
		return togoname;
	}

	public String getTimestr() {
		return timestr;
	}

	public String getFoodname() {
		return foodname;
	}

	public String getOldprice() {
		return oldprice;
	}

	public String getNewprice() {
		return newprice;
	}

	public String getSendFee() {
		return sendFee;
	}

	public String getCnum() {
		return cnum;
	}

	public String getPic() {
		return pic;
	}

	public String getNotice() {
		return notice;
	}

	public String getShopid() {
		return shopid;
	}

	public String getSendStartTime() {
		return sendStartTime;
	}

	public String getSendEndTime() {
		return sendEndTime;
	}
}
