/*
 * Shows a paged list of shops fetched from the server, either near the saved location, within a
 * district id, or matching a searched shop name, and hands the tapped shop back to the app before
 * closing. onCreate registers a location broadcast receiver, reads the intent extras, and either
 * waits for a location or calls GetData(1) at once. GetData posts a request through HttpManager;
 * action() parses the JSON reply into shopListModel (or into the shop-type list) and posts a
 * message to UIHandler, which updates the views. The footer row loads the next page, and the
 * distance and category dialogs change the filters and reload from page 1. shopListModel,
 * isMoreShopViewClick and isActivityRun are shared by the adapter, the handler and the click
 * listeners.
 */
package com.belvedor.C101Android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.ShopListModel;
import com.belvedor.Model.ShopTypeInfo;
import com.belvedor.Model.ShopTypeListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.LoadImage;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpRequestListener so HttpManager reports replies to action(), and
 * OnItemClickListener for rows of the distance dialog's list.
 */
public class FsgShopList extends HjActivity implements HttpRequestListener,
		OnItemClickListener {
	private static final String TAG = "FsgShopList";
	/**
	 * Ids passed to showDialog, removeDialog and dismissDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_CHANGEADDRESS = 111;
	private static final int DIALOG_NEAR_SHOW = 114;
	private static final int DIALOG_SHOW_SORTLIST = 222;
	private static final int DIALOG_WAITTING = 322;
	int myaction = 1;
	ProgressDialog progressDialog = null;
	ListViewAdapter listAdapter = null;
	ListView shopListView = null;
	/**
	 * Set true in initUI and false in onDestroy; UIHandler drops every message while it is false.
	 */
	private boolean isActivityRun;
	/**
	 * Stays "location" unless a positive bid extra arrives, in which case it becomes "bid" and the
	 * location broadcasts no longer trigger reloads.
	 */
	private String op = "location";
	/**
	 * Accumulates the shops of every loaded page; the adapter reads its list directly, so
	 * replacing or clearing it changes what the list shows on the next notify.
	 */
	private ShopListModel shopListModel;
	private RelativeLayout downloadLayout;
	private TextView netErrorTextView;
	/**
	 * Overwritten with the server's "page" value on each parsed reply.
	 */
	private int pageindex;
	private int total;
	public LoadImage mylLoadImage;
	private TextView titleTextView;
	private LayoutInflater inflater;
	private Button backButton;
	private String shopNameString = "";
	private String istuan = "0";
	private String shoptype = "";
	private RelativeLayout locationLayout;
	private Button locationButton;
	private TextView loactionTextView;
	private ProgressBar pb_refreshLocation;

	/** 底部点击加载更多的布局 **/
	private View footView;

	/**
	 * Cleared while a page request is pending so repeated footer taps send only one request; set
	 * again by the list handlers and by NET_ERROR.
	 */
	private boolean isMoreShopViewClick; // 是否单击加更多商家按钮
	UpdateReceiver updateReceiver;
	private double lon;
	private double lat;
	private ProgressBar more_shop_pb;
	private TextView more_shop_tv;
	private ArrayList<String> nearlist;
	private ArrayAdapter<String> nearAdapter;
	private Button nearFilter;
	private LinearLayout ll_NoData;
	private LinearLayout filter_panel;
	private ShopTypeListModel shopTypeListModel;
	private String[] sortnameList;

	/**
	 * Reads shopListModel.list at call time instead of holding its own copy, so it always reflects
	 * the current model.
	 */
	class ListViewAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		public int getCount() {
			return shopListModel.list.size();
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

		/**
		 * Reuses recycled rows via the ViewHolderEdit stored as the row's tag, so findViewById
		 * runs only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit viewHolder;
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.shopitem, null);
				viewHolder = new ViewHolderEdit();

				viewHolder.shopnameTextView = ((TextView) convertView
						.findViewById(R.id.itemShopName));
				viewHolder.telTextView = ((TextView) convertView
						.findViewById(R.id.itemTel));
				viewHolder.addressTextView = ((TextView) convertView
						.findViewById(R.id.itemShopAddress));
				viewHolder.ordertimeTextView = ((TextView) convertView
						.findViewById(R.id.itemOrderTime));

				viewHolder.iconImageView = (RelativeLayout) convertView
						.findViewById(R.id.itemImage);
				viewHolder.tvTypeTextView = ((TextView) convertView
						.findViewById(R.id.tv_notic));
				viewHolder.tvSendTime = ((TextView) convertView
						.findViewById(R.id.tv_send_time));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderEdit) convertView.getTag();
			}
			ShopListItemModel shopItem = shopListModel.list.get(position);
			if (shopItem != null) {
				viewHolder.shopnameTextView.setText(shopItem.getName());
				// 起送价格
				if (shopItem.getSendMoney().equals("0")) {
					viewHolder.telTextView.setText("起送价：￥0");
				} else {
					viewHolder.telTextView.setText("起送价：" + shopItem.getSendMoney());
				}
				viewHolder.addressTextView.setText(shopItem.getAdress());
				// 营业时间
				if (shopItem.getTimeStart2().length() > 2
						&& shopItem.getTimeEnd2().length() > 2) {
					viewHolder.ordertimeTextView.setText(shopItem
							.getTimeStart1()
							+ "-"
							+ shopItem.getTimeEnd1()
							+ "  "
							+ shopItem.getTimeStart2()
							+ "-"
							+ shopItem.getTimeEnd2());
				} else {
					viewHolder.ordertimeTextView.setText(shopItem
							.getTimeStart1() + "-" + shopItem.getTimeEnd1());
				}
				// 送达时间
				viewHolder.tvSendTime.setText("送达时间："
						+ shopItem.getSendTime() + "分钟");
				// 状态标识
				switch (shopItem.getStatus()) {
				case 1:
					viewHolder.tvTypeTextView.setText("营业中");
					convertView.setBackgroundColor(Color.WHITE);
					break;
				case 0:
					viewHolder.tvTypeTextView.setText("可预订");
					convertView.setBackgroundColor(Color.WHITE);
					break;
				case -1:
					viewHolder.tvTypeTextView.setText("休息中");
					convertView.setBackgroundColor(Color.rgb(220, 220, 220));
					break;
				}

				// The icon URL is stored as the image view's tag before any load is queued for it.
				viewHolder.iconImageView.setTag(shopItem.getIcon());
				// A blank icon gets the placeholder at once; otherwise the loader is created on
				// first need and the task is queued, to be run by doTask from the scroll listener.
				if (shopItem.getIcon().trim().length() == 0) {
					viewHolder.iconImageView
							.setBackgroundResource(R.drawable.nopic_shop);
				} else {
					if (mylLoadImage == null) {
						mylLoadImage = new LoadImage();
					}
					mylLoadImage.addTask(shopItem.getIcon(),
							viewHolder.iconImageView, R.drawable.nopic_shop);
				}
			}

			return convertView;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		// Must run before anything posts to the handler or reads the models, since it creates
		// shopListModel, shopTypeListModel and hander.
		isActivityRun = true;
		isMoreShopViewClick = true;
		shopListModel = new ShopListModel();
		shopTypeListModel = new ShopTypeListModel();
		hander = new UIHandler();
		setContentView(R.layout.fsg_shoplist);
		inflater = LayoutInflater.from(FsgShopList.this);

		/** 初始化 加载更多的View **/
		footView = inflater.inflate(R.layout.more_shop_view, null);
		more_shop_pb = (ProgressBar) footView
				.findViewById(R.id.more_shop_ProgressBar);
		more_shop_tv = (TextView) footView
				.findViewById(R.id.more_shop_textview);

		shopListView = (ListView) findViewById(R.id.shoplist_shoplist);
		// The footer is attached before any adapter is set; the list handlers add it back if it
		// was removed.
		shopListView.addFooterView(footView);

		ll_NoData = (LinearLayout) inflater.inflate(R.layout.shop_list, null)
				.findViewById(R.id.shoplist_linearLayout_nodata);
		ll_NoData.setVisibility(View.GONE);

		downloadLayout = (RelativeLayout) findViewById(R.id.shoplist_loadingdata_ll);
		locationLayout = (RelativeLayout) findViewById(R.id.shoplist_location_rl);
		locationButton = (Button) findViewById(R.id.shoplist_location_btn);
		loactionTextView = (TextView) findViewById(R.id.shoplist_location);
		pb_refreshLocation = (ProgressBar) findViewById(R.id.shoplist_loading_location_progress_bar);
		pb_refreshLocation.setVisibility(View.GONE);

		OnClickListener oclMoreBt = new OnClickListener() {
			public void onClick(View v) {
				// A tap only loads when no request is pending and more pages exist, e.g. page 2 of
				// total 5 requests page 3; at page 5 of 5 it returns without loading.
				if (isMoreShopViewClick && shopListModel != null) {
					// -- 如果单击后还没有加载完成，则不进行下一次单击或者下一次加载
					if (shopListModel.getPage() < shopListModel.getTotal()) {
						more_shop_pb.setVisibility(View.VISIBLE);
						more_shop_tv.setVisibility(View.GONE);
						isMoreShopViewClick = false;
					} else {
						return;
					}
					int currentPage = shopListModel.getPage() + 1;
					isMoreShopViewClick = false;
					downloadLayout.setVisibility(View.VISIBLE);
					// -- 加载下一页
					GetData(currentPage);
				}
			}
		};
		footView.setOnClickListener(oclMoreBt);

		nearFilter = (Button) findViewById(R.id.btn_filter1);
		nearFilter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_NEAR_SHOW);
			}
		});
		// Matches the default nearFilterString of "1500".
		nearFilter.setText("附近1500米");
		titleTextView = (TextView) findViewById(R.id.list_title_bar_content_tv);
		backButton = (Button) findViewById(R.id.list_title_bar_back_btn);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		filter_panel = (LinearLayout) findViewById(R.id.filter_panel);
		// 筛选选择条件
		nearListView = new ListView(this);
		nearListView.setOnItemClickListener(this);
		// 排序条件选择
		Button orderlist_btn_sort = (Button) findViewById(R.id.orderlist_btn_sort);
		orderlist_btn_sort.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Categories are fetched on first use: a waiting dialog is shown and a background
				// request started, and OVER_GET_SHOPTYPE later opens the list.
				if (sortnameList == null || sortnameList.length == 0) {
					dialogStr = "正在加载数据，请稍后";
					showDialog(DIALOG_WAITTING);
					new getshoptype().start();
				} else {
					showDialog(DIALOG_SHOW_SORTLIST);
				}
			}
		});
	}

	/**
	 * Registers one receiver for three broadcast actions before building the UI; onDestroy
	 * unregisters it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyEatApplication.getInstance().addActivity(this);
		// 注册广播
		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter(
				"com.belvedor.common.updateMyLocation");
		registerReceiver(updateReceiver, filter);
		IntentFilter refreshFilter = new IntentFilter(
				"com.belvedor.common.ReShowRefreshPicture");
		registerReceiver(updateReceiver, refreshFilter);
		// 更改当前的地址
		IntentFilter changeFilter = new IntentFilter(
				"com.belvedor.common.ChangeupdateMyLocation");
		registerReceiver(updateReceiver, changeFilter);
		Log.v("MainActivity", "registerReceiver()");
		pageindex = 1;
		initUI();
		Bundle bundle = getIntent().getExtras();
		// Missing extras fall back to empty strings and zero, which select the location mode
		// below.
		shopNameString = OtherManager.GetQueryString(bundle, "shopname", "");
		shoptype = OtherManager.GetQueryString(bundle, "shoptype", "");
		gettype = OtherManager.GetQueryInt(bundle, "gettype", 0);

		// A positive district id turns off the location-driven reloads by switching op.
		bid = OtherManager.GetQueryInt(bundle, "bid", 0);
		if (bid > 0)
			op = "bid";
		if (gettype == 0) {
			titleTextView.setText("附近商家");
		} else {
			titleTextView.setText("本区商家");
			filter_panel.setVisibility(View.GONE);
		}
		// A search title overrides the others, and gettype 1 makes the load below start at once
		// instead of waiting for a location.
		if (shopNameString != null && !shopNameString.equals("")) {
			titleTextView.setText("搜索商家");
			gettype = 1;
		}
		// Each scroll event runs the queued image loads.
		shopListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mylLoadImage != null)
					mylLoadImage.doTask();
			}
		});
		// In location mode with a saved address the handler shows it and loads page 1; without one
		// a location refresh is requested and loading waits for the updateMyLocation broadcast.
		if (gettype == 0) {
			locationLayout.setVisibility(View.VISIBLE);

			SharedPreferences usersetting = getApplicationContext()
					.getSharedPreferences(HJAppConfig.CookieName, 0);
			if (!usersetting.getString("Location_address", "未确定").equals("未确定")) {

				Log.v(TAG, "存在地址");
				Message msg = new Message();
				msg.what = UIHandler.DO_GET_LOCATION_SUCCESS;
				hander.sendMessage(msg);
			} else {

				locationButton.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);

				sendBroadcast(new Intent(
						"com.belvedor.common.reloadMyLocation"));
			}
		} else {
			downloadLayout.setVisibility(View.VISIBLE);
			GetData(1);
		}
		/** 设置单击事件 */
		locationButton.setOnClickListener(onClick());

		// Stores the chosen shop in the application object, broadcasts tap1 and closes this
		// screen.
		shopListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						if (shopListModel == null) {
							Log.v(TAG, "ShopList.this.shopListModel == null");
							return;
						}

						ShopListItemModel shopModel = null;
						// position indexes the loaded shops directly; an empty list leaves
						// shopModel null, which returns early.
						if (shopListModel.list.size() > 0
								&& shopListModel.list != null) {
							shopModel = shopListModel.list.get(position);
						}

						if (shopModel == null) {
							Log.v(TAG, "localShopModel == null");
							return;
						}
						if (OtherManager.DEBUG) {
							Log.v(TAG, shopModel.getId());
							Log.v(TAG, shopModel.getName());
						}
						app.setShop(shopModel);

						app.sendBroadcast(new Intent("com.belvedor.common.tap1"));
						finish();
					}
				});
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Builds the listener for the location button: it clears the list, starts a fresh model and
	 * requests a new location; the reload itself happens when updateMyLocation arrives.
	 */
	private OnClickListener onClick() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.shoplist_location_btn:
					loactionTextView.setText("正在更新位置...");
					locationButton.setVisibility(View.GONE);
					pb_refreshLocation.setVisibility(View.VISIBLE);
					pageindex = 1;
					shopListView.removeAllViewsInLayout();
					shopListModel = new ShopListModel();
					downloadLayout.setVisibility(View.VISIBLE);

					sendBroadcast(new Intent(
							"com.belvedor.common.reloadMyLocation"));

					Log.v(TAG,
							"FsgShopList.this.sendBroadcast:com.belvedor.common.reloadMyLocation");
					break;

				default:
					break;
				}
			}
		};

		return listener;
	}

	/**
	 * Managed dialogs are created once per id and then reused until removeDialog, so the sort and
	 * waiting dialogs are removed elsewhere to be rebuilt with current data.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Log.v(TAG, "onCreateDialog:" + id);
		if (id == DIALOG_CHANGEADDRESS)// 更改地址
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("位置改变,获取新数据?");

			DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {

					// Confirming the new location restarts from page 1, in a fresh model so that the
					// reply does not append to the old location's shops.
					pageindex = 1;
					shopListView.removeAllViewsInLayout();
					shopListModel = new ShopListModel();
					downloadLayout.setVisibility(View.VISIBLE);
					Log.v(TAG, "onCreateDialog GetData");
					GetData(1);
				}
			};
			dialog = builder.setPositiveButton("确定", dialogOnClickListener)
					.setNegativeButton("取消", null).create();
		}
		if (id == DIALOG_SHOW_SORTLIST) {
			AlertDialog.Builder showsort = new AlertDialog.Builder(this);
			showsort.setTitle("请选择分类").setSingleChoiceItems(sortnameList, -1,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// The chosen index lines up with shopTypeListModel.list because both
							// put "全部分类" with SortID "0" at index 0.
							shoptype = shopTypeListModel.list.get(which).SortID;
							Message msg = new Message();
							msg.what = UIHandler.LIST_DATA_UPDATE_BYTYPE;
							hander.sendMessage(msg);
						}
					});
			dialog = showsort.create();
		}
		// The waiting dialog shows dialogStr as it stands when the dialog is created.
		if (id == DIALOG_WAITTING) {
			dialog = OtherManager.createProgressDialog(this, dialogStr);
		} else if (id == DIALOG_NEAR_SHOW) {
			// The seven distance options come from getNearData in the same order onItemClick
			// expects.
			AlertDialog.Builder nearBuilder = new AlertDialog.Builder(this);
			nearAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, getNearData());
			nearListView.setAdapter(nearAdapter);
			dialog = nearBuilder.setView(nearListView).create();
		}
		return dialog;
	}

	/**
	 * The order here must match the position checks in onItemClick, which map positions 0 to 6 to
	 * radii 500 to 5000.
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

	/**
	 * Builds the query from saved coordinates and current filters and posts it; the reply comes
	 * back through action with type 1.
	 */
	public void GetData(int pageindex) {
		Log.v(TAG, "连接网络获取数据开始");
		SharedPreferences usersetting = getApplicationContext()
				.getSharedPreferences(HJAppConfig.CookieName, 0);
		// Coordinates are saved as strings with "0" as default; a non-numeric saved value makes
		// parseDouble throw NumberFormatException.
		lon = Double.parseDouble(usersetting.getString("Location_longitude",
				"0"));
		lat = Double
				.parseDouble(usersetting.getString("Location_latitude", "0"));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lat", String.valueOf(lat));
		map.put("lng", String.valueOf(lon));
		map.put("pageindex", String.valueOf(pageindex));
		map.put("gettype", String.valueOf(gettype));
		map.put("shoptype", shoptype);
		// Without a search name the district id goes as tid and the radius is added only when no
		// district is set; a search sends the name with the current section id instead.
		if (shopNameString == null || shopNameString.equals("")) {
			map.put("tid", String.valueOf(bid));
			if (bid < 1) {
				map.put("nearFilter", nearFilterString);
			}
		} else {
			map.put("shopname", shopNameString);
			map.put("tid", app.mSection.SectionID);
		}
		// The last argument, 1, is the type that action() handles as the shop-list case.
		httpManager = new HttpManager(FsgShopList.this, this,
				"Android/GetShopListByLocation.aspx?", map,
				2, 1);
		httpManager.postRequest();
		Log.v(TAG, "tt获取第一页数据");
		myaction = 1;
	}

	/**
	 * Only action 260 is parsed. Any other action is a failed request and sends NET_ERROR.
	 */
	public void action(int action, Object actionObject, int type) {
		Message msg = new Message();
		if (action == HttpManager.SUCCESS) {
			switch (type) {
			case 1:
				String jsonString = (String) actionObject;
				if (OtherManager.DEBUG) {
					Log.v(TAG, "0 jsonString:" + jsonString);
				}
				JSONArray jArray = new JSONArray();
				try {
					JSONObject jobj = new JSONObject(jsonString);
					if (OtherManager.DEBUG) {
						Log.v(TAG, "new JSONObject");
					}
					// Page and total arrive as strings, e.g. "2" and "5", and are stored on the
					// model for the footer checks.
					pageindex = Integer.parseInt(jobj.getString("page"));
					total = Integer.parseInt(jobj.getString("total"));
					jArray = jobj.getJSONArray("list");

					shopListModel.setPage(pageindex);
					shopListModel.setTotal(total);
					// New shops are appended, so earlier pages stay in the list until the model is
					// replaced or cleared.
					for (int i = 0; i < jArray.length(); i++) {
						ShopListItemModel smodel = new ShopListItemModel(
								jArray.getJSONObject(i));
						shopListModel.list.add(smodel);
					}

					// Page 1 rebuilds the adapter, later pages only notify it.
					if (pageindex == 1) {
						msg.what = UIHandler.SET_SHOP_LIST;
						if (OtherManager.DEBUG) {
							Log.v(TAG, "hander.sendMessage:"
									+ "SET_SHOP_LIST");
						}
					} else if (pageindex > 1) {
						msg.what = UIHandler.SET_SHOP_LIST_ONLY_NOTIFY;
						if (OtherManager.DEBUG) {
							Log.v(TAG, "hander.sendMessage:"
									+ "SET_SHOP_LIST_ONLY_NOTIFY");
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					msg.what = UIHandler.NET_ERROR;
				}

				if (OtherManager.DEBUG) {
					Log.v(TAG, "action 解析数据结束");
				}
				break;
			case 2:
				String typeJsonString = (String) actionObject;
				if (OtherManager.DEBUG) {
					Log.v(TAG, "0 jsonString:" + typeJsonString);
				}
				JSONArray typeArray = new JSONArray();
				try {
					JSONObject jobj = new JSONObject(typeJsonString);
					if (OtherManager.DEBUG) {
						Log.v(TAG, "new JSONObject");
					}
					typeArray = jobj.getJSONArray("datalist");
					// One extra slot holds the "全部分类" entry at index 0, e.g. four server types
					// give five names.
					sortnameList = new String[typeArray.length() + 1];
					ShopTypeInfo allTypes = new ShopTypeInfo();
					allTypes.SortName = "全部分类";
					allTypes.SortID = "0";
					sortnameList[0] = allTypes.getSortName();
					shopTypeListModel.list.add(allTypes);
					for (int i = 0; i < typeArray.length(); i++) {
						JSONObject json = typeArray.getJSONObject(i);
						ShopTypeInfo typeInfo = new ShopTypeInfo(json);
						shopTypeListModel.list.add(typeInfo);
						sortnameList[i + 1] = typeInfo.getSortName();
					}
					msg.what = UIHandler.OVER_GET_SHOPTYPE;
				} catch (JSONException e1) {
					e1.printStackTrace();
					msg.what = UIHandler.NET_ERROR;
				}
				break;

			}

		} else {
			msg.what = UIHandler.NET_ERROR;
		}
		hander.sendMessage(msg);
	}

	/**
	 * Created in initUI on the main thread, so its messages are handled there even when posted
	 * from another thread.
	 */
	private class UIHandler extends Handler {
		static final int DO_WITH_DATA = 1;
		static final int DO_GET_LOCATION_SUCCESS = 2;
		static final int DOWN_LOAD_DATA = 10;
		static final int SET_SHOP_LIST = 12;
		static final int NET_ERROR = -2;
		static final int TRY_CATCH = -1;
		static final int LIST_DATA_UPDATE = 13;
		static final int SET_SHOP_LIST_ONLY_NOTIFY = 14;
		static final int OVER_GET_SHOPTYPE = 15;
		static final int LIST_DATA_UPDATE_BYTYPE = 16;

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (isActivityRun == false) {
				return;
			}
			switch (msg.what) {
			case UIHandler.TRY_CATCH:
				progressDialog.cancel();
				getAlertDialog(true);
				break;
			// The failed load ends: the overlay, footer spinner and waiting dialog go, and the
			// footer may ask again.
			case UIHandler.NET_ERROR:
				// The failed load ends: its overlay, footer spinner and waiting dialog go, and the
				// footer may ask again.
				downloadLayout.setVisibility(View.GONE);
				more_shop_pb.setVisibility(View.GONE);
				more_shop_tv.setVisibility(View.VISIBLE);
				isMoreShopViewClick = true;
				removeDialog(DIALOG_WAITTING);
				Toast.makeText(FsgShopList.this, "网络或数据错误，请稍后再试！", 5)
						.show();
				break;
			case UIHandler.LIST_DATA_UPDATE:
				Log.v(TAG, "LIST_DATA_UPDATE S");
				listAdapter.notifyDataSetChanged();
				Log.v(TAG, "LIST_DATA_UPDATE E");
				break;
			case UIHandler.DOWN_LOAD_DATA:
			case UIHandler.DO_WITH_DATA:

				progressDialog = new ProgressDialog(FsgShopList.this);
				progressDialog
						.setMessage(getString(R.string.downloadnetdata));
				progressDialog.show();
				netErrorTextView
						.setBackgroundResource(R.drawable.ic_tips_bg);
				netErrorTextView.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
				progressDialog.cancel();
				getAlertDialog(true);

				break;
			// Hides the overlay, sets a new adapter, restores the footer text, and removes the
			// footer when the last page is reached, e.g. page 1 of total 1.
			case UIHandler.SET_SHOP_LIST:
				Log.v(TAG, "case SET_SHOP_LIST");
				// With a category chosen, the cached sort dialog is removed so it is rebuilt on
				// next use.
				if (!shoptype.equals("")) {
					removeDialog(DIALOG_SHOW_SORTLIST);
				}
				downloadLayout.setVisibility(View.GONE);
				if (shopListModel == null) {
					OtherManager.Toast(FsgShopList.this, "获取数据失败");
					break;
				}
				Log.v(TAG, "ShopList.this.shopListModel != null");
				if (shopListView.getFooterViewsCount() <= 0) {
					shopListView.addFooterView(footView);
					Log.v(TAG, "shopListView.addFooterView");
				}
				listAdapter = new ListViewAdapter();
				shopListView.setAdapter(listAdapter);

				more_shop_pb.setVisibility(View.GONE);
				more_shop_tv.setVisibility(View.VISIBLE);
				int listPage = shopListModel.getPage();
				int listTotal = shopListModel.getTotal();
				Log.v(TAG, "m:" + listPage + "n:" + listTotal + ","
						+ shopListView.getFooterViewsCount());
				if (listPage >= listTotal) {
					if (shopListView.getFooterViewsCount() > 0) {
						shopListView.removeFooterView(footView);
						Log.v(TAG, "shopListView.removeFooterView");
					}
				}
				// An empty result hides the list and leaves isMoreShopViewClick unchanged.
				if (shopListModel.list.size() <= 0) {
					shopListView.setVisibility(View.GONE);
					break;
				}
				shopListView.setVisibility(View.VISIBLE);
				// 可加载啦
				isMoreShopViewClick = true;
				Log.v(TAG, "case SET_SHOP_LIST end");
				break;

			// Same footer and visibility rules as SET_SHOP_LIST, but keeps the existing adapter
			// and only notifies it of the appended rows.
			case UIHandler.SET_SHOP_LIST_ONLY_NOTIFY:

				Log.v(TAG, "case SET_SHOP_LIST_ONLY_NOTIFY");
				downloadLayout.setVisibility(View.GONE);
				if (shopListModel == null) {

					OtherManager.Toast(FsgShopList.this, "获取数据失败");
					break;
				}
				Log.v(TAG, "ShopList.this.shopListModel != null");
				if (shopListView.getFooterViewsCount() <= 0) {
					shopListView.addFooterView(footView);
					Log.v(TAG, "shopListView.addFooterView");
				}
				listAdapter.notifyDataSetChanged();

				more_shop_pb.setVisibility(View.GONE);
				more_shop_tv.setVisibility(View.VISIBLE);
				int notifyPage = shopListModel.getPage();
				int notifyTotal = shopListModel.getTotal();
				if (notifyPage >= notifyTotal) {
					if (shopListView.getFooterViewsCount() > 0) {
						shopListView.removeFooterView(footView);
						Log.v(TAG, "shopListView.removeFooterView");
					}
				}
				if (shopListModel.list.size() <= 0) {
					shopListView.setVisibility(View.GONE);
					break;
				}
				shopListView.setVisibility(View.VISIBLE);
				// 可加载啦
				isMoreShopViewClick = true;
				Log.v(TAG, "case SET_SHOP_LIST end");
				break;

			// A known address is shown and page 1 is loaded without asking.
			case UIHandler.DO_GET_LOCATION_SUCCESS:
				Log.v(TAG, "更新当前位置 GPS获取地址并更新");

				locationButton.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);
				SharedPreferences usersetting = getApplicationContext()
						.getSharedPreferences(HJAppConfig.CookieName, 0);
				loactionTextView.setText("您的位置:"
						+ usersetting.getString("Location_address", "未确定"));
				Log.v(TAG, "更新当前地址");
				// 更改数据

				downloadLayout.setVisibility(View.VISIBLE);
				Log.v(TAG, "DO_GET_LOCATION_SUCCESS GetData");
				GetData(1);
				break;
			// 位置改变，询问是否重新获取数据
			case 3: {
				Log.v(TAG, "更新当前位置 GPS获取地址并更新");

				locationButton.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);
				SharedPreferences changedSetting = getApplicationContext()
						.getSharedPreferences(HJAppConfig.CookieName, 0);
				loactionTextView.setText("您的位置:"
						+ changedSetting.getString("Location_address", "未确定"));
				Log.v(TAG, "更新当前地址");
				showDialog(DIALOG_CHANGEADDRESS);
				break;
			}
			case UIHandler.OVER_GET_SHOPTYPE:
				removeDialog(DIALOG_WAITTING);
				showDialog(DIALOG_SHOW_SORTLIST);
				break;
			// shoptype was set by the sort dialog; the list is cleared in place and page 1
			// requested with the new category.
			case UIHandler.LIST_DATA_UPDATE_BYTYPE:
				downloadLayout.setVisibility(View.VISIBLE);
				shopListModel.list.clear();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				GetData(1);
				break;
			}
		}
	}

	private void getAlertDialog(boolean isretry) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Holds the row's views, stored as the row tag so recycled rows skip the lookups.
	 */
	static class ViewHolderEdit {
		TextView shopnameTextView;
		RelativeLayout iconImageView;
		TextView telTextView;
		TextView addressTextView;
		TextView ordertimeTextView;
		TextView starTextView;
		TextView tvTypeTextView;// 状态标识
		TextView tvSendTime;// 送达时间
	}

	/**
	 * 内部类
	 * 
	 */
	class UpdateReceiver extends BroadcastReceiver {
		// 重写接受广播的方法
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.belvedor.common.updateMyLocation")) {
				// Only in location mode; with a district id this broadcast is ignored.
				if (op.equals("location")) {
					locationButton.setVisibility(View.VISIBLE);
					pb_refreshLocation.setVisibility(View.GONE);
					SharedPreferences usersetting = getApplicationContext()
							.getSharedPreferences(HJAppConfig.CookieName, 0);
					// The address text falls back to a retry hint, but page 1 is requested either
					// way with whatever coordinates are saved.
					if (!usersetting.getString("Location_address", "未确定")
							.equals("未确定"))
						loactionTextView.setText("您的位置:"
								+ usersetting
										.getString("Location_address", "未确定"));
					else
						loactionTextView.setText("您的位置:未确定,请稍后再试");
					// 更改数据

					downloadLayout.setVisibility(View.VISIBLE);
					Log.v(TAG, "onReceive GetData");
					GetData(1);
					Log.v(TAG,
							"onReceive:com.belvedor.common.updateMyLocation");
				}
			} else if (intent.getAction().equals(
					"com.belvedor.common.ReShowRefreshPicture")) {
				locationButton.setVisibility(View.VISIBLE);
				pb_refreshLocation.setVisibility(View.GONE);
				SharedPreferences usersetting = getApplicationContext()
						.getSharedPreferences(HJAppConfig.CookieName, 0);
				if (!usersetting.getString("Location_address", "未确定")
						.equals("未确定"))
					loactionTextView.setText("您的位置:"
							+ usersetting.getString("Location_address", "未确定"));
				else
					loactionTextView.setText("您的位置:未确定,请稍后再试");
				Log.v(TAG,
						"定位异常，请稍后刷新 onReceive:com.belvedor.common.ReShowRefreshPicture");
			} else if (intent.getAction().equals(
					"com.belvedor.common.ChangeupdateMyLocation")) {
				// Goes through the handler so the confirm dialog is shown by case 3.
				if (op.equals("location")) {
					Message msg = new Message();
					msg.what = 3;
					hander.sendMessage(msg);
					Log.v(TAG,
							"onReceive:com.belvedor.common.ChangeupdateMyLocation");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mylLoadImage != null) {
			mylLoadImage.stopTask();
		}
		unregisterReceiver(updateReceiver);
		isActivityRun = false;

	}

	/**
	 * Requests the shop categories on a new thread; the last argument, 2, is the type that
	 * action() parses into the sort list.
	 */
	private class getshoptype extends Thread {
		public void run() {
			try {

				myaction = 2;

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pid", "0");
				httpManager = new HttpManager(FsgShopList.this, FsgShopList.this,
						"Android/GetShopTypeList.aspx?", map,
						1, 2);
				httpManager.postRequest();

			} catch (Exception e) {
				// Any exception is only logged, so the waiting dialog stays until a NET_ERROR or
				// OVER_GET_SHOPTYPE message removes it.
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Set just before showDialog(DIALOG_WAITTING) so the dialog is created with that text.
	 */
	String dialogStr;
	private UIHandler hander;
	HttpManager httpManager = null;
	Thread thread = null;
	int gettype = 0; // 区分获取数据的方式 1=按行政区 ；0=按距离
	/**
	 * A value above 0 switches op to "bid" and drops the radius from the query.
	 */
	int bid = 0; // 记录行政区id
	/**
	 * Radius in metres sent as nearFilter; the default matches the button's initial label.
	 */
	private String nearFilterString = "1500";
	private ListView nearListView;

	/**
	 * Acts only on rows of the distance dialog: it sets the radius and label, closes the dialog
	 * and reloads page 1 into a fresh model.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ViewParent viewParent = view.getParent();
		Log.v(TAG, "onItemClick:" + position);
		if (viewParent == nearListView) {
			String selectText = "";
			if (position == 0) {
				selectText = "附近500米";
				nearFilterString = "500";
			} else if (position == 1) {
				selectText = "附近1000米";
				nearFilterString = "1000";
			} else if (position == 2) {
				selectText = "附近1500米";
				nearFilterString = "1500";
			} else if (position == 3) {
				selectText = "附近2000米";
				nearFilterString = "2000";
			} else if (position == 4) {
				selectText = "附近3000米";
				nearFilterString = "3000";
			} else if (position == 5) {
				selectText = "附近4000米";
				nearFilterString = "4000";
			} else if (position == 6) {
				selectText = "附近5000米";
				nearFilterString = "5000";
			}
			Log.v(TAG, selectText);
			nearFilter.setText(selectText);
			dismissDialog(DIALOG_NEAR_SHOW);
			shopListModel = new ShopListModel();
			downloadLayout.setVisibility(View.VISIBLE);
			Log.v(TAG, "onItemClick GetData");
			GetData(1);
		}
	}

}
