/*
 * Shows a grid of six image tiles, a shop search box and a line with the user's saved address, and
 * routes taps to other screens. onCreate wires the views through Init, which also sends the
 * version check, then registers one receiver for two location broadcasts and fills the grid.
 * Server replies come back through action() with a tag (1 news, 2 update, 3 building), and their
 * results reach the views as Messages to UIHandler. The address is read from SharedPreferences
 * under "Location_address", where "未确定" means none is stored yet. onResume reloads the section and
 * opens SelCity when none is set.
 */
package com.belvedor.C101Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.MKSearch;
import com.belvedor.Model.NewBuildingInfo;
import com.belvedor.Model.NewsModel;
import com.belvedor.Model.NewsModelList;
import com.belvedor.Model.UserLocalInfo;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.common.Preferences;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to each HttpManager as the listener, so every reply from the three
 * request methods arrives in action().
 */
public class MainActivity extends HjActivity implements HttpRequestListener{
	TextView localbar;
	MKSearch mSearch = null;	// 搜索模块
	
	RelativeLayout downloadRelativeLayout;
	private final String LOG_TAG="MainActivity ";
	/**
	 * One map per grid tile, holding a drawable id under "ItemImage"; the list index is the grid
	 * position that ItemClickListener switches on.
	 */
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	HttpManager httpManager=null;
	private Button btnSearch, btnSearchArea;

	private EditText etsearch;
	/**
	 * Set to 1, 2 or 3 by the request methods, the same numbers they pass as the tag.
	 */
	private int action=1;
	private NewsModelList newsListModel;
	public ListViewAdapter listAdapter;
	Activity mActivity;
	private UpdateManager mUpdateManager;
	/**
	 * Built in the constructor, which runs on the main thread, so messages sent from action() or
	 * the receiver update the views on that thread.
	 */
	Handler mHandler;
	String mybuildname;
	private static final String TAG = "MainActivity";
 
	Preferences prefrence;
	private LocationClient mLocClient;

	UpdateReceiver updateReceiver;
	private TextView tv_myLocation;
	private ImageView loation_refreshPicture ;// 刷新地址
	private ProgressBar pb_refreshLocation ; // 刷新地址时显示的圆圈
    
	/**
	 * mActivity is simply this, so inner listeners can start activities through it.
	 */
	public MainActivity(){
		mActivity=this;
		mHandler = new UIHandler();
	}
	
	/**
	 * Asks the server about building bid; the reply is handled in action() with tag 3.
	 */
	public void CheckBuild(String bid )
	{
		action=3;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("id", bid);
		// The last argument, 3, matches the tag tested in action(); 2 and 1 follow the same
		// pattern in CheckUpdate and GetNewsData.
		httpManager = new HttpManager(this, this, "APP/Android/checkbuild.aspx?", paras, 2,3);
		httpManager.getRequeest();
	}
	
	/**
	 * Returns 0 after opening a picker, 1 when nothing is missing. A cityid of "0" opens SelCity;
	 * for example cityid "5" with buildid 0 opens SelSection with cityid "5" and returns 0.
	 */
	public int checklocal()
	{
		int rs=1;
		UserLocalInfo mInfo=OtherManager.getUserLocal(this);
		if(mInfo.cityid.equalsIgnoreCase("0")){	
			Intent intent=new Intent(this, SelCity.class);
			mActivity.startActivity(intent);
			rs=0;
		}
		else
		{
			if(mInfo.buildid==0){								
				Intent intent=new Intent(this, SelSection.class);	
				intent.putExtra("cityid", mInfo.cityid);					
				mActivity.startActivity(intent);
				rs=0;
			}
		}
		return rs;
	}
	
	/**
	 * The tag 1 reply is appended to newsListModel.list, which ListViewAdapter reads.
	 */
	public void GetNewsData()
	{
		action=1;
		httpManager = new HttpManager(this, this, "APP/Android/GetNewsList.aspx?pagesize=2", null, 2,1);
		httpManager.getRequeest();
	}
	
	/**
	 * Sends app.version; the reply is handled in action() with tag 2.
	 */
	public void CheckUpdate()
	{
		action=2;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("version", app.version);
		httpManager = new HttpManager(this, this, "APP/Android/CheckUpdate.aspx?", paras, 2,2);
		httpManager.getRequeest();
	}

