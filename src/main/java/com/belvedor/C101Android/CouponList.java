/*
 * Shows the signed-in user's coupons as a paged list loaded from the server. onCreate builds the
 * views, shows a progress dialog and starts a LoadDataThread. That thread calls GetData for one
 * page and posts the parsed rows to UIHandler, which appends them to couponListModel.list.
 * Depending on actionstate, the handler then either sets a fresh adapter or notifies the existing
 * one. Scrolling onto the footer row bumps pageindex and starts another load in "more" mode.
 * pageindex, total and actionstate are shared by the UI thread and the loader threads.
 */
package com.belvedor.C101Android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.CouponInfo;
import com.belvedor.Model.CouponListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponList extends HjActivity {
	ProgressDialog progressDialog = null;
	ListView couponListView = null;
	ListViewAdapter listAdapter = null;
	private View footView;
	private CouponListModel couponListModel;
	private LayoutInflater inflater;
	private TextView titleTextView;
	private Button backButton;
	private Button btnRight;
	private UIHandler hander = new UIHandler();
	/**
	 * One-based page to request next; GetData overwrites it with the server's "page", and a failed
	 * load decrements it.
	 */
	private int pageindex = 1;
	private int pagesize = 20;
	/**
	 * Compared directly with pageindex, so it acts as the last page number: with total 3, pages 1
	 * to 3 are requested.
	 */
	private int total;
	/**
	 * Must be filled in before the first load, because GetData puts it into the request URL.
	 */
	private String userid = "";
	/**
	 * Sent as the Message.what of each load, so 1 and 2 must match UIHandler's SET_COUPON_LIST and
	 * SET_MORE_COUPON_LIST.
	 */
	private int actionstate = UIHandler.SET_COUPON_LIST;// 1首次加载 2更多
	private static final String TAG = "list";

	private void initUI() {
		setContentView(R.layout.j_building);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("兑换券明细");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		btnRight = (Button) findViewById(R.id.title_bar_right_btn);
		btnRight.setVisibility(View.GONE);
		btnRight.setText("绑定");
		View.OnClickListener btnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_bar_back_btn:
					CouponList.this.finish();
					break;
				default:
					// Any click other than back opens the bind dialog. Its callback reloads from
					// page 1 and posts with whatever actionstate currently holds.
					BindCoupon dailog = new BindCoupon(CouponList.this,
							new BindCoupon.UpdateModel() {

								@Override
								public void getNewList() {
									pageindex = 1;
									new LoadDataThread().start();
								}
							}, null);
					dailog.show();
				}
			}
		};
		backButton.setOnClickListener(btnClickListener);
		btnRight.setOnClickListener(btnClickListener);
		couponListView = (ListView) findViewById(R.id.building_listview);

		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.more_build_view, null);
		// The footer is added once and stays hidden until a next-page load starts.
		couponListView.addFooterView(footView);
		footView.setVisibility(View.GONE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		// Read after initUI but before getDataFromServer, so the first request already carries the
		// user id.
		userid=OtherManager.getUserInfo(this).userId;
		EasyEatApplication.getInstance().addActivity(this);
		couponListModel = new CouponListModel();
		// Dismissed only when a SET_COUPON_LIST message arrives.
		progressDialog = ProgressDialog.show(this, "", "数据加载中，请稍后...");
		progressDialog.setCancelable(true);
		// Only the page argument is used; this sets pageindex to 1 and starts the first
		// LoadDataThread.
		getDataFromServer(CouponList.this, pageindex, true, true);
		couponListView.setOnScrollListener(listener);
		footView.setVisibility(View.GONE);
	}

	/**
	 * Created during activity construction, so it handles messages on that thread's looper, where
	 * the views may be touched.
	 */
	private class UIHandler extends Handler {
		static final int DO_WITH_DATA = 0;
		static final int SET_COUPON_LIST = 1;
		static final int SET_MORE_COUPON_LIST = 2;

		@Override
		public void handleMessage(Message msg) {
			// A loaded page's rows join the list here, before the adapter is set or told.
			if (msg.obj == null)
				OtherManager.Toast(CouponList.this, "网络或数据出错");
			else
				couponListModel.list.addAll((ArrayList<CouponInfo>) msg.obj);
			switch (msg.what) {
			case SET_COUPON_LIST:
				// A fresh adapter on each first-page load replaces any earlier one and shows the
				// whole list.
				listAdapter = new ListViewAdapter();
				couponListView.setAdapter(listAdapter);
				progressDialog.dismiss();
				footView.setVisibility(View.GONE);
				break;
			case SET_MORE_COUPON_LIST:
				footView.setVisibility(View.GONE);
				// Relies on an adapter already set by an earlier SET_COUPON_LIST.
				listAdapter.notifyDataSetChanged();
				break;
			case DO_WITH_DATA:
				OtherManager.Toast(CouponList.this, "获取数据成功");
				break;
			}
		}
	}

	private void getDataFromServer(Context context, int page,
			boolean paramBoolean1, boolean paramBoolean2) {
		this.pageindex = page;
		new LoadDataThread().start();

	}

	/**
	 * Runs on a loader thread. With pagesize 20 and pageindex 2, the query ends
	 * "?userid=U&pagesize=20&pageindex=2". The page and total fields from the response are written
	 * back to the activity and the model. The returned rows are not yet in the model.
	 */
	public ArrayList<CouponInfo> GetData() throws HttpException, JSONException {
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		String isonsString = "";
		ArrayList<CouponInfo> rows = new ArrayList<CouponInfo>();
		String url = HJAppConfig.URL + "/Android/GetMyShopCardList.aspx?userid="+userid;
		url+="&pagesize="+pagesize;
		url+="&pageindex="+pageindex;
		try {
			isonsString = netManager.dogetAsString(url);
			JSONObject json = new JSONObject(isonsString);
			JSONArray jlist = new JSONArray();
			// page and total come as strings. A missing key or a non-numeric value throws here,
			// which ends in the HttpException below.
			pageindex = Integer.parseInt(json.getString("page"));
			total = Integer.parseInt(json.getString("total"));
			jlist = json.getJSONArray("datalist");
			couponListModel.setPage(pageindex);
			couponListModel.setTotal(total);
			// An empty datalist adds nothing. The rows are appended to the existing list on the
			// UI thread (UIHandler).
			for (int i = 0; i < jlist.length(); i++) {
				JSONObject model = jlist.getJSONObject(i);
				rows.add(new CouponInfo(model));
			}

		} catch (Exception e) {
			Log.v(TAG, String.valueOf(e.getMessage()));
			// Any failure, whether network, JSON or parse, is logged and rethrown with the raw
			// response text, which is still empty if the request itself failed.
			throw new HttpException(isonsString, e);
		}
		return rows;
	}

	/**
	 * Reads couponListModel.list directly, so rows must be added on the UI thread before
	 * notifying; getItem and getItemId return fixed values.
	 */
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public int getCount() {
			return couponListModel.list.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit viewHolder;
			if (convertView == null) {
				if (inflater == null) {
					// Created lazily on the first row that needs a new view, then reused for every
					// later inflate.
					inflater = (LayoutInflater) getSystemService("layout_inflater");
				}
				// Inflated rows get a holder as their tag, so a recycled convertView skips the
				// seven findViewById lookups.
				convertView = inflater.inflate(R.layout.couponlistitem, null);
				viewHolder = new ViewHolderEdit();
				viewHolder.carnumTextView = (TextView) convertView
						.findViewById(R.id.cardlist_cardnum);
				viewHolder.pointTextView = (TextView) convertView
						.findViewById(R.id.cardlist_point);
				viewHolder.cmoneyTextView = (TextView) convertView
						.findViewById(R.id.cardlist_cmoney);
				viewHolder.tvType = (TextView) convertView
						.findViewById(R.id.tv_type);
				viewHolder.dateTextView = (TextView) convertView
						.findViewById(R.id.cardlist_date);
				viewHolder.pointNameTextView = (TextView) convertView
						.findViewById(R.id.tv_point_name);
				viewHolder.tvShopName=(TextView) convertView
						.findViewById(R.id.cardlist_shop);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderEdit) convertView.getTag();
			}
			CouponInfo coupon = couponListModel.list
					.get(position);

			viewHolder.carnumTextView.setText(coupon.getCardnum());
			viewHolder.pointTextView.setText(coupon.getPoint());
			viewHolder.tvShopName.setText(coupon.getTogoName());
			// A moneyLimity of 1 shows "0" as the spend threshold; any other value shows
			// moneyLine.
			if (coupon.moneyLimity == 1) {
				viewHolder.cmoneyTextView.setText("0");
			} else {
				viewHolder.cmoneyTextView
						.setText(coupon.moneyLine);
			}
			// A timeLimity of 1 shows "无" in place of a date range; otherwise it shows startTime
			// and endTime joined by "-".
			if (coupon.timeLimity == 1) {
				viewHolder.dateTextView.setText("无");
			} else {
				viewHolder.dateTextView
						.setText(coupon.startTime + "-"
								+ coupon.endTime);
			}
			// Type 1 is labelled a cash coupon with a face-value caption; every other type is
			// labelled a discount coupon.
			if (coupon.type == 1) {
				viewHolder.tvType.setText("现金券");
				viewHolder.pointNameTextView.setText("面值(元)：");
			} else {
				viewHolder.tvType.setText("折扣券");
				viewHolder.pointNameTextView.setText("折扣：");
			}

			return convertView;
		}

	}

	static class ViewHolderEdit {
		TextView carnumTextView;
		TextView pointTextView;
		TextView cmoneyTextView;
		TextView dateTextView;
		TextView pointNameTextView;
		TextView tvType;
		TextView tvShopName;

	}

	// Loads the next page when the list is scrolled to its last row
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this fires whenever the footer row is visible as
			// the scroll state changes, unless the footer already shows a page loading.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& footView.getVisibility() != View.VISIBLE) {
				footView.setVisibility(View.VISIBLE);
				// With total 3: at pageindex 3 the footer is hidden again and nothing is
				// requested; at pageindex 2 it becomes 3 and a "more" load starts.
				if (total <= pageindex) {
					footView.setVisibility(View.GONE);
				} else {
					pageindex++;
					actionstate = UIHandler.SET_MORE_COUPON_LIST;
					new LoadDataThread().start();
				}
			}

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Each load runs on its own new thread and hands the outcome to UIHandler as a single message.
	 */
	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			try {
				message.obj = GetData();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Posted even when the load failed (with no rows), so the dialog and footer are
			// still cleared; the failed page is asked again at the next scroll.
			if (message.obj == null) pageindex--;
			// actionstate is read only when the message is posted, so it reflects the mode set
			// most recently on the UI thread.
			message.what = actionstate;
			hander.sendMessage(message);
		}
	}

}
