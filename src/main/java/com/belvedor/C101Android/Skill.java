/*
 * Shows a paged list of items fetched for the value of the bid extra. onCreate starts a
 * LoadDataThread for page 1. That thread calls GetData, which fetches and parses one page, and
 * posts the result to UIHandler on the UI thread. UIHandler appends it to skillListModel.list,
 * then builds or refreshes ListViewAdapter according to actionstate. Scrolling to the bottom
 * advances pageindex and starts another thread while total exceeds it. pageindex, total and
 * actionstate are shared between the UI thread and the loader threads, and ListViewAdapter renders
 * straight from skillListModel.list.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.SkillInfo;
import com.belvedor.Model.SkillListModel;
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

/**
 * Lists seckill items for the "bid" extra. Pages of pagesize items are fetched on a worker thread
 * and appended to skillListModel.list.
 */
public class Skill extends HjActivity {
	private static final String TAG = "Skill";

	/**
	 * Holds the list that every page is appended to; the adapter and the click listener both index
	 * into it directly.
	 */
	private SkillListModel skillListModel;

	private Button backButton;
	private TextView titleTextView;
	ProgressDialog progressDialog = null;
	private LayoutInflater inflater;
	private View footView;
	ListView skillListView = null;
	ListViewAdapter listAdapter = null;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private UIHandler hander = new UIHandler();
	/**
	 * One-based page to request; GetData overwrites it with the page the server reports.
	 */
	private int pageindex = 1;
	private int pagesize = 20;
	/**
	 * Parsed from the server's total field and compared with pageindex as a page count; it stays
	 * zero until a page parses, which keeps the scroll listener from loading more.
	 */
	private int total;
	/**
	 * Read from the bid extra and sent as the bid query parameter.
	 */
	private String mycircleid;
	/**
	 * This is the message code the load thread posts. 1 builds the adapter and closes the dialog
	 * (SET_SKILL_LIST). 2 only refreshes the existing adapter (SET_MORE_SKILL_LIST). It must match
	 * the UIHandler constants.
	 */
	private int actionstate = UIHandler.SET_SKILL_LIST;
	private LoadImage mylLoadImage;
	/**
	 * The footer is added here, before onCreate sets any adapter, since older ListView versions
	 * reject addFooterView after setAdapter.
	 */
	private void initUI() {
		setContentView(R.layout.skilllayout);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("秒杀");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		skillListView = (ListView) findViewById(R.id.building_listview);

		// 下面这三句用于加载更过
		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.more_build_view, null);
		skillListView.addFooterView(footView);

	}

	/**
	 * Drives paging: reaching the last row, the footer included, while the footer is hidden starts
	 * the next page load.
	 */
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动到底部停止时要做的事
			// A footer already shown means that a page is still loading.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& footView.getVisibility() != View.VISIBLE) {
				footView.setVisibility(View.VISIBLE);
				// With total 3, pageindex 1 loads page 2, then page 3; at 3 the test fails and the
				// footer is hidden again.
				if (total > pageindex) {
					pageindex++;
					actionstate = UIHandler.SET_MORE_SKILL_LIST;
					new LoadDataThread().start();
				} else {
					footView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Runs on every scroll callback, including small moves, so queued images start as rows
			// appear.
			mylLoadImage.doTask();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		mylLoadImage = new LoadImage();
		// getExtras gives null when the intent carries no extras, and getString then throws here,
		// so callers must supply bid.
		Bundle bundle = this.getIntent().getExtras();
		mycircleid = bundle.getString("bid");

		EasyEatApplication.getInstance().addActivity(this);
		skillListModel = new SkillListModel();
		// Only a SET_SKILL_LIST message dismisses the dialog; being cancelable lets the user close
		// it earlier.
		progressDialog = ProgressDialog.show(this, "", "数据加载中，请稍后...");
		progressDialog.setCancelable(true);

		// actionstate still holds SET_SKILL_LIST here, so this first load builds the adapter.
		getDataFromServer(this, pageindex, true, true);

		skillListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (skillListModel != null) {
					SkillInfo item = null;
					/**获取点击的项目**/
					// the footer view has no item behind it
					if (skillListModel.list != null
							&& position < skillListModel.list.size()) {
						ArrayList<SkillInfo> mylist = skillListModel.list;
						item = mylist.get(position);
					}
					if (item == null)
						return;

					// Opens showskill with the tapped item's id as the id extra.
					Intent intent = new Intent(Skill.this, showskill.class);
					intent.putExtra("id", item.getfID());
					startActivity(intent);
				}

			}
		});
		skillListView.setOnScrollListener(listener);
	}

	/**
	 * Only page is used: it is stored in pageindex, which the new thread reads when GetData builds
	 * its URL.
	 */
	private void getDataFromServer(Context context, int page, boolean showAlertWhenNetError,boolean showProgress) {
		pageindex = page;
		new LoadDataThread().start();

	}

	/**
	 * The message is posted whether or not GetData threw. The dialog and footer are therefore
	 * updated on failure too, the list keeps its earlier items, and the failed page is asked
	 * again at the next scroll.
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
			// Undoes the scroll listener's increment: a failed page 3 sets pageindex back to 2, so
			// total > pageindex still holds at the next scroll.
			if (message.obj == null) pageindex--;
			// actionstate is read when the load ends, not when it started, so the message carries
			// the mode current at that moment.
			message.what = actionstate;
			hander.sendMessage(message);
		}
	}

	/**
	 * Builds the request URL from mycircleid, pagesize and pageindex, fetches it through
	 * NetManager and parses the reply; exceptions from the fetch itself are logged, not rethrown.
	 */
	public List<SkillInfo> GetData() throws HttpException, JSONException {
		NetManager netManager = NetManager.getInstance(getApplicationContext());
		String jsonString="";
		String getUrl = HJAppConfig.URL+"/Android/GetSeckillList.aspx?bid="
				+ mycircleid;
		getUrl += "&pagesize=" + pagesize;
		getUrl += "&pageindex=" + pageindex;
		try {
			jsonString = netManager.dogetAsString(getUrl);
		} catch (Exception e) {
			 Log.v(TAG, e.getMessage());
		}
		JSONObject jsonobj = new JSONObject(jsonString);
		JSONArray jsonArray = new JSONArray();

		// The server's page and total replace the fields before datalist is read, so they change
		// even when datalist is missing.
		pageindex = Integer.parseInt(jsonobj.getString("page"));
		total = Integer.parseInt(jsonobj.getString("total"));
		try {
			jsonArray = jsonobj.getJSONArray("datalist");
		} catch (JSONException jsone) {
			// Wraps a missing datalist in HttpException carrying the raw response text.
			throw new HttpException(jsone.getMessage() + "::" + jsonString, jsone);
		}
		skillListModel.setPage(pageindex);
		skillListModel.setTotal(total);
		// One SkillInfo per datalist element, in server order; an empty datalist yields an empty
		// list that handleMessage still appends.
		SkillInfo[] items = new SkillInfo[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			items[i] = new SkillInfo(jsonObject);
		}
		// The items are appended (never cleared) on the UI thread, so pages accumulate in load
		// order.
		return Arrays.asList(items);
	}

	/**
	 * The message's what selects the mode, and obj carries the loaded page or null on failure.
	 */
	private class UIHandler extends Handler {
		static final public int DO_WITH_DATA = 0;
		static final public int SET_SKILL_LIST = 1;
		static final public int SET_MORE_SKILL_LIST = 2;

		public void handleMessage(Message msg) {
			// A loaded page's items join the list here, before the adapter is set or told.
			if (msg.obj == null)
				OtherManager.Toast(Skill.this, "网络或数据出错");
			else
				skillListModel.list.addAll((List<SkillInfo>) msg.obj);
			// DO_WITH_DATA only shows a toast; other unknown values do nothing beyond the append
			// above.
			switch (msg.what) {
			/**
			 * 处理获得的数据
			 */
			case DO_WITH_DATA:
				OtherManager.Toast(Skill.this, "获取数据成功");
				break;

			/**
			 * 初始化列表，即用ListViewAdapter来向UI界面填充数据
			 */
			case SET_SKILL_LIST:
				// Built even when the first load failed, so the list shows empty with the dialog
				// closed, and later loads refresh this adapter.
				listAdapter = new ListViewAdapter();
				skillListView.setAdapter(listAdapter);
				progressDialog.dismiss();
				footView.setVisibility(View.GONE);

				break;
			case SET_MORE_SKILL_LIST:
				footView.setVisibility(View.GONE);
				// This relies on listAdapter, which only SET_SKILL_LIST creates.
				listAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	/**
	 * getItem returns null and getItemId returns 0, so the click listener reads
	 * skillListModel.list itself.
	 */
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {

			return skillListModel.list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		/**
		 * Re-renders every row; thePosition is not read.
		 */
		public void toggle(int thePosition) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderEdit holder;
			// A row is inflated only when no recycled view is offered; the holder keeps its child
			// views so later binds skip findViewById.
			if (convertView == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.skillitem, null);
				holder = new ViewHolderEdit();
				holder.shopnameTextView = (TextView) convertView
						.findViewById(R.id.shopnametv);
				holder.timestrTextView  = (TextView) convertView
						.findViewById(R.id.timestr_tv);
				holder.ImageView = (ImageView) convertView
						.findViewById(R.id.itemImage);

				holder.foodnameTextView = (TextView) convertView
						.findViewById(R.id.title_tv);

				holder.oldpriceTextView = (TextView) convertView
						.findViewById(R.id.oldpricetv);
				holder.newpriceTextView = (TextView) convertView
						.findViewById(R.id.newpricetv);
				holder.sendfreeTextView = (TextView) convertView
						.findViewById(R.id.sendfreetv);
				holder.cnumTextView = (TextView) convertView
						.findViewById(R.id.cnumtv);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderEdit) convertView.getTag();
			}
			// position stays below getCount, the list size, so this get is in range.
			final SkillInfo item = skillListModel.list.get(position);
			holder.shopnameTextView.setText(item.getTogoname());
			holder.timestrTextView.setText(item.getTimestr());
			holder.foodnameTextView.setText(item.getFoodname());
			holder.oldpriceTextView.setText("原价：￥" + item.getOldprice());
			// Strike-through is added to the Paint's flags.
			holder.oldpriceTextView
					.getPaint()
					.setFlags(holder.oldpriceTextView.getPaint().getFlags()
							| android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

			holder.newpriceTextView.setText("秒杀价：￥" + item.getNewprice());
			holder.sendfreeTextView.setText("配送费：￥" + item.getSendFee());
			holder.cnumTextView.setText("剩余数量：" + item.getCnum());

			// The tag is reset on every bind, so a recycled ImageView always carries the current
			// row's picture key.
			holder.ImageView.setTag(item.getPic());
			// Rows with a blank picture queue no image task.
			if(item.getPic().trim().length()!=0){
				mylLoadImage.addTask(item.getPic(),holder.ImageView);			
			}
			return convertView;
		}

	}

	static class ViewHolderEdit {
		TextView shopnameTextView;
		TextView timestrTextView;
		ImageView ImageView;
		TextView foodnameTextView;
		TextView oldpriceTextView;
		TextView newpriceTextView;
		TextView sendfreeTextView;
		TextView cnumTextView;
		TextView statestrTextView;
	}

}
