/*
 * Shows a paged list of group-buy deals for the id passed in the launching Intent's "bid" extra,
 * and opens a detail screen when a row is tapped. onCreate builds the UI and starts the first
 * LoadDataThread. That thread calls GetData off the UI thread and posts the page's items, or null,
 * to UIHandler. UIHandler appends them to tuanListModel.list and either installs the adapter or
 * refreshes it. Later pages are asked for by the scroll listener when the footer row comes into
 * view, and pageindex, total and actionstate are shared by all three.
 */
package com.belvedor.C101Android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.GroupItemInfo;
import com.belvedor.Model.GroupItemListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.LoadImage;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tuan extends HjActivity {

	private static final String TAG = "Skill";
	
	ProgressDialog progressDialog = null;
	private TextView titleTextView;
	private Button backButton;	
	ListView tuanListView = null;
	ListViewAdapter listAdapter = null;	
	private LayoutInflater inflater;	
	private UIHandler hander=new UIHandler();
	/**
	 * Written on the UI thread by the scroll listener, and on the loader thread by LoadDataThread
	 * and GetData; GetData replaces it with the server's "page" value.
	 */
	private int pageindex = 1; // 翻页时使用
	private GroupItemListModel tuanListModel;
	private View footView;
	/**
	 * The server's "total" value; the scroll listener fetches another page only while it exceeds
	 * pageindex.
	 */
	private int total;
	private LoadImage mylLoadImage;
	private int pagesize = 20;
	/**
	 * Becomes the what code of each posted message, choosing whether UIHandler creates the adapter
	 * or only refreshes it.
	 */
	private int actionstate = UIHandler.SET_TUAN_LIST;
	private String mycircleid="";
	
	/**
	 * Fetches one page through GetData on a background thread, then hands the result to the UI
	 * thread through hander, because the list may only be changed there.
	 */
	private class LoadDataThread extends Thread {
		public void run() {
			Message message = new Message();
			try {
				message.obj = GetData();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The message goes out even when GetData threw (with no items), so the first load
			// still dismisses the progress dialog and a later page load still hides the footer;
			// the failed page is asked again at the next scroll.
			if (message.obj == null) pageindex--;
			// actionstate starts as SET_TUAN_LIST, so the first load builds the adapter; the
			// scroll listener switches it to SET_MORE_TUAN_LIST for every later page.
			message.what = actionstate;
			hander.sendMessage(message);
		};
	};
	
	private void initUI() {
		setContentView(R.layout.tuanlayout);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("团购");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tuan.this.finish();
			}
		});	
		tuanListView = (ListView) findViewById(R.id.building_listview);
		inflater = LayoutInflater.from(this);
		// The footer is added before any adapter is set, which older Android versions require; it
		// stays in the list and is only shown or hidden through its visibility.
		footView = inflater.inflate(R.layout.more_build_view, null);
		tuanListView.addFooterView(footView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initUI();
		mylLoadImage = new LoadImage();
		
		// The launching Intent must carry extras with a "bid" string; it is sent as the bid query
		// parameter of every page request.
		mycircleid = this.getIntent().getExtras().getString("bid");
		
		EasyEatApplication.getInstance().addActivity(this);
		tuanListModel = new GroupItemListModel();
		// Cancelable, so the back key can dismiss it; otherwise it stays up until the first
		// message reaches UIHandler.
		progressDialog= ProgressDialog.show(this, "", "数据加载中，请稍后...");
		progressDialog.setCancelable(true);
		
		getDataFromServer(Tuan.this, pageindex, true, true);	
		tuanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tuanListModel != null) {
					GroupItemInfo item = null;
					// the footer view has no item behind it
					if (tuanListModel.list != null && position >= 0 && position < tuanListModel.list.size()) {
						ArrayList<GroupItemInfo> list = tuanListModel.list;
						item = list.get(position);
					}
					if (item != null) {
						// The tapped item's gId travels to showtuan as the "id" extra.
						Intent intent = new Intent(Tuan.this, showtuan.class);
						intent.putExtra("id", item.getgId()); 
						startActivity(intent);
					}
				}
			}
		});	
		
		tuanListView.setOnScrollListener(listener);
	}
	
	/**
	 * Stores the page to fetch and starts a LoadDataThread; the result arrives later as a message
	 * to hander, not as a return value.
	 */
	private void getDataFromServer(Context context, int pageIndex,
			boolean showAlertWhenNetError, boolean showProgress) {
		pageindex = pageIndex;		
		new LoadDataThread().start();		
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so it binds to the
	 * main looper and handleMessage runs on the UI thread.
	 */
	private class UIHandler extends Handler {
		static final int DO_WITH_DATA = 0;
		static final int SET_TUAN_LIST = 1;
		static final int SET_MORE_TUAN_LIST = 2;
		

		@Override
		public void handleMessage(Message msg) {			
			// A loaded page's items join the list here, before the adapter is set or told.
			if (msg.obj == null)
				OtherManager.Toast(Tuan.this, "网络或数据出错");
			else
				tuanListModel.list.addAll((List<GroupItemInfo>) msg.obj);
			switch (msg.what) {
			case DO_WITH_DATA:
				OtherManager.Toast(Tuan.this,"获取数据成功");
				break;
			case SET_TUAN_LIST:
				// Created only for the first load; later pages reuse this adapter, whose count
				// reads tuanListModel.list directly.
				listAdapter = new ListViewAdapter();
				tuanListView.setAdapter(listAdapter);
				// Dismissed whether or not the first page loaded, so a failed load still frees the
				// screen.
				progressDialog.dismiss();
				footView.setVisibility(View.GONE);
				break;
			case SET_MORE_TUAN_LIST:
				footView.setVisibility(View.GONE);
				listAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Builds the request URL from mycircleid, pagesize and pageindex; for example, page 3 gives
	 * "...?bid=<id>&pagesize=20&pageindex=3". If the request throws, jsonString stays "", and new
	 * JSONObject("") then throws JSONException, which LoadDataThread catches.
	 */
	public List<GroupItemInfo> GetData() throws HttpException, JSONException {	
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		String jsonString = "";
		String getUrl = HJAppConfig.URL + "/Android/GetTuanlList.aspx?bid="	+ mycircleid;
		getUrl += "&pagesize=" + pagesize;
		getUrl += "&pageindex=" + pageindex;
		try {
			jsonString = netManager.dogetAsString(getUrl);
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = new JSONArray();

		// page and total come back as strings and are parsed to int.
		this.pageindex = Integer.parseInt(jsonObject.getString("page"));
		this.total = Integer.parseInt(jsonObject.getString("total"));

		try {
			jsonArray = jsonObject.getJSONArray("datalist");
		} catch (JSONException jsone) {
			// A missing "datalist" is rethrown as HttpException, with the raw response appended
			// for the log.
			throw new HttpException(jsone.getMessage() + "::" + jsonString,jsone);
		}

		tuanListModel.setPage(this.pageindex);
		tuanListModel.setTotal(this.total);
		// Arrays.asList gives a fixed-size list, which is fine because UIHandler only copies it
		// into the model with addAll.
		GroupItemInfo[] mItems = new GroupItemInfo[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = jsonArray.getJSONObject(i);	
			mItems[i] = new GroupItemInfo(item);	
		}
		// The items are appended on the UI thread, never replaced, so each page extends the rows
		// already shown.
		return Arrays.asList(mItems);
	}
	
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			// The footer row is added by ListView itself and is not counted here.
			return tuanListModel.list.size();
		}

		@Override
		public Object getItem(int position) {
			// The click listener reads tuanListModel.list directly, so these placeholder values
			// are not relied on there.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Only asks the list to redraw every row; no per-position state is kept.
		 */
		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit holder;
			// Children are looked up once per inflated row and cached in a ViewHolderEdit in the
			// view's tag; recycled rows reuse that holder.
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.tuanitem, null);
				holder = new ViewHolderEdit();
				holder.shopnameTextView=(TextView)convertView.findViewById(R.id.shopnametv);
				holder.timestrTextView=(TextView)convertView.findViewById(R.id.timestr_tv);
				holder.ImageView=(ImageView)convertView.findViewById(R.id.itemImage);
				holder.foodnameTextView=(TextView)convertView.findViewById(R.id.Title_tv);
				holder.oldpriceTextView=(TextView)convertView.findViewById(R.id.oldpricetv);
				holder.newpriceTextView=(TextView)convertView.findViewById(R.id.newpricetv);
				holder.sendfreeTextView=(TextView)convertView.findViewById(R.id.SendFreetv);
				holder.InUsertvTextView=(TextView)convertView.findViewById(R.id.InUsertv);
				holder.addressTextView=(TextView)convertView.findViewById(R.id.addresstv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}
			
			GroupItemInfo mGroupItemInfo = tuanListModel.list.get(position);
			holder.shopnameTextView.setText(mGroupItemInfo.getTogoname());
			holder.timestrTextView.setText("结束时间：" + mGroupItemInfo.getEndDate());
			holder.foodnameTextView.setText(mGroupItemInfo.getTitle());
			holder.oldpriceTextView.setText("原价：￥"+mGroupItemInfo.getPrice());
			// The strike-through flag is OR'd into the existing paint flags, so binding a recycled
			// row again leaves it set once.
			holder.oldpriceTextView.getPaint().setFlags(holder.oldpriceTextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.newpriceTextView.setText("团购价：￥"+mGroupItemInfo.getDiscount());
			holder.sendfreeTextView.setText("配送费：￥"+mGroupItemInfo.getSendFee());
			holder.InUsertvTextView.setText(new StringBuilder().append(mGroupItemInfo.getInUser()).append("人已团购 ").toString());
			holder.addressTextView.setText("地址："+mGroupItemInfo.getAddress());
			// The picture string is stored as the image view's tag on every bind, including blank
			// ones; only non-blank pictures queue a load task.
			holder.ImageView.setTag(mGroupItemInfo.getPicture());
			if(mGroupItemInfo.getPicture().trim().length()!=0)
			{
				mylLoadImage.addTask(mGroupItemInfo.getPicture(), holder.ImageView);
			}	
			return convertView;
		}
	}
	
	/**
	 * Holds the child views of one inflated tuanitem row, so getView can skip findViewById when a
	 * row is reused.
	 */
	static class ViewHolderEdit {
		TextView shopnameTextView;
		TextView timestrTextView;
		TextView foodnameTextView;
		TextView oldpriceTextView;
		TextView newpriceTextView;
		TextView sendfreeTextView;
		TextView InUsertvTextView;
		TextView addressTextView; 
		ImageView  ImageView; 
	}
	
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount() includes the footer row, so this holds when the footer is visible at the
			// moment the scroll state changes, unless the footer already shows a page loading.
			if (view.getLastVisiblePosition() == view.getCount() - 1 // 已经到最后一行
					&& footView.getVisibility() != View.VISIBLE) {
				footView.setVisibility(View.VISIBLE);
				// Example: with total 5 and pageindex 2, pageindex becomes 3 and page 3 is loaded.
				// With total 2 and pageindex 2, the footer is hidden again at once.
				if (total > pageindex) {
					pageindex++;
					// From here on, every page posts SET_MORE_TUAN_LIST, so the existing adapter
					// is only notified.
					actionstate = UIHandler.SET_MORE_TUAN_LIST;
					new LoadDataThread().start();
				} else {
					footView.setVisibility(View.GONE);
				}
			}
		}


		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Runs on every scroll callback, pairing with the addTask calls that getView makes for
			// each row's picture.
			mylLoadImage.doTask();
		}

	};	


}
