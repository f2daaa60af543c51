/*
 * STAND-IN for the Baidu map SDK's ItemizedOverlay (the SDK cannot be had): a layer of markers.
 * populate() takes the items from createItem/size; setFocus(item) focuses a marker (as a tap on
 * the map would) and tells the OnFocusChangeListener.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();
	private OnFocusChangeListener listener;

	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	public void setFocus(Item item) {
		if (listener != null) {
			listener.onFocusChanged(this, item);
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		this.listener = listener;
	}
}
