/*
 * Reads one ranking line from JSON; a missing count becomes "0" and a missing username an empty
 * string.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A line of the recommenders' ranking: a user and how many of the shops they recommended were
 * approved.
 */
public class TopRecShopModel {
	private String count;
	private String username;

	public TopRecShopModel(JSONObject obj) {
		count = obj.optString("count", "0");
		username = obj.optString("username");
	}

	public String getCount() {
		return count;
	}

	public String getUserName() {
		return username;
	}
}
