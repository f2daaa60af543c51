/*
 * Reads one order line from the server's JSON. A missing price becomes "0", a missing count 0 and
 * a missing name an empty string.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A line of an order as the server shows it: the food's name, unit price and count.
 */
public class FoodInOrderModelForGet extends BaseBean {
	private String name;
	private String price;
	private int count;

	public FoodInOrderModelForGet(JSONObject obj) {
		name = obj.optString("name");
		price = obj.optString("price", "0");
		count = obj.optInt("count");
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}
}
