/*
 * Plain holder that OtherManager.GetSection fills from the saved preferences.
 */
package com.belvedor.Model;

/**
 * The section (business area) chosen on the home screen; id "0" means none.
 */
public class SectionInfo {
	public String SectionID = "0";
	public String SectionName = "";
}
