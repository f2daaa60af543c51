/*
 * STAND-IN for the Baidu map SDK's MapActivity (the SDK cannot be had): a plain Activity with the
 * members the app calls.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
