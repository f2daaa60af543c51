package com.belvedor.Model;

/**
 * The shops of a shop list.
 */
public class ShopListModel extends PageListModel<ShopListItemModel> {
}
