/*
 * Shows a paged list of orders fetched from one of two server pages: by user id, or by phone when
 * the "phone" extra is set. The filter extras are read once in onCreate and sent with every page
 * request. action() merges each answer into orderListModel and hands off to UIHandler, which
 * refreshes the adapter, the footer and the loading panel. Page 1 is requested at start and by the
 * refresh button, later pages by tapping the footer, and a row opens AddOrder with its order id.
 */
package com.belvedor.C101Android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.OrderModelForGet;
import com.belvedor.Model.PageListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表: the logged-in user's orders of the type "ordertype" ("0" takeout, "1" group buy, "2"
 * flash sale), today's ("today" "1") or all, of the state "state" when given; or, with the extra
 * "phone" (GetOrderByPhone), the orders placed with that phone number. Newest first, ten a page:
 * the footer loads the next page, the refresh button page 1 again. A row opens the order.
 */
public class OrderList extends HjActivity implements HttpRequestListener {
	/**
	 * Holds the rows shown plus the last page number and the page count from the server; the
	 * adapter, the footer and the item click all read it.
	 */
	private PageListModel<OrderModelForGet> orderListModel;
	private ListView orderListView;
	private ListViewAdapter listAdapter;
	private RelativeLayout downloadLayout;
	private TextView loadTextView;
	private ProgressBar loadProgressBar;
	private View footView;
	private ProgressBar more_order_pb;
	private TextView more_order_tv;
	private HttpManager httpManager;
	private UIHandler hander = new UIHandler();
	/**
	 * Read once from the extras, with "0" as the default for today and "" for the rest. today,
	 * state and ordertype go with every request, while a non-empty phone selects the phone page
	 * and is sent in place of the user id.
	 */
	private String today, state, ordertype, phone;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderlist);
		EasyEatApplication.getInstance().addActivity(this);
		Bundle extras = getIntent().getExtras();
		today = OtherManager.GetQueryString(extras, "today", "0");
		state = OtherManager.GetQueryString(extras, "state", "");
		ordertype = OtherManager.GetQueryString(extras, "ordertype", "");
		phone = OtherManager.GetQueryString(extras, "phone", "");

		TextView titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("我的订单");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		downloadLayout = (RelativeLayout) findViewById(R.id.orderlist_loadingdata_ll);
		loadTextView = (TextView) findViewById(R.id.orderlist_text);
		loadProgressBar = (ProgressBar) findViewById(R.id.order_progress_bar);
		findViewById(R.id.orderlist_btn_refresh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The refresh asks for page 1, which action() treats as a fresh start, clearing
				// the old rows.
				showLoading();
				GetData(1);
			}
		});

		orderListView = (ListView) findViewById(R.id.order_listview);
		footView = LayoutInflater.from(this).inflate(R.layout.more_order_view, null);
		more_order_pb = (ProgressBar) footView.findViewById(R.id.more_order_ProgressBar);
		more_order_tv = (TextView) footView.findViewById(R.id.more_order_textview);
		footView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping does nothing once the last page is shown; for example, page 2 of a total
				// of 3 requests page 3.
				if (orderListModel.getPage() < orderListModel.getTotal()) {
					more_order_pb.setVisibility(View.VISIBLE);
					more_order_tv.setVisibility(View.GONE);
					GetData(orderListModel.getPage() + 1);
				}
			}
		});
		// The footer is added before setAdapter, as ListView requires on older platform releases,
		// and it stays hidden until a page says more exist.
		orderListView.addFooterView(footView);
		footView.setVisibility(View.GONE);
		orderListModel = new PageListModel<OrderModelForGet>();
		listAdapter = new ListViewAdapter();
		orderListView.setAdapter(listAdapter);
		orderListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderList.this, AddOrder.class);
				// With no header views, position is the index into orderListModel.list.
				intent.putExtra("orderid", orderListModel.list.get(position).getOrderid());
				startActivity(intent);
			}
		});
		showLoading();
		GetData(1);
	}

	private void showLoading() {
		downloadLayout.setVisibility(View.VISIBLE);
		loadProgressBar.setVisibility(View.VISIBLE);
		loadTextView.setText("数据加载中，请稍后...");
	}

	public void GetData(int pageindex) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageindex", String.valueOf(pageindex));
		// Ten orders a page; the server's "total" is compared with page numbers, so it counts
		// pages, not orders.
		params.put("pagesize", "10");
		params.put("today", today);
		params.put("state", state);
		params.put("ordertype", ordertype);
		String path = "Android/GetOrderList.aspx?";
		// A non-empty phone switches to the phone page and replaces the user id, so getUserInfo is
		// not consulted then.
		if (phone.length() > 0) {
			params.put("phone", phone);
			path = "Android/GetOrderListByPhone.aspx?";
		} else {
			params.put("userid", OtherManager.getUserInfo(this).userId);
		}
		httpManager = new HttpManager(this, this, path, params, 2, 1);
		httpManager.getRequeest();
	}

	public void action(int code, Object result, int tag) {
		Message msg = new Message();
		// Stays NET_ERROR unless the whole answer parses.
		msg.what = UIHandler.NET_ERROR;
		if (code == HttpManager.SUCCESS) {
			try {
				JSONObject jobj = new JSONObject((String) result);
				JSONArray jArray = jobj.getJSONArray("list");
				// Page 1 (also a refresh) starts the list afresh; later pages are appended.
				if (jobj.getInt("page") == 1) {
					orderListModel.list.clear();
				}
				// The server's page and total replace the local ones, so the footer and the next
				// page requested follow the latest answer.
				orderListModel.setPage(jobj.getInt("page"));
				orderListModel.setTotal(jobj.getInt("total"));
				for (int i = 0; i < jArray.length(); i++) {
					// Each order is rebuilt from its JSON text by stringToBean.
					orderListModel.list.add(new OrderModelForGet().stringToBean(jArray.getJSONObject(i).toString()));
				}
				msg.what = UIHandler.SET_ORDER_LIST;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		hander.sendMessage(msg);
	}

	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public int getCount() {
			return orderListModel.list.size();
		}

		public Object getItem(int position) {
			return orderListModel.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: only a new row is inflated and given a ViewHolder, so scrolling
			// reuses the three TextViews found once.
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.orderlistitem, null);
				holder = new ViewHolder();
				holder.shopnameTextView = (TextView) convertView.findViewById(R.id.orderitem_shopname);
				holder.addressTextView = (TextView) convertView.findViewById(R.id.orderitem_address);
				holder.ordertimeTextView = (TextView) convertView.findViewById(R.id.orderitem_ordertime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderModelForGet order = orderListModel.list.get(position);
			holder.shopnameTextView.setText(order.getShopName());
			holder.addressTextView.setText(order.getAddress());
			holder.ordertimeTextView.setText(order.getAddtime());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView shopnameTextView;
		TextView addressTextView;
		TextView ordertimeTextView;
	}

	private class UIHandler extends Handler {
		static final int SET_ORDER_LIST = 1;
		static final int NET_ERROR = -1;

		@Override
		public void handleMessage(Message msg) {
			// The footer's spinner is reset for both outcomes, so a failed "more" tap can be tried
			// again.
			more_order_pb.setVisibility(View.GONE);
			more_order_tv.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case SET_ORDER_LIST:
				listAdapter.notifyDataSetChanged();
				// Shown only while pages remain: page 1 of 3 shows it, page 3 of 3 hides it.
				footView.setVisibility(orderListModel.getPage() < orderListModel.getTotal() ? View.VISIBLE : View.GONE);
				// An empty list keeps the loading panel up, with the spinner hidden and the "暂无订单"
				// text in its place.
				if (orderListModel.list.size() == 0) {
					loadProgressBar.setVisibility(View.GONE);
					loadTextView.setText("暂无订单");
				} else {
					downloadLayout.setVisibility(View.GONE);
				}
				break;
			case NET_ERROR:
				// On error the panel is hidden and any rows already shown stay.
				downloadLayout.setVisibility(View.GONE);
				Toast.makeText(OrderList.this, "网络或数据错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
