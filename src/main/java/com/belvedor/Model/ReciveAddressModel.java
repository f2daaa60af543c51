/*
 * Copies one address entry from a JSON object into read-only fields, and every missing key leaves
 * an empty string.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A delivery address as the cart uses it: the receiver, the mobile phone, the address and the
 * building (id and name). Read from the same replies as UserAddressModel.
 */
public class ReciveAddressModel {
	private String id;
	private String reciver;
	private String mobilePhone;
	private String addres;
	private String buildID;
	private String buildName;

	public ReciveAddressModel(JSONObject obj) {
		// The JSON keys differ from the field names: "dataid" fills id, "mobilephone" fills
		// mobilePhone, and "buildingid" and "buildingname" fill the building fields.
		id = obj.optString("dataid");
		reciver = obj.optString("receiver");
		mobilePhone = obj.optString("mobilephone");
		addres = obj.optString("address");
		buildID = obj.optString("buildingid");
		buildName = obj.optString("buildingname");
	}

	public String getId() {
		return id;
	}

	public String getReciver() {
		return reciver;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getAddres() {
		return addres;
	}

	public String getBuildID() {
		return buildID;
	}

	public String getBuildName() {
		return buildName;
	}
}
