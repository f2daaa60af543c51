/*
 * STAND-IN for the Baidu map SDK's map manager (the SDK cannot be had): only the members the app
 * calls; the map engine it would start and stop does not exist here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
