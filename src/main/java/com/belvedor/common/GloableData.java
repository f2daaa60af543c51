/*
 * Static state shared by all screens. nowAddressBean is one mutable instance, so every reader sees
 * the latest coordinates written to it.
 */
package com.belvedor.common;

/**
 * What the screens share while the app runs: the current position and the names of the location
 * broadcasts.
 */
public class GloableData {
	/** Sent when a location fix has arrived. */
	public static final String updateMyLocation_br = "com.belvedor.common.updateMyLocation";
	/** Sent by a screen that asks for a new location fix. */
	public static final String reloadMyLocation = "com.belvedor.common.reloadMyLocation";
	public static AddressBean nowAddressBean = new AddressBean();

	public static class AddressBean {
		public double lat;
		public double lon;

		/**
		 * Returns to 0, 0, the same as a fresh bean.
		 */
		public void reset() {
			lat = 0;
			lon = 0;
		}
	}
}
