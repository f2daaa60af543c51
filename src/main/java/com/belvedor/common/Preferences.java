/*
 * Each getInstance call wraps the app's preferences file in a new object. The setter writes one
 * flag synchronously with commit.
 */
package com.belvedor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvedor.util.HJAppConfig;

/**
 * The app's settings kept in the preferences (HJAppConfig.CookieName).
 */
public class Preferences {
	private final SharedPreferences settings;

	private Preferences(Context context) {
		// Uses the same file and private mode as OtherManager, so both classes see the same
		// values.
		settings = context.getApplicationContext().getSharedPreferences(HJAppConfig.CookieName, 0);
	}

	public static Preferences getInstance(Context context) {
		return new Preferences(context);
	}

	/** Set when the user asks for a new location fix. */
	public void setIsNeedUpdateLocation(boolean need) {
		settings.edit().putBoolean("isNeedUpdateLocation", need).commit();
	}
}
