package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The shops of a shop list.
 */
public class ShopListModel extends PageModel {
	public List<ShopListItemModel> list = new ArrayList<ShopListItemModel>();
}
