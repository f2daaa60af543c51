/*
 * STAND-IN for the Baidu map SDK's MapController (the SDK cannot be had): the members the app
 * calls; the stand-in map has nothing to move or zoom.
 */
package com.baidu.mapapi;

public class MapController {

	public void setCenter(GeoPoint point) {
	}

	public void setZoom(int level) {
	}
}
