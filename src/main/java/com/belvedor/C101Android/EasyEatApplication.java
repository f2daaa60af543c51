package com.belvedor.C101Android;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.baidu.mapapi.BMapManager;
import com.belvedor.Model.SectionInfo;
import com.belvedor.Model.ShopCartModel;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.app.LazyImageLoader;
import com.belvedor.common.OtherManager;

/**
 * The application: keeps the open screens and what the screens share.
 */
public class EasyEatApplication extends Application {
	private static EasyEatApplication instance;
	public static Context mContext;
	public static LazyImageLoader mImageLoader;
	private List<Activity> activityList = new LinkedList<Activity>();
	public UserDetail userInfo;
	public String version;
	public SectionInfo mSection;
	public ShopListItemModel mShop;
	public ShopCartModel shopCartModel;
	/** How the shop list was reached: 0 nearby, 1 the section's shops (ShopDetail goes back to it). */
	public int shopListType;
	public BMapManager mBMapMan;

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
		mImageLoader = new LazyImageLoader();
		mBMapMan = new BMapManager(this);
	}

	/** Chooses the shop ShopDetail shows: it loads the shop when it comes to the front. */
	public void setShop(ShopListItemModel shop) {
		mShop = shop;
		mShop.isUpdate = true;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
