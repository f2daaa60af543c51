/*
 * Reads only a news item's title, and getString makes a missing title throw JSONException.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item of the home screen's news list.
 */
public class NewsModel {
	private String title;

	public NewsModel(JSONObject obj) throws JSONException {
		title = obj.getString("title");
	}

	public String getTitle() {
		return title;
	}
}
