/*
 * Shows a paged list of shops near the current address's coordinates, loaded from the server on
 * background threads. onCreate builds the views and starts page 1. LoadDataThread runs GetData,
 * which fetches and parses a page, posts its shops onto the UI thread and starts icon downloads.
 * The thread then sends UIHandler a message that either rebinds the adapter (page 1) or refreshes
 * it (later pages). The footer row asks for the next page while page is below total, and the
 * header row shows errors and reloads page 1 on tap. shopListModel and bitMapList are shared by
 * the worker threads, the handler and the adapter, and the bitmaps are recycled in onDestroy.
 */
package com.belvedor.C101Android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.ShopListModel;
import com.belvedor.app.LazyImageLoader;
import com.belvedor.common.GloableData;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopList extends HjActivity
{

	private final static String TAG = "ShopList";
	private TextView titleTextView;
	private Button backButton;
	ListView shopListView;
	ProgressDialog progressDialog = null;
	ListViewAdapter listAdapter = null;
	private View headView;
	private TextView netErrorTextView;
	private View footView;
	private ProgressBar more_shop_pb;
	private TextView more_shop_tv;
	/**
	 * Page asked for by the latest getDataFromServer call, overwritten by the page number the
	 * server reports once GetData parses the reply.
	 */
	private int pageindex;
	/**
	 * Bound that the current page is compared with; copied into shopListModel, where it decides
	 * whether the footer can load more.
	 */
	private int total;
	private LinearLayout ll_NoData;
	private LayoutInflater inflater;
	/**
	 * Set only by TRY_CATCH when no shop is loaded yet; the header tap does nothing unless it is
	 * true.
	 */
	private boolean isServerReadNetError = false; // 记录 服务器 返回是否有错误
	private double lat;
	private double lon;
	/**
	 * Sent as the op query parameter of every request.
	 */
	private String op="location";
	
	/**
	 * Holds only the most recently started LoadDataThread; the back key on the progress dialog
	 * interrupts it.
	 */
	Thread thread=null;	
	private boolean isActivityRun = true;   //记录本Activity 是否运行
	/**
	 * Cleared when the footer starts a request and set again when a page or an error is handled,
	 * so a second tap cannot request the same page twice.
	 */
	private boolean isMoreShopViewClick = true;

	private ShopListModel shopListModel = new ShopListModel();
	/**
	 * Keyed by the last path segment of each icon URL, so two icons whose URLs end in the same
	 * file name share one entry.
	 */
	private HashMap<String, Bitmap> bitMapList = new HashMap<String, Bitmap>();
	private UIHandler hander = new UIHandler();
	
	
	
	private void initUI() {
		setContentView(R.layout.shop_list);
		
		//初始化UI视图,包括头视图(显示错误), 加更多点击行等事件监听处理
		inflater = LayoutInflater.from(this);
		headView = inflater.inflate(R.layout.shoplist_header, null);
		footView = inflater.inflate(R.layout.more_shop_view, null);
		more_shop_pb = (ProgressBar)footView.findViewById(R.id.more_shop_ProgressBar);
		more_shop_tv = (TextView)footView.findViewById(R.id.more_shop_textview);
		netErrorTextView = (TextView)headView.findViewById(R.id.errortext);
		// The error header starts visible; handling a loaded page hides it.
		netErrorTextView.setVisibility(View.VISIBLE);	
		
		shopListView = (ListView) findViewById(R.id.shoplist_shoplist);
		// The header takes position 0, so every shop row sits one position after its index in
		// shopListModel.list.
		shopListView.addHeaderView(headView);
		shopListView.addFooterView(footView);	
		
		View.OnClickListener netErrorClick = new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				if (isServerReadNetError == true)
				{
					isServerReadNetError = false;
					netErrorTextView.setVisibility(View.GONE);
					
					// Retries page 1; this path is only open while the list holds no shops.
					getDataFromServer(ShopList.this,1, true, true);
					
				}
				
			}	
		};
		netErrorTextView.setOnClickListener(netErrorClick);
		
		ll_NoData = (LinearLayout)findViewById(R.id.shoplist_linearLayout_nodata);
		ll_NoData.setVisibility(View.GONE);
		
		// Coordinates are read once here, so every later page is asked for at the same location.
		lat=GloableData.nowAddressBean.lat;
		lon=GloableData.nowAddressBean.lon;
		
		//显示更多商家视图
		View.OnClickListener oclMoreBt = new View.OnClickListener()  
		{  	
			public void onClick(View v)    
			{  
				if (isMoreShopViewClick == false)
				{
					Log.v(TAG, "isMoreShopViewClick is false");
					return;
				}

				if (shopListModel == null)
				{
					return;
				}

				// Example: page 2 of total 3 asks for page 3; at page 3 of 3 the tap does nothing.
				if (shopListModel.getPage() < shopListModel.getTotal())
				{
					more_shop_pb.setVisibility(View.VISIBLE);
					more_shop_tv.setVisibility(View.GONE);
					
					isMoreShopViewClick = false;
					
					int page = shopListModel.getPage() + 1;
									
					isMoreShopViewClick = false;
					
					getDataFromServer(ShopList.this,page, false, false);
					
					Log.v(TAG, "读取下一页数据,页码:" + page);
				}
				
			}  
		  
		};  //这里的事件监听还可以以listner的方式定义，和单个控件设置的方法一样。
		  
		footView.setOnClickListener(oclMoreBt);				

		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("商家列表");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void getAlertDialog(boolean show) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyEatApplication.getInstance().addActivity(this);
		
		//初始化UI视图
		initUI();
		
		//显示正在加载对话框的提示
		progressDialog = ProgressDialog.show(ShopList.this, "","数据加载中，请稍后...");
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) 
			{
				// Interrupts only the thread started by the latest getDataFromServer call (the
				// platform does not support stopping a thread). Returning false leaves the key to
				// the dialog's own handling.
				if(keyCode==KeyEvent.KEYCODE_BACK && thread != null)
				{
					thread.interrupt();
				}
				return false;
			}	
		};		
		
		progressDialog.setOnKeyListener(keyListener);
		
		
		pageindex = 1;
		
		//获取商家数据
		Log.v(TAG, "enter getDataFromServer");
		getDataFromServer(ShopList.this,pageindex, true, true);
		Log.v(TAG, "exit getDataFromServer");
		
		//商户列表中每一个项的事件监听处理
		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				ShopListItemModel shopModel = null;
				
				//点击ListView头时, 过滤处理
				if (arg2 == 0)
				{
					Log.v(TAG, "position == 0");
					return;
				}
				
				if (shopListModel == null)
				{
					Log.v(TAG, "ShopList.this.shopListModel == null");
					return;
				}
				
				if (shopListModel.list.size() > 0 && shopListModel.list != null)
				{
					// Undoes the header offset: position 1 maps to list entry 0.
					shopModel = shopListModel.list.get(arg2 - 1);
				}
				
				if (shopModel == null)
				{
					Log.v(TAG, "localShopModel == null");
					return;
				}
				
				Log.v(TAG, shopModel.getId());
				Log.v(TAG, shopModel.getName());
				
				//跳转到商家具体信息页面
				Intent intent = new Intent(ShopList.this,ShopDetail.class);
				// ShopDetail receives the shop's id and name under the "shopid" and "shopname"
				// extras.
				intent.putExtra("shopid", shopModel.getId());
				intent.putExtra("shopname",shopModel.getName());
				startActivity(intent);
			}
		});
		
	}
	
	//读取网络数据线程
	private class LoadDataThread extends Thread {
		/**
		 * Either exception from GetData ends the thread with TRY_CATCH and no success message.
		 */
		public void run() {
			Log.v(TAG, "向服务器请求数据...");
			try {
				GetData();
			} catch (HttpException e) {
				e.printStackTrace();
				hander.sendEmptyMessage(UIHandler.TRY_CATCH);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				hander.sendEmptyMessage(UIHandler.TRY_CATCH);
				return;
			}
			Log.v(TAG, "请求数据成功");
			Message message = new Message();
			
			// pageindex may have been overwritten by GetData with the page the server reports. The
			// message type therefore follows the server's reply.
			if (pageindex == 1)
			{
				// Page 1 rebinds a fresh adapter; any higher page only notifies the existing one.
				message.what = UIHandler.SET_SHOP_LIST;
			}
			else if (pageindex > 1)
			{
				message.what = UIHandler.SET_SHOP_LIST_ONLY_NOTIFY;
			}
			
			hander.sendMessage(message);
			Log.v(TAG, "hander.sendMessage:SET_SHOP_LIST");
			
		}
	}
		
	//下载商家图片线程
	private class DownloadShopImage extends Thread {
		/**
		 * Walks the whole shop list, not only the newest page, and stores whatever the image
		 * loader's get returns under each icon's file name. The callback later overwrites that
		 * entry and asks for a redraw.
		 */
		public void run() {
			
			int count = shopListModel.list.size();
			for (int i=0; i < count; i++)
			{
				String strIcon = shopListModel.list.get(i).getIcon();
				
		    	// Example: an icon path ending in "img/a.png" gives index just past the last
		    	// slash, so fileName is "a.png".
		    	int index = shopListModel.list.get(i).getIcon().lastIndexOf("/") + 1;
		    	String fileName = strIcon.substring(index);
			 	Bitmap bt = EasyEatApplication.mImageLoader.get(strIcon, createImageViewCallback());
		    	bitMapList.put(fileName, bt);
		    	Log.v(TAG, "bitMapList.put(str2, bt)");
			 		
				Log.v(TAG, "sendMessage LIST_DATA_UPDATE");
		    	
			}			
		}
		
	    /**
	     * Each call makes a new callback; its refresh stores the bitmap and sends LIST_DATA_UPDATE
	     * so the handler redraws the rows from bitMapList.
	     */
	    public LazyImageLoader.ImageLoaderCallback createImageViewCallback() {
	         return new LazyImageLoader.ImageLoaderCallback() {
				@Override
				public void refresh(String url, Bitmap bmp) {
			    	int index = url.lastIndexOf("/") + 1;
	         		String fileName = url.substring(index);
	         		
	         		bitMapList.put(fileName, bmp);
	         		// The handler was created on the UI thread, so the redraw runs there whatever
	         		// thread calls refresh.
	         		hander.sendEmptyMessage(UIHandler.LIST_DATA_UPDATE);
	         		Log.v(TAG, "ImageLoaderCallback sendMessage LIST_DATA_UPDATE");
				
				}
	             
	         };
	    }		
	}
	
	//下载服务器数据
	private void getDataFromServer(Context context,int pageindex, boolean notify,boolean isDisplayUI) {
		// Hides the no-data panel before each request.
		ll_NoData.setVisibility(View.GONE);	
		
		// Stored in the field because GetData, running on the worker thread, reads the page to
		// request from it.
		this.pageindex = pageindex;
		
		Log.v(TAG, "new LoadDataThread().start()");
		thread = new LoadDataThread();
		// Every call starts a new thread; the field keeps only the latest one.
		thread.start();
		
	}

	/**
	 * Fetches one page and appends its shops to shopListModel.list (on the UI thread). Items from
	 * earlier pages are kept, so pages accumulate in arrival order.
	 */
	public void GetData() throws HttpException, JSONException
	{
		
		Log.v(TAG, "连接网络获取数据开始");
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();   //设置参数
		
		params
				.add(new BasicNameValuePair("lat", String.valueOf(lat)));
		params
				.add(new BasicNameValuePair("lng", String.valueOf(lon)));
		params
				.add(new BasicNameValuePair("pageindex", String.valueOf(this.pageindex)));

		Log.v(TAG, "参数准备完毕");
		
		NetManager netManager = NetManager.getInstance(getApplicationContext());

		Log.v(TAG, "localNetManager success");
		
		String response = "";
		// Example: page 2 gives a query of pageindex=2, op=location, then the current lat and lng.
		String url=HJAppConfig.URL+"/Android/GetShopListByLocation.aspx?pageindex="+
		this.pageindex+"&op="+op+"&lat="+String.valueOf(lat)+"&lng="+String.valueOf(lon);
		Log.v(TAG, "new JSONObject");
		JSONObject jsonobject;
		

			// Any failure of the request is wrapped as HttpException, which LoadDataThread reports
			// as TRY_CATCH.
			try {
				response = netManager
						.dogetAsString(url);

				Log.v(TAG, response);
			} catch (Exception e) {
				Log.v(TAG, String.valueOf(e));
				throw new HttpException(String.valueOf(e), e);
			}

		
		// A reply that is not a JSON object throws JSONException, which is also reported as
		// TRY_CATCH.
		jsonobject = new JSONObject(response);
		JSONArray jsonArr = new JSONArray();
		Log.v(TAG, "new JSONObject");
		
		// page and total are read as strings and parsed as int; this also replaces the requested
		// page number in the field.
		pageindex = Integer.parseInt(jsonobject.getString("page"));
		total = Integer.parseInt(jsonobject.getString("total"));
		JSONArray shopArray = null;

		try {
			shopArray = jsonobject.getJSONArray("list");
		} catch (JSONException e) {
			// A reply without "list" is reported with the raw response appended to the message.
			throw new HttpException(e.getMessage() + "::"
					+ response, e);
		}

		// Page and total are written here on the worker thread, before the posted Runnable appends
		// the shops.
		shopListModel.setPage(pageindex);
		shopListModel.setTotal(total);
		
		// Shops are parsed into an array off the UI thread; an empty array still posts the
		// Runnable but appends nothing.
		final ShopListItemModel[] shops = new ShopListItemModel[shopArray.length()];

		for (int index = 0; index < shopArray.length(); index++) {
			JSONObject shopJson = shopArray.getJSONObject(index);
			shops[index] = new ShopListItemModel(shopJson);
			
			Log.v(TAG, shops[index].getName());
		}

		// The shops join the adapter's list on the UI thread, ahead of this page's handler
		// message, so the list view never sees its adapter change unnotified.
		hander.post(new Runnable() {
			public void run() {
				shopListModel.list.addAll(Arrays.asList(shops));

				//开启下载图片线程
				if (shopListModel.list.size() > 0)
				{
					// A download thread starts after each page while the list is not empty.
					new DownloadShopImage().start();
				}
			}
		});
		
		Log.v(TAG, "连接网络获取数据结束");
	}

	//处理结果信息UI界面操作
	private class UIHandler extends Handler
	{
		static final int DO_WITH_DATA = 0;
		static final int TRY_CATCH = -1;
		static final int DOWN_LOAD_DATA = 10 ;
		static final int SET_SHOP_LIST = 12;
		static final int LIST_DATA_UPDATE = 13;
		static final int SET_SHOP_LIST_ONLY_NOTIFY = 14;
			
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// After onDestroy every message is dropped, so late replies from worker threads touch
			// no views.
			if (isActivityRun != true)
			{
				return;
			}
			
			// Cases that return skip the progressDialog.cancel() below; only the cases that break
			// reach it.
			switch (msg.what) {
			default:
				return;
			case TRY_CATCH:
				OtherManager.Toast(ShopList.this, "获取数据失败");
				// Without shops the error header shows in the list, and a tap on it reloads page
				// 1. After a later page the footer may ask again.
				if (shopListModel.list.size() <= 0)
				{
					isServerReadNetError = true;
					netErrorTextView.setVisibility(View.VISIBLE);
					listAdapter = new ListViewAdapter();
					// An adapter over the empty list lets the ListView show its header, so the
					// error text can be tapped.
					shopListView.setAdapter(listAdapter);
				}
				more_shop_pb.setVisibility(View.GONE);
				more_shop_tv.setVisibility(View.VISIBLE);
				isMoreShopViewClick = true;
				break;
			case SET_SHOP_LIST:
				
				Log.v(TAG, "case SET_SHOP_LIST");
				
				// Dismisses the loading dialog that onCreate showed.
				progressDialog.dismiss();
				netErrorTextView.setVisibility(View.GONE);	
		    	
				Log.v(TAG, "ShopList.this.progressDialog.cancel()");
				
				if (shopListModel == null)
				{
					OtherManager.Toast(ShopList.this, "获取数据失败");
					return;
				}
		    	
				Log.v(TAG, "ShopList.this.shopListModel != null");
				
				// The footer may have been removed on an earlier last page, so it is added back
				// before the page check.
				if (shopListView.getFooterViewsCount() <= 0)
				{
					shopListView.addFooterView(footView);
					Log.v(TAG, "shopListView.addFooterView");
				}

				
				listAdapter = new ListViewAdapter();
				shopListView.setAdapter(listAdapter);
				
				more_shop_pb.setVisibility(View.GONE);
				more_shop_tv.setVisibility(View.VISIBLE);
				
				int listPage,listTotal;
				listPage = shopListModel.getPage();
				listTotal = shopListModel.getTotal();
				Log.v(TAG, "m:"+listPage+"n:"+listTotal+","+shopListView.getFooterViewsCount());
				// Example: page 1 of total 1 removes the footer; page 1 of total 3 keeps it for
				// the next tap.
				if (listPage >= listTotal)
				{
					if (shopListView.getFooterViewsCount() > 0)
					{
						shopListView.removeFooterView(footView);
						Log.v(TAG, "shopListView.removeFooterView");
					}
				}

		    	if (shopListModel.list.size() <= 0)
		    	{
		    		// With no shops the no-data panel replaces the list, and the return leaves the
		    		// footer flag as it was.
		    		ll_NoData.setVisibility(View.VISIBLE);
		    		shopListView.setVisibility(View.GONE);
		    		return;
		    	}

		    	shopListView.setVisibility(View.VISIBLE);
		    	ll_NoData.setVisibility(View.GONE);
		    	isMoreShopViewClick = true;
		    	
				Log.v(TAG, "case SET_SHOP_LIST end");
				
				return;
				
			  case LIST_DATA_UPDATE:
					Log.v(TAG, "LIST_DATA_UPDATE S");
					listAdapter.notifyDataSetChanged();	
					Log.v(TAG, "LIST_DATA_UPDATE E");
				return;
				
			  case SET_SHOP_LIST_ONLY_NOTIFY:
					
					Log.v(TAG, "case SET_SHOP_LIST_ONLY_NOTIFY");
					
					progressDialog.dismiss();
					netErrorTextView.setVisibility(View.GONE);	
			    	
					Log.v(TAG, "ShopList.this.progressDialog.cancel()");
					
					if (shopListModel == null)
					{
						OtherManager.Toast(ShopList.this, "获取数据失败");
						return;
					}
			    	
					Log.v(TAG, "ShopList.this.shopListModel != null");
					
					if (shopListView.getFooterViewsCount() <= 0)
					{
						shopListView.addFooterView(footView);
						Log.v(TAG, "shopListView.addFooterView");
					}

					// Later pages keep the same adapter; the notify makes it redraw with the
					// appended shops.
					listAdapter.notifyDataSetChanged();	
					
					more_shop_pb.setVisibility(View.GONE);
					more_shop_tv.setVisibility(View.VISIBLE);
					
					int notifyPage,notifyTotal;
					notifyPage = shopListModel.getPage();
					notifyTotal = shopListModel.getTotal();
					Log.v(TAG, "m:"+notifyPage+"n:"+notifyTotal+","+shopListView.getFooterViewsCount());
					if (notifyPage >= notifyTotal)
					{
						if (shopListView.getFooterViewsCount() > 0)
						{
							shopListView.removeFooterView(footView);
							Log.v(TAG, "shopListView.removeFooterView");
						}
					}

			    	if (shopListModel.list.size() <= 0)
			    	{
			    		ll_NoData.setVisibility(View.VISIBLE);
			    		shopListView.setVisibility(View.GONE);
			    		return;
			    	}

			    	shopListView.setVisibility(View.VISIBLE);
			    	ll_NoData.setVisibility(View.GONE);
			    	isMoreShopViewClick = true;
			    	
					Log.v(TAG, "case SET_SHOP_LIST end");
					
					return;
				
			  case DO_WITH_DATA:
			  case DOWN_LOAD_DATA:
				progressDialog = new ProgressDialog(ShopList.this);
				progressDialog.setMessage(getString(R.string.downloadnetdata));
				progressDialog.show();				
				
					netErrorTextView.setBackgroundResource(R.drawable.ic_tips_bg);
					netErrorTextView.setVisibility(View.VISIBLE);
					progressDialog.dismiss();
					
				break;
			}
			
			// Reached only after TRY_CATCH or the DO_WITH_DATA and DOWN_LOAD_DATA cases.
			progressDialog.cancel();
			getAlertDialog(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared first so UIHandler ignores any message that arrives after this point.
		isActivityRun = false;
		
		if (bitMapList != null)
		{
			// Recycles each non-null bitmap that is not yet recycled, then empties the map.
			Iterator iterator = bitMapList.keySet().iterator();
	    	while (iterator.hasNext())
	    	{
	    		String key = (String)iterator.next();
	    		
	    		if (bitMapList.get(key) != null)
	    		{
		    		if (!bitMapList.get(key).isRecycled())
		    		{
		    			bitMapList.get(key).recycle();
		    		}
	    		}
	    	}
	    	
	    	bitMapList.clear();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// The activity finishes on back, and the default key handling still runs afterwards.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//商户列表类
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			// Counts only shops; the ListView adds the header and footer rows itself.
			return shopListModel.list.size();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		public void toggle(int index) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolderEdit holder;

			// A new row inflates its views once and keeps them in a holder on the row's tag; a
			// reused row takes the holder back from its tag.
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.shopitem, null);

				holder = new ViewHolderEdit();
				holder.shopnameTextView = (TextView) convertView
						.findViewById(R.id.itemShopName);
				holder.telTextView = (TextView) convertView
						.findViewById(R.id.itemTel);
				holder.addressTextView = (TextView) convertView
						.findViewById(R.id.itemShopAddress);
				holder.ordertimeTextView = (TextView) convertView
						.findViewById(R.id.itemOrderTime);
				holder.iconImageView = (RelativeLayout) convertView
						.findViewById(R.id.itemImage);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}

			// index here is the adapter's own index, already without the header offset.
			ShopListItemModel shopItem = shopListModel.list
					.get(index);

			if (shopItem == null) {
				return convertView;
			}

			holder.shopnameTextView.setText(shopItem.getName());
			holder.telTextView.setText(shopItem.getTel());
			holder.addressTextView.setText(shopItem.getAdress());
			holder.ordertimeTextView.setText(shopItem.getOrderTime());

			String iconUrl = shopItem.getIcon();
			
	    	int nameStart = shopItem.getIcon().lastIndexOf("/") + 1;
	    	String fileName = iconUrl.substring(nameStart);
	    	
	    	// The placeholder is set first so a reused row does not keep the previous shop's icon
	    	// when this shop has no bitmap yet.
	    	holder.iconImageView.setBackgroundResource(R.drawable.shoppic_bg);
	    	if (!bitMapList.containsKey(fileName))
	    	{
	    		
	    		Log.v(TAG, "if (!ShopList.this.bitMapList.containsKey(str2))");
	    	}
	    	else
		    {
    			Log.v(TAG, fileName);
		    	Bitmap bt = bitMapList.get(fileName);
			 	// Wraps the stored bitmap in a new drawable each time the row is bound.
			 	BitmapDrawable bd = new BitmapDrawable(bt);
			 	holder.iconImageView.setBackgroundDrawable(bd);
		    }
		    

			return convertView;
		}
	}
	
	static class ViewHolderEdit {
		TextView shopnameTextView;
		TextView telTextView;
		TextView addressTextView;
		TextView ordertimeTextView;
		RelativeLayout iconImageView;
		TextView starTextView;
	}

}
