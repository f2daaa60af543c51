/*
 * Copies one address-book entry from a JSON object, and missing keys leave empty strings. Unlike
 * ReciveAddressModel, it reads "phone" rather than "mobilephone" and keeps no building name.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A delivery address of the user's address book (GetUserAddressList, GetUserAddressDetail).
 */
public class UserAddressModel {
	private String dataid;
	private String receiver;
	private String phone;
	private String address;
	private String buildingid;

	public UserAddressModel(JSONObject obj) {
		dataid = obj.optString("dataid");
		receiver = obj.optString("receiver");
		phone = obj.optString("phone");
		address = obj.optString("address");
		buildingid = obj.optString("buildingid");
	}

	public String getDataid() {
		return dataid;
	}

	public String getReceiverName() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getBuildingid() {
		return buildingid;
	}
}
