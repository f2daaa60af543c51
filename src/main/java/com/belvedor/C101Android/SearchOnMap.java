/*
 * Shows a Baidu map centred on the coordinates saved in shared preferences, marks that spot, and
 * lays the shops the server returns near it over the map. onCreate builds the map, the position
 * marker and a hidden popup, then getDataFromServer shows a progress dialog and starts
 * LoadDataThread. That thread fills shopListModel through GetData and posts SET_SHOP_LIST to
 * UIHandler, which swaps the shop overlay on the main thread and dismisses the dialog. Picking a
 * distance resets the model and repeats the load; tapping a focused shop's popup hands its id to
 * the application and closes the activity.
 */
package com.belvedor.C101Android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.ShopListModel;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOnMap extends MapActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "SearchOnMap";
	
	private EasyEatApplication app;
	
	ProgressDialog progressDialog = null;
	Dialog dialog=null;
	Thread thread=null;
	
	/**
	 * Static, so every instance of the activity shares this reference; the handler and the focus
	 * listener reach the map through it.
	 */
	static MapView mapView = null;
	public View mPopView = null;

	private TextView titleTextView;
	private Button backButton;
	private UIHandler hander;

	private double mlat;
	private double mlng;

	/**
	 * Written by GetData on the background thread and read by UIHandler when it builds the shop
	 * overlay; replaced before each reload because GetData only appends.
	 */
	private ShopListModel shopListModel;
	private Overlay shopOverlay;// 当前的商家图层
	private LinearLayout filter_panel;
	private Button nearFilter;

	private ListView nearListView;
	private ArrayAdapter<String> nearAdapter;

	private ArrayList<String> nearlist;
	/**
	 * Radius in metres sent as the nearFilter query parameter; the default 1500 matches the button
	 * label set in onCreate.
	 */
	private String nearFilterString="1500";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		EasyEatApplication.getInstance().addActivity(this);
		app = (EasyEatApplication)this.getApplication();
		
		setContentView(R.layout.show_on_map);
		
		hander = new UIHandler();
		
		shopListModel = new ShopListModel();
		Log.v(TAG, "onCreate()");
				
		// The map manager is started before initMapActivity binds this activity to it.
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		Log.v(TAG, "app.mBMapMan.start()");
		super.initMapActivity(app.mBMapMan);

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mapView.setDrawOverlayWhenZooming(true);

		MapController mMapController = mapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		SharedPreferences usersetting = getApplicationContext().getSharedPreferences(HJAppConfig.CookieName, 0);
		// Coordinates are stored as strings; a missing key falls back to "0", so with no saved
		// location the map centres on 0,0.
		Double longitude = Double.parseDouble(usersetting.getString("Location_longitude", "0"));
		Double latitude = Double.parseDouble(usersetting.getString("Location_latitude", "0"));
		// Degrees become integer microdegrees, e.g. latitude 31.2304 gives 31230400; the int cast
		// drops any fraction beyond six decimals.
		GeoPoint ptCenter = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		
		Log.v(TAG, "longitude:"+longitude+"latitude:"+latitude);
		
		// 用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
		mMapController.setCenter(ptCenter);
		// 设置地图中心点
		
		Drawable marker = getResources().getDrawable(R.drawable.blue_ball_icon); // 得到需要标在地图上的资源

		MyLocationItemizedOverlay myLocationOverlay = new MyLocationItemizedOverlay(marker, this); // 用该标志创建当前位置图层
		OverlayItem myLocationItem = new OverlayItem(ptCenter, "您的位置", "您的位置"); // 生成一个OverlayItem用来存放所要覆盖的资源和图片
		myLocationOverlay.addOverlay(myLocationItem); // 把overlayitem添加到overlay中去

		List<Overlay> mapOverlays = mapView.getOverlays(); // 获取地图上的所有overlay
		mapOverlays.add(myLocationOverlay);

		// The popup is inflated once and added with no geo point, then kept hidden until a shop
		// item gains focus and the focus listener places it.
		mPopView = LayoutInflater.from(this).inflate(R.layout.popview, null);
		mapView.addView(mPopView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				Gravity.TOP | Gravity.LEFT));
		mPopView.setVisibility(View.GONE);
		
		mMapController.setZoom(15);
		// 将地图放大到15级

		getDataFromServer();
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("商家列表");

		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		filter_panel = (LinearLayout) findViewById(R.id.filter_panel);

		nearFilter = (Button) findViewById(R.id.btn_filter1);
		nearFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 114 is the only id onCreateDialog builds; the activity creates that dialog on
				// first show and reuses it afterwards.
				showDialog(114);
			}
		});
		nearFilter.setText("附近1500米");
		// One ListView serves as the dialog content; onItemClick recognises its rows by comparing
		// the clicked view's parent with it.
		nearListView = new ListView(this);
		nearListView.setOnItemClickListener(this);
	}

	/**
	 * The order here must match the position branches in onItemClick, e.g. index 2 is the 1500 m
	 * entry.
	 */
	private ArrayList<String> getNearData() {
		nearlist = new ArrayList<String>();
		nearlist.add("附近500米");
		nearlist.add("附近1000米");
		nearlist.add("附近1500米");
		nearlist.add("附近2000米");
		nearlist.add("附近3000米");
		nearlist.add("附近4000米");
		nearlist.add("附近5000米");
		return nearlist;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == 114) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			nearAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, getNearData());
			
			nearListView.setAdapter(nearAdapter);
			dialog = builder.setView(nearListView).create();
		}
		return dialog;
	}

	private void getDataFromServer() {
		// Each load replaces this field, and UIHandler dismisses whichever dialog it holds when
		// the result arrives.
		dialog = OtherManager.createProgressDialog(this,"数据加载中...");
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            	// Returning false lets the dialog still run its own back-key handling after the
            	// loading thread has been interrupted (the platform does not support stopping one).
            	if(keyCode==KeyEvent.KEYCODE_BACK && SearchOnMap.this.thread!=null){
        			SearchOnMap.this.thread.interrupt();
        		}
                return false;
            }
        };
        dialog.setOnKeyListener(keyListener);
        dialog.show();		
        Log.v(TAG, "new LoadDataThread().start()");
        // A new thread is made per load and kept in the field so the back key listener can
        // interrupt it.
        thread=new LoadDataThread();
		thread.start();	
		
	}

	/**
	 * Runs on LoadDataThread; builds a query such as lng=121.47&lat=31.23&nearFilter=1500 from the
	 * saved location and the current radius.
	 */
	public void GetData() throws HttpException, JSONException {
		Log.v(TAG, "连接网络获取数据开始");

		NetManager netManager = NetManager
				.getInstance(getApplicationContext());
		Log.v(TAG, "localNetManager success");
		String responseString = "";

		SharedPreferences usersetting = getApplicationContext().getSharedPreferences(HJAppConfig.CookieName, 0);
		Double lon = Double.parseDouble(usersetting.getString("Location_longitude", "0"));
		Double lat = Double.parseDouble(usersetting.getString("Location_latitude", "0"));

		String url = HJAppConfig.URL + "/Android/GetShopListByLocation.aspx?op=map&lng=" + String.valueOf(lon) + "&lat="
				+ String.valueOf(lat) + "&nearFilter=" + nearFilterString;
		if (OtherManager.DEBUG) {
			Log.v(TAG, url);
		}		
		Log.v(TAG, "new JSONObject");
		// Network failures are only logged, leaving responseString empty for the parse below.
		try {
			responseString = netManager.dogetAsString(url);
			Log.v(TAG, responseString);

		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		// An empty or non-JSON response throws JSONException here, outside any try, so it reaches
		// LoadDataThread unwrapped.
		JSONObject json = new JSONObject(responseString);

		JSONArray array = new JSONArray();
		
		Log.v(TAG, "new JSONObject");

		try {
			array = json.getJSONArray("list");

		} catch (JSONException e) {

			// A response without a "list" array is rethrown as HttpException carrying the raw
			// response text for diagnosis.
			throw new HttpException(e.getMessage() + "::" + responseString, e);
		}
		ShopListItemModel[] list = new ShopListItemModel[array.length()];
		for (int i = 0; i < array.length(); i++) {
			json = array.getJSONObject(i);
			list[i] = new ShopListItemModel(json);
			// Items are appended to the shared model, which is why onItemClick swaps in a fresh
			// model before each reload.
			shopListModel.list.add(list[i]);
			Log.v(TAG, list[i].getName());
		}
		Log.v(TAG, "连接网络获取数据结束");
	}

	@Override
	protected void onPause() {
		// 暂停BMapManager
		EasyEatApplication app = (EasyEatApplication) this.getApplication();
		// The map manager is stopped while the activity is paused and started again in onResume.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 恢复BMapManager
		EasyEatApplication app = (EasyEatApplication) this.getApplication();
		app.mBMapMan.start();
		super.onResume();
	}

	// 需要从MapActivity继承一个并重写isRouteDisplayed函数
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * HttpException and JSONException are only printed, so SET_SHOP_LIST is still sent and the
	 * handler builds the overlay from whatever the model holds, possibly nothing.
	 */
	private class LoadDataThread extends Thread {

		@Override
		public void run() {
			Log.v(TAG, "向服务器请求数据...");
			try {
				GetData();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v(TAG, "请求数据成功");
			Message msg = new Message();
			msg.what = UIHandler.SET_SHOP_LIST;
			// hander was created on the main thread in onCreate, so handleMessage runs there and
			// may touch the map views.
			hander.sendMessage(msg);
			Log.v(TAG, "hander.sendMessage:SET_SHOP_LIST");
		}

	}

	private class UIHandler extends Handler {
		static final int SET_SHOP_LIST = 12;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_SHOP_LIST:
				Drawable marker = getResources().getDrawable(
						R.drawable.iconmarka); // 得到需要标在地图上的资源
				// Bounds start at the origin with the drawable's own size, e.g. a 40x60 image gets
				// 0,0,40,60.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight()); // 为maker定义位置和边界
				Overlay overlay = new OverItemT(marker, SearchOnMap.this, mlat, mlng, shopListModel);
				
				((ItemizedOverlay) overlay)
						.setOnFocusChangeListener(onFocusChangeListener);

				// Removing the previous shop overlay keeps reloads from stacking layers; on the
				// first load shopOverlay is null and nothing is removed.
				mapView.getOverlays().remove(shopOverlay); // 去掉上次的商家图层
				shopOverlay = overlay;
				mapView.getOverlays().add(overlay); // 添加覆盖物

				// Closes the progress dialog opened by the latest getDataFromServer call.
				dialog.dismiss();
				break;

			}
		}
	}

	/**
	 * Last item to gain focus; the popup's click listener reads it at click time.
	 */
	OverlayItem overlayItem = null;

	private final ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

		@Override
		public void onFocusChanged(ItemizedOverlay<?> overlay,
				final OverlayItem newFocus) {
			// newFocus is null when focus is cleared, in which case the popup just stays hidden.
			overlayItem = newFocus;
			Log.v(TAG, "overlayItem");
			if (mPopView != null) {
				mPopView.setVisibility(View.GONE);// 当前PopView不显示
			}
			if (newFocus != null) {
				Log.v(TAG, "newFocus != null");
				// The existing params only carry the point; fresh params with Gravity.CENTER then
				// replace them.
				MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView
						.getLayoutParams();// 生成布局参数
				geoLP.point = newFocus.getPoint();
				// 得到OverlayItem的坐标
				TextView title = (TextView) mPopView
						.findViewById(R.id.map_shopname);
				title.setText(newFocus.getTitle());
				mapView.updateViewLayout(mPopView, new MapView.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						geoLP.point, Gravity.CENTER));
				// 新坐标更新PopView位置
				mPopView.setVisibility(View.VISIBLE);// 刷新使可见
				// The listener is set again on every focus change but always reads overlayItem, so
				// it acts on the latest focused shop.
				mPopView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShopListItemModel shopModel = new ShopListItemModel();
						// The item's snippet is used as the shop id; only the id is set on the new
						// model.
						shopModel.setId(overlayItem.getSnippet());
						app.setShop(shopModel);
						// The shop is stored on the application before the broadcast so a receiver
						// can read it.
						app.sendBroadcast(new Intent("com.belvedor.common.tap1"));
						SearchOnMap.this.finish();
					}
				});

			}
		}
	};

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		
		ViewParent parent = view.getParent();
		Log.v(TAG, "onItemClick:"+position);
		// Only rows of the distance dialog's list are handled; other clicks are ignored.
		if (parent == nearListView) {
			String selectText="";
			// Positions follow getNearData, e.g. position 4 sets "3000"; a position outside 0 to 6
			// leaves the radius unchanged and the label empty, yet still reloads.
			if(position==0){
				selectText="附近500米";
				nearFilterString="500";
			}else if(position==1){
				selectText="附近1000米";
				nearFilterString="1000";
			}else if(position==2){
				selectText="附近1500米";
				nearFilterString="1500";
			}else if(position==3){
				selectText="附近2000米";
				nearFilterString="2000";
			}else if(position==4){
				selectText="附近3000米";
				nearFilterString="3000";			
			}else if(position==5){
				selectText="附近4000米";
				nearFilterString="4000";
				
			}else if(position==6){
				selectText="附近5000米";
				nearFilterString="5000";
				
			}
			Log.v(TAG, selectText);
			nearFilter.setText(selectText);
			// dismissDialog hides the managed dialog and keeps it for the next showDialog(114).
			dismissDialog(114);
			shopListModel = new ShopListModel();
			Log.v(TAG, "onItemClick GetData");			
			getDataFromServer();
		}
	}

}
