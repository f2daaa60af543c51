package com.belvedor.C101Android;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;

/**
 * The application: keeps the open screens and what the screens share.
 */
public class EasyEatApplication extends Application {
	private static EasyEatApplication instance;
	public static Context mContext;
	private List<Activity> activityList = new LinkedList<Activity>();
	public UserDetail userInfo;
	public String version;

	public static EasyEatApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			version = "";
		}
		userInfo = OtherManager.getUserInfo(this);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
