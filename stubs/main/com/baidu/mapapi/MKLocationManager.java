/*
 * STAND-IN for the Baidu map SDK's location manager (the SDK cannot be had): only the members the
 * app calls. It passes the positions of Android's LocationManager on to each requesting listener
 * (on the main thread), starting with the newest one already known.
 */
package com.baidu.mapapi;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class MKLocationManager {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		removeUpdates(listener);
		final android.location.LocationListener forward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		requests.put(listener, forward);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			manager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
			Location known = manager.getLastKnownLocation(provider);
			if (known != null && (newest == null || known.getTime() > newest.getTime())) {
				newest = known;
			}
		}
		final Location first = newest;
		if (first != null) {
			handler.post(new Runnable() {
				public void run() {
					// only while the listener still waits for this request
					if (requests.get(listener) == forward) {
						forward.onLocationChanged(first);
					}
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = requests.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}
}
