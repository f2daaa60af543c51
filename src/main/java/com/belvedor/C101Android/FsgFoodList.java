/*
 * Shows one shop's menu as a paged food list with a sliding category panel, lets the user build a
 * cart with plus and minus buttons, and passes that cart to the ShopCart screen. onCreate reads
 * the shop's terms from the launching intent, requests page one through HttpManager, and fetches
 * the categories on a background thread. action() parses each reply and posts a message, and
 * UIHandler turns it into adapter and footer updates on the UI thread. foodListModel,
 * shopCartModel, pageindex and typeidString are shared by the click handlers, the adapters and the
 * reply parser, so a category change must reset the model and the page before the next request.
 * setCondition keeps the running count and price that the next button checks against the minimum
 * order.
 */
package com.belvedor.C101Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载菜单类
 * 
 */
public class FsgFoodList extends HjActivity implements HttpRequestListener {

	// dialog
	ProgressDialog progressDialog = null;
	private static final String TAG = "FsgFoodList";
	// 菜单适配器
	ListViewAdapter listAdapter = null;

	// 分页查询时候加载
	private View headView, footView;
	// 网络错误提醒
	private TextView netErrorTextView;
	// 菜单分类List view
	ListAdapter typelistAdapter = null;
	// 上下文
	Activity mActivity;
	// 查询商户页数
	private int pageindex;
	// 查询商户页数
	private int total;
	// handler
	private UIHandler hander = new UIHandler();
	// 分页展现进度条
	private ProgressBar more_shop_pb;
	// 分页展现更多TextView
	private TextView more_food_tv;

	// 获取的食品分类list
	ListView typeListView;

	// 获取的食品list
	ListView foodListView;

	// inflater
	private LayoutInflater inflater;

	// 食品
	private FoodListHolder foodlistHolder;

	/**
	 * Holds the cart lines built by the plus and minus buttons; each food id appears at most once,
	 * because both buttons search by id before adding or changing a line.
	 */
	private ShopCartModel shopCartModel;
	// 小区IDs
	private String BuildingIds;

	// 下载数据样式
	private RelativeLayout downloadRelativeLayout;
	// 商户实体类ID
	int ShopId = 0;

	// 送餐费用
	private float sendFee;

	// 起送金额
	private float sendMoeny;

	// 满额免送餐费
	private float freeSendMoeny;

	// 商户名字
	String shopNameString = "";
	// 菜单分类ID
	private String typeidString = "0";
	// 点击上一步
	private Button backButton;
	// 点击下一步
	private Button nextBuuton;
	// dialog中内容
	private String dialogStr = "";
	// 总的个数
	private int totalFoodCount = 0;

	// 总的价格
	private float totalFoodPrice = 0;

	// 商户是否营业
	private String statusString = "";

	// 操作菜单类型
	private int actionType = 0;
	// 返回键时停止的线程
	private Thread thread;

	/**
	 * Cleared when the launching intent has no "Status" or has "0"; rows then hide their count and
	 * plus/minus views, so nothing can be added to the cart.
	 */
	private boolean status = true;

	// 设置实体类
	FoodListModel foodListModel = new FoodListModel();

	// 设置菜单分类实体类
	FoodTypeListModel foodtypeListModel = new FoodTypeListModel();

	// 网络访问基类
	private HttpManager httpManager;

	// 更多按钮状态
	private boolean isMoreShopViewClick = true;

	// 底部条件样式
	private LinearLayout buttonLinearLayout;

	// 底部条件显示
	private TextView conditionTextView;

	// 菜单分类布局
	private LinearLayout foodtypeLinearLayout;
	// 菜单分类按钮
	private Button foodTypeButton;

	private String tel;

	private String Grade;

	// 商家级别,为"0"时隐藏底部按钮
	private String shopGradeString;