	// tag: 1 新闻列表, 2 检查更新, 3 检查楼宇
	public void action(int what, Object obj, int tag) {
		// Only HttpManager.SUCCESS is handled; any other what value is ignored.
		if (what == HttpManager.SUCCESS) {
			String str = (String) obj;
			JSONObject jObject = null;
			if(tag==1)
			{
				try {
					// Each item in "newslist" becomes a NewsModel appended to the list, and page
					// and total are both set to 1; message 200 is sent even when parsing throws.
					JSONObject resultJson = new JSONObject(str);
					JSONArray modelsJA=resultJson.getJSONArray("newslist");
					newsListModel.setPage(1);
					newsListModel.setTotal(1);
					for(int j=0;j<modelsJA.length();j++){
						JSONObject newsJson=modelsJA.getJSONObject(j);
						NewsModel news = new NewsModel(newsJson);
						newsListModel.list.add(news);
					}							
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				if(OtherManager.DEBUG){
					Log.v(TAG, "action 解析数据结束");
				}
				Message mUpdateMessage = new Message();
				mUpdateMessage.what = 200;
				mHandler.sendMessage(mUpdateMessage);
			}
			else if(tag==2)
			{	
				// A body that is not JSON ends the call here; otherwise only a "state" of "1"
				// sends message 323, which opens the update dialog.
				try {
					jObject = new JSONObject(str);
				} catch (JSONException e2) {
					e2.printStackTrace();	
					return;
				}
				try {
					String rsp=jObject.getString("state");
					Message mUpdateMessage = new Message();
					if(rsp.equals("1")){
						mUpdateMessage.what = 323;
						mHandler.sendMessage(mUpdateMessage);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();	
				}			
			}
			else if(tag==3)
			{
				// A parse failure is printed, yet message 201 is still sent below.
				try {
					jObject = new JSONObject(str);
					NewBuildingInfo bldinfo=new NewBuildingInfo(jObject);
					// The id "0" (no such building) reopens MainActivity; any other, such as "10"
					// or "12", is saved as the current building.
					if(bldinfo.getDataid().equals("0")){
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					}else{
						OtherManager.saveUserLocalInfo(this, "buildname", bldinfo.getName());
						OtherManager.saveUserLocalInfo(this, "buildid", bldinfo.getDataid());
						mybuildname=bldinfo.getName();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				Message mUpdateMessage = new Message();
				mUpdateMessage.what = 201;
				mHandler.sendMessage(mUpdateMessage);
			}
						
		}
	}
	
	/**
	 * Init must run first because the receiver and the address check below use the views it looks
	 * up. app.mSection is cleared so that onResume loads it again.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		EasyEatApplication.getInstance().addActivity(this);
		Init();
		
		app.mSection=null;
	
		app.userInfo=OtherManager.getUserInfo(this);
		mLocClient = ((EasyEatApplication) getApplication()).mLocationClient;

		// One receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		updateReceiver = new UpdateReceiver();
		IntentFilter updatefilter = new IntentFilter();
		// 获取到地址后，更新
		updatefilter.addAction("com.belvedor.common.updateMyLocation");
		registerReceiver(updateReceiver, updatefilter);
		IntentFilter updatefilter2 = new IntentFilter();
		// 刷新该图标
		updatefilter2.addAction("com.belvedor.common.ReShowRefreshPicture");
		registerReceiver(updateReceiver, updatefilter2);
		Log.v("MainActivity", "registerReceiver()");
		
		GridView gridview = (GridView) findViewById(R.id.gridview);
		
		// Tiles nav1 to nav6 are added in order, so nav1 is position 0 and nav6 is position 5.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.nav1);//添加图像资源的ID
		lstImageItem.add(map);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemImage", R.drawable.nav2);//添加图像资源的ID
		lstImageItem.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemImage", R.drawable.nav3);//添加图像资源的ID
		lstImageItem.add(map3);
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemImage", R.drawable.nav4);//添加图像资源的ID
		lstImageItem.add(map4);
		
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("ItemImage", R.drawable.nav5);//添加图像资源的ID
		lstImageItem.add(map5);
		
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("ItemImage", R.drawable.nav6);//添加图像资源的ID
		lstImageItem.add(map6);
		
		// Binds the "ItemImage" value of each map to the R.id.ItemImage view in
		// main_activity_item.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem,//数据来源
                R.layout.main_activity_item,

                //动态数组与ImageItem对应的子项        
                new String[] {"ItemImage"}, 
                
                new int[] {R.id.ItemImage});
	
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		
		// The map manager is started here if present and destroyed in the exit dialog of
		// onKeyDown.
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		prefrence=Preferences.getInstance(this);
		
		SharedPreferences usersetting = this
				.getApplicationContext()
				.getSharedPreferences(HJAppConfig.CookieName, 0);
		// When an address is stored, DO_GET_LOCATION_SUCCESS shows it; when not, the refresh icon
		// is shown and the spinner hidden so the user can ask for a fix.
		if(!usersetting.getString("Location_address", "未确定").equals("未确定"))
		{
			if (OtherManager.DEBUG) {
				Log.v(TAG, "存在地址");
			}
			Message mUpdateMessage = new Message();
			mUpdateMessage.what = UIHandler.DO_GET_LOCATION_SUCCESS;
			mHandler.sendMessage(mUpdateMessage);
		}
		else 
		{
			loation_refreshPicture.setVisibility(View.VISIBLE);
			pb_refreshLocation.setVisibility(View.GONE);
		}
		}
	
	@Override
	protected void onDestroy() {
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();	
		buildChange.requestFocus();
		buildChange.requestFocusFromTouch();
		// A non-null user whose userId is neither "0" nor "" hides cityChange, the link to Login;
		// a userId of "0" leaves it visible.
		if(app.userInfo != null && !(app.userInfo.userId.equals("0")||app.userInfo.userId.equals(""))){
			cityChange.setVisibility(View.GONE);
		}else{
			cityChange.setVisibility(View.VISIBLE);
		}	
		((EasyEatApplication) getApplication()).DoGetLocation();
		UserLocalInfo li=OtherManager.getUserLocal(this);
		
		if(OtherManager.DEBUG){
			Log.v(TAG, "cityid="+li.cityid);
			Log.v(TAG, "cityname="+li.cityidname);
			Log.v(TAG, "bid="+li.buildid);
			Log.v(TAG, "bname="+li.buildname);
		}
		app.mSection=OtherManager.GetSection(this);
		// An empty SectionName or a SectionID of "0" sends the user to SelCity; otherwise the
		// section name is shown on buildChange.
		if ((app.mSection.SectionName.equals(""))||(app.mSection.SectionID.equals("0"))) {
			Toast.makeText(this,"请先设置区域",5).show();
			Intent intent=new Intent(MainActivity.this, SelCity.class);							
			startActivity(intent);
		}
		else {
			buildChange.setText(app.mSection.SectionName);
		}
		
		Log.v(TAG,"getLocation()");
	}
	/**
	 * Looks up the views and attaches the listeners; cityChange and buildChange are assigned here,
	 * and onResume relies on them.
	 */
	private void Init() {
		View.OnClickListener clickListeners=onClick();
		//点击刷新定位
		loation_refreshPicture = (ImageView) findViewById(R.id.main_location_refresh);
		loation_refreshPicture.setOnClickListener(clickListeners);
		tv_myLocation  =(TextView)findViewById(R.id.main_location);
		pb_refreshLocation=(ProgressBar) findViewById(R.id.ProgressBar02);
		etsearch=(EditText)findViewById(R.id.main_et_search);
		android.view.View.OnClickListener btnClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.searchshop_btn_search: {
					// An empty box shows an error; with no section loaded, SelCity is opened with
					// search=true; otherwise FsgShopList gets gettype 0 and the typed shop name.
					if (TextUtils.isEmpty(etsearch.getText())) {
						etsearch.setError("请输入商家名称");
					}else if(app.mSection == null){
						Intent intent=new Intent(MainActivity.this, SelCity.class);										
						intent.putExtra("search", true );
						startActivity(intent);
					} 
					else {
						Intent it = new Intent(MainActivity.this,
								FsgShopList.class);
						it.putExtra("gettype", 0);
						it.putExtra("shopname", etsearch.getText().toString());
						startActivity(it);									

					}
					break;
				}
				// The area button always opens SelCity with search=true.
				case R.id.searchshop_btn_search_area:
				{
					Intent intent=new Intent(MainActivity.this, SelCity.class);										
					intent.putExtra("search", true );
					startActivity(intent);	
				}
				}
			}
		};
		btnSearch = (Button) findViewById(R.id.searchshop_btn_search);
		btnSearch.setOnClickListener(btnClickListener);
		btnSearchArea = (Button) findViewById(R.id.searchshop_btn_search_area);
		btnSearchArea.setOnClickListener(btnClickListener);
		cityChange = (TextView)findViewById(R.id.change_bid);
		cityChange.setOnClickListener(clickListeners);
		buildChange = (TextView)findViewById(R.id.change_bi);
		buildChange.setOnClickListener(clickListeners);

		// Sends app.version to the server; the reply is handled in action() with tag == 2.
		CheckUpdate();
		
	}
	
	
	
	/**
	 * Opens Login when tapped, and is shown only while no user is logged in.
	 */
	private TextView cityChange;
	private TextView buildChange;
	
	
	
	/**
	 * Only id 323 builds a dialog; for any other id null is returned. Its positive button calls
	 * DownLoad.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 323:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("有新版本可以更新，确定下载最新版本?");
			DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DownLoad();
				}
			};
			dialog = builder.setPositiveButton("确定", btnListener)
					.setNegativeButton("取消", null).create();
			return dialog;
		}

		return dialog;

	}
	
	/**
	 * removeDialog drops the cached dialog, so a later showDialog(323) builds a new one before
	 * UpdateManager runs checkUpdateInfo.
	 */
	private void DownLoad() {
		this.removeDialog(323);
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo();
	}
	
	
	/**
	 * One listener for cityChange, buildChange and the refresh icon, told apart by view id.
	 */
	private View.OnClickListener onClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.change_bid:
					Intent ite=new Intent(MainActivity.this, Login.class);	
					mActivity.startActivity(ite);
					break;
				case R.id.change_bi:
					Intent intent=new Intent(MainActivity.this, SelCity.class);							
					startActivity(intent);
					break;
				// Shows a waiting text, hides the icon, shows the spinner and marks that the
				// location needs updating before broadcasting reloadMyLocation; the
				// ReShowRefreshPicture or updateMyLocation broadcast later restores the icon.
				case R.id.main_location_refresh:
					tv_myLocation.setText("正在更新位置...");
					// 隐藏按钮
					loation_refreshPicture.setVisibility(View.GONE);
					// 显示刷新光圈
					pb_refreshLocation.setVisibility(View.VISIBLE);
					// 设置更新的状态
					prefrence.setIsNeedUpdateLocation(true);
					Intent intent_reloadMyLocation = new Intent(
							"com.belvedor.common.reloadMyLocation");
					// 发送自定义广播，请求刷新地址
					sendBroadcast(intent_reloadMyLocation);
					Log.v(LOG_TAG,
							"MainActivity.this.sendBroadcast:com.belvedor.common.reloadMyLocation");
					break;
				case R.id.main_et_search:
					Intent it = new Intent(MainActivity.this,
					FsgSearchShop.class);
					mActivity.startActivity(it);
					break;
				}
			
			}
			
		};
	}
	/**
	 * Returning true marks every key as handled, so Back never closes the activity by itself;
	 * leaving happens only through the "确定" button of this dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage( "确定退出吗?" );
			DialogInterface.OnClickListener exitOnClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EasyEatApplication app = (EasyEatApplication)MainActivity.this.getApplication();
					// The map manager is destroyed and set to null, then the location client is
					// stopped, before the application exits.
					if (app.mBMapMan != null) {
						app.mBMapMan.destroy();
						app.mBMapMan = null;
					}
					mLocClient.stop();
			    	EasyEatApplication.getInstance().exit();
				}
			};
			builder.setPositiveButton( "确定", exitOnClick).setNegativeButton( "取消", null).show();
		}
		return true;
	}

    private void j_showDialog(String msg) {
        
           
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage(msg)
               .setCancelable(false)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       
                   }
               });
        builder.create().show();
        
    }
	/**
	 * Position 0 and 1 open FsgShopList with gettype 0 or 1, 2 opens SearchOnMap, 3 opens an order
	 * screen, and 4 and 5 only send broadcasts; app.shopListType is set to 0, 1 or 2 for the first
	 * three.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			

			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);

			MainActivity.this.setTitle((String) item.get("ItemText"));
			switch (position) {
			case 0: {
				
				Intent intent=new Intent(MainActivity.this, FsgShopList.class);	
				intent.putExtra("gettype", 0);
				startActivity(intent);
				
				app.shopListType=0;
				break;
			}
			case 1: {
					app.shopListType=1;
					Intent intent=new Intent(MainActivity.this, FsgShopList.class);	
					intent.putExtra("gettype", 1);
					// The section id string is parsed to an int; for example SectionID "12" sends
					// bid 12.
					intent.putExtra("bid", Integer.parseInt(app.mSection.SectionID));
					
					startActivity(intent);
				break;
			}
			case 2: {
				Intent intent = new Intent(MainActivity.this, SearchOnMap.class);
				
				OtherManager.getUserLocal(MainActivity.this);
				
				mActivity.startActivity(intent);
				app.shopListType=2;
			
				break;
			} 
			case 3: {
				OtherManager.getUserInfo(MainActivity.this);
				Intent intent;
				// Uses the same login test as onResume: a logged-in user gets OrderList with today
				// "1", state "70" and ordertype "0", anyone else gets GetOrderByPhone.
				if (app.userInfo != null && !(app.userInfo.userId.equals("0")||app.userInfo.userId.equals(""))) // 加上非空判断				
					
				{
				intent = new Intent(MainActivity.this, OrderList.class); 
				intent.putExtra("today", "1");
				intent.putExtra("state", "70");
				intent.putExtra("ordertype", "0");
				}
				else
				intent = new Intent(MainActivity.this, GetOrderByPhone.class); 
                startActivity(intent);
				break;
			}
			case 4: {
				// 在Activity里面发送广播
				app.sendBroadcast(new Intent("com.belvedor.common.tap2"));
				break;
			
				
			}
			case 5: {
				app.sendBroadcast(new Intent("com.belvedor.common.tap4"));
				break;
			}
			}
		}

	}

	/**
	 * Caches a row's title view in the row's tag so getView can skip findViewById when the row is
	 * reused.
	 */
	static class ViewHolderEdit {
		TextView titleTextView;
	}

	/**
	 * Rows come from newsListModel.list; getItem returns null and getItemId returns 0 for every
	 * position.
	 */
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public int getCount() {
			return newsListModel.list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder = null;
			// A new row is inflated only when there is none to reuse, and the inflater is fetched
			// once and kept.
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) MainActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.main_news_item, null);
				holder = new ViewHolderEdit();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.main_new_list_item_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}
			
			NewsModel newsModel = newsListModel.list.get(position);
			if (newsModel != null) {
				holder.titleTextView.setText(newsModel.getTitle());

			  }
			return convertView;
			  }
	}
	
	/**
	 * Handles 323 (show the update dialog) and DO_GET_LOCATION_SUCCESS (show the stored address);
	 * DO_UPDATE_APP_SUCCESS does nothing, and any other what value falls through the switch.
	 */
	private class UIHandler extends Handler {
	 	final static int DO_UPDATE_APP_SUCCESS = 1;
		final static int DO_GET_LOCATION_SUCCESS = 2;// 成功获取地址
		final static int DO_WITH_DATA=3;
		 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_UPDATE_APP_SUCCESS:
				break;
			case 323:
				showDialog(323);
				break;

			case DO_GET_LOCATION_SUCCESS:
				Log.v(TAG, "更新当前位置 GPS获取地址并更新");
				loation_refreshPicture.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);
				// Reads the address at the moment the message is handled, so it shows the value
				// stored last.
				SharedPreferences usersetting = MainActivity.this
						.getApplicationContext()
						.getSharedPreferences(HJAppConfig.CookieName, 0);
				loation_refreshPicture.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);
				tv_myLocation.setText("您的位置:"//
						+ usersetting.getString("Location_address", "未确定")//
				);
				break;
			}
		};
	}
	
	/**
	 * updateMyLocation goes through mHandler to show the stored address; ReShowRefreshPicture
	 * resets the icon and spinner at once.
	 */
	class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//更新当前位置
			if (intent.getAction().equals(
			"com.belvedor.common.updateMyLocation")) {
				Message mUpdateMessage = new Message();
				mUpdateMessage.what = UIHandler.DO_GET_LOCATION_SUCCESS;//2
				
				mHandler.sendMessage(mUpdateMessage);
				Log.v(LOG_TAG,
						"onReceive:com.belvedor.common.updateMyLocation");
			}
				// 刷新该图标
			else if (intent.getAction().equals(
					"com.belvedor.common.ReShowRefreshPicture")) {
				loation_refreshPicture.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);

				SharedPreferences usersetting = MainActivity.this
						.getApplicationContext()
						.getSharedPreferences(HJAppConfig.CookieName, 0);
				// Without a stored address the line says to try again later instead of showing the
				// bare "未确定".
				if (!usersetting.getString("Location_address", "未确定").equals(
						"未确定")) {
					tv_myLocation.setText("您的位置:"//
							+ usersetting.getString("Location_address", "未确定")//
					);
				} else {
					tv_myLocation.setText("您的位置:" + "未确定,请稍后再试");
				}
				Log.v(LOG_TAG,
						"onReceive:com.belvedor.common.ReShowRefreshPicture");
			}
		}
		
	}

}
