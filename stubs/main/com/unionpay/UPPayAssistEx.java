/*
 * STAND-IN for the UnionPay payment plug-in's UPPayAssistEx (the SDK cannot be had), with only
 * the members the app calls. It answers unpaid: startPay always reports the plug-in missing (-1),
 * so the app shows its own install dialog, and installUPPayPlugin installs nothing. No pay_result
 * ever comes from here; only a test's own call may deliver one to the app.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	/** Starts no payment: -1, the plug-in is not installed. */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		return -1;
	}

	/** Installs nothing. */
	public static void installUPPayPlugin(Context context) {
	}
}
