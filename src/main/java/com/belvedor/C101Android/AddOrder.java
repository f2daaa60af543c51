/*
 * Shows the details of one order, identified by the "orderid" intent extra, and lets the user call
 * the shop or open its detail page. onCreate wires the views and starts an HttpManager request.
 * HttpManager calls action() with the result, which parses it into mOrderModel and posts
 * SET_ORDER_LIST to UIHandler. UIHandler then fills the views through UpdateOrderInfo and
 * setAdapter. The OK button runs UpdateOrder on UpdateOrderStateThread and reports back through
 * the same handler. All view changes go through UIHandler, and each handler case dismisses
 * whichever progressDialog is current.
 */
package com.belvedor.C101Android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.FoodInOrderModelForGet;
import com.belvedor.Model.OrderModelForGet;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.http.HttpException;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOrder extends HjActivity implements HttpRequestListener {

	private static final String TAG = "AddOrder";

	/**
	 * Replaced as a whole by action() and UpdateOrder(). ListFoodAdapter reads its list at call
	 * time, so rows always come from whichever model is current.
	 */
	private OrderModelForGet mOrderModel;

	private Hoder listHolder;
	private ListFoodAdapter listFoodAdapter;

	private TextView shopnameTextView, totalpriceTextView, addressTextView,
			usernameTextView, phoneTextView,
			orderaddtimeTextView, orderidTextView, stateshowTextView,
			showshopTextView, ordernoteTextView, sentmoneyTextView,
			allpriceTextView;

	private TextView tvCardPay, tvCouponPay, tvUnpay;

	private TextView tvShopTel; // caller

	private Button okButton, returnOkButton;

	/**
	 * orderidString comes from the intent and is overwritten by UpdateOrder's response.
	 * shopidString stays null until SET_ORDER_LIST is handled, so tapping the shop link earlier
	 * sends a null extra.
	 */
	private String orderidString, shopidString, orderstateString;

	private LinearLayout ll_food_list;
	/**
	 * Shared by the initial load and the OK-button update. The handler dismisses whatever dialog
	 * this field holds when a message arrives.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addorder);
		// Created before the request starts because action() posts to it. Creating it in onCreate
		// binds it to the main thread's looper, so handleMessage can touch views.
		hander = new UIHandler();
		// 添加到Activity管理列表
		EasyEatApplication.getInstance().addActivity(this);
		Button back = (Button) findViewById(R.id.title_bar_back_btn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Shared by the title-bar button and tvShopTel. It reads getTogoPhone() at click time, so
		// it uses the loaded model once SET_ORDER_LIST has been handled.
		View.OnClickListener callClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddOrder.this);
				builder.setMessage(
						String.format("拨打商家电话：%s?",
								mOrderModel.getTogoPhone()))
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// ACTION_CALL places the call directly rather than opening
										// the dialer, so the app needs the CALL_PHONE permission.
										Uri uri = Uri.parse(String.format(
												"tel:%s",
												mOrderModel.getTogoPhone()));
										Intent callIntent = new Intent(
												Intent.ACTION_CALL, uri);
										startActivity(callIntent);
										dialog.cancel();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();
				alert.show();

			}
		};

		Button phone = (Button) findViewById(R.id.title_bar_right_btn);

		phone.setOnClickListener(callClickListener);

		shopnameTextView = (TextView) findViewById(R.id.addorder_shopname);

		totalpriceTextView = (TextView) findViewById(R.id.addorder_totalprice);

		addressTextView = (TextView) findViewById(R.id.addorder_address);

		usernameTextView = (TextView) findViewById(R.id.addorder_username);

		phoneTextView = (TextView) findViewById(R.id.addorder_userphone);

		orderaddtimeTextView = (TextView) findViewById(R.id.addorder_addtime);

		orderidTextView = (TextView) findViewById(R.id.addorder_orderid);

		stateshowTextView = (TextView) findViewById(R.id.addorder_ordericon);

		showshopTextView = (TextView) findViewById(R.id.addorder_tv_showshop);

		ordernoteTextView = (TextView) findViewById(R.id.addorder_tv_ordernote);

		sentmoneyTextView = (TextView) findViewById(R.id.addorder_sentmoney);

		allpriceTextView = (TextView) findViewById(R.id.addorder_allprice);

		tvCardPay = (TextView) findViewById(R.id.addorder_cardprice);

		tvCouponPay = (TextView) findViewById(R.id.addorder_couponprice);

		tvUnpay = (TextView) findViewById(R.id.addorder_unpayprice);

		okButton = (Button) findViewById(R.id.addorder_bt_ok);

		returnOkButton = (Button) findViewById(R.id.addorder_bt_return);
		tvShopTel = (TextView) findViewById(R.id.addorder_senttime);

		tvShopTel.setOnClickListener(callClickListener);

		ll_food_list = (LinearLayout) findViewById(R.id.addorder_ll_foodlist);

		mOrderModel = new OrderModelForGet();
		orderidString = getIntent().getStringExtra("orderid");
		String msg = getIntent().getStringExtra("msg");
		// An optional message passed by the caller is shown once in a dialog that cannot be
		// cancelled. Its only button just dismisses it.
		if (msg != null && !msg.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
		okButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// This dialog stays up until UpdateOrderStateThread posts UPDATE_ORDER_SUCCESS or
				// NET_ERROR.
				progressDialog = ProgressDialog.show(AddOrder.this, "",
						"更新数据中，请稍后...");
				new UpdateOrderStateThread().start();
			}
		});
		returnOkButton.setOnClickListener((new View.OnClickListener() {

			public void onClick(View v) {

				app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
				finish();

			}
		}));

		showshopTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(AddOrder.this, ShopDetail.class);
				intent.putExtra("shopid", shopidString);
				startActivity(intent);
			}
		});
		// Dismissed by the handler on SET_ORDER_LIST or NET_ERROR, which are the two messages
		// action() can send.
		progressDialog = ProgressDialog.show(this, "", "数据加载中，请稍后...");
		getDataFromServer();
		Log.v(TAG, "AddOrder onCreate() end");
	}

	private UIHandler hander;
	private HttpManager httpManager;

	/**
	 * Touches views, so it must run on the main thread; it is only called from UIHandler.
	 */
	private void UpdateOrderInfo() {

		shopnameTextView.setText(mOrderModel.getShopName());
		addressTextView.setText(mOrderModel.getAddress());
		phoneTextView.setText(mOrderModel.getPhone());
		usernameTextView.setText(mOrderModel.getUserName());
		orderaddtimeTextView.setText(mOrderModel.getAddtime());
		orderidTextView.setText(mOrderModel.getOrderid());
		ordernoteTextView.setText(mOrderModel.getNote());
		totalpriceTextView.setText(mOrderModel.getTotalMoney() + "元");
		sentmoneyTextView.setText(mOrderModel.getSentmoney() + "元");
		tvCardPay.setText(mOrderModel.getCardPay() + "元");
		tvCouponPay.setText(mOrderModel.getCouponPay() + "元");
		tvUnpay.setText(mOrderModel.getUnpay() + "元");
		tvShopTel.setText(mOrderModel.getTogoPhone());
		// The three amounts are model strings, and any one that is null or not numeric makes
		// parseFloat throw. For example, total "12.5", sent money "3" and package fee "1" add up
		// to 16.5, shown as "16.5元".
		Float allpriceFloat = 0.0f;
		allpriceFloat = Float.valueOf(allpriceFloat
				+ Float.parseFloat(mOrderModel.getTotalMoney())
				+ Float.parseFloat(mOrderModel.getSentmoney()))
				+ Float.parseFloat(mOrderModel.getPackagefree());
		allpriceTextView.setText(String.valueOf(allpriceFloat) + "元");

		// The OK button is hidden on every refresh, whatever the state.
		okButton.setVisibility(View.GONE);
		// States 0 to 5 each have their own label, and every other value falls into the default
		// label.
		switch (mOrderModel.getState()) {
		case 0:
			stateshowTextView.setText("等待处理");
			break;
		case 1:
			stateshowTextView.setText("正在处理");
			break;
		case 2:
			stateshowTextView.setText("正在打印");
			break;
		case 3:
			stateshowTextView.setText("处理成功 ");
			break;
		case 4:
			stateshowTextView.setText("处理失败");
			break;
		case 5:
			stateshowTextView.setText("已经取消");
			break;
		default:
			stateshowTextView.setText("已经失效");
			break;
		}
		listFoodAdapter = new ListFoodAdapter();
		setAdapter(listFoodAdapter);
		Log.v(TAG, "setAdapter()");
	}

	/**
	 * Holds the three text views of one food row.
	 */
	class Hoder {
		TextView tv_foodCount;
		TextView tv_foodName;
		TextView tv_foodPrice;
	}

	/**
	 * Never attached to a ListView. setAdapter calls getView directly to build each row into a
	 * LinearLayout.
	 */
	class ListFoodAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Hoder hoder;

		public int getCount() {
			return mOrderModel.list.size();
		}

		public Object getItem(int position) {
			return mOrderModel.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(AddOrder.this);
			// setAdapter always passes a null convertView, so every call inflates a fresh row and
			// overwrites the shared listHolder field.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.addorder_foodlistitem, null);
				Log.v(TAG, "convertView == null");
				listHolder = new Hoder();
				listHolder.tv_foodCount = (TextView) convertView
						.findViewById(R.id.addorder_foodcount);
				listHolder.tv_foodName = (TextView) convertView
						.findViewById(R.id.addorder_foodname);
				listHolder.tv_foodPrice = (TextView) convertView
						.findViewById(R.id.addorder_foodprice);
				convertView.setTag(convertView);
			} else
				listHolder = (Hoder) convertView.getTag();
			FoodInOrderModelForGet foodInOrderModel = mOrderModel.list
					.get(position);
			// A null entry keeps the row's text as inflated from the layout.
			if (foodInOrderModel != null) {
				listHolder.tv_foodCount.setText(String.valueOf(foodInOrderModel
						.getCount()));
				listHolder.tv_foodPrice.setText(String.valueOf(foodInOrderModel
						.getPrice()));
				listHolder.tv_foodName.setText(foodInOrderModel.getName());
			} else {
				Log.v(TAG, "foodInOrderModel is null");
			}
			Log.v(TAG, "return convertView");
			return convertView;
		}
	}

	private void getDataFromServer() {
		Log.v(TAG, "new LoadDataThread().start()");
		GetData();
	}

	/**
	 * Sends orderid as a query parameter, and the outcome arrives asynchronously in action().
	 */
	public void GetData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderidString);
		httpManager = new HttpManager(this, this,
				"Android/getorderdetailbyorderidforios.aspx?", params,
				2, 0);
		httpManager.getRequeest();
	}

	/**
	 * Runs on UpdateOrderStateThread and requests state 5, which UpdateOrderInfo labels 已经取消. Any
	 * fetch failure is rethrown as HttpException. A non-JSON reply, or one without "orderid" or
	 * "state", raises JSONException. Both end as NET_ERROR. The model is replaced here, but the
	 * views are not refilled; the success message only hides the OK button.
	 */
	public void UpdateOrder() throws HttpException, JSONException {

		Log.v(TAG, "连接网络获取数据开始");
		NetManager netManager = NetManager
				.getInstance(getApplicationContext());
		Log.v(TAG, "localNetManager success");
		String isonsString = "";
		String urlOfJSONString;
		urlOfJSONString = "http://www.orders.example/App/Android/UpdateOrderStateByOrderId.aspx?state=5&orderid="
				+ orderidString;
		Log.v(TAG, "new JSONObject");
		try {
			isonsString = netManager.dogetAsString(urlOfJSONString);
			Log.v(TAG, isonsString);
		} catch (Exception e) {
			Log.v(TAG, String.valueOf(e));
			throw new HttpException(String.valueOf(e), e);
		}
		JSONObject json = new JSONObject(isonsString);
		orderidString = json.getString("orderid");
		orderstateString = json.getString("state");
		mOrderModel = new OrderModelForGet();
		mOrderModel.stringToBean(isonsString);

		Log.v(TAG, "连接网络获取数据结束");
	}

	/**
	 * Clears the container first so a repeat call does not duplicate rows, then adds one view per
	 * list entry. For three foods, j goes 0, 1, 2.
	 */
	private void setAdapter(ListFoodAdapter listFoodAdapter) {
		Log.v(TAG, "setAdapter");
		ll_food_list.removeAllViews();
		int i = listFoodAdapter.getCount();
		Log.v(TAG, "listFoodAdapter.getcount:" + i);
		int j = 0;
		while (j < i) {
			View view = listFoodAdapter.getView(j, null, null);
			ll_food_list.addView(view);
			j++;
		}
		Log.v(TAG, "j >= i setAdapter end");

	}

	private class UIHandler extends Handler {
		static final int SET_ORDER_LIST = 1;
		static final int UPDATE_ORDER_SUCCESS = 2;
		public static final int NET_ERROR = -1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 返回的数据经过Json解析后放入adapter中显示
			case SET_ORDER_LIST:
				progressDialog.dismiss();
				shopidString = mOrderModel.getShopId();
				UpdateOrderInfo();
				orderidTextView.setText("订单编号：" + orderidString);
				break;
			case UPDATE_ORDER_SUCCESS:
				progressDialog.dismiss();
				okButton.setVisibility(View.GONE);
				break;
			case NET_ERROR:
				// 网络或数据错误显示错误信息
				progressDialog.dismiss();
				// Every failure shows this same toast, whether it came from loading or from
				// updating.
				Toast.makeText(AddOrder.this, "网络或数据错误，请稍后再试", 5).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Keeps the blocking network call off the main thread. Each failure returns right after
	 * posting NET_ERROR, so a success message is never sent after an error.
	 */
	private class UpdateOrderStateThread extends Thread {

		public void run() {
			Log.v(TAG, "向服务器更新数据...");
			try {
				UpdateOrder();
			} catch (HttpException e) {
				e.printStackTrace();
				hander.sendEmptyMessage(UIHandler.NET_ERROR);
				return;
			} catch (JSONException e) {
				e.printStackTrace();
				hander.sendEmptyMessage(UIHandler.NET_ERROR);
				return;
			}

			Log.v(TAG, "更新数据成功");
			Message msg = new Message();
			msg.what = UIHandler.UPDATE_ORDER_SUCCESS;
			hander.sendMessage(msg);
			Log.v(TAG, "hander.sendMessage(UPDATE_ORDER_SUCCESS)");
		}
	}

	/* (non-Javadoc)
	 * @see com.belvedor.net.HttpRequestListener#action(int, java.lang.Object, int)
	 */
	@Override
	public void action(int code, Object result, int tag) {
		// Parsing happens on whatever thread HttpManager uses, and only the message reaches the
		// main thread. Any code other than SUCCESS becomes NET_ERROR, and the model is left
		// untouched.
		Message msg = new Message();
		switch (code) {
		case HttpManager.SUCCESS:
			String isonsString = (String) result;
			mOrderModel = new OrderModelForGet();
			mOrderModel.stringToBean(isonsString);
			msg.what = UIHandler.SET_ORDER_LIST;
			break;
		default:
			msg.what = UIHandler.NET_ERROR;
			break;
		}
		hander.sendMessage(msg);
	}
}
