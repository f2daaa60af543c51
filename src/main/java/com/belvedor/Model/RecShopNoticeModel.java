/*
 * Reads one recommendation notice from a JSON object. Missing text keys become "" and a missing
 * point becomes "0".
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A notice about a shop the user recommended: state 1 approved (with the points earned), else
 * refused.
 */
public class RecShopNoticeModel {
	private String recommendtime;
	private int state;
	private String shopname;
	private String point;

	public RecShopNoticeModel(JSONObject obj) {
		recommendtime = obj.optString("recommendtime");
		// A missing state reads as 0, which counts as refused.
		state = obj.optInt("state");
		shopname = obj.optString("shopname");
		point = obj.optString("point", "0");
	}

	public String getRecommendTime() {
		return recommendtime;
	}

	public int getState() {
		return state;
	}

	public String getShopName() {
		return shopname;
	}

	public String getPoint() {
		return point;
	}
}
