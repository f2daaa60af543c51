/*
 * STAND-IN for the Baidu location SDK's LocationClient (the SDK cannot be had): only the members
 * the app calls. A fix is the newest position Android's LocationManager knows, with the address
 * text Android's Geocoder gives for it; the listeners get it on the main thread, or null when no
 * position is known.
 */
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final LocationManager manager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context.getApplicationContext());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/** Takes one fix for the listeners; does nothing unless started. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (newest == null || known.getTime() > newest.getTime())) {
				newest = known;
			}
		}
		final BDLocation fix = newest == null ? null
				: new BDLocation(newest.getLatitude(), newest.getLongitude(), address(newest));
		handler.post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	/** The address lines of the position joined, or null when the Geocoder has none. */
	private String address(Location location) {
		try {
			List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
				text.append(found.get(0).getAddressLine(i));
			}
			return text.length() == 0 ? null : text.toString();
		} catch (IOException e) {
			return null;
		}
	}
}
