/*
 * Holds one entry of a building level. All three keys are read with optString, so a missing key
 * becomes an empty string, never null.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * One entry of a building level (GetSubBuilding): a city, a section or a building. aid is the id
 * asked for the next level; unid is the id an address stores as its building.
 */
public class BuildingModel {
	public String aid;
	public String aname;
	public String unid;

	public BuildingModel(JSONObject obj) {
		aid = obj.optString("aid");
		aname = obj.optString("aname");
		unid = obj.optString("unid");
	}

	/** The name, as the picker lists show it. */
	@Override
	public String toString() {
		return aname;
	}
}
