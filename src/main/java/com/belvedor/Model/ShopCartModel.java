/*
 * Keeps the cart while the user picks foods. The menu screens adjust count and totalPrice step by
 * step through the add and remove setters. beanToString flattens the shop, the totals and the
 * lines into one JSON string. Numeric fields start at zero and status starts at "1".
 */
package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart of the chosen shop: its lines, the shop's delivery fee and its minimum order, the
 * shop's id, name and status ("0" = not open now; "1", open, unless told), and a running count
 * and total that the menu screens keep as foods are ticked.
 */
public class ShopCartModel {
	public List<FoodInOrderModel> list = new ArrayList<FoodInOrderModel>();
	public float sendFee;
	public float minMoney;
	private String shopId;
	private String shopName;
	private String status = "1";
	/**
	 * Only setAddCount and setRemCount change this count, by adding or subtracting the given
	 * amount. Nothing here checks it against list, so callers keep the two in step.
	 */
	private int count;
	/**
	 * Running float sum of line prices; for example, adding 12.5 twice and removing 12.5 once
	 * leaves 12.5.
	 */
	private float totalPrice;
	private int people;

	public String getShopId() {
		return shopId;
	}

	public void setShopid(String shopId) {
		this.shopId = shopId;
	}

	public String getShopname() {
		return shopName;
	}

	public void setShopname(String shopName) {
		this.shopName = shopName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setAddCount(int num) {
		count += num;
	}

	public void setRemCount(int num) {
		count -= num;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setAddTotalPrice(float price) {
		totalPrice += price;
	}

	public void setRemTotalPrice(float price) {
		totalPrice -= price;
	}

	public void setPeople(int people) {
		this.people = people;
	}

	/**
	 * The shop, the totals and the lines; each line is its beanToString output stored as a
	 * string, as FoodTypeListModel does.
	 */
	public String beanToString() {
		JSONObject obj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (FoodInOrderModel item : list)
				array.put(item.beanToString());
			obj.put("shopid", shopId);
			obj.put("shopname", shopName);
			obj.put("status", status);
			obj.put("count", count);
			// The total is written as a string, so 12.5f becomes "12.5". sendFee and minMoney are
			// not written.
			obj.put("totalprice", String.valueOf(totalPrice));
			obj.put("people", people);
			obj.put("list", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
