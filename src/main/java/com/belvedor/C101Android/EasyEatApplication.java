/*
 * Holds app-wide state for all screens. onCreate stores the single instance and the application
 * context in statics, reads the version name and loads the saved user. It then sets up the image
 * loader, the map manager and the location client, and starts LocationService. Screens register
 * through addActivity so exit() can finish them all. DoGetLocation starts a fix, which
 * MyLocationListener writes to shared preferences and announces by broadcast.
 */
package com.belvedor.C101Android;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.belvedor.Model.ReciveAddressListModel;
import com.belvedor.Model.SectionInfo;
import com.belvedor.Model.ShopCartModel;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.app.LazyImageLoader;
import com.belvedor.common.GloableData;
import com.belvedor.common.LocationService;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

/**
 * The application: keeps the open screens and what the screens share.
 */
public class EasyEatApplication extends Application {
	/**
	 * Set in onCreate; getInstance() returns null before the application has been created.
	 */
	private static EasyEatApplication instance;
	public static Context mContext;
	public static LazyImageLoader mImageLoader;
	/**
	 * Every screen that calls addActivity stays here until exit() clears the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	public UserDetail userInfo;
	public String version;
	public SectionInfo mSection;
	public ShopListItemModel mShop;
	public ShopCartModel shopCartModel;
	public ReciveAddressListModel reciveAddressList;
	public int selectIndex;
	/** How the shop list was reached: 0 nearby, 1 the section's shops (ShopDetail goes back to it). */
	public int shopListType;
	public BMapManager mBMapMan;
	public LocationClient mLocationClient;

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
		mLocationClient = new LocationClient(this);
		// Registered once here, so every fix requested through DoGetLocation reaches
		// MyLocationListener.
		mLocationClient.registerLocationListener(new MyLocationListener());
		startService(new Intent(this, LocationService.class));
	}

	/** Takes a location fix: MyLocationListener saves it and tells the screens. */
	public void DoGetLocation() {
		mLocationClient.start();
		// Each call asks for a new fix; its result, or its failure, arrives in MyLocationListener.
		mLocationClient.requestLocation();
	}

	/** Chooses the shop ShopDetail shows: it loads the shop when it comes to the front. */
	public void setShop(ShopListItemModel shop) {
		mShop = shop;
		// shop must not be null, since its flag is set right away.
		mShop.isUpdate = true;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every screen added. */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * Saves a fix with its address as the current position (the keys the screens read) and sends
	 * updateMyLocation; without one, sends ReShowRefreshPicture.
	 */
	class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			// A fix without an address string is treated like no fix, so a stored position always
			// has an address.
			if (location == null || location.getAddrStr() == null) {
				sendBroadcast(new Intent("com.belvedor.common.ReShowRefreshPicture"));
				return;
			}
			// The three values are stored as strings under fixed keys and written with one commit,
			// so an address is never saved without its coordinates.
			getSharedPreferences(HJAppConfig.CookieName, 0).edit()
					.putString("Location_address", location.getAddrStr())
					.putString("Location_latitude", String.valueOf(location.getLatitude()))
					.putString("Location_longitude", String.valueOf(location.getLongitude())).commit();
			sendBroadcast(new Intent(GloableData.updateMyLocation_br));
		}
	}
}
