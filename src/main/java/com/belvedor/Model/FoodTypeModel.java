/*
 * Holds a menu category and round-trips its id and name through a JSON string. beanToString writes
 * both, and stringToBean reads them back into this object and returns it. sel is not part of that
 * string.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A food type (menu category) of a shop.
 */
public class FoodTypeModel {
	private String id = "";
	private String name = "";
	public boolean sel = false;

	public FoodTypeModel() {
	}

	public FoodTypeModel(JSONObject object) throws JSONException {
		id = object.getString("id");
		name = object.getString("name");
	}

	public String beanToString() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	public FoodTypeModel stringToBean(String string) {
		try {
			JSONObject object = new JSONObject(string);
			id = object.getString("id");
			name = object.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
