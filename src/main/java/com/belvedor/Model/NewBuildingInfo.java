/*
 * Reads the checked building's dataid and name with getString, so a reply missing either key
 * throws JSONException from the constructor.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to a building check: the building's id and name.
 */
public class NewBuildingInfo {
	private String dataid;
	private String name;

	public NewBuildingInfo(JSONObject obj) throws JSONException {
		dataid = obj.getString("dataid");
		name = obj.getString("name");
	}

	public String getDataid() {
		return dataid;
	}

	public String getName() {
		return name;
	}
}
