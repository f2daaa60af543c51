package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart of the chosen shop: its lines, the shop's delivery fee and its minimum order.
 */
public class ShopCartModel {
	public List<FoodInOrderModel> list = new ArrayList<FoodInOrderModel>();
	public float sendFee;
	public float minMoney;
}