	/**
	 * The handler is built here as well as in its field initializer; Handler() binds to the looper
	 * of the thread that constructs the activity.
	 */
	public FsgFoodList() {
		hander = new UIHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Must run before any findViewById in onCreate, because it sets the content view and creates
	 * the cart model that the row buttons and setCondition read.
	 */
	private void initUI() {
		Log.v(TAG, "initUI");
		setContentView(R.layout.fsg_foodlist);
		// 初始化实体类
		shopCartModel = new ShopCartModel();
		// 状态栏
		conditionTextView = (TextView) findViewById(R.id.foodlist_TextView1);

		inflater = LayoutInflater.from(this);
		headView = inflater.inflate(R.layout.shoplist_header, null);
		footView = inflater.inflate(R.layout.more_food_view, null);

		more_shop_pb = (ProgressBar) footView
				.findViewById(R.id.more_food_ProgressBar);
		more_food_tv = (TextView) footView
				.findViewById(R.id.more_food_textview);

		// 网络异常
		netErrorTextView = (TextView) headView.findViewById(R.id.errortext);
		// The error text lives in headView, which this code inflates but never adds to a list, so
		// its visibility changes have no effect on screen.
		netErrorTextView.setVisibility(View.VISIBLE);

		// 下一步按钮
		nextBuuton = (Button) findViewById(R.id.foodlist_next);
		nextBuuton.setOnClickListener(new DeleteButtonListener());

		// 菜单列表
		foodListView = (ListView) findViewById(R.id.foodlist_listView1);
		// 食品类别
		typeListView = (ListView) findViewById(R.id.foodlist_typelist_listView);

		// The "more" footer is attached up front; UIHandler removes it once the last page has
		// loaded and adds it back when it is missing.
		foodListView.addFooterView(footView);

		// 类别按钮
		foodTypeButton = (Button) findViewById(R.id.foodlist_type_button);
		foodTypeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TypeViewToView();
			}
		});

		foodtypeLinearLayout = (LinearLayout) findViewById(R.id.foodlist_typelist_LinearLayout);

		backButton = (Button) findViewById(R.id.foodlist_return);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FsgFoodList.this.finish();
			}

		});

		// Paging guard: isMoreShopViewClick is cleared while a page is loading, so repeated taps
		// send only one request until UIHandler sets it again.
		OnClickListener footClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoreShopViewClick) {
					Log.v(TAG, "isMoreShopViewClick is false");
					return;
				}
				if (foodListModel == null) {
					Log.v(TAG, "foodListModel == null");
					return;
				}
				// Example: page 2 of 3 asks for page 3; once page equals total, the tap does
				// nothing.
				if (foodListModel.getPage() < foodListModel.getTotal()) {

					more_shop_pb.setVisibility(View.VISIBLE);
					more_food_tv.setVisibility(View.GONE);
					isMoreShopViewClick = false;
					// 获取下一页数据
					pageindex = foodListModel.getPage() + 1;
					isMoreShopViewClick = false;
					getFoodListData();
				}

			}
		};

		footView.setOnClickListener(footClickListener);
	}

	// 下一步按钮监控
	class DeleteButtonListener implements OnClickListener {

		/**
		 * Checks run in order: empty cart, then minimum order, then a confirmation dialog.
		 * Example: with sendMoney 20 and a cart worth 18, only the toast is shown.
		 */
		public void onClick(View v) {
			int size = shopCartModel.list.size();
			if (totalFoodCount == 0) {
				Toast.makeText(FsgFoodList.this, "未选中任何菜品",
						Toast.LENGTH_SHORT).show();

			} else {
				if (totalFoodPrice < sendMoeny) {
					Toast.makeText(FsgFoodList.this, "未达到起送金额要求",
							Toast.LENGTH_SHORT).show();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FsgFoodList.this);
					StringBuilder foodNames = new StringBuilder();

					// Builds "A , B , " from the cart names; the replace below drops only the
					// final space, so the message reads "A , B , ?".
					for (int i = 0; i < size; i++) {
						if (shopCartModel.list.size() > 0
								&& shopCartModel.list != null) {
							foodNames.append(shopCartModel.list.get(i)
									.getName() + " , ");

						}
					}
					builder.setTitle("点餐");
					builder.setMessage("确定选择： "
							+ foodNames.replace(foodNames.length() - 1,
									foodNames.length(), "") + " ?");
					builder.setPositiveButton("确定",
							new GotoOrder());
					builder.setNegativeButton("取消", null);
					// Show the dialog
					builder.create().show();

				}
			}

		}

	}

	// 下一步按钮点击
	class GotoOrder implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int id) {
			// The cart with the shop id, name and status goes to ShopCart through app.shopCartModel
			// and app.mShop; the send fee is passed as a string.
			Intent intent = new Intent(FsgFoodList.this, ShopCart.class);
			// Grade and tel are forwarded as they came in; the capitalised "Grade" extra differs
			// from the lowercase "grade" that drives shopGradeString.
			intent.putExtra("Grade", Grade);
			intent.putExtra("tel", tel);
			// 更新实体类数据
			shopCartModel.setShopid(String.valueOf(ShopId));
			shopCartModel.setShopname(shopNameString);
			shopCartModel.setStatus(statusString);
			// The cart and the shop built from it are also stored on app, so the next screen can
			// read them without parsing the "orderlist" string.
			app.shopCartModel = shopCartModel;
			app.setShop(new ShopListItemModel(shopCartModel));

			intent.putExtra("orderlist", shopCartModel.beanToString());

			// Delivery becomes free only when the total is strictly above the threshold. With a
			// threshold of 50, a total of 50 still pays sendFee; if no "freeSendMonye" extra came,
			// the threshold stays 0 and any positive total is free.
			if (totalFoodPrice > freeSendMoeny) {
				intent.putExtra("SendFee", "0.0");
			} else {
				intent.putExtra("SendFee", String.valueOf(sendFee));
			}
			// 地址ID传入下一页
			intent.putExtra("BuildingIds", BuildingIds);
			startActivity(intent);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "oncreate");
		// Registers this activity with the application-wide activity list.
		EasyEatApplication.getInstance().addActivity(this);
		mActivity = this;
		initUI(); // 初始化
		buttonLinearLayout = (LinearLayout) findViewById(R.id.frameLayout1);
		Log.v(TAG, "initUI() end");
		// 取得从上一个Activity当中传递过来的参数
		Bundle extras = getIntent().getExtras();
		// 取得送餐地址IDS
		BuildingIds = extras.getString("buildingids");
		// Fee, minimum and free threshold extras arrive as strings and are parsed with
		// Float.valueOf; a missing extra leaves the field at 0, while text that is not a number
		// throws NumberFormatException.
		statusString = extras.getString("Status");
		String sFee = extras.getString("SendFee");
		tel = extras.getString("tel");
		Grade = extras.getString("Grade");

		if (sFee != null) {
			sendFee = Float.valueOf(sFee);
		}

		String sMoney = extras.getString("sendMoney");
		if (sMoney != null) {
			sendMoeny = Float.valueOf(sMoney);
		}

		String free = extras.getString("freeSendMonye");
		if (free != null) {
			freeSendMoeny = Float.valueOf(free);
		}
		// 取得商户实体类ID
		ShopId = extras.getInt("shopid");

		shopNameString = extras.getString("shopname");

		shopGradeString = extras.getString("grade");

		String Status = extras.getString("Status");

		// A null or "0" status hides both the bottom button bar and the running total, and clears
		// status so that rows built later also hide their cart controls.
		if (Status == null) {
			status = false;
			buttonLinearLayout.setVisibility(View.GONE);
			conditionTextView.setVisibility(View.GONE);
		} else if (Status.equals("0")) {
			status = false;
			buttonLinearLayout.setVisibility(View.GONE);
			conditionTextView.setVisibility(View.GONE);
		}

		// Grade "0" hides only the button bar; the running total stays visible when status allows
		// it.
		if (shopGradeString.equals("0")) {
			buttonLinearLayout.setVisibility(View.GONE);
		}

		TextView shopnameTextView = (TextView) findViewById(R.id.foolist_shopname);
		shopnameTextView.setText(shopNameString);

		downloadRelativeLayout = (RelativeLayout) findViewById(R.id.foodlist_loadingdata_ll);
		downloadRelativeLayout.setVisibility(View.VISIBLE);

		// 菜单列表
		pageindex = 1;

		Log.v(TAG, "getDataFromServer 1");

		// The first page is requested with typeid "0", the same id that the synthetic
		// all-categories entry uses.
		getFoodListData();

		Log.v(TAG, "getDataFromServer 0");

		// The types load on their own thread. A failure is only logged, and the food list request
		// already sent still completes.
		new Thread() {
			public void run() {
				try {
					setTypeListAdapter();
				} catch (HttpException e) {

					e.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}.start();
		// 选择食品类别
		typeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.v(TAG, foodtypeListModel.list.get(pos).getId());

				// 刷新菜单列表
				foodListModel = new FoodListModel();
				// The model was just replaced, so the next reply fills an empty list; pageindex
				// restarts at 1 so the reply is handled as a first page, which builds a new
				// adapter.
				pageindex = 1;

				foodTypeButton.setText((foodtypeListModel.list.get(pos)
						.getName()));

				// 食品类别赋值
				typeidString = foodtypeListModel.list.get(pos).getId();

				Log.v(TAG, "getDataFromServer 1");

				getFoodListData();

				TypeViewToGone();

			}

		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog 322 is a progress dialog showing dialogStr; pressing back while it is up removes
		// it and closes the whole screen. action() removes it after every reply.
		if (id == 322) {
			dialog = OtherManager.createProgressDialog(FsgFoodList.this,
					dialogStr);
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						removeDialog(322);
						FsgFoodList.this.finish();

					}
					return false;
				}
			};

			dialog.setOnKeyListener(keyListener);
		} else if (id == 333) {
			// Dialog 333 is shown by the plus button when the stored user id is "0".
			dialog = new AlertDialog.Builder(FsgFoodList.this).setTitle("提示")
					.setMessage("请登录后订购").setPositiveButton("登录", positiveListener)
					.setNegativeButton("返回", negativeListener).create();
		}
		return dialog;
	}

	/**
	 * Opens Login with mytype "1"; the login prompt itself is left open.
	 */
	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(FsgFoodList.this, Login.class);
			intent.putExtra("mytype", "1");
			mActivity.startActivity(intent);

		}
	};
	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			removeDialog(333);
		}
	};

	/**
	 * Sends the current pageindex, typeidString and ShopId; the reply comes back through action(),
	 * which appends the results to foodListModel.
	 */
	private void getFoodListData() {
		actionType = 0;
		// 填写需要的参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageindex", String.valueOf(pageindex));
		params.put("typeid", typeidString);
		params.put("shopid", String.valueOf(ShopId));
		// This activity is passed as both the context and the HttpRequestListener that receives
		// the reply.
		httpManager = new HttpManager(this, this,
				"Android/GetFoodListByShopId.aspx?", params,
				2, 0);
		httpManager.getRequeest();

	}

	/**
	 * Synchronous variant of the food list request: it blocks on NetManager and appends to
	 * foodListModel directly without posting to the handler, so it must not run on the UI thread.
	 */
	public void setListAdapter() throws HttpException, JSONException {

		Log.v(TAG, "实际获取数据开始");

		NetManager netManager = NetManager
				.getInstance(getApplicationContext());
		String jsonString = "";
		String url = HJAppConfig.URL
				+ "/Android/GetFoodListByShopId.aspx?shopid=" + ShopId
				+ "&pageindex=" + pageindex + "&typeid=" + typeidString;
		Log.v(TAG, url);
		try {
			jsonString = netManager.dogetAsString(url);
			Log.v(TAG, jsonString);
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e), e);
		}
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = new JSONArray();
		// pageindex is overwritten with the page the server reports, and the model records page
		// and total for the footer logic.
		pageindex = Integer.parseInt(jsonObject.getString("page"));

		total = Integer.parseInt(jsonObject.getString("total"));
		foodListModel.setPage(pageindex);
		foodListModel.setTotal(total);
		try {
			jsonArray = jsonObject.getJSONArray("foodlist");
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + "::" + jsonString,
					jsone);
		}
		// Each entry is appended, so repeated calls keep growing the same list until a category
		// change replaces the model.
		FoodModel[] foods = new FoodModel[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonFood = jsonArray.getJSONObject(i);
			foods[i] = new FoodModel(jsonFood);
			foodListModel.list.add(foods[i]);
		}
		Log.v(TAG, "\u5b9e\u9645\u83b7\u53d6\u6570\u636e\ufffdY\u675f \ufffd\u76d7\u6d5a\ufffd" + jsonArray.length());

	}

	/**
	 * 设置菜单分类list类
	 * 
	 * @throws HttpException
	 * @throws JSONException
	 */
	public void setTypeListAdapter() throws HttpException, JSONException {

		Log.v(TAG, "菜品分类实际获取数据开始");
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("shopid", String
				.valueOf(ShopId)));
		Log.v(TAG, "参数准备完毕");
		NetManager netManager = NetManager
				.getInstance(getApplicationContext());
		Log.v(TAG, "localNetManager success");

		String jsonString = "";
		String url = HJAppConfig.URL
				+ "/Android/GetFoodTypeListByShopId.aspx?shopid=" + ShopId
				+ "";
		Log.v(TAG, url);

		Log.v(TAG, "new JSONObject");
		

		try {

			jsonString = netManager.dogetAsString(url);
			Log.v(TAG, jsonString);
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e), e);
		}

		JSONObject jsonObject = new JSONObject(jsonString);

		JSONArray jsonArray = new JSONArray();

		Log.v(TAG, "new JSONObject");
		try {
			jsonArray = jsonObject.getJSONArray("foodtypelist");
		} catch (JSONException jsone) {
			// A reply without "foodtypelist" is rethrown as HttpException carrying the raw text.
			// The loading thread catches it and only logs it.
			throw new HttpException(jsone.getMessage() + "::" + jsonString,
					jsone);
		}
		// 添加全部分类到菜品分类list类
		int typeCount = jsonArray.length();
		final FoodTypeListModel types = new FoodTypeListModel();
		// The "all categories" entry with id "0" is placed first, and only when the shop returned
		// at least one category; an empty reply leaves the panel empty.
		if (typeCount > 0) {
			FoodTypeModel typeFoodtype = new FoodTypeModel();
			typeFoodtype.setId("0");
			typeFoodtype.setName("全部分类");
			types.list.add(typeFoodtype);
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonType = jsonArray.getJSONObject(i);
			FoodTypeModel typeFoodtype = new FoodTypeModel(jsonType);
			types.list.add(typeFoodtype);

		}
		// The list the type adapter reads changes on the UI thread only.
		hander.post(new Runnable() {
			public void run() {
				foodtypeListModel = types;
				if (typelistAdapter != null)
					typelistAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 菜单适配器 继承自BaseAdapter
	 * 
	 */
	final class ListViewAdapter extends BaseAdapter {

		/**
		 * Sized once from the list at construction; items loaded by later pages fall outside this
		 * array.
		 */
		boolean[] itemStatus = new boolean[foodListModel.list.size()];

		public ListViewAdapter() {

		}

		public int getCount() {
			return foodListModel.list.size();
		}

		public Object getItem(int position) {
			return foodListModel.list.get(position);
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Two passes over itemStatus: the first counts the true flags and the second writes their
		 * indexes. Example: {true, false, true} gives count 2 and the result {0, 2}; a null or
		 * empty array gives an empty result.
		 */
		public int[] getSelectedItemIndexes() {
			int count = 0;

			int[] result;
			if (itemStatus == null || itemStatus.length == 0) {
				result = new int[] {};
				return result;
			}
			int numItems = itemStatus.length;

			for (int i = 0; i < numItems; i++) {
				if (itemStatus[i]) {
					count++;
				}
			}

			result = new int[count];

			int outIdx = 0;

			for (int i = 0; i < numItems; i++) {
				if (itemStatus[i]) {
					result[outIdx] = i;
					outIdx++;
				}
			}

			return result;

		}

		@Override
		public View getView(int pos, View convertView, ViewGroup paren) {
			View view = convertView;
			Log.v(TAG, "getView..." + pos);
			final int position = pos;
			inflater = LayoutInflater.from(FsgFoodList.this);

			// The holder is stored in a shared field, and the click listeners below capture only
			// the final position, not the holder.
			if (view == null) {
				view = inflater.inflate(R.layout.shopcart_item, null);
				Log.v(TAG, "convertView == null");
				foodlistHolder = new FoodListHolder();

				foodlistHolder.tv_foodCount = (TextView) view
						.findViewById(R.id.tv_foodcount);
				foodlistHolder.tv_foodName = (TextView) view
						.findViewById(R.id.tv_foodname);
				foodlistHolder.tv_foodPrice = (TextView) view
						.findViewById(R.id.tv_foodprice);
				foodlistHolder.tv_foodUp = (TextView) view
						.findViewById(R.id.btn_number_plus);
				foodlistHolder.tv_foodDown = (TextView) view
						.findViewById(R.id.btn_number_minus);

				// Applied only when a row is first inflated; recycled rows keep the visibility
				// they were built with.
				if (!status) {
					foodlistHolder.tv_foodCount.setVisibility(View.GONE);
					foodlistHolder.tv_foodUp.setVisibility(View.GONE);
					foodlistHolder.tv_foodDown.setVisibility(View.GONE);
				}
				view.setTag(foodlistHolder);
			} else {
				foodlistHolder = (FoodListHolder) view.getTag();
			}
			FoodModel foodModel = foodListModel.list.get(position);
			if (foodModel != null) {
				// Reset to 0 first, then replaced by the cart count if the cart holds this food
				// id, so a recycled row never shows another food's count.
				foodlistHolder.tv_foodCount.setText("0");
				if (OtherManager.DEBUG) {
					Log.v(TAG, "购物车含有商品size=" + shopCartModel.list.size());
				}
				for (int i = 0; i < shopCartModel.list.size(); i++) {
					Log.v(TAG, "--------" + i + "/"
							+ shopCartModel.list.get(i).getId() + "/"
							+ foodModel.getFoodId());
					if (shopCartModel.list.get(i).getId()
							.equals(foodModel.getFoodId())) {

						foodlistHolder.tv_foodCount.setText(String
								.valueOf(shopCartModel.list.get(i).getCount()));
						// Copies the cart count back into orderNum, which the minus button checks
						// before doing anything.
						foodListModel.list.get(position).setOrderNum(
								shopCartModel.list.get(i).getCount());
						if (OtherManager.DEBUG) {
							Log.v(TAG, "购物车含有此商品i=" + i);
						}
						break;

					}

				}

				// A positive packing fee is appended after the price label; with a fee of 0 only
				// the price is shown.
				if (foodModel.getPackageFree() > 0) {
					foodlistHolder.tv_foodPrice.setText(String.valueOf(
							foodModel.getPrice()).toString()
							+ "(打包费：)"
							+ String.valueOf(foodModel.getPackageFree()));
				} else {
					foodlistHolder.tv_foodPrice.setText(String.valueOf(
							foodModel.getPrice()).toString());
				}

				foodlistHolder.tv_foodName.setText(foodModel.getFoodName());

			} else {
				Log.v(TAG, "foodInOrderModel is null");
			}

			// 增加按钮
			OnClickListener upClickListener = new OnClickListener() {
				public void onClick(View v) {
					// 检测是否登录
					UserDetail userDetail = OtherManager
							.getUserInfo(FsgFoodList.this);
					// A stored user id of "0" counts as not logged in and stops the add.
					if (userDetail.userId.equals("0")) {
						showDialog(333);
						return;
					}
					FoodModel orderFoodModel = foodListModel.list
							.get(position);
					boolean has = false;
					int i;
					// 检测是否有此商品
					for (i = 0; i < shopCartModel.list.size(); i++) {
						String id = shopCartModel.list.get(i).getId();

						if (id.equals(orderFoodModel.getFoodId())) {
							has = true;
							Log.v(TAG, "has is true");
							break;
						}
					}

					// 购物车有此商品
					if (has) {
						FoodInOrderModel foodInOrderModelfix = shopCartModel.list
								.get(i);

						// 数量增加
						if (foodInOrderModelfix.getCount() == 99) {
							return;
						}
						shopCartModel.list.get(i).setAddCount(1);
					} else {
						// A food not yet in the cart becomes a new line with count 1, copying id,
						// name, price and packing fee from the menu item.
						FoodInOrderModel foodInOrderModel = new FoodInOrderModel();

						// 为数组中的类赋值
						foodInOrderModel.setId(orderFoodModel.getFoodId());
						foodInOrderModel.setName(orderFoodModel.getFoodName());
						foodInOrderModel.setPrice(orderFoodModel.getPrice());
						foodInOrderModel.setCount(1);
						foodInOrderModel.setPackageFree(orderFoodModel
								.getPackageFree());
						shopCartModel.list.add(foodInOrderModel);

						foodListModel.list.get(position).setOrderNum(1);
					}

					// 最下边显示条目
					setCondition();

					listAdapter.notifyDataSetChanged();

				}
			};
			foodlistHolder.tv_foodUp.setOnClickListener(upClickListener);

			// 减少按钮
			OnClickListener downClickListener = new OnClickListener() {
				public void onClick(View v) {
					FoodModel orderFoodModel = foodListModel.list
							.get(position);

					// orderNum 0 means nothing of this food is in the cart, so the tap is ignored.
					if (orderFoodModel.getOrderNum() == 0) {
						return;
					}
					boolean has = false;
					int i = 0;
					for (i = 0; i < shopCartModel.list.size(); i++) {
						String id = shopCartModel.list.get(i).getId();

						if (id.equals(orderFoodModel.getFoodId())) {
							has = true;
							Log.v(TAG, "has is true i=" + i + "/ordercount:"
									+ shopCartModel.list.get(i).getCount());
							break;
						}
					}
					// 购物车有此商品
					if (has) {
						// 数量减少

						shopCartModel.list.get(i).setRemCount(1);
						// 数量为0
						if (shopCartModel.list.get(i).getCount() == 0) {
							// 删除点餐数组中的此商品
							shopCartModel.list.remove(i);
							// When the count reaches 0 the line is removed from the cart;
							// otherwise orderNum mirrors the new count.
							foodListModel.list.get(position).setOrderNum(0);
						} else {
							foodListModel.list.get(position).setOrderNum(
									shopCartModel.list.get(i).getCount());
						}

						// 最下边显示条目
						setCondition();

						listAdapter.notifyDataSetChanged();

					}
				}
			};
			foodlistHolder.tv_foodDown.setOnClickListener(downClickListener);

			Log.v(TAG, "return convertView");
			return view;

		}
	}

	/**
	 * On back, the thread held in the thread field is stopped when one is set; the key then gets
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (thread != null) {
					thread.stop();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Recomputes totals from scratch over the cart. The packing fee is added once per line, not
	 * per unit. Example: price 12 × 2 plus fee 1 gives 25, and price 8 × 1 gives 8, for a total of
	 * 33 and a count of 3.
	 */
	private void setCondition() {
		totalFoodPrice = 0;
		totalFoodCount = 0;
		for (int i = 0; i < shopCartModel.list.size(); i++) {
			totalFoodPrice = shopCartModel.list.get(i).getPackageFree()
					+ shopCartModel.list.get(i).getCount()
					* shopCartModel.list.get(i).getPrice()
					+ totalFoodPrice;
			totalFoodCount = totalFoodCount
					+ shopCartModel.list.get(i).getCount();
		}

		String conditon = "已点：" + totalFoodCount + "份 共" + totalFoodPrice
				+ "元";

		conditionTextView.setText(conditon);

	}

	/**
	 * 菜单分类适配器 继承自BaseAdapter
	 */

	final class ListAdapter extends BaseAdapter {
		public ListAdapter() {

		}

		/**
		 * Reads foodtypeListModel at call time, so after the handler swaps in a new model, the
		 * next notify shows the new categories.
		 */
		public int getCount() {
			return foodtypeListModel.list.size();
		}

		/**
		 * Does not change anything and only asks the list to redraw.
		 */
		public void toggle(int position) {

			notifyDataSetChanged();

		}

		public Object getItem(int position) {
			return foodtypeListModel.list.get(position);
		}

		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup paren) {
			View view = convertView;
			FoodTypeModel typeModel = new FoodTypeModel();
			Log.v(TAG, "position:" + position);
			final int pos = position;
			ListHolder listHolder = null;

			if (view == null) {

				// The inflater is normally set by initUI; the system service is a fallback when it
				// is still null.
				if (inflater == null) {
					inflater = (LayoutInflater) FsgFoodList.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}

				view = inflater.inflate(R.layout.food_type_item, null);
				listHolder = new ListHolder();

				listHolder.tv_typeName = (TextView) view
						.findViewById(R.id.typename);

				view.setTag(listHolder);

			} else {
				listHolder = (ListHolder) view.getTag();
			}

			FoodTypeModel foodType = foodtypeListModel.list.get(pos);
			listHolder.tv_typeName.setText(foodType.getName());

			return view;
		}
	}

	final class FoodListHolder {
		TextView tv_foodName;
		TextView tv_foodCount;
		TextView tv_foodUp;
		TextView tv_foodDown;
		TextView tv_foodPrice;

	}

	final class ListHolder {
		TextView tv_typeName;

	}

	/**
	 * 菜单分类消失
	 */
	public void TypeViewToGone() {
		// The animation starts before the panel is hidden.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		foodtypeLinearLayout.startAnimation(animation);
		foodtypeLinearLayout.setVisibility(View.GONE);

	}

	/**
	 * 菜单分类展现
	 */
	public void TypeViewToView() {
		Log.v(TAG, "TypeViewToView S");
		// Refreshes the category list before showing it, in case the categories arrived after the
		// adapter was built.
		if (this.typelistAdapter != null) {
			Log.v(TAG, "this.typelistAdapter != null");
			this.typelistAdapter.notifyDataSetChanged();
		}
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		foodtypeLinearLayout.setVisibility(View.VISIBLE);
		foodtypeLinearLayout.startAnimation(animation);
		Log.v(TAG, "TypeViewToView E");

	}

	/**
	 * 网络访问完毕,解析数据并通知界面刷新
	 */
	@Override
	public void action(int result, Object data, int iswhat) {
		// The reply is parsed here, but every view change is left to UIHandler through the message
		// posted at the end.
		String strJson;
		Message msg = new Message();
		// Any result other than SUCCESS is reported as NET_ERROR. Progress dialog 322 is removed
		// either way before the message is posted.
		if (result == HttpManager.SUCCESS) {
			strJson = (String) data;

			try {

				JSONObject jsonObject = new JSONObject(strJson);
				JSONArray jsonArray = new JSONArray();
				// Items are appended to the current model; on the first page after a category
				// change that model was just emptied.
				pageindex = Integer.parseInt(jsonObject.getString("page"));

				total = Integer.parseInt(jsonObject.getString("total"));
				foodListModel.setPage(pageindex);
				foodListModel.setTotal(total);

				jsonArray = jsonObject.getJSONArray("foodlist");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonFood = jsonArray.getJSONObject(i);
					FoodModel fmodel = new FoodModel(jsonFood);
					foodListModel.list.add(fmodel);				

				}

				// The server's page number picks the path: page 1 rebuilds the adapters, later
				// pages only notify. A page below 1 leaves msg.what at 0, which the handler
				// ignores.
				if (pageindex == 1) {
					msg.what = UIHandler.FOOD_DOWNLOAD_SUCCESS;
					Log.v(TAG, "hander.sendMessage:FOOD_DOWNLOAD_SUCCESS");
				} else if (pageindex > 1) {
					msg.what = UIHandler.FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY;
					Log.v(TAG,
							"FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY");
				}

			} catch (JSONException e) {
				msg.what = UIHandler.NET_ERROR;
			}
		} else {
			msg.what = UIHandler.NET_ERROR;
		}
		removeDialog(322);
		hander.sendMessage(msg);
	}

	/**
	 * Runs on the looper it was built on, so every view change after a network reply happens here.
	 */
	private class UIHandler extends Handler {
		static final int FOOD_DOWNLOAD_SUCCESS = 1;
		static final int FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY = 2;

		public static final int NET_ERROR = -1;

		public UIHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case FOOD_DOWNLOAD_SUCCESS:

				// Puts the footer back when an earlier last page removed it, so a new category
				// with more pages can page again.
				if ((foodListView.getFooterViewsCount()) <= 0) {
					foodListView.addFooterView(footView);
					Log.v(TAG, "foodListView.addFooterView");
				}

				// A fresh adapter is built because its itemStatus array is sized from the list at
				// construction.
				listAdapter = new ListViewAdapter();
				foodListView.setAdapter(listAdapter);
				more_shop_pb.setVisibility(View.GONE);
				more_food_tv.setVisibility(View.VISIBLE);
				netErrorTextView.setVisibility(View.GONE);

				isMoreShopViewClick = true;	

				// The category adapter is also created on each first-page load; until then the
				// category panel has no adapter.
				typelistAdapter = new ListAdapter();
				typeListView.setAdapter(typelistAdapter);

				Log.v(TAG, "对listview进行更新");
				// 当商家页数达到最后一页,
				int page = foodListModel.getPage();
				int totalpage = foodListModel.getTotal();
				// Example: page 3 of 3 removes the footer, so no further page can be requested.
				if (page >= totalpage) {
					if ((foodListView.getFooterViewsCount()) > 0) {
						foodListView.removeFooterView(footView);
					}
				}

				isMoreShopViewClick = true;

			// The first-page case has no break and falls through to here, so it also hides the
			// loading layout and runs the footer checks a second time.
			case FOOD_DOWNLOAD_SUCCESS_ONLY_NOTIFY:
				downloadRelativeLayout.setVisibility(View.GONE);

				if ((foodListView.getFooterViewsCount()) <= 0) {
					foodListView.addFooterView(footView);
					Log.v(TAG, "foodListView.addFooterView");
				}

				// Needs listAdapter from an earlier first-page load; pages after the first only
				// reach this case.
				listAdapter.notifyDataSetChanged();
				more_shop_pb.setVisibility(View.GONE);
				more_food_tv.setVisibility(View.VISIBLE);
				// 当商家页数达到最后一页,
				int page1 = foodListModel.getPage();
				int totalpage1 = foodListModel.getTotal();
				if (page1 >= totalpage1) {
					if ((foodListView.getFooterViewsCount()) > 0) {
						foodListView.removeFooterView(footView);
					}
				}

				isMoreShopViewClick = true;

				break;
			// The loading views close and the footer can ask for the page again.
			case NET_ERROR:
				Toast.makeText(FsgFoodList.this, "网络或数据错误！请稍候再试", 5).show();
				downloadRelativeLayout.setVisibility(View.GONE);
				more_shop_pb.setVisibility(View.GONE);
				more_food_tv.setVisibility(View.VISIBLE);
				isMoreShopViewClick = true;
				break;
			default:
				break;

			}
		}

	}

	/**
	 * Overridden with an empty body, so results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
