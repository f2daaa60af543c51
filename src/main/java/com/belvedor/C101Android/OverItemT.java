/*
 * Turns every shop in a ShopListModel into a marker, with the shop's name as its title and the
 * shop's id as its snippet, so the id travels with the marker.
 */
package com.belvedor.C101Android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.ShopListModel;

/**
 * The shops on SearchOnMap's map: a marker at each shop's coordinates, its title the shop's name
 * and its snippet the shop's id.
 */
public class OverItemT extends MyLocationItemizedOverlay {

	public OverItemT(Drawable marker, Context context, double lat, double lng, ShopListModel shopListModel) {
		super(marker, context);
		for (ShopListItemModel shop : shopListModel.list) {
			// GeoPoint takes microdegrees, so 31.2304 becomes 31230400; the cast drops any finer
			// fraction.
			GeoPoint point = new GeoPoint((int) (shop.getLat() * 1E6), (int) (shop.getLng() * 1E6));
			addOverlay(new OverlayItem(point, shop.getName(), shop.getId()));
		}
	}
}
