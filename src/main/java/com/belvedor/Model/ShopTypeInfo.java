/*
 * Holds one category. The JSON constructor requires both SortID and SortName and throws
 * JSONException when either is missing.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop type (category) of the shop list's filter.
 */
public class ShopTypeInfo {
	public String SortID = "";
	public String SortName = "";

	public ShopTypeInfo() {
	}

	public ShopTypeInfo(JSONObject json) throws JSONException {
		SortID = json.getString("SortID");
		SortName = json.getString("SortName");
	}

	public String getSortName() {
		return SortName;
	}
}
