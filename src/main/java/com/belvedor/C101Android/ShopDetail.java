/*
 * Shows one shop's details and its paged menu as two ViewPager pages, and fills a cart held on the
 * application object. Every server call goes through HttpManager with a request index (0 shop
 * detail, 1 favorite, 2 food types, 3 food page), and each answer comes back to action(), which
 * parses the JSON into the models and posts a message to UIHandler, which then updates the views.
 * The calls chain: onResume requests the detail when a new shop is flagged, the detail result
 * switches to the menu page, the first menu-page selection requests the types, and the type result
 * requests food page 1. Food pages go into two FoodListModel buffers, so a fresh first page is
 * built in one buffer while the other is still shown.
 */
package com.belvedor.C101Android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.belvedor.Model.FsgShopDetailModel;
import com.belvedor.Model.ShopCartModel;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every HttpManager result through action(), which tells the requests apart by the last
 * constructor argument passed to HttpManager.
 */
public class ShopDetail extends HjActivity implements HttpRequestListener {
	private static final String TAG = "ShopDetailActivity";
	/**
	 * Created in onCreate on the main thread, so the messages that action() posts are handled on
	 * that thread's looper.
	 */
	private UIHandler handler;
	ProgressDialog progressDialog = null;
	public TextView tvShopName;
	private RelativeLayout downloadRelativeLayout;
	private Button btnBack;//Title
	private Button btnRight;//Title
	
	private TextView gotomapTextView;
	/**
	 * Stays 0.0 until a shop detail response carries non-empty coordinates; these values are
	 * passed to ShowOnMap by both map buttons.
	 */
	public double shoplat = Double.parseDouble("0.0");
	public double shoplng = Double.parseDouble("0.0");
	//===========MORE============
	protected boolean isMoreShopViewClick;// “再来一页”按钮点击处理
	private View headView;
	private View footView;
	private LayoutInflater inflater;

	private ImageView tomapImageView;//显示菜单上地图的按钮
	/**
	 * Sent as the typeid parameter; it is set to "0" on the first menu-page selection, and the
	 * first type row added in onResume also has id "0".
	 */
	private String typeidString;
	private ListView typeListView;
	private ListView foodListView;
	private Button orderButton,btnFavor;
	private TextView telButton,conditionTextView;
	private TextView netErrorTextView;//如果网络错误显示提示文字
	private TextView more_food_tv;// “更多MORE”
	private ProgressBar more_shop_pb;// “更多MORE”的加载进度条
	private ViewPager viewSwitcher;
	private ArrayList<View> listMainViews;
    HttpManager httpManager=null;

	/**
	 * Two buffers: listIndex names the one the food adapter shows, and a first-page load fills the
	 * other one, which becomes visible when the handler copies index into listIndex.
	 */
	protected FoodListModel foodListModel[];
	/**
	 * Total taken from the last food-page response.
	 */
	private int total;
	/**
	 * Page to request next; action() overwrites it with the page number the server reports.
	 */
	private int pageindex;
	/**
	 * Buffer that action() chose for the latest food page; the handler copies it into listIndex.
	 */
	private int index;

	/**
	 * Limits the type-list request to one per shop; onResume clears it when a new shop is flagged.
	 */
	protected boolean isReadFood=false;
	protected int listIndex=0;
	/**
	 * Row of the type list drawn as selected.
	 */
	private int typeIndex=0;
	
