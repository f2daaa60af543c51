/*
 * Holds the shop types that fill the shop list's filter.
 */
package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

public class ShopTypeListModel {
	public List<ShopTypeInfo> list = new ArrayList<ShopTypeInfo>();
}
