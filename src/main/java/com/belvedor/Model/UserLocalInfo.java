/*
 * Plain holder that OtherManager.getUserLocal fills from the saved preferences.
 */
package com.belvedor.Model;

/**
 * The city and section (building) chosen on the home screen; cityid "0" and buildid 0 mean none.
 */
public class UserLocalInfo {
	public String cityid = "0";
	public String cityidname = "";
	public int buildid = 0;
	public String buildname = "";
}
