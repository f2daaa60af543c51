/*
 * Fixed values: the client's source name string, with SSL switched off.
 */
package com.belvedor.common;

/**
 * Client settings read by the API support classes.
 */
public class Configuration {

	public static String getSource() {
		return "C101Android";
	}

	public static boolean useSSL() {
		return false;
	}
}
