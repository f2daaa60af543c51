/*
 * Starts the map activity from a saved location and waits until it has two overlays: the user's
 * own marker and a layer of nearby shops. Choosing a narrower distance from the filter dialog
 * swaps the shop layer for a smaller one while the own-position layer stays first. Focusing a shop
 * marker shows the popup, and clicking the popup sets the application's current shop, broadcasts a
 * tab switch and finishes the activity.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;

public class SearchOnMapTest extends AppTestBase {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void nearbyShopsAreMarkersAndTheFocusedOneOpensItsTab() throws Exception {
		// The saved latitude 31.23 reaches the map as 31230000 microdegrees (31.23 × 10^6), as the
		// check below shows.
		saveLocation("示例路", 31.23, 121.47);
		final SearchOnMap m = Robolectric.buildActivity(SearchOnMap.class).setup().get();
		final List<Overlay> overlays = ((MapView) m.findViewById(R.id.bmapView)).getOverlays();
		// Both overlays appear asynchronously, so the test waits for their count to reach 2.
		waitFor(() -> overlays.size() == 2);
		OverlayItem self = ((ItemizedOverlay<?>) overlays.get(0)).getItem(0);
		assertEquals("您的位置", self.getTitle());
		assertEquals(31230000, self.getPoint().getLatitudeE6());
		final Overlay wide = overlays.get(1);
		// The default, wider distance puts 12 shops on the map.
		assertEquals(12, ((ItemizedOverlay<?>) wide).size());

		// a narrower distance replaces the shop layer: only its shops stay on the map
		click(m, R.id.btn_filter1);
		pick((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView(), 0);
		// The wait ends on a new layer object at the end of the list, and the size check then
		// shows that the old layer was replaced rather than added to.
		waitFor(() -> overlays.get(overlays.size() - 1) != wide);
		assertEquals(2, overlays.size());
		assertEquals("您的位置", ((ItemizedOverlay<?>) overlays.get(0)).getItem(0).getTitle());
		ItemizedOverlay shops = (ItemizedOverlay) overlays.get(1);
		assertEquals(4, shops.size());
		assertEquals("附近500米", ((TextView) m.findViewById(R.id.btn_filter1)).getText().toString());

		// Focusing an item, rather than clicking it, is what brings up mPopView for that shop.
		shops.setFocus(shops.getItem(3));
		View pop = m.mPopView;
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("兰州拉面", ((TextView) pop.findViewById(R.id.map_shopname)).getText().toString());
		// The popup's click handler does three things, checked below: it sets the current shop to
		// id "4", it sends the tab-switch broadcast, and it finishes the map.
		pop.performClick();
		assertEquals("4", EasyEatApplication.getInstance().mShop.getId());
		assertEquals("com.belvedor.common.tap1",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(m.isFinishing());
	}
}
