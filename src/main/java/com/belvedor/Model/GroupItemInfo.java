/*
 * Parses a group-buy item from one JSON object. Each key is read with optString, using the field's
 * own initial value as the fallback, so a missing key keeps "0" or "" instead of becoming whatever
 * optString gives by default. The empty constructor yields the same defaults, so both paths
 * produce the same values for absent data.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A group-buy item (团购): its id (gId), title, shop (supplyerId, togoname), end date, original
 * price (price) and group price (discount), delivery fee, notice, address, buyer count (inUser),
 * picture and introduction. The JSON keys are the getters' names, except "inve2" (delivery fee),
 * "inve3" (notice) and "inve4" (address).
 * Prices and fee are numeric Strings, "0" until loaded, since the detail screen passes them on as
 * extras.
 */
public class GroupItemInfo {
	private String gId = "0";
	private String title = "";
	private String togoname = "";
	private String supplyerId = "0";
	private String endDate = "";
	private String price = "0";
	private String discount = "0";
	private String sendFee = "0";
	private String notice = "";
	private String address = "";
	private String inUser = "0";
	private String picture = "";
	private String introduce = "";

	public GroupItemInfo() {
	}

	public GroupItemInfo(JSONObject obj) {
		// Passing the field as fallback works because field initialisers run before the
		// constructor body: a reply without gId leaves gId "0".
		gId = obj.optString("gId", gId);
		title = obj.optString("title", title);
		togoname = obj.optString("togoname", togoname);
		supplyerId = obj.optString("supplyerId", supplyerId);
		endDate = obj.optString("endDate", endDate);
		// price and discount stay text, so callers parse them, and the "0" fallback still parses
		// as a number.
		price = obj.optString("price", price);
		discount = obj.optString("discount", discount);
		// These three come from generic keys. A renamed key is not an error; the field just keeps
		// its default.
		sendFee = obj.optString("inve2", sendFee);
		notice = obj.optString("inve3", notice);
		address = obj.optString("inve4", address);
		inUser = obj.optString("inUser", inUser);
		picture = obj.optString("picture", picture);
		introduce = obj.optString("introduce", introduce);
	}

	public String getgId() {
		return gId;
	}

	public String getTitle() {
		return title;
	}

	public String getTogoname() {
		return togoname;
	}

	public String getSupplyerId() {
		return supplyerId;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscount() {
		return discount;
	}

	public String getSendFee() {
		return sendFee;
	}

	public String getNotice() {
		return notice;
	}

	public String getAddress() {
		return address;
	}

	public String getInUser() {
		return inUser;
	}

	public String getPicture() {
		return picture;
	}

	public String getIntroduce() {
		return introduce;
	}
}
