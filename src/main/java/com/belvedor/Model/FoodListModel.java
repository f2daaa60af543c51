package com.belvedor.Model;

/**
 * The foods of a shop's menu.
 */
public class FoodListModel extends PageListModel<FoodModel> {
}
