/*
 * Holds the server host, the App base URL, and the cookie and package names.
 */
package com.belvedor.util;

public class HJAppConfig {
	
	public static String HOST = "api.takeout.example";	
	/**
	 * Built once from HOST when the class loads, so a later change to HOST leaves URL unchanged.
	 */
	public static String URL = "http://"+HOST+"/App/";
	public static String PROXY = "";
	public static String CookieName = "C101Android";
	public static String APKNAME = "C101Android.apk";
	public static String PRONAME = "C101Android";
}
