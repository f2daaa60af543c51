/*
 * Reads an area's id and name with getString, so an entry missing either key throws JSONException
 * instead of producing a half-filled area.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An area of the area list: a city, or a section of a city.
 */
public class CityInfo {
	private String cid;
	private String cname;

	public CityInfo(JSONObject obj) throws JSONException {
		cid = obj.getString("cid");
		cname = obj.getString("cname");
	}

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}
}
