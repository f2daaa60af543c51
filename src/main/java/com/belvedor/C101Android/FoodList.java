/*
 * Shows one shop's foods in a paged list with tick boxes, lets the user narrow the list by food
 * type, and passes the ticked foods on to the cart screen. onCreate reads the shop from the intent
 * and starts LoadDataThread, which fetches one page of foods over HTTP (and, on page one, the type
 * list), parses the JSON into a new FoodListModel held in loadedModel, and then posts
 * FOOD_DOWNLOAD_SUCCESS to UIHandler. The handler moves that model into foodListModel on the UI
 * thread and builds fresh adapters over it. Ticking a row changes shopCartModel's count and total,
 * which requires a logged-in user, and Next rebuilds the cart list from the ticks and opens
 * ShopCart once the user confirms. Tapping the footer loads the next page while page is below
 * total, and picking a type replaces the list through LoadDataByTypeThread.
 */
package com.belvedor.C101Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.FoodInOrderModel;
import com.belvedor.Model.FoodListModel;
import com.belvedor.Model.FoodModel;
import com.belvedor.Model.FoodTypeListModel;
import com.belvedor.Model.FoodTypeModel;
import com.belvedor.Model.ShopCartModel;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader threads write loadedModel, foodtypeListModel, pageindex and total, while the UI thread
 * reads them once the handler message arrives.
 */
public class FoodList extends HjActivity{
	private static final String TAG = "FoodList";
	ProgressDialog progressDialog=null;
	/**
	 * Null until the first load completes, and rebuilt after every load, because its itemStatus
	 * array is sized to the list it was built over.
	 */
	ListViewAdapter foodListAdapter=null;
	
