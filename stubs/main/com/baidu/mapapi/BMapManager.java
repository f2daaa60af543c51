/*
 * STAND-IN for the Baidu map SDK's map manager (the SDK cannot be had): only the members the app
 * calls; the map engine it would start, stop and destroy does not exist here. Its location
 * manager passes on the positions of Android's LocationManager.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public void destroy() {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