	private int actionType;
	/**
	 * Set when the plus button sends the user to Login for a limited item; onResume then reloads
	 * page 1 so the request includes the userid.
	 */
	private Boolean isLogin = false;
	private int ShopId;
	/**
	 * Read by onCreateDialog(322), so it must be set before showDialog(322) is called.
	 */
	private String dialogStr;
	private double lat,lon;
	
//=================================
	private FsgShopDetailModel shopmodeDetailModel=new FsgShopDetailModel();
	/**
	 * Recomputed only by setCondition from the cart, and compared with the shop's minimum order by
	 * the cart button.
	 */
	public float totalFoodPrice;//总的价格
	public int totalFoodCount;//总的商品数量
	public FoodTypeListAdapter typelistAdapter;
	private FoodTypeListModel foodtypeListModel;
	private FoodListViewAdapter foodListAdapter;
//=================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initUI must run before the extras are read, because onResume and the handlers depend on
		// the views it builds.
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		EasyEatApplication.getInstance().addActivity(this); 
		handler = new UIHandler();
		initUI();
		// Screens that open a shop directly (ShopList, RecNewShop, AddOrder, ImageListDemo) name it
		// by "shopid", a String or an int.
		if (getIntent().hasExtra("shopid")) {
			ShopListItemModel shop = new ShopListItemModel();
			// String.valueOf turns both a String extra and an Integer extra into the same id text.
			shop.setId(String.valueOf(getIntent().getExtras().get("shopid")));
			app.setShop(shop);
		}
	}
	// 收藏

	protected void Favor() {
		// Prompts for login (dialog 333) when the stored user id is null, "0" or empty; otherwise
		// it shows the progress dialog and sends request index 1, whose state is read in action()
		// case 1.
		UserDetail userDetail=OtherManager.getUserInfo(ShopDetail.this);

		// The null test comes first so that the equals calls never run on a null id.
		if (userDetail.userId == null||userDetail.userId.equals("0") || userDetail.userId.equals("")) {
			showDialog(333);
		} else {
			actionType = 1;
			dialogStr = "提交中...";
			showDialog(322);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("togoid", app.mShop.getId());
			params.put("op", "1");
			params.put("userid", userDetail.userId);
			
			// The final argument 1 is the requesetIndex that action() receives for this request.
			httpManager = new HttpManager(ShopDetail.this,ShopDetail.this,
					"Android/SaveCollection.aspx?", params,
					2,1);
			httpManager.getRequeest();
			
		}
	}
	// 初始化主界面
	private void initUI() {
		// Builds page 0 (shop info) and page 1 (type list plus food list) and adds them to the
		// pager in that order, so their positions in listMainViews are the page numbers used
		// elsewhere.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.shop_detail);

		tvShopName = (TextView) findViewById(R.id.title_bar_content_tv);
		tvShopName.setText("");
		btnBack = (Button) findViewById(R.id.title_bar_back_btn);
		btnBack.setText("商家列表");
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On the menu page Back returns to the detail page; only on the detail page does
				// it leave for the shop list.
				if (viewSwitcher.getCurrentItem()==0) {
					gotoShopList();
				}else {
					viewSwitcher.setCurrentItem(0);
				}
			}	
		});
		btnRight = (Button) findViewById(R.id.title_bar_right_btn);
		btnRight.setText("购物车");
		// Hidden until the menu page is selected.
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//去购物车
				if (app.shopCartModel.list.size()==0) {
					Toast.makeText(ShopDetail.this, "购物车为空！",
							5).show();
				}else {
					if (totalFoodPrice<shopmodeDetailModel.getSendMoney()) {
						
						Toast.makeText(ShopDetail.this,
								String.format("未达到商家的起送金额%.2f",shopmodeDetailModel.getSendMoney()),
								5).show();
				
					}else {
							app.sendBroadcast(new Intent("com.belvedor.common.tap3"));
					}
					
				}
			}
		});
		
		// Both buffers exist from the start, so the adapter and action() never index a null entry.
		foodListModel = new FoodListModel[2];
		foodListModel[0] = new FoodListModel();
		foodListModel[1] = new FoodListModel();
		
		// One type-list model for the life of the activity; onResume clears and reseeds it for
		// each new shop.
		foodtypeListModel=new FoodTypeListModel();
		
		viewSwitcher = (ViewPager) findViewById(R.id.vs_select);
		listMainViews = new ArrayList<View>();
		//====商家介绍====
		View detailView = getLayoutInflater().inflate( R.layout.shop_detail_info, null);
		
		orderButton=(Button) detailView.findViewById(R.id.shopdetail_btn_order);
		orderButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				viewSwitcher.setCurrentItem(1);			
			}
		});	
		//显示菜单上地图的按钮
		tomapImageView=(ImageView)detailView.findViewById(R.id.im_tomap);
		tomapImageView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ShopDetail.this,ShowOnMap.class);
				intent.putExtra("lat", shoplat);
				intent.putExtra("lng", shoplng);
				intent.putExtra("shopname", shopmodeDetailModel.getname());
				startActivity(intent);			
			}
		});			
		//显示地址旁边的地图
		gotomapTextView=(TextView)detailView.findViewById(R.id.shopdetail_gotomap);
		gotomapTextView.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ShopDetail.this,ShowOnMap.class);
				intent.putExtra("lat", shoplat);
				intent.putExtra("lng", shoplng);
				intent.putExtra("shopname", shopmodeDetailModel.getname());
				startActivity(intent);			
			}
		});			
        //收藏按钮
		btnFavor = (Button) detailView.findViewById(R.id.btn_fave);
		btnFavor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Favor();
			}
		});
		
		telButton=(TextView)detailView.findViewById(R.id.shopdetail_gototel);		
		// Added first, so the detail view is page 0.
		listMainViews.add(detailView);


		//*==================餐厅菜单==================
		View foodListlView = getLayoutInflater().inflate(
				R.layout.shop_detail_foodlist, null);
		downloadRelativeLayout = (RelativeLayout) foodListlView
				.findViewById(R.id.foodlist_loadingdata_ll);
		// The loading overlay stays visible until a food result or NET_ERROR hides it.
		downloadRelativeLayout.setVisibility(View.VISIBLE);
		conditionTextView = (TextView) foodListlView
				.findViewById(R.id.foodlist_TextView1);
		//==== 只显示用的=============
		inflater = LayoutInflater.from(this);
		headView = inflater.inflate(R.layout.shoplist_header, null);
		// 显示网络问题的文字
		netErrorTextView = (TextView) headView.findViewById(R.id.errortext);
		netErrorTextView.setVisibility(View.VISIBLE);

		// 显示'更多shop'的View
		footView = inflater.inflate(R.layout.more_food_view, null);
		more_shop_pb = (ProgressBar) footView
				.findViewById(R.id.more_food_ProgressBar);
		more_food_tv = (TextView) footView
				.findViewById(R.id.more_food_textview);
		//==============================================
		foodListView = (ListView) foodListlView
				.findViewById(R.id.foodlist_listView1);
		// The footer is attached here, before the list gets an adapter in the
		// FOOD_DOWNLOAD_SUCCESS handler.
		foodListView.addFooterView(footView);
		// 当用户点击'更多shop'时的处理
		footView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A request goes out only when the gate is open and the shown buffer's page is
				// below its total; for example, page 2 of 5 requests page 3 and closes the gate
				// until the answer arrives.
				if (isMoreShopViewClick == false) {
					Log.v(TAG,"isMoreShopViewClick is false");
				} else {
					if (foodListModel == null) {
						Log.v(TAG,"foodListModel == null");
						return;
					}
					if (foodListModel[listIndex].getPage() < foodListModel[listIndex]
							.getTotal()) {
						more_shop_pb.setVisibility(View.VISIBLE);
						more_food_tv.setVisibility(View.GONE);
						isMoreShopViewClick = false;
						int reqPage = foodListModel[listIndex].getPage() + 1;
						isMoreShopViewClick = false;
						getDataFromServer(reqPage);
						Log.v(TAG,"FoodList读取下一页数据,页码:"+reqPage);
					}
				}
			}
		});
		//==菜单列表========================
		typeListView = (ListView)foodListlView.findViewById(R.id.lv_type);
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Choosing a type restarts at page 1 with that type's id and moves the highlight
				// to the tapped row.
				pageindex=1;
				typeIndex=position;
				Log.v(TAG,"getDataFromServer 1");	
				typeidString=foodtypeListModel.list.get(position).getId();

				typelistAdapter.notifyDataSetChanged();
				getDataFromServer(1);	
			}		
		});
		//////////////////////////////////////////////////////
		listMainViews.add(foodListlView);
		// The adapter serves the fixed two-view list built above.
		viewSwitcher.setAdapter(new HJPagerAdapter(listMainViews));
				
		viewSwitcher.setOnPageChangeListener(new OnPageChangeListener() {	
			@Override
			public void onPageSelected(int arg0) {				
				// On entering the menu page it shows the cart button and fetches the types once
				// per shop; typeidString is set after the call, but it is read only when the type
				// answer triggers the food request.
				if(arg0==1){
					btnBack.setText("商家详情");
					btnBack.setVisibility(View.VISIBLE);
					btnRight.setVisibility(View.VISIBLE);
					if (isReadFood==false) {
						isReadFood=true;
						GetFoodTypeListData();
						typeidString="0";
					}
				}else{
					// INVISIBLE keeps the title bar layout while hiding the cart button on the
					// detail page.
					btnBack.setText("商家列表");
					btnRight.setVisibility(View.INVISIBLE);
				}			
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	/**
	 * app.shopListType picks the list screen: 0 opens the nearby list, and 1 opens the section
	 * list with the section id as bid. Any other value shows a toast and stays on this screen.
	 */
	protected void gotoShopList() {
		Intent intent ;
		switch (app.shopListType) {
		case 0://附近列表
			intent = new Intent(this, FsgShopList.class);
			intent.putExtra("gettype", 0);
			break;
		case 1://商圈列表
			intent = new Intent(this, FsgShopList.class);
			intent.putExtra("gettype", 1);
			intent.putExtra("bid", Integer.parseInt(app.mSection.SectionID));
			break;
		default:
			Toast.makeText(ShopDetail.this,
					"请先从首页选择商圈或者附近外卖进入商家列表", 10).show();
			return;
		}
		startActivity(intent);			
	}

	// 从服务器加载列表数据
	protected void getDataFromServer(int pagIndex) {
		pageindex = pagIndex;
		GetFoodList();
	}

	/**
	 * 获得分页读取菜品列表
	 */
	public void GetFoodList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageindex", String.valueOf(pageindex));
		params.put("typeid",typeidString);
		params.put("pagesize", "40");	
		params.put("shopid", app.mShop.getId());
		if (app.userInfo != null) {
			if (!app.userInfo.userId.equals("0") & !app.userInfo.userId.equals("")) {
				params.put("userid", app.userInfo.userId);
			}		
		}	
		httpManager = new HttpManager(this,this,"Android/GetFoodListByShopId.aspx?",
				params, 2,3);
		httpManager.getRequeest();		
	}
	/**
	 * 获得食品类别数据
	 */
	public void GetFoodTypeListData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("shopid", app.mShop.getId());
		params.put("pagesize", "30");
		params.put("pageindex", "1");

		httpManager = new HttpManager(this,this,
				"Android/GetFoodTypeListByShopId.aspx?", params, 2,
				2);
		httpManager.getRequeest();
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 322:// 进度条
			dialog = OtherManager.createProgressDialog(this,dialogStr);
			// Back cancels the pending request. Returning false still lets the dialog
			// close itself.
			OnKeyListener onKeyListener = new OnKeyListener() {
				public boolean onKey(DialogInterface dialogInterface,int keyCode, KeyEvent keyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下了返回键
						if (httpManager!= null)
							httpManager.cancelHttpRequest();
					}
					return false;
				}
			};
			dialog.setOnKeyListener(onKeyListener);
			break;
		case 333:// 登录提示
			dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("请登录后收藏")
					.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							Intent intent = new Intent(ShopDetail.this, Login.class);
							// isReturn is passed to Login together with the request for this
							// screen.
							intent.putExtra("isReturn", true);
							startActivity(intent);
						}
					}).setNegativeButton("取消", null).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 of the current type after a login started from the plus button.
		if (isLogin) {
			isLogin = false;
			pageindex = 1;
			GetFoodList();
		}
		/*初始化购物车和起送金额*/
		if (app.shopCartModel == null) {
			app.shopCartModel = new ShopCartModel();
		}
		
		if (app.mShop!=null) {	
			// A new shop empties the shared cart, returns to the detail page, and reseeds the type
			// list with a single all-types row selected, so the next menu visit refetches types.
			if (app.mShop.isUpdate==true) {//选择了新的店铺
				app.shopCartModel.list.clear();
				//重置页面里的变量
				setCondition();
				app.mShop.isUpdate=false;
				isReadFood=false;
				viewSwitcher.setCurrentItem(0);//重置到商家说明页
				foodtypeListModel.list.clear();
				typeIndex=0;
				FoodTypeModel foodTypeModel=new FoodTypeModel();
				foodTypeModel.setId("0");
				foodTypeModel.setName("全部分类");
				foodTypeModel.sel=true;	
				foodtypeListModel.list.add(foodTypeModel);
		
				//重新获得
				dialogStr = "数据加载中...";
				showDialog(322);
				tvShopName.setText("");
				SharedPreferences usersetting = getApplicationContext().
				getSharedPreferences(HJAppConfig.CookieName, MODE_PRIVATE);
				// The coordinates are stored as strings with a default of "0"; they are sent with
				// the detail request as lat and lng.
				lon = Double.parseDouble(usersetting.getString("Location_longitude", "0"));
		        lat = Double.parseDouble(usersetting.getString("Location_latitude", "0"));
		        actionType = 0;
		        HashMap<String, String> params = new HashMap<String, String>();
		        params.put("shopid", app.mShop.getId());
				params.put("lat", String.valueOf(lat));
				params.put("lng", String.valueOf(lon));
				// The final argument 0 routes the answer to action() case 0, and the handler's
				// removeDialog(322) closes the progress dialog shown above.
				httpManager = new HttpManager(this,this, "Android/GetShopDetailByShopId.aspx?",
						params, 2,0);		
				httpManager.getRequeest();		
			}		
			// Runs on every resume, so the summary and row counts follow the shared cart whenever
			// this screen returns.
			setCondition();
			if (foodListAdapter != null)
				foodListAdapter.notifyDataSetChanged();	
		}else {
			Toast.makeText(getApplicationContext(), "请先选择餐厅！",
					5).show();
			//回车0
			app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
		}	
	}

	/**
	 * Rows come from foodtypeListModel; the row at typeIndex uses type_sel with white text, and
	 * the others use type_nor with grey text.
	 */
	class FoodTypeListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return foodtypeListModel.list.size();
		}

		@Override
		public Object getItem(int position) {
			return foodtypeListModel.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FoodTypeModel typeModel=new FoodTypeModel();
			FoodTypeListHolder viewHolder = null;
			Log.v(TAG,"position:"+position);
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				// A new row inflates its layout once and keeps its TextView in the tag; recycled
				// rows read the holder back from that tag.
				convertView = inflater.inflate(R.layout.food_type_item, null);
				viewHolder = new FoodTypeListHolder();
				viewHolder.tv_typeName = (TextView) convertView.findViewById(R.id.typename);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FoodTypeListHolder) convertView.getTag();
			}
	
			typeModel=foodtypeListModel.list.get(position);
			
			if (typeModel != null) {
                if (position==typeIndex) {
                	viewHolder.tv_typeName.setBackgroundResource(R.drawable.type_sel);
                	viewHolder.tv_typeName.setTextColor(Color.WHITE);
				}else {
					viewHolder.tv_typeName.setBackgroundResource(R.drawable.type_nor);
					viewHolder.tv_typeName.setTextColor(Color.rgb(184, 188, 184));
				}
				viewHolder.tv_typeName.setText(typeModel.getName());
			}
			return convertView;
		}
	}
	class FoodTypeListHolder {
		TextView tv_typeName;
	}
	private void getPhoneCount(final Context context,final String param) {
		new Thread() {
			public void run() {
			}
		}.start();
	}
	
	private void getCommentListFromNet(final Context context,
			final String param, final int pageIndex, final boolean notify) {
	    new Thread() {
			public void run() {
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (viewSwitcher.getCurrentItem() == 1) { 
				viewSwitcher.setCurrentItem(0);
			} else {
				 //tab回到首页
				app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy()");
	}

	// 菜单列表
	final class FoodListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return foodListModel[listIndex].list.size();
		}

		@Override
		public Object getItem(int position) {
			return foodListModel[listIndex].list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < 4) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public View getView(int itemPosition, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(ShopDetail.this);
			final FoodListHolder foodlistHolder;
			if (convertView == null) {
				switch (this.getItemViewType(itemPosition)) {
				case 0:
					convertView = inflater.inflate(R.layout.shopcart_item, null);	
					Log.v(TAG,"convertView == null");
					foodlistHolder = new FoodListHolder();
					foodlistHolder.tv_foodCount= (TextView) convertView.findViewById(R.id.tv_foodcount);
					foodlistHolder.tv_foodName= (TextView) convertView.findViewById(R.id.tv_foodname);
					foodlistHolder.tv_foodPrice= (TextView) convertView.findViewById(R.id.tv_foodprice);			
					foodlistHolder.tv_foodUp = (TextView) convertView.findViewById(R.id.btn_number_plus);
					foodlistHolder.tv_foodDown= (TextView) convertView.findViewById(R.id.btn_number_minus);
					convertView.setTag(foodlistHolder);    
					break;
				default:
					convertView = inflater.inflate(R.layout.shopcart_item, null);	
					Log.v(TAG,"convertView == null");
					foodlistHolder = new FoodListHolder();
					foodlistHolder.tv_foodCount= (TextView) convertView.findViewById(R.id.tv_foodcount);
					foodlistHolder.tv_foodName= (TextView) convertView.findViewById(R.id.tv_foodname);
					foodlistHolder.tv_foodPrice= (TextView) convertView.findViewById(R.id.tv_foodprice);			
					foodlistHolder.tv_foodUp = (TextView) convertView.findViewById(R.id.btn_number_plus);
					foodlistHolder.tv_foodDown= (TextView) convertView.findViewById(R.id.btn_number_minus);
					convertView.setTag(foodlistHolder); 		
				}
			} else {
				foodlistHolder = (FoodListHolder) convertView.getTag();
			}
			final int position=itemPosition;
			FoodModel food = foodListModel[listIndex].list.get(position);
			
			if (food != null) {
				// The count starts at 0 and takes the matching cart entry's count by food id,
				// which is also copied into the food's orderNum that the minus button checks.
				foodlistHolder.tv_foodCount.setText("0");
				for (int i = 0; i < app.shopCartModel.list.size(); i++) {
					Log.v(TAG,"--------"+i+"/"+app.shopCartModel.list.get(i).getId()+"/"+food.getFoodId());
					if (app.shopCartModel.list.get(i).getId().equals(food.getFoodId())) {
						foodlistHolder.tv_foodCount.setText(String.valueOf(app.shopCartModel.list.get(i).getCount()));
						foodListModel[listIndex].list.get(position).setOrderNum(app.shopCartModel.list.get(i).getCount());
						
						if (OtherManager.DEBUG) {
							Log.v(TAG, "购物车含有此商品i="+i);
						}
						break;
					}
				}	
				// The packaging fee is shown beside the price only when it is above zero.
				if (food.getPackageFree()>0) {
				foodlistHolder.tv_foodPrice.setText("单价："+String.valueOf(food.getPrice())+"￥"+"(打包费："+String.valueOf(food.getPackageFree())+"￥)");
				}else {
				foodlistHolder.tv_foodPrice.setText("单价："+String.valueOf(food.getPrice()));
				}
				foodlistHolder.tv_foodName.setText(food.getFoodName());				
			} else {
				Log.v(TAG,"foodInOrderModel is null");
			}
				
			OnClickListener upClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status -1 refuses the item with a toast. Status 0 copies the shop's hours
					// into app.mShop before adding. For a limited item, the user must be logged in
					// and the cart count must be below its stock. The item's count then rises by
					// 1, or it enters the cart as a new entry with count 1.
					if (shopmodeDetailModel.getStatus()!=-1) {
						if (shopmodeDetailModel.getStatus()==0) {
							app.mShop.setStatus(shopmodeDetailModel.getStatus());
							app.mShop.setTimeStart1(shopmodeDetailModel.getTimeStart1());
							app.mShop.setTimeStart2(shopmodeDetailModel.getTimeStart2());
							app.mShop.setTimeEnd1(shopmodeDetailModel.getTimeEnd1());
							app.mShop.setTimeEnd2(shopmodeDetailModel.getTimeEnd2());
						}
						boolean has = false;
						// After the loop, i holds the matching index when has is true; with no
						// match it equals the cart size and is not used.
						int i = 0;
						FoodModel foodModel = foodListModel[listIndex].list.get(position);
						for (i = 0; i < app.shopCartModel.list.size(); i++) {
							if (app.shopCartModel.list.get(i).getId().equals(foodModel.getFoodId())) {
								has = true;
								Log.v(TAG,"has is true");
								break;
							}
						}
						FoodInOrderModel foodInOrderModelfix = null;
						if (has) {
							foodInOrderModelfix = app.shopCartModel.list.get(i);
						}
						
						// Only a stock of 0 or more is checked; -1 or lower skips the login and
						// quantity checks.
						if(foodModel.getFoodStock()>-1){
							if (app.userInfo==null||app.userInfo.userId.equals("0")||app.userInfo.userId.equals("")) {
								AlertDialog.Builder alert;
								// The prompt text depends on whether foodType is 1.
								if (foodModel.getFoodType()==1) {
									alert=new AlertDialog.Builder(ShopDetail.this)
									.setTitle("提示")
									.setMessage("该餐品是限量餐品，必须登陆后才可以订餐");
								}else {
									alert=new AlertDialog.Builder(ShopDetail.this)
									.setTitle("提示")
									.setMessage("该餐品是限时限量餐品，必须登陆后才可以订餐");							
								}
								DialogInterface.OnClickListener loginListener=new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										isLogin=true;
										Intent intent = new Intent(ShopDetail.this,Login.class);
										intent.putExtra("isReturn", true);
										startActivity(intent);		
									}
								};
								alert.setPositiveButton("登陆", loginListener).setNegativeButton("取消", null).create().show();
			
								// Returns without adding anything; after login, onResume reloads
								// the list because isLogin is set.
								return;
							}else {
								// The cap is tested only when the item is already in the cart; for
								// example, stock 3 with 3 in the cart is refused, while the first
								// unit always passes.
								if (foodInOrderModelfix!=null&&foodInOrderModelfix.getCount()>=foodInOrderModelfix.getFoodStock()) {
									Toast.makeText(ShopDetail.this, "已经超出了可订购数量，无法再购买",
											10).show();
									return;
								}
							}
						}
						// The shop's send fee is copied to the cart on each add.
						app.shopCartModel.sendFee = Float.parseFloat(shopmodeDetailModel.getSendFee());
						
						// 更新购物车的数据
						if (has) {
							app.shopCartModel.list.get(i).setAddCount(1);
						} else {// 购物车中无此商品，添加新的购物车记录
							FoodInOrderModel foodInOrderModel = new FoodInOrderModel();
							foodInOrderModel.setId(foodModel.getFoodId());
							foodInOrderModel.setName(foodModel.getFoodName());
							foodInOrderModel.setPrice(foodModel.getPrice());
							foodInOrderModel.setCount(1);
							foodInOrderModel.setFoodType(String.valueOf(foodModel.getFoodType()));
							foodInOrderModel.setFoodStock(foodModel.getFoodStock());
							foodInOrderModel.setPackageFree(foodModel.getPackageFree());
						
							app.shopCartModel.list.add(foodInOrderModel);
							foodListModel[listIndex].list.get(position).setOrderNum(1);
						}
						// 刷新界面购物车信息
						setCondition();
						// 重新刷列表
						foodListAdapter.notifyDataSetChanged();						
					}else {
						Toast.makeText(ShopDetail.this, "商家休息中，无法下单！您可以联系商家自行下单", 7).show();
					}
				}
			};
			// 为加号绑定事件
			foodlistHolder.tv_foodUp.setOnClickListener(upClickListener);

			OnClickListener downClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens while orderNum is 0 or when no cart entry has this food id.
					FoodModel foodModel = foodListModel[listIndex].list.get(position);//只修改数量
					if (foodModel.getOrderNum() != 0) {
						boolean has = false;
						int i = 0;

						for (i = 0; i < app.shopCartModel.list.size(); i++) {
							if (app.shopCartModel.list.get(i).getId().equals(foodModel.getFoodId())) {
								has = true;
								Log.v(TAG,"has is true i="+i+"/ordercount:"+app.shopCartModel.list.get(i).getCount());

								break;
							}
						}
						// 更新购物车的数据
						if (has) {
							app.shopCartModel.list.get(i).setRemCount(1);
							if (app.shopCartModel.list.get(i).getCount() == 0) {	
								// At count 0 the entry leaves the cart and orderNum goes back to
								// 0, which disables further minus taps for this row.
								app.shopCartModel.list.remove(i);
								foodListModel[listIndex].list.get(position).setOrderNum(0);
							}else {
								foodListModel[listIndex].list.get(position).setOrderNum(app.shopCartModel.list.get(i).getCount());
							}

							// 刷新界面购物车信息
							setCondition();
							// 重新刷列表
							foodListAdapter.notifyDataSetChanged();
						}
					}

				}
			};
			// 为减号绑定事件
			foodlistHolder.tv_foodDown.setOnClickListener(downClickListener);
			Log.v(TAG,"return convertView");
			return convertView;
		}
	}

	final class FoodListHolder {
		TextView tv_foodCount;// 数量
		TextView tv_foodName;// 名称
		TextView tv_foodPrice;// 价格
		TextView tv_foodUp;// +
		TextView tv_foodDown;// -
	}
	private void setCondition(){
		// For each entry it adds count times price plus one packaging fee; for example, 2 units at
		// 10.0 with a fee of 1.0 add 21.0 to the price and 2 to the count.
		totalFoodPrice=0;
		totalFoodCount=0;
		for (int i = 0; i < app.shopCartModel.list.size(); i++) {
			totalFoodPrice+=app.shopCartModel.list.get(i).getCount()*app.shopCartModel.list.get(i).getPrice()+app.shopCartModel.list.get(i).getPackageFree();
			totalFoodCount+=app.shopCartModel.list.get(i).getCount();
		}
		String conditon = "已点：" + totalFoodCount+ "份 共"
		+ totalFoodPrice+ "元";
		conditionTextView.setText(conditon);
	}
	
	// UI操作处理类
	private class UIHandler extends Handler {
		static final int SET_SHOP_DETAIL = 12;
		public static final int GET_TYPE_SUCESS = 1;
		public static final int FAVOR_SUCCES = 2;//收藏成功
		public static final int FOOD_DOWNLOAD_SUCCESS = 3;// 菜单数据完全可以下载
		public static final int FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY = 4;// 菜单数据获取完成,只是刷新列表
		public static final int NET_ERROR = -1;
		public static final int FAVOR_ALREADY = -2;//已经收藏过
		public static final int FAVOR_ERROR = -3;//收藏错误
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so any result closes the progress dialog; removing it also
			// drops the cached dialog, and the next showDialog(322) builds it again with the
			// current dialogStr.
			removeDialog(322);
			switch (msg.what) {
			case SET_SHOP_DETAIL:
					if (shopmodeDetailModel==null) {
						Log.v(TAG,"shopmodeDetailModel == null");
						return;
					}
					tvShopName.setText(shopmodeDetailModel.getname());
					if (OtherManager.DEBUG) {
						Log.v(TAG, "name:"+shopmodeDetailModel.getname());
					}
				
					TextView tvSendTime=(TextView)findViewById(R.id.shopdetail_senttime1);//送达时间自述
					tvSendTime.setText(shopmodeDetailModel.getSendTimeDes());	
					TextView tvShopAddress=(TextView)findViewById(R.id.shopdetail_address);//地址
					tvShopAddress.setText(shopmodeDetailModel.getaddress());	
					TextView tvShopTel=(TextView)findViewById(R.id.shopdetail_tel);//tel
					// The view named for the phone number is given getNews().
					tvShopTel.setText(shopmodeDetailModel.getNews());
					
					TextView tvSentorg =(TextView)findViewById(R.id.shopdetail_sentorg);//配送方式
					tvSentorg.setText(shopmodeDetailModel.getDesc());	
					TextView tvBisnesstime=(TextView)findViewById(R.id.shopdetail_senttime);//营业时间		
					tvBisnesstime.setText(shopmodeDetailModel.getTimeStart1()+"-"+shopmodeDetailModel.getTimeEnd1()+"  "+shopmodeDetailModel.getTimeStart2()+"-"+shopmodeDetailModel.getTimeEnd2());	
					// The cart takes the shop id, name, status and minimum order from this detail,
					// so later checks use the same shop's values.
					app.shopCartModel.minMoney=shopmodeDetailModel.getSendMoney();
					app.shopCartModel.setShopid(app.mShop.getId());
					app.shopCartModel.setShopname(shopmodeDetailModel.getname());
					app.shopCartModel.setStatus(String.valueOf(shopmodeDetailModel.getStatus()));
					
				    // The stored coordinates are replaced only when the strings are non-empty;
				    // otherwise the previous values remain.
				    if (!shopmodeDetailModel.getlat().equals("")&&shopmodeDetailModel.getlat()!=null) {
						shoplat = Double.parseDouble(shopmodeDetailModel.getlat());
					}
					if (!shopmodeDetailModel.getlng().equals("")&&shopmodeDetailModel.getlng()!=null) {
						shoplng = Double.parseDouble(shopmodeDetailModel.getlng());
					}
					TextView tvSendFee=(TextView)findViewById(R.id.shopdetail_SendFee);//起送费
					tvSendFee.setText(String.valueOf(shopmodeDetailModel.getSendMoney()));	
					TextView tvDistance=(TextView)findViewById(R.id.shopdetail_distance);//距离
					// A distance of "0" is shown as "--"; any other value gets the metre suffix.
					if (shopmodeDetailModel.getDistance().equals("0")) {
						tvDistance.setText("--");	
					}else{
						tvDistance.setText(shopmodeDetailModel.getDistance()+"米");	
					}						
					TextView tvDesc=(TextView)findViewById(R.id.shopdetail_desc);//配送描述
					tvDesc.setText(shopmodeDetailModel.getDesc());
					TextView status =(TextView)findViewById(R.id.shopdetail_status);//商家营业状态
					// Status -1 shows resting, 0 bookable and 1 open; any other value leaves the
					// view text as it is.
					switch (shopmodeDetailModel.getStatus()) {
					case -1:
						status.setText("休息中");
						break;
					case 0:
						status.setText("可预订");
						break;
					case 1:
						status.setText("营业中");
						break;
					default:
						break;
					}
					Log.v(TAG,"显示数据成功");
					ImageView iconImageView=(ImageView)findViewById(R.id.shopdetail_icon);//商家icon
					iconImageView.setVisibility(View.GONE);
				
					// Moving to the menu page fires onPageSelected, which requests the types the
					// first time for this shop.
					viewSwitcher.setCurrentItem(1);
					break;
			case GET_TYPE_SUCESS:
				// The adapter is created on the first type result and only refreshed after that;
				// food page 1 of the current type is requested next either way.
				if (typelistAdapter == null) {
					typelistAdapter = new FoodTypeListAdapter();
					typeListView.setAdapter(typelistAdapter);
				} else {
					typelistAdapter.notifyDataSetChanged();
				}
				getDataFromServer(1);	
				break;
			case NET_ERROR:
				Toast.makeText(ShopDetail.this, "网络或数据错误！请稍候再试",
						5).show();
				// A failed food page closes the loading views, and the footer can ask for it again.
				downloadRelativeLayout.setVisibility(View.GONE);
				more_shop_pb.setVisibility(View.GONE);
				more_food_tv.setVisibility(View.VISIBLE);
				isMoreShopViewClick = true;
				break;
			// A page-1 result sits in the buffer chosen by action(); copying index into listIndex
			// makes the adapter show it.
			case UIHandler.FOOD_DOWNLOAD_SUCCESS:	
				downloadRelativeLayout.setVisibility(View.GONE);
				if (foodListView.getFooterViewsCount() <= 0) {
					foodListView.addFooterView(footView);
				}
				if (foodListAdapter == null) {
					foodListAdapter = new FoodListViewAdapter();
					foodListView.setAdapter(foodListAdapter);
				} else {
					foodListAdapter.notifyDataSetChanged();
				}
				// 对listview进行更新
				listIndex = index;
				more_shop_pb.setVisibility(View.GONE);
				more_food_tv.setVisibility(View.VISIBLE);
				isMoreShopViewClick = true;
				Log.v(TAG, "对listview进行更新");
				int getPage = foodListModel[listIndex].getPage();
				int total = foodListModel[listIndex].getTotal();
				// The footer is removed once the shown page reaches the total, for example page 3
				// of 3; otherwise it stays for the next tap.
				if (getPage >= total) {
					if (foodListView.getFooterViewsCount() <= 0) {
					} else {
						foodListView.removeFooterView(footView);
					}
				}
				isMoreShopViewClick = true;// 允许加载下一个屏
				break;
			// Pages after the first are appended to the buffer already shown, so only a refresh is
			// needed.
			case UIHandler.FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY:
				downloadRelativeLayout.setVisibility(View.GONE);
				// 是否加入footView
				if (foodListView.getFooterViewsCount() <= 0) {
					foodListView.addFooterView(footView);
					Log.v(TAG,"foodListView.addFooterView");
				}
				foodListAdapter.notifyDataSetChanged();	
				more_shop_pb.setVisibility(View.GONE);
				more_food_tv.setVisibility(View.VISIBLE);
				// 对footView的view进行更新
				int getPage1 = foodListModel[listIndex].getPage();
				int total1 = foodListModel[listIndex].getTotal();
				if (getPage1 >= total1) {
					if (foodListView.getFooterViewsCount() <= 0) {
					} else {
						foodListView.removeFooterView(footView);
					}
				}
				isMoreShopViewClick = true;// 允许加载下一个屏
				break;
			// These three messages come from the favorite request's state value.
			case FAVOR_SUCCES:
				Toast.makeText(getApplicationContext(),"收藏成功", 5).show();
				break;
			case FAVOR_ALREADY:
				Toast.makeText(getApplicationContext(), "您已经收藏该商家", 5).show();
				break;
			case FAVOR_ERROR:
				Toast.makeText(getApplicationContext(), "收藏失败，请稍后再试", 5).show();
				break;	
			}
		}
	}

	/**
	 * ViewPageAdapter
	 */
	public class HJPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public HJPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void action(int netState, Object data, int requesetIndex) {
		Message message = new Message();
		// Only netState SUCCESS is parsed. Any other state, and any JSON error below, reaches the
		// handler as NET_ERROR.
		if (netState == HttpManager.SUCCESS) {
			String jsonStr = (String) data;
			Log.v(TAG,jsonStr);
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonArray;
				int length,state;
				JSONObject jmodel;
				switch (requesetIndex) {
				case 0:// 商家详情
					shopmodeDetailModel = new FsgShopDetailModel(json);
					message.what = UIHandler.SET_SHOP_DETAIL;
					break;
/////////////////////////////////////////////菜单//////////////////////////////////////
				case 2:// 菜品分类
				 // Types are appended, not replaced; the list is reset only in onResume for a new
				 // shop, and isReadFood keeps this to one request per shop.
				 jsonArray = json.getJSONArray("foodtypelist");
					length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						jmodel = jsonArray.getJSONObject(i);
						FoodTypeModel model = new FoodTypeModel(jmodel);
						foodtypeListModel.list.add(model);
					}	
					message.what = UIHandler.GET_TYPE_SUCESS;
					break;	
				case 3:// 菜品列表
					FoodModel food;

					jsonArray = json.getJSONArray("foodlist");
					// Page and total arrive as strings and are parsed to int here.
					pageindex = Integer.parseInt(json.getString("page"));
					total = Integer.parseInt(json.getString("total"));

					// A page-1 result goes to the buffer not being shown, 0 to 1 or 1 to 0, which
					// is cleared first; for example, with listIndex 0 it fills buffer 1, and the
					// handler then switches to it. A later page is appended to the buffer already
					// shown.
					index = listIndex;
					if (pageindex == 1) {
						if (index == 1) {
							index = 0;
						} else {
							index += 1;
						}
						foodListModel[index].list.clear();
						message.what = UIHandler.FOOD_DOWNLOAD_SUCCESS;
					} else if (pageindex > 1) {
						message.what = UIHandler.FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY;
					}

					// A page below 1 still fills the buffer but leaves message.what at 0, which
					// matches no handler case.
					foodListModel[index].setPage(pageindex);// 第几页
					foodListModel[index].setTotal(total);
					for (int i = 0; i < jsonArray.length(); i++) {
						jmodel = jsonArray.getJSONObject(i);
						food = new FoodModel(jmodel);
						foodListModel[index].list.add(food);
					}
					break;
/////////////////////////////////////////////////收藏///////////////////////////////////
				case 1:
					// State 1 means saved, 2 means already saved, and any other value means an
					// error.
					state = json.getInt("state");
					if (state == 1) {
						message.what = UIHandler.FAVOR_SUCCES;
					}else if(state == 2)
					{
						message.what = UIHandler.FAVOR_ALREADY;
					}else {
						message.what = UIHandler.FAVOR_ERROR;
					}
					break;
				default:
					break;
				}
			} catch (JSONException ex) {
				message.what = UIHandler.NET_ERROR;
				ex.printStackTrace();
			}
		} else {
			message.what = UIHandler.NET_ERROR;
		}
		// The message is posted even for an unknown index, where the handler only closes the
		// progress dialog.
		handler.sendMessage(message);
	}

}