	/**
	 * Built over foodtypeListModel each time a load completes.
	 */
	ListAdapter typelistAdapter=null;
	/**
	 * Holds only the latest page loader, so that onKeyDown can interrupt it. Type loads are not
	 * kept here.
	 */
	private Thread thread;//加载数据的线程
	/**
	 * A Handler built without a Looper argument uses the looper of the thread that creates it,
	 * which here is the thread that constructs the activity. Messages sent from the loader threads
	 * are therefore handled there.
	 */
	private UIHandler hander = new UIHandler();//定义handler用来处理消息
	private Button nextBuuton;
	ListView foodListView;
	private RelativeLayout downloadRelativeLayout;
	private TextView netErrorTextView;
	/**
	 * Taken from the "shopid" extra and put into each shop request.
	 */
	int ShopId=0;
	String shopNameString ="";
	/**
	 * The page to request. getDataFromServer sets it before a load, and the parsers overwrite it
	 * with the server's "page".
	 */
	private int pageindex;
	/**
	 * The server's "total", which the footer compares with the page number to decide whether
	 * another page exists.
	 */
	private int total;
	private View headView; 
	private View footView; 
	private LayoutInflater inflater;
	private ProgressBar more_shop_pb;//下载界面进度条
	private TextView more_food_tv = null;
	private String dialogStr="";//进度条显示信息
	Activity mActivity;
	private Button backButton;
	private TextView conditionTextView;
	/**
	 * Cleared when the footer starts a load and set again on FOOD_DOWNLOAD_SUCCESS, so one footer
	 * load runs at a time.
	 */
	private boolean isMoreShopViewClick = true;//是否可以点击更多商铺按钮
	/**
	 * Its count and total follow each tick. Its list is rebuilt by Next and handed to ShopCart.
	 */
	private ShopCartModel shopCartModel;
	/**
	 * The list that ListViewAdapter and the click handlers read. Only the handler replaces it.
	 */
	FoodListModel foodListModel=new FoodListModel();
	// The loading threads build the new list here; the handler puts it in place on the UI thread.
	private FoodListModel loadedModel;
	/**
	 * setTypeListAdapter appends to this list from the loader thread.
	 */
	FoodTypeListModel foodtypeListModel=new FoodTypeListModel();
	private Button foodTypeButton;
	ListView typeListView;
	private LinearLayout foodtypeLinearLayout;
	private ListAdapter listAdapter;
	/**
	 * SendFee and BuildingIds come from the intent and are passed through to ShopCart unchanged.
	 */
	private String SendFee;
	private String BuildingIds;
	/**
	 * Set before LoadDataByTypeThread starts, and read by setListAdapterByType to build its URL.
	 */
	private String typeidString;
	/**
	 * Replaces the handler made by the field initialiser with another UIHandler.
	 */
	public FoodList(){
		hander= new UIHandler();
	}
	/**
	 * 页面每次显示都被调用
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 页面第一次启动被调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EasyEatApplication.getInstance().addActivity(this);// 保存当前的activity
		mActivity=this;
		// Must run before the listeners below are set, because it is what finds foodListView and
		// typeListView.
		initUI();
		Log.v(TAG, "initUI() end");
		// The intent must carry extras. getInt gives 0 when "shopid" is absent.
		Bundle extras = getIntent().getExtras();   
		ShopId = extras.getInt("shopid");
		shopNameString=extras.getString("shopname");
		TextView shopnameTextView=(TextView)findViewById(R.id.foolist_shopname);
		shopnameTextView.setText(shopNameString);
		downloadRelativeLayout=(RelativeLayout) findViewById(R.id.foodlist_loadingdata_ll);
		// The loading panel stays shown until the first FOOD_DOWNLOAD_SUCCESS hides it.
		downloadRelativeLayout.setVisibility(View.VISIBLE);
		this.pageindex=1;
		// Page one also loads the type list, as LoadDataThread checks pageindex.
		getDataFromServer(this,this.pageindex,true,true);
		// A row click only logs. Ticking goes through each row's CheckBox listener.
		foodListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.v(TAG, "onItemClick, position:"+position);
			}
		});
		//多选
		foodListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// position indexes foodtypeListModel, the same list typelistAdapter shows. The panel is
		// hidden at once, while the load runs in the background.
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				OtherManager.Toast(FoodList.this, "餐品分类:"+position);
				Log.v(TAG, foodtypeListModel.list.get(position).getId());
				getFoodListByTypeFromServer(foodtypeListModel.list.get(position).getId());
				TypeViewToGone();
			}
		});
		
	}
	/**
	 * Inflates the layout, finds the views, wires the type, back, next and footer buttons, and
	 * reads SendFee and BuildingIds from the intent. onCreate relies on foodListView and
	 * typeListView being set here.
	 */
	private void initUI(){
		this.setContentView(R.layout.foodlist);
		shopCartModel = new ShopCartModel();
		conditionTextView = (TextView)findViewById(R.id.foodlist_TextView1);
		inflater = LayoutInflater.from(this);
        headView = inflater.inflate(R.layout.shoplist_header, null);
        footView = inflater.inflate(R.layout.more_food_view, null);
        more_shop_pb = (ProgressBar)footView.findViewById(R.id.more_food_ProgressBar);
        more_food_tv = (TextView) footView.findViewById(R.id.more_food_textview);
        // The error text sits in headView and stays visible until the first completed load hides
        // it.
        netErrorTextView =(TextView)headView.findViewById(R.id.errortext);
        netErrorTextView.setVisibility(View.VISIBLE);
        nextBuuton = (Button)findViewById(R.id.foodlist_next);
		nextBuuton.setOnClickListener(new DeleteButtonListener());
		foodListView = (ListView)findViewById(R.id.foodlist_listView1);
		
		typeListView = (ListView)findViewById(R.id.foodlist_typelist_listView);
		
		// Added before any adapter is set, because older ListView versions accept footers only
		// before setAdapter. The handler adds it again if it is missing.
		foodListView.addFooterView(footView);
		
		//显示商品类型列表
		foodTypeButton=(Button)findViewById(R.id.foodlist_type_button);
		foodTypeButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Log.v(TAG,"foodTypeButton.setOnClickListener");
				TypeViewToView();
			}
			
		});
		foodtypeLinearLayout = (LinearLayout)findViewById(R.id.foodlist_typelist_LinearLayout);
		backButton=(Button)findViewById(R.id.foodlist_return);
		backButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				FoodList.this.finish();
			}
		});
		
		// Loads the next page only when no load is running and the model is below its total. For
		// example, page 2 of total 3 requests page 3, while page 3 of total 3 does nothing.
		OnClickListener footClickListener = new OnClickListener(){
			public void onClick(View view) {
				if(!isMoreShopViewClick){
					Log.v(TAG,"isMoreShopViewClick is false");
					return;
				}else if (foodListModel == null)
				{
					Log.v(TAG,"foodListModel == null");
					return;
				}else if (foodListModel.getPage() >= foodListModel.getTotal()) {
					Log.v(TAG,"foodListModel.getPage() >= foodListModel.getTotal():page:"+foodListModel.getPage()+",total:"+foodListModel.getTotal());
					return;
				}
				//点击后进度条显示
				more_shop_pb.setVisibility(View.VISIBLE);
				//文本隐藏
				more_food_tv.setVisibility(View.GONE);
				//设置不可以被点击
				isMoreShopViewClick = false;
				// Takes the next page from the model, which holds the server's page, rather than
				// from the pageindex field.
				int page = foodListModel.getPage() + 1;
				//设置按钮进度条不可被点击
				isMoreShopViewClick = false;
				//读取下一页
				getDataFromServer(FoodList.this,page,false,false);
				
				Log.v(TAG,"FoodList读取下一页数据,页码:"+page);
			};
        };
        footView.setOnClickListener(footClickListener);
        // The extras are read again here for the two values that are passed on to ShopCart.
        Bundle extras = getIntent().getExtras();
        SendFee = extras.getString("SendFee");
        BuildingIds = extras.getString("buildingids");
	}
	/**
	 * Id 322 gives a progress dialog whose back key closes it and finishes the activity. Id 333
	 * asks the user to log in. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 322) {
			dialog = OtherManager.createProgressDialog(this,dialogStr);

			//监听返回键
			OnKeyListener keyListener = new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// removeDialog also drops the cached instance, so the next showDialog
						// builds it again.
						removeDialog(322);
						FoodList.this.finish();
					}
					// Returning false lets the key event go on to the dialog's own handling.
					return false;
				}
			};
			dialog.setOnKeyListener(keyListener);
		}else if (id == 333) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("请登录后订购");
			
			DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Login receives "mytype" as "1", the shop id as a string and the shop name.
					Intent intent = new Intent(FoodList.this, Login.class);
					intent.putExtra("mytype", "1");
					intent.putExtra("ShopId", ShopId+"");
					intent.putExtra("ShopName", shopNameString);
	
					mActivity.startActivity(intent);
				}
			};
			
			DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
				public  void  onClick(DialogInterface dialog, int which)  {
					// Removed rather than dismissed, so the next showDialog(333) creates a fresh
					// dialog.
					removeDialog(333);
				}
			};
			
			dialog = builder.setPositiveButton("登录", positiveButtonListener)
			.setNegativeButton("返回", negativeButtonListener)
			.create();
		}
		return dialog;
	}
	/**
	 * 获取商铺餐品列表
	 */
	private void getFoodListByTypeFromServer(String typeId)
	{
		typeidString=typeId;
			//加载数据
			Log.v(TAG, "getFoodListByTypeFromServer new LoadDataThread().start()");
			new LoadDataByTypeThread().start();//开始在新的线程里加载数据
	}
	
	/**
	 * Only pageindex1 is used here. It is written before start(), and start() makes the write
	 * visible to the new thread.
	 */
	private void getDataFromServer(Context context,int pageindex1,boolean dialogShow,boolean downloadRelativeLayoutShow){
		this.pageindex=pageindex1;
			//加载数据
			Log.v(TAG, "FoodList new LoadDataThread().start()");
			thread = new LoadDataThread();
			thread.start();//开始在新的线程里加载数据
	}
	/**
	 * Sends FOOD_DOWNLOAD_SUCCESS even after an exception, so the footer spinner and loading panel
	 * are reset. loadedModel stays null in that case, so the old list remains.
	 */
	private class LoadDataThread extends Thread{
		@Override  
        public void run() { 
	           Log.v(TAG, "向服务器请求数据...");
	            // The type list loads with the first page only. Both loads share one try, so a
	            // failure in the food list skips loading the type list.
	            try {
					setListAdapter();
					if (pageindex == 1)
						setTypeListAdapter();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.v(TAG, "请求数据成功");
	            // Sent in every case, whether or not the load threw.
	            Message msg = new Message();
	            msg.what = UIHandler.FOOD_DOWNLOAD_SUCCESS;
	            hander.sendMessage(msg);
	            Log.v(TAG, "hander.sendMessage:FOOD_DOWNLOAD_SUCCESS");

	    } 
	}
	/**
	 * Posts FOOD_DOWNLOAD_SUCCESS rather than the by-type code, so the type result passes through
	 * the same swap and adapter rebuild as a page load.
	 */
	private class LoadDataByTypeThread extends Thread{
		@Override  
        public void run() { 
	           Log.v(TAG, "向服务器请求数据...");
	            try {
					setListAdapterByType();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.v(TAG, "请求数据成功");
	            Message msg = new Message();
	            msg.what = UIHandler.FOOD_DOWNLOAD_SUCCESS;
	            hander.sendMessage(msg);
	            Log.v(TAG, "FOOD_DOWNLOAD_SUCCESS_BY_TYPE");

	    } 
	}
	/**
	* 读取数据
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public void setListAdapterByType() throws HttpException, JSONException{
		Log.v(TAG, "实际获取数据开始");
		//发送参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("shopid", String.valueOf(ShopId)));
		params.add(new BasicNameValuePair("typeid", String.valueOf("0")));
		
		Log.v(TAG, "参数准备完毕");
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		Log.v(TAG, "localNetManager success");
		String result="";
		String url = HJAppConfig.URL+"/Android/GetFoodListByTypeId.aspx?typeid="+typeidString;
		Log.v(TAG, url);
		Log.v(TAG, "new JSONObject");
		try {
			result = netManager
			.dogetAsString(url);
			Log.v(TAG, result);
		} catch (Exception ex) {
			// Any failure of the request itself is wrapped in HttpException, which is one of the
			// two exception types the calling thread catches.
			throw new HttpException(String.valueOf(ex), ex);
		}
		// A failed request throws HttpException before any parsing, and the calling thread catches
		// it. The same applies to the other two loaders.
		JSONObject jsonRootObject = new JSONObject(result);
		JSONArray jsonArray = new JSONArray();
		Log.v(TAG, "new JSONObject");
		//pageindex,total
		String pageStr = jsonRootObject.getString("page");
		this.pageindex = Integer.parseInt(pageStr);
		String totalStr = jsonRootObject.getString("total");
		this.total = Integer.parseInt(totalStr);
		FoodListModel model =new FoodListModel();
		model.setPage(this.pageindex);
		model.setTotal(total);
				//生成 JSONArray 数组对象foodlist
		try {
			// A missing "foodlist" key becomes an HttpException, with the raw response appended
			// for the log.
			jsonArray = jsonRootObject.getJSONArray("foodlist");
		} catch (JSONException ex) {
			throw new HttpException(ex.getMessage() + "::" + result, ex);
		}
		
		//从foodlist数组对象中循环读取每一个元素然后生成 FoodModel实例对象，将其保存到变量foodmodel中
		//把foodmodel保存数组 foodmodels中
		FoodModel[] foodmodels = new FoodModel[jsonArray.length()];
		// An element that is not an object makes getJSONObject throw, and then no model is
		// published.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonFood = jsonArray.getJSONObject(i);
			foodmodels[i] = new FoodModel(jsonFood);
			model.list.add(foodmodels[i]);
		}
		// Published only after every item has parsed, so a failure part way through leaves
		// loadedModel as it was.
		loadedModel = model;
		Log.v(TAG, "\u5b9e\u9645\u83b7\u53d6\u6570\u636e\ufffdY\u675f \ufffd\u76d7\u6d5a\ufffd"+jsonArray.length());
	}
	
	
	/**
	* 读取数据
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public void setListAdapter() throws HttpException, JSONException{
		Log.v(TAG, "实际获取数据开始");
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		String result="";
		// The page number comes from the pageindex field, which getDataFromServer sets.
		String url = "http://api-one.example/APP/Android/GetFoodListByShopId.aspx?shopid="+this.ShopId+"&pageindex="+this.pageindex;
		Log.v(TAG, url);
		try {
			result = netManager.dogetAsString(url);
			Log.v(TAG, result);
		} catch (Exception ex) {
			throw new HttpException(String.valueOf(ex), ex);
		}
		JSONObject jsonRootObject = new JSONObject(result);
		JSONArray jsonArray = new JSONArray();
		Log.v(TAG, "new JSONObject");
		//pageindex,total
		String pageStr = jsonRootObject.getString("page");
		this.pageindex = Integer.parseInt(pageStr);
		String totalStr = jsonRootObject.getString("total");
		this.total = Integer.parseInt(totalStr);
		// A copy of the loaded foods, so each page's items are appended after earlier pages, and
		// page and total are overwritten with the server's values.
		FoodListModel model =new FoodListModel();
		// Reads the current list, so each page builds on the list that was on screen when the load
		// began.
		model.list.addAll(foodListModel.list);
		model.setPage(this.pageindex);
		model.setTotal(total);
				//生成 JSONArray 数组对象foodlist
		try {
			jsonArray = jsonRootObject.getJSONArray("foodlist");
		} catch (JSONException ex) {
			throw new HttpException(ex.getMessage() + "::" + result, ex);
		}
		
		//从foodlist数组对象中循环读取每一个元素然后生成 FoodModel实例对象，将其保存到变量foodmodel中
		//把foodmodel保存数组 foodmodels中
		FoodModel[] foodmodels = new FoodModel[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonFood = jsonArray.getJSONObject(i);
			foodmodels[i] = new FoodModel(jsonFood);
			model.list.add(foodmodels[i]);
		}
		loadedModel = model;
		Log.v(TAG, "\u5b9e\u9645\u83b7\u53d6\u6570\u636e\ufffdY\u675f \ufffd\u76d7\u6d5a\ufffd"+jsonArray.length());
	}
	
	
	/**
	* 读取数据
	 * @throws HttpException 
	 * @throws JSONException 
	 */
	public void setTypeListAdapter() throws HttpException, JSONException{
		Log.v(TAG, "餐品分类实际获取数据开始");
		//发送参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("shopid", String.valueOf(ShopId)));
		Log.v(TAG, "参数准备完毕");
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		Log.v(TAG, "localNetManager success");
		String result="";
		String url = "http://api-two.example/APP/Android/GetFoodTypeListByShopId.aspx?shopid="+String.valueOf(ShopId);
		Log.v(TAG, url);
		Log.v(TAG, "new JSONObject");
		try {
			result = netManager
			.dogetAsString(url);
			Log.v(TAG, result);
		} catch (Exception ex) {
			throw new HttpException(String.valueOf(ex), ex);
		}
		JSONObject jsonRootObject = new JSONObject(result);
		JSONArray jsonArray = new JSONArray();
		Log.v(TAG, "new JSONObject");
				//生成 JSONArray 数组对象foodtypelist
		try {
			// A missing "foodtypelist" key becomes an HttpException, with the response appended.
			jsonArray = jsonRootObject.getJSONArray("foodtypelist");
		} catch (JSONException ex) {
			throw new HttpException(ex.getMessage() + "::" + result, ex);
		}
		
		//从foodtypelist数组对象中循环读取每一个元素然后生成 FoodTypeModel实例对象
		//把它们保存到数组 foodmodels中
		FoodTypeModel[] foodmodels = new FoodTypeModel[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonFood = jsonArray.getJSONObject(i);
			foodmodels[i] = new FoodTypeModel(jsonFood);
			// Types are added straight into the shared list on this thread. The type ListView only
			// sees them when the handler sets a new adapter.
			foodtypeListModel.list.add(foodmodels[i]);
		}
		Log.v(TAG, "\u9910\u54c1\u5206\u7c7b\u5b9e\u9645\u83b7\u53d6\u6570\u636e\ufffdY\u675f \ufffd\u76d7\u6d5a\ufffd"+jsonArray.length());
	}
	/**
	 * UI控制的handler
	 */
	private class UIHandler extends Handler{
		static final int FOOD_DOWNLOAD_SUCCESS_BY_TYPE =1;
		static final int FOOD_DOWNLOAD_SUCCESS =0;
		 @Override  
         public void handleMessage(Message msg) {  
                 switch (msg.what) {  
	                //数据加载成功更新界面
	                case FOOD_DOWNLOAD_SUCCESS:
	                	// A failed load leaves the list shown as it was.
	                	if (loadedModel != null) {
	                		// Clearing loadedModel keeps a later failed load from applying the
	                		// same model a second time.
	                		foodListModel = loadedModel;
	                		loadedModel = null;
	                	}
	                	// The footer is added only when none is present, so it never appears
	                	// twice.
	                	if(foodListView.getFooterViewsCount() > 0){  
        		        }else{
        		            // 添加底部view
        		        	foodListView.addFooterView(footView);
        		        	Log.v(TAG, "foodListView.addFooterView");
        		        }
        		        
	                	// A fresh adapter is built for every completed load. It takes the ticks
	                	// from the foods' selected flags, so they stay through more pages; a type's
	                	// list holds new foods, whose ticks start cleared while shopCartModel keeps
	                	// its count and total.
	                	foodListAdapter = new ListViewAdapter();
	                	// The adapter must be replaced here, because the old adapter's itemStatus
	                	// is sized to the model that was just dropped.
	                	foodListView.setAdapter(foodListAdapter);
	                	more_shop_pb.setVisibility(View.GONE);
	                	more_food_tv.setVisibility(View.VISIBLE);
	                	netErrorTextView.setVisibility(View.GONE);
	                	// Lets the footer start a new load again.
	                	isMoreShopViewClick=true;
	                	typelistAdapter = new ListAdapter();
	                	typeListView.setAdapter(typelistAdapter);
	                	Log.v(TAG, "对listview进行更新");
	                	downloadRelativeLayout.setVisibility(View.GONE);
	                	// 继续执行下面的列表刷新
	                case FOOD_DOWNLOAD_SUCCESS_BY_TYPE:
	                	// Relies on foodListAdapter being set. Coming from case 0 it was built
	                	// just above; on its own, this case needs an adapter left by an earlier
	                	// load.
	                	foodListAdapter.notifyDataSetChanged();
	                break;  
                 }
         }
	}
	/**
	 * Row views kept in the row's tag, so that a recycled row skips findViewById.
	 */
	static class ViewHolderEdit {
        TextView titleText;
        TextView priceText;
        CheckBox checkBox;
    }
    /**
     * Tracks ticks in itemStatus, one entry per food in foodListModel at the moment the adapter is
     * built. It must be rebuilt whenever foodListModel is replaced, or positions would not match
     * the array.
     */
    class ListViewAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        boolean[] itemStatus = new boolean[foodListModel.list.size()];

        /**
         * Starts each tick from the food's selected flag, which getView and the listener keep in
         * step with itemStatus.
         */
        ListViewAdapter() {
            for (int i = 0; i < itemStatus.length; i++) {
                itemStatus[i] = foodListModel.list.get(i).isSelected();
            }
        }
        
        @Override
        public int getCount() {
            return foodListModel.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }
        
        //设置哪个选项被选中了
        public void toggle(int position){
            if(itemStatus[position]){
                itemStatus[position] = false;
            }else{//普通状态则选中
                itemStatus[position] = true;
            }
            Log.v(TAG, "toggle("+position+")");
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        /**
         * Counts the ticks, then fills an array of that size in order. For example, itemStatus
         * {true, false, true} gives [0, 2].
         */
        public int[] getSelectedItemIndexes() {
            if (itemStatus == null || itemStatus.length == 0) {
                // No items
                return new int[0];
            }

            // Count number of items to be marked
            int size = itemStatus.length;
            int numSelected = 0;
            for (int i = 0; i < size; i++) {
                if (itemStatus[i]) {
                    numSelected++;
                }
            }

            // Intialize result array
            int[] result = new int[numSelected];

            // Put selected item indexes (according to the itemStatus array)
            // into result
            int count = 0;
            for (int i = 0; i < size; i++) {
                if (itemStatus[i]) {
                    result[count++] = i;
                }
            }

            return result;
        }        

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated. A recycled row is rebound below with this position's
            // data.
            if(convertView == null){
                if (inflater == null) {
                    // The adapter's own inflater field is created on first use from the system
                    // service.
                    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(R.layout.fooditem, null);
                ViewHolderEdit holder = new ViewHolderEdit();
                holder.titleText = (TextView)convertView.findViewById(R.id.foodname);
                holder.priceText = (TextView)convertView.findViewById(R.id.foodprice);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.addtocart);
                convertView.setTag(holder);
            }
            
            
            ViewHolderEdit holder = (ViewHolderEdit)convertView.getTag();
            FoodModel foodModel = foodListModel.list.get(position);
            holder.titleText.setText(foodModel.getFoodName());
            holder.priceText.setText(String.valueOf(foodModel.getPrice()));
            // The listener is removed while setChecked below shows this position's state, and set
            // again after it, so rebinding a recycled row changes nothing in the cart.
            holder.checkBox.setOnCheckedChangeListener(null);
            // The colour, the checkbox and the food's selected flag all follow itemStatus, so a
            // rebuilt adapter reads back the same ticks.
            if(itemStatus[position]){
                holder.checkBox.setChecked(true);
                holder.titleText.setTextColor(Color.RED);
                holder.priceText.setTextColor(Color.RED);
                foodModel.setSelected(true);
            }else{
                holder.checkBox.setChecked(false);
                holder.titleText.setTextColor(Color.BLACK);
                holder.priceText.setTextColor(Color.BLACK);
                foodModel.setSelected(false);
            }
            // A new listener is made for each bind so that it carries this row's current position.
            holder.checkBox.setOnCheckedChangeListener(new MyCheckBoxChangedListener(position));
            return convertView;
        }
        /**
         * Updates the tick and the cart for one position, but only for a logged-in user.
         */
        class MyCheckBoxChangedListener implements OnCheckedChangeListener {
			int position = 0;
			MyCheckBoxChangedListener(int position){
				this.position=position;
			}
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				System.out.println(this.position+"Checked?:"+isChecked);
				//判断用户是否登录，没有则提示用户登录
				//新建的user是0的数据，表示未登录
		        UserDetail user=OtherManager.getUserInfo(FoodList.this);
		        // A user id of "0" stands for not logged in. The method returns before itemStatus
		        // or the cart changes and shows the login prompt.
		        if(user.userId.equals("0")){
		        	FoodList.this.showDialog(333);
					return;
		        }else{
		        	//更新选中状态
		        	if(isChecked){
		        		itemStatus[this.position] = true;
		        	}else{
		        		itemStatus[this.position] = false;
		        	}
		        	
		        	FoodModel foodModel = foodListModel.list.get(this.position);
		        	//更新购物车数量和总价
		        	if(isChecked){
		        		// A food is counted only when it is not already in the cart list made by
		        		// an earlier Next. For example, a new food adds 1 to the count and its
		        		// price to the total.
		        		boolean has = false;
			        	for (int i=0;i<shopCartModel.list.size();i++)
			        	{
			        		if (shopCartModel.list.get(i).getId() == foodModel.getFoodId())
			        			{
			        				has = true;
			        				Log.v(TAG, "has is true");
			        			}
			        	}
			        	if (!has)
			        	{
			        		foodModel.setSelected(true);
				        	shopCartModel.setAddCount(1);
				        	shopCartModel.setAddTotalPrice(foodModel.getPrice());
				        	Log.v(TAG, "foodModel name:"+foodModel.getFoodName());
				        	Log.v(TAG, "1TotalPrice:"+shopCartModel.getTotalPrice());
				        	Log.v(TAG, "setAddTotalPrice:"+String.valueOf(foodModel.getPrice()));
				        	Log.v(TAG, "12TotalPrice:"+shopCartModel.getTotalPrice());
			        	}
		        	}else{
		        		// Unticking always takes 1 from the count and the food's price from the
		        		// total.
		        		foodModel.setSelected(false);
		        		shopCartModel.setRemCount(1);
		        		shopCartModel.setRemTotalPrice(foodModel.getPrice());
		        		// The food leaves the cart list an earlier Next made, so a later tick counts
		        		// it again.
		        		for (int i=0;i<shopCartModel.list.size();i++)
		        			if (shopCartModel.list.get(i).getId().equals(foodModel.getFoodId()))
		        				shopCartModel.list.remove(i--);
			        	Log.v(TAG, "foodModel name:"+foodModel.getFoodName());
			        	Log.v(TAG, "2TotalPrice:"+shopCartModel.getTotalPrice());
			        	Log.v(TAG, "setRemTotalPrice:"+String.valueOf(foodModel.getPrice()));
			        	Log.v(TAG, "22TotalPrice:"+shopCartModel.getTotalPrice());
		        	}
		        	

					//显示选中内容
					setCondition();
		        }
			}
        	
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * Back interrupts the page loader, if one was started, and then falls through to the default
     * back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK && thread != null){
            	thread.interrupt();
            }
        }  
        return super.onKeyDown(keyCode, event);
    }  
    
    /**
     * Builds the text "已点：<count>份 共<total>元" from the cart's count and total price.
     */
    private String GetConditon(){
    	String totalPriceString = String.valueOf(shopCartModel.getTotalPrice());
    	String conditionString = "";
    	conditionString = "已点："+shopCartModel.getCount()+"份 "+"共"+totalPriceString+"元";
    	return conditionString;
    }
    
    private void setCondition(){
    	conditionTextView.setText(GetConditon());
    }
    
    /**
     * Cached type-name view for a type row.
     */
    final class ListHolder {
        TextView tv_typeName;
    }
    /**
     * Shows the names in foodtypeListModel, reading the list live. Its ids are the row positions.
     */
    final class ListAdapter extends BaseAdapter {

		public int getCount() {
			return foodtypeListModel.list.size();
		}

		public Object getItem(int position) {
			return foodtypeListModel.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// This placeholder is replaced by the list entry further down, before it is used.
			FoodTypeModel info = new FoodTypeModel();
			
			Log.v(TAG,"position:"+position);
			ListHolder holder;
			// Rows are inflated with the inflater that initUI set up. The null check covers the
			// case where it is missing.
			if (convertView == null) {
				if (inflater == null) {
                    inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
				convertView = inflater.inflate(R.layout.food_type_item, null);
				holder = new ListHolder();
				holder.tv_typeName = (TextView) convertView.findViewById(R.id.typename);
				convertView.setTag(holder);
			} else {
				holder = (ListHolder) convertView.getTag();
			}
			info = foodtypeListModel.list.get(position);
			holder.tv_typeName.setText(info.getName());
			return convertView;
		}
	}
    /**
     * Handles Next. It collects the ticked indexes, rebuilds the cart list from them with a count
     * of 1 each, and asks the user to confirm before GotoOrder runs.
     */
    class DeleteButtonListener implements OnClickListener {

		public void onClick(View v) {
			// Before the first load there is no adapter and nothing is ticked.
			int[] indexes = foodListAdapter == null ? new int[0] : foodListAdapter.getSelectedItemIndexes();
			int size = indexes.length;
			
			//保存选中的菜品名称
            StringBuilder list = new StringBuilder();
	    // if nothing's selected
		

		if (size == 0) {
            Toast.makeText(FoodList.this, "未选中任何菜品", Toast.LENGTH_SHORT).show();
            return;
		}

		// Build confirmation dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(FoodList.this);
		
		
		// The indexes refer to this list, the same one the current adapter was built over.
		ArrayList<FoodModel> foods = foodListModel.list;
        
		// The cart list is made again from the ticks, so a second Next adds no food twice.
		shopCartModel.list.clear();
		
		
		
		for (int i = 0; i < size; i++) {
            if(foodListModel.list.size()>0 && foodListModel.list != null){
			int index = indexes[i];
			FoodModel food = foods.get(index);
			// Each ticked food becomes one cart entry with its id, name and price, and a count of
			// 1.
			FoodInOrderModel foodInOrderModel= new FoodInOrderModel();
			foodInOrderModel.setId(food.getFoodId());
			foodInOrderModel.setName(food.getFoodName());
			foodInOrderModel.setPrice(food.getPrice());
			foodInOrderModel.setCount(1);
			shopCartModel.list.add(foodInOrderModel);
			list.append(food.getFoodName()+" , ");
            }
		}

		// Build confirmation dialog
		builder.setTitle("点餐");
		// Drops the last character of the name list. For example, "Rice , Tea , " becomes "Rice ,
		// Tea ,".
		list.replace(list.length()-1, list.length(), "");
		builder.setMessage("确定选择： " + list + " ?");
		builder.setPositiveButton("确定", new GotoOrder());
		// Cancel only closes the dialog. The cart list already holds the new entries.
		builder.setNegativeButton("取消", null);
		builder.create().show();
		return;
		}
    }
    
    /**
     * Stamps the cart with the shop, stores it and its shop on app, and then opens ShopCart. The
     * cart goes as the "orderlist" string made by beanToString, together with SendFee and
     * BuildingIds.
     */
    class GotoOrder implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int id) {
			Intent intent = new Intent(FoodList.this, ShopCart.class);
			shopCartModel.setShopid(String.valueOf(ShopId));
			shopCartModel.setShopname(shopNameString);
			app.shopCartModel = shopCartModel;
			app.setShop(new ShopListItemModel(shopCartModel));
			
			Log.v(TAG, "shopNameString:"+shopNameString);
			String orderString = shopCartModel.beanToString();
			Log.v(TAG, orderString);
			intent.putExtra("orderlist", orderString);
			intent.putExtra("SendFee", SendFee);
			intent.putExtra("BuildingIds", BuildingIds);
			startActivity(intent);
			
		}
		
    	
    } 
    /**
     * The panel is set to GONE as soon as the slide-out animation starts.
     */
    public void TypeViewToGone(){
    	Animation pushRightOut =  
				AnimationUtils.loadAnimation(FoodList.this, R.anim.push_right_out);
    	foodtypeLinearLayout.startAnimation(pushRightOut);
    	foodtypeLinearLayout.setVisibility(View.GONE);
    }
    /**
     * Refreshes listAdapter when it is set, then makes the panel visible before the slide-in
     * starts, so the panel is on screen during the animation.
     */
    public void TypeViewToView(){
    	Log.v(TAG, "TypeViewToView S");
    	if (listAdapter != null) {
    		Log.v(TAG, "this.listAdapter != null");
    		listAdapter.notifyDataSetChanged();
		}
    	
    	Animation pushLeftIn =  
				AnimationUtils.loadAnimation(FoodList.this, R.anim.push_left_in);
    	foodtypeLinearLayout.setVisibility(View.VISIBLE);
    	foodtypeLinearLayout.startAnimation(pushLeftIn);
    	Log.v(TAG, "TypeViewToView E");
    }
}
