/*
 * Opens a map with one marker for a shop, taking its name and coordinates from the launching
 * intent's extras. The application's map manager goes to initMapActivity after setContentView and
 * before the MapView is used. The marker overlay is then added, and the map is centred on the
 * point at zoom 15.
 */
package com.belvedor.C101Android;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

/**
 * Shows one shop on the map (ShopDetail's map links): a marker at the extras "lat" and "lng",
 * named by "shopname", with the map centred on it.
 */
public class ShowOnMap extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		EasyEatApplication app = (EasyEatApplication) getApplication();
		app.addActivity(this);
		setContentView(R.layout.show_on_map);
		super.initMapActivity(app.mBMapMan);

		Bundle extras = getIntent().getExtras();
		String shopname = extras.getString("shopname");
		// The map takes microdegrees as ints, so 31.5 becomes 31500000, and the cast truncates.
		// Bundle.getDouble gives 0.0 for an absent key.
		GeoPoint point = new GeoPoint((int) (extras.getDouble("lat") * 1E6), (int) (extras.getDouble("lng") * 1E6));
		((TextView) findViewById(R.id.title_bar_content_tv)).setText(shopname);
		findViewById(R.id.filter_panel).setVisibility(View.GONE);

		MapView mapView = (MapView) findViewById(R.id.bmapView);
		MyLocationItemizedOverlay overlay = new MyLocationItemizedOverlay(getResources().getDrawable(R.drawable.iconmarka), this);
		overlay.addOverlay(new OverlayItem(point, shopname, shopname));
		mapView.getOverlays().add(overlay);
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(15);

		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}
}
