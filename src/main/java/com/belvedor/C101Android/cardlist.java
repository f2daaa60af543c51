/*
 * Shows the saved user's gift cards as a paged list. onCreate shows a progress dialog and starts a
 * LoadDataThread for page 1; the thread calls GetData, which requests one page, parses its "page",
 * "total" and "datalist" fields into CardInfo rows, and posts them to UIHandler with actionstate
 * as the message code. The handler merges the rows into cardListModel.list, which ListViewAdapter
 * renders, then either sets a new adapter and dismisses the dialog or just refreshes. Scrolling
 * onto the footer loads the next page while total exceeds pageindex, and the right title button
 * opens a bindcard dialog whose callback reloads page 1. pageindex, total and actionstate are
 * written on the loader thread and read on the UI thread.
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

import com.belvedor.Model.CardInfo;
import com.belvedor.Model.CardListModel;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cardlist extends HjActivity {
	ProgressDialog progressDialog = null;
	ListView cardListView = null;
	ListViewAdapter listAdapter = null;
	private TextView titleTextView;
	private Button backButton;
	private Button btnRight;
	private CardListModel cardListModel;
	/**
	 * Built during field initialisation on the thread creating the activity, so the no-argument
	 * Handler binds to that thread's looper and handleMessage runs on the UI thread.
	 */
	private UIHandler hander = new UIHandler();	 
	private LayoutInflater  inflater;
	/**
	 * 1-based page to request: set by getDataFromServer, the scroll listener and the bind
	 * callback, overwritten by the server's "page" in GetData, and decremented after a failed
	 * load.
	 */
	private int pageindex = 1;
	/**
	 * Parsed from the server's "total"; the scroll listener compares it directly with pageindex,
	 * so it is used as a page count.
	 */
	private int total;
	private int pagesize = 20;
	private View footView;
	private String userid = "";
	/**
	 * Sent as the message code when a load finishes: 1 builds the adapter (SET_CARD_LIST), 2 only
	 * refreshes it (SET_MORE_CARD_LIST).
	 */
	private int actionstate = UIHandler.SET_CARD_LIST;
	private static final String TAG = "list";
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // getCount includes the footer, so this fires when the footer row is visible as the
            // scroll state changes, unless the footer already shows a page loading.
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && footView.getVisibility() != View.VISIBLE) {

                // The footer is shown before deciding, and while it stays visible the condition
                // above blocks further loads until the handler hides it again.
                footView.setVisibility(View.VISIBLE);
                
                // Example: total 3, pageindex 1 loads page 2 as SET_MORE_CARD_LIST; once pageindex
                // reaches 3 the footer is simply hidden again.
                if (total>pageindex) {
                	pageindex = pageindex+1;                                        
                    actionstate = UIHandler.SET_MORE_CARD_LIST;
                    new LoadDataThread().start();
				}
                else{
                	footView.setVisibility(View.GONE);
                }
               
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
           
        }
    };

	private void initUI() {

		setContentView(R.layout.j_building);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("礼品卡明细");

		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		btnRight = (Button) findViewById(R.id.title_bar_right_btn);
		btnRight.setText("绑定");

		View.OnClickListener btnClickListener=new View.OnClickListener(){
	        public void onClick(View v){
	          switch (v.getId()){
		          case R.id.title_bar_back_btn:
		        	  finish();
		              break;
		          // Every view other than the back button lands here; only btnRight shares this
		          // listener.
		          default:
		        	 //对话窗口	
		        	  bindcard dailog = new bindcard(cardlist.this,new bindcard.UpdateModel(){

						@Override
						public void getNewList() {
							// Back to page 1; when the server echoes page 1, the handler clears
							// the list before adding the fresh rows.
							pageindex = 1;
							new cardlist.LoadDataThread().start();
						}
		        		  
		        	  });		        		
		        	  dailog.show(); 
		              break; 
	          }
	        }
	     };	     
	     backButton.setOnClickListener(btnClickListener);
		 btnRight.setOnClickListener(btnClickListener);
	
		cardListView = (ListView) findViewById(R.id.building_listview);
		inflater = LayoutInflater.from(this);
		footView = inflater.inflate(R.layout.more_build_view, null);
		// The footer is added here, before the handler's setAdapter, as older platform versions
		// require for ListView footers.
		cardListView.addFooterView(footView);
		footView.setVisibility(View.GONE);
		
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initUI();
		
		//取得用户信息  
        UserDetail u=OtherManager.getUserInfo(cardlist.this);	
        // This id goes into the query string of every request GetData makes.
        userid= u.userId;
		EasyEatApplication.getInstance().addActivity(this);
		cardListModel = new CardListModel();
		
		// Dismissed by the SET_CARD_LIST handler. It is cancelable so the user can close it if the
		// request hangs.
		progressDialog = ProgressDialog.show(cardlist.this, "",
				"数据加载中，请稍后...");
		progressDialog.setCancelable(true);
		// Starts the first load with actionstate still SET_CARD_LIST, so its result builds the
		// adapter.
		getDataFromServer(cardlist.this,pageindex,true, true);
		
		cardListView.setOnScrollListener(listener);
		footView.setVisibility(View.GONE);
	}

	private void getDataFromServer(final Context context,
			int page, boolean paramBoolean1,
			boolean paramBoolean2) {
			
			pageindex = page;

		new LoadDataThread().start();

	}

	/**
	 * 从服务器端获取数据
	 * 
	 * @throws JSONException
	 */
	public ArrayList<CardInfo> GetData() throws HttpException, JSONException {
		NetManager netManager = NetManager
				.getInstance(getApplicationContext());
		String uriAPI = "";
		String isonsString = "";
		ArrayList<CardInfo> rows = new ArrayList<CardInfo>();

		// Example with pagesize 20 and pageindex 2: the query ends
		// "?userid=<id>&pagesize=20&pageindex=2".
		uriAPI = HJAppConfig.URL + "/Android/GetMyCardList.aspx?userid="
				+ userid;		
		uriAPI += "&pagesize=" + pagesize;
		uriAPI += "&pageindex=" + pageindex;			
		

		try {
			// 返回json的数组，并解析
			isonsString = netManager.dogetAsString(uriAPI);
			JSONObject resultObj = new JSONObject(isonsString);
			JSONArray jsons = new JSONArray();

			// "page" and "total" are read as strings and parsed, so a non-numeric value throws and
			// is caught below like any other failure.
			pageindex = Integer.parseInt(resultObj.getString("page"));
			total = Integer.parseInt(resultObj.getString("total"));

			jsons = resultObj.getJSONArray("datalist");

			// The handler reads this page back to decide whether to clear the list before
			// appending.
			cardListModel.setPage(pageindex);
			cardListModel.setTotal(total);

			JSONObject json;
			CardInfo card = new CardInfo();
			for (int i = 0; i < jsons.length(); i++) {
				json = jsons.getJSONObject(i);
				card = new CardInfo(json);
				// The page's rows join the list the adapter reads on the UI thread (UIHandler).
				rows.add(card);
			}

		} catch (Exception e) {
			Log.v(TAG, String.valueOf(e.getMessage()));
			// Network, JSON and number-parse failures all leave as HttpException carrying whatever
			// response text was received.
			throw new HttpException(isonsString, e);
		}
		return rows;
	}

	/**
	 * 礼品卡列表的数据源
	 */
	class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		public ListViewAdapter() {

		}

		@Override
		public int getCount() {
			// Counts only the cards; the ListView places the footer row after them.
			return cardListModel.list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getView indexes cardListModel.list by position itself, so these adapter lookups are
			// not used for rendering.
			return null;
		}

		/**
		 * Ignores the position and simply redraws every row.
		 */
		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		public View getView(int position, View view, ViewGroup viewgroup) {
			View v = view;
			ViewHolderEdit holder;
			// Only a fresh row inflates the layout and looks up its three TextViews; a recycled
			// row reuses the holder stored in its tag. The inflater is created once on first need.
			if (v == null) {
				if (inflater == null)
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater
						.inflate(
								R.layout.cardlistitem,
								null);

				holder = new ViewHolderEdit();
				holder.carnumTextView = (TextView) v
						.findViewById(R.id.cardlist_cardnum);
				holder.pointTextView = (TextView) v
						.findViewById(R.id.cardlist_point);
				holder.cmoneyTextView = (TextView) v
						.findViewById(R.id.cardlist_cmoney);
							
				v.setTag(holder);
			} else {
				holder = (ViewHolderEdit) v.getTag();
			}

			CardInfo card = cardListModel.list
					.get(position);
			holder.carnumTextView.setText(card.getCardnum());										
			holder.pointTextView.setText(card.getPoint());					
			holder.cmoneyTextView.setText(card.getCmoney());	
						
			return v;
		}
		
		

	}

	static class ViewHolderEdit {
		TextView carnumTextView;

		TextView pointTextView;

		TextView cmoneyTextView;

	}

	/**
	 * 加载子线程
	 */
	private class LoadDataThread extends Thread {
		private LoadDataThread() {

		}

		@Override
		public void run() {
			// The message is still sent when loading fails (with no rows), so the dialog and
			// footer get closed, and the failed page is asked again at the next scroll.
			Message message = new Message();
			try {
				message.obj = GetData();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (message.obj == null) pageindex--;
			// actionstate is read when the message is sent, so the code is whichever mode was set
			// last.
			message.what = actionstate;
			hander.sendMessage(message);
		}
	}

	/**
	 * 礼品卡数据的显示
	 */
	private class UIHandler extends Handler {

		final static int DO_WITH_DATA = 0;
		final static int SET_CARD_LIST = 1;		
		final static int SET_MORE_CARD_LIST = 2;

		@Override
		public void handleMessage(Message msg) {
			// A loaded page's rows join the list here (page 1 starts it afresh), before the
			// adapter is set or told.
			if (msg.obj == null) {
				OtherManager.Toast(cardlist.this, "网络或数据出错");
			} else {
				if (cardListModel.getPage() == 1) cardListModel.list.clear();
				cardListModel.list.addAll((ArrayList<CardInfo>) msg.obj);
			}

			switch (msg.what) {
			case DO_WITH_DATA:

				OtherManager.Toast(cardlist.this, "获取数据成功");

				break;
				
			case SET_CARD_LIST:

				// A new adapter is built on each SET_CARD_LIST message, reading the list merged
				// just above.
				listAdapter = new ListViewAdapter();
				cardListView.setAdapter(listAdapter);

				// Closes the dialog opened in onCreate.
				progressDialog.dismiss();
				footView.setVisibility(View.GONE);
				break;			
			case SET_MORE_CARD_LIST:
				
				 
		            footView.setVisibility(View.GONE);
		        
		            // Relies on listAdapter having been built by a SET_CARD_LIST message first.
		            listAdapter.notifyDataSetChanged();
		            break;
			}
		}
	}
	
}
