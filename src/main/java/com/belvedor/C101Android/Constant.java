/*
 * Holds one shared server URL constant for the app.
 */
package com.belvedor.C101Android;

public class Constant {
	
	public static final String server_url="https://msp.alipay.com/x.htm";

}
