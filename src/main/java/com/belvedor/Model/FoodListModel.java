package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The foods of a shop's menu.
 */
public class FoodListModel extends PageModel {
	public List<FoodModel> list = new ArrayList<FoodModel>();
}
