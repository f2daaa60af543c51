/*
 * STAND-IN for the Baidu map SDK's LocationListener (the SDK cannot be had): told of the
 * positions the map manager's MKLocationManager passes on.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
