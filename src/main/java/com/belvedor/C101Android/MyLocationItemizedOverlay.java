package com.belvedor.C101Android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.OverlayItem;

/**
 * A layer of markers added one by one: the own position on SearchOnMap, the shop on ShowOnMap
 * (and the shops of OverItemT).
 */
public class MyLocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public MyLocationItemizedOverlay(Drawable marker, Context context) {
		super(marker);
	}

	public void addOverlay(OverlayItem item) {
		mOverlays.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
