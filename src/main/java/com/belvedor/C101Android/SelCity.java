/*
 * Shows a list of areas loaded from the server and, when one is tapped, saves it and opens
 * SelSection. onCreate builds the views, reads the isReturn and search flags from the intent
 * extras, shows a progress dialog and starts LoadDataThread. That thread runs GetData off the main
 * thread, filling hotareaListModel from the JSON reply, then sends SET_AREA_LIST to UIHandler. On
 * the main thread the handler attaches a new ListViewAdapter and dismisses the dialog. The model's
 * list is written by the worker thread and read by the adapter and the click listener, which only
 * get it after loading has ended.
 */
package com.belvedor.C101Android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.CityInfo;
import com.belvedor.Model.CityListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelCity extends HjActivity {

	private static final String TAG = "citylist";

	private TextView titleTextView;

	private Button backButton;

	/**
	 * Both flags default to false when there are no extras and are passed unchanged to SelSection.
	 */
	private boolean isReturn;
	private boolean search;
	
	
	ProgressDialog progressDialog = null;
	private CityListModel hotareaListModel;
	ListView cityListView = null;
	ListViewAdapter listAdapter = null;

	/**
	 * Created during the activity's field setup on the main thread, so handleMessage runs on the
	 * main looper even though LoadDataThread sends the messages.
	 */
	private UIHandler hander = new UIHandler();

	/**
	 * Overwritten by the server's "page" value in GetData; it is never put into the request URL.
	 */
	private int pageindex = 1;
	private int total;

	private void initUI() {
		setContentView(R.layout.citylist);

		this.titleTextView = ((TextView) findViewById(R.id.title_bar_content_tv));
		this.titleTextView.setText("选择区域");

		this.backButton = ((Button) findViewById(R.id.title_bar_back_btn));
		this.backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		this.cityListView = ((ListView) findViewById(R.id.city_listview));
		
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.isReturn = bundle.getBoolean("isReturn");
			this.search = bundle.getBoolean("search");
		} else {
			this.isReturn = false;
			this.search = false;

		}

		EasyEatApplication.getInstance().addActivity(this);

		this.hotareaListModel = new CityListModel();

		if (OtherManager.DEBUG) {
			Log.v(TAG, "initUI end ");
		}

		// The user can cancel the dialog with back; otherwise UIHandler dismisses it once loading
		// has finished, whether or not it succeeded.
		progressDialog = ProgressDialog.show(this, "", "数据加载中，请稍后...");
		progressDialog.setCancelable(true);

		// The firstLoading and manual flags are not read by getDataFromServer.
		getDataFromServer(this, pageindex, true, true);
		
		///city item点击事件
		this.cityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Log.v(TAG, "setOnItemClickListener position:"
								+ position);
						if (hotareaListModel != null) {
							CityInfo addressmodel = null;
							// 获取选中的城市
							if (hotareaListModel.list.size() > 0
									&& hotareaListModel.list != null) {

								ArrayList<CityInfo> cityModels = hotareaListModel.list;
								// The row position indexes the model list directly, because the
								// adapter maps each row one-to-one onto a list entry.
								addressmodel = cityModels.get(position);

							}
							
							// 保存所选城市，并清空已选楼宇
							OtherManager.saveUserLocalInfo(SelCity.this,
									"cityidname", addressmodel.getCname());

							OtherManager.saveUserLocalInfo(SelCity.this,
									"cityid", addressmodel.getCid());

							
							// The building name is blanked and the building id reset to "0", so a
							// building from the previous area does not stay selected.
							OtherManager.saveUserLocalInfo(SelCity.this,
									"buildname", "");

							OtherManager.saveUserLocalInfo(SelCity.this,
									"buildid", "0");
							
							// finish() removes this screen, so going back from SelSection does not
							// return to the area list.
							Intent intent = new Intent(SelCity.this, SelSection.class);
							intent.putExtra("cityid", addressmodel.getCid());
							intent.putExtra("isReturn", isReturn);
							intent.putExtra("search", search);
							startActivity(intent);
							finish();

						}

					}

				});

	}

	
	///////////////////////////////////////////////////////访问网络
	
	private void getDataFromServer(Context mContext, int pageindex,
			boolean firstLoading, boolean manual) {

		this.pageindex = pageindex;

		

		if (OtherManager.DEBUG) {
			Log.v(TAG, "new LoadDataThread().start()");
		}
		new LoadDataThread().start();
	}

	public void GetData() throws HttpException, JSONException {

		Log.v(TAG, "连接网络获取数据开始");
		NetManager netManager = NetManager
				.getInstance(getApplicationContext());
		String isonsString = "";
		
		// The request is fixed at first=0 with no page parameter, so a single call returns the
		// whole list.
		String url = HJAppConfig.URL + "/Android/getarealist.aspx?first=0";
		

		if (OtherManager.DEBUG) {
			Log.v(TAG, "参数准备完毕:" + url);
		}

		try {
			

			isonsString = netManager.dogetAsString(url);
			// The reply must be an object with "page" and "total" strings, which are parsed as
			// ints, and a "list" array; each element becomes a CityInfo appended to the model.
			JSONObject jsonObject = new JSONObject(isonsString);
			JSONArray jsonArray = new JSONArray();

			Log.v(TAG, "new JSONObject");

			// 获取JSON中的数据
			pageindex = Integer.parseInt(jsonObject.getString("page"));
			total = Integer.parseInt(jsonObject.getString("total"));
			jsonArray = jsonObject.getJSONArray("list");

			// 为区域模型添加数据
			hotareaListModel.setPage(pageindex);
			hotareaListModel.setTotal(total);

			// 解析list中的每个城市并加入区域模型
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject cityJson = jsonArray.getJSONObject(i);
				CityInfo city = new CityInfo(cityJson);

				hotareaListModel.list.add(city);

				Log.v(TAG, "for i=" + i);
			}

			// 输出result
			Log.v(TAG, isonsString);

		} catch (Exception e) {
			// Any failure, including a non-numeric page or total, is rethrown as an HttpException
			// carrying the raw response text; entries added before the failure stay in the list.
			Log.v(TAG, String.valueOf(e));
			throw new HttpException(isonsString, e);

		}
	}

	/////////////////////////////////////////////// listview数据源设置
	class ListViewAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			// The adapter only exists after loading, so this count does not change while the list
			// is shown.
			return hotareaListModel.list.size();
		}

		@Override
		public Object getItem(int position) {
			// getView and the click listener read hotareaListModel directly, not through getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderEdit viewHolder = null;
			// New rows are inflated and their holder is stored as the view tag; recycled rows get
			// the holder back from the tag, which avoids a findViewById on every bind.
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.textview, null);

				viewHolder = new ViewHolderEdit();

				viewHolder.shopnameTextView = (TextView) convertView
						.findViewById(R.id.textview);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderEdit) convertView.getTag();
			}

			CityInfo city = hotareaListModel.list
					.get(position);

			viewHolder.shopnameTextView.setText(city.getCname());

			return convertView;
		}

	}

	/******************* UI元素 **************************/

	static class ViewHolderEdit {

		TextView orderidTextView;
		/**
		 * Of these fields, the adapter only sets and uses shopnameTextView.
		 */
		TextView shopnameTextView;
		TextView ordertimeTextView;
		TextView addressTextView;
		ImageView orderstatusImageView;
		int dataidView;

	}

	/******************* Handler **************************/

	private class UIHandler extends Handler {

		static final int DO_WITH_DATA = 0;

		static final int SET_AREA_LIST = 1;

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// LoadDataThread only sends SET_AREA_LIST, so this toast is shown only if another
			// sender posts DO_WITH_DATA.
			case DO_WITH_DATA:
				OtherManager.Toast(SelCity.this, "获取数据成功");

				break;

			case SET_AREA_LIST:

				// A fresh adapter is attached here on the main thread, after the worker has
				// finished writing to the list.
				listAdapter = new ListViewAdapter();
				cityListView.setAdapter(listAdapter);

				if (OtherManager.DEBUG) {
					Log.v(TAG,
							"handleMessage DO_WITH_DATA " + "对listview进行更新");
				}


				progressDialog.dismiss();

				break;
			default:
				break;
			}
		}

	}

	/******************* 线程 **************************/

	private class LoadDataThread extends Thread {

		public void run() {
			Log.v(TAG, "向服务器请求数据...");
			try {

				GetData();

			} catch (HttpException e) {

				// Errors are only printed; the code still goes on to send the message below, so
				// the dialog is dismissed and the list shows whatever was parsed.
				e.printStackTrace();

			} catch (JSONException e) {

				e.printStackTrace();
			}

			Log.v(TAG, "请求数据成功");

			Message listMsg = new Message();
			listMsg.what = UIHandler.SET_AREA_LIST;
			hander.sendMessage(listMsg);
			Log.v(TAG, "hander.sendMessage(SET_ORDER_LIST)");

		}

	}

}
