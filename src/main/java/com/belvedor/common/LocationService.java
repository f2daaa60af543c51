/*
 * Runs a started service that takes a location fix through the application's map manager and hands
 * it to the application. onCreate registers a receiver for the reloadMyLocation broadcast, builds
 * the listener and starts updates. The listener writes latitude and longitude into
 * GloableData.nowAddressBean and posts message 1 to the handler, which passes control to the
 * application and stops updates. A later reloadMyLocation broadcast starts updates again for
 * another fix. onDestroy unregisters the receiver, stops updates and clears the running flag so
 * that messages still queued are ignored.
 */
package com.belvedor.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.LocationListener;
import com.belvedor.C101Android.EasyEatApplication;

public class LocationService extends Service{
	
	/**
	 * Read by the handler, so a message 1 that arrives after onDestroy does nothing.
	 */
	private boolean isServiceRunning = true;
	EasyEatApplication app;//获取全局变量
	LocationListener mLocationListener = null;
	private final String LOG_TAG = "LocationService ";
	private UpdateReceiver updateReceiver;
	Handler handler;
	
	
	public LocationService()
	{
		// Created in the no-argument constructor, the one the system uses to create the service,
		// and bound to the thread that constructs it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			  if(isServiceRunning){
				switch (msg.what) {
				case 1:
					Log.v(LOG_TAG,"Handler essage(1)");
					// The application takes the fix with its address, saves it for the screens
					// and broadcasts updateMyLocation (ReShowRefreshPicture without an address).
					app.DoGetLocation();
					
					// Takes one fix per request. After it, updates stay off until a
					// reloadMyLocation broadcast starts them again.
					if (app.mBMapMan != null) {
						app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
						app.mBMapMan.stop(); 
		            }
					
					break;
				}
			  }
			}
		};
	}
	
	public LocationService(Context context)
	{		
		initLocationManager(context);
	}

	
	private void initLocationManager(final Context context)
	{
		
	}
	
	
	
	
	
	
	@Override
	  public void onCreate() {
	    super.onCreate();
	    Log.v(LOG_TAG,"super.onCreate()");
	    isServiceRunning = true;
	    
	    updateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter(GloableData.reloadMyLocation);
		registerReceiver(updateReceiver, intentFilter);
		Log.v(LOG_TAG,"registerReceiver");
		
		
	    // The handler, the receiver and onDestroy all use app, so it is set here before updates
	    // are requested.
	    app = (EasyEatApplication)this.getApplication();		
		
		/**
	     * 位置监听器 定位监听到位置,刷新UI 
	     */
		mLocationListener = new LocationListener(){
			@Override
			/**
	         * 接收定位信息事件 
	         */
	        public void onLocationChanged(Location location) {
	        	if (location != null) {
        			Log.v(LOG_TAG,"定位成功");
	    	    	GloableData.nowAddressBean.reset();
        			// The coordinates go into the shared bean before message 1 is sent, so the
        			// handler's call to the application sees this fix.
        			GloableData.nowAddressBean.lat = location.getLatitude(); 
        			GloableData.nowAddressBean.lon = location.getLongitude(); 
        			
        			handler.sendEmptyMessage(1);
        			Log.v(LOG_TAG,"发送定位成功消息");
        		}
	        }

		};
		
		// When the map manager is null nothing is requested, so no fix arrives until a reload
		// broadcast finds it set.
		if (app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			app.mBMapMan.start();
			
        }
	  }
	

	@Override
	public IBinder onBind(Intent intent){
		Log.e(LOG_TAG,"start IBinder~~~");
		// Returning null means the service cannot be bound and runs only when started.
		return null;
	}
 
  
	@Override
	public void onDestroy(){
		
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		
		if (app.mBMapMan != null) {
			app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			app.mBMapMan.stop(); 
		}
		
	    isServiceRunning = false;//当service结束时修改变量值
	    super.onDestroy();
	}

	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Restarts the updates that the handler stopped after the previous fix.
			if (action.equals(GloableData.reloadMyLocation)) {
				Log.v(LOG_TAG,"onReceive");
				if (app.mBMapMan != null) {
					app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
					app.mBMapMan.start();
					
		        }
				Log.v(LOG_TAG,"app.mBMapMan.start()");
			}
		}
	}
}
