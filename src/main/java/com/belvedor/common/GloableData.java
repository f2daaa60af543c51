package com.belvedor.common;

/**
 * What the screens share while the app runs: the current position.
 */
public class GloableData {
	public static AddressBean nowAddressBean = new AddressBean();

	public static class AddressBean {
		public double lat;
		public double lon;
	}
}
