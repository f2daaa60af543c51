/*
 * STAND-IN for the Baidu location SDK's BDLocationListener (the SDK cannot be had): told of each
 * fix a LocationClient takes.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
