/*
 * Static helpers for screens: a short toast, an indeterminate cancelable progress dialog, and
 * null-tolerant readers of intent extras. It also reads and writes the user and location entries
 * in one preferences file. Every value is stored as a string, and commit writes it synchronously.
 */
package com.belvedor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belvedor.Model.SectionInfo;
import com.belvedor.Model.UserDetail;
import com.belvedor.Model.UserLocalInfo;
import com.belvedor.util.HJAppConfig;

/**
 * Shared helpers of the screens: messages, the progress dialog and what is kept in the
 * preferences (HJAppConfig.CookieName).
 */
public class OtherManager {
	public static boolean DEBUG = false;

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog createProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/** The extra's String value, or dflt when the bundle is null or lacks it. */
	public static String GetQueryString(Bundle bundle, String key, String dflt) {
		// A null bundle, or an extra that is absent or null, gives dflt; for example, a missing
		// key with dflt "0" returns "0".
		if (bundle == null || bundle.getString(key) == null) {
			return dflt;
		}
		return bundle.getString(key);
	}

	public static int GetQueryInt(Bundle bundle, String key, int dflt) {
		// Bundle.getInt also returns dflt when the extra exists but holds another type.
		return bundle == null ? dflt : bundle.getInt(key, dflt);
	}

	private static SharedPreferences settings(Context context) {
		// Mode 0 is the private mode. Using the application context keeps the preferences
		// independent of the calling screen's lifetime.
		return context.getApplicationContext().getSharedPreferences(HJAppConfig.CookieName, 0);
	}

	/** Never null: with nobody logged in, userId is "0". */
	public static UserDetail getUserInfo(Context context) {
		SharedPreferences sp = settings(context);
		UserDetail user = new UserDetail();
		// Only the id and name are stored, so the profile fields stay null.
		user.userId = sp.getString("userId", "0");
		user.userName = sp.getString("userName", "");
		return user;
	}

	public static void saveUserInfo(Context context, UserDetail user) {
		settings(context).edit().putString("userId", user.userId)
				.putString("userName", user.userName).commit();
	}

	/** The chosen city and section (buildid, buildname); SelCity and SelSection save them. */
	public static UserLocalInfo getUserLocal(Context context) {
		SharedPreferences sp = settings(context);
		UserLocalInfo info = new UserLocalInfo();
		info.cityid = sp.getString("cityid", "0");
		info.cityidname = sp.getString("cityidname", "");
		// buildid is stored as a string and parsed here, and a value that is not an integer throws
		// NumberFormatException.
		info.buildid = Integer.parseInt(sp.getString("buildid", "0"));
		info.buildname = sp.getString("buildname", "");
		return info;
	}

	public static void saveUserLocalInfo(Context context, String key, String value) {
		// Stores any key as a string. buildid must be written as digits so that getUserLocal can
		// parse it.
		settings(context).edit().putString(key, value).commit();
	}

	/** The chosen section: the saved buildid and buildname ("0" and "" when none). */
	public static SectionInfo GetSection(Context context) {
		SharedPreferences sp = settings(context);
		SectionInfo section = new SectionInfo();
		// Reads the same keys as getUserLocal but keeps buildid as a string.
		section.SectionID = sp.getString("buildid", "0");
		section.SectionName = sp.getString("buildname", "");
		return section;
	}
}
