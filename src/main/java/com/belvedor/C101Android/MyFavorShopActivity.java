/*
 * Lists the user's favourite or recommended shops; the "type" extra selects both the title and the
 * server page. onCreate shows a progress dialog and starts one request. action() fills
 * shopListModel and posts a message to UIHandler, which closes the dialog and either builds the
 * rows or shows an error. Picking a shop stores it in the application, asks MainTab to switch to
 * the shop tab, and closes this screen.
 */
package com.belvedor.C101Android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.ShopListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's shops: "type" 0 the favourite shops, 1 the shops the user recommended. A tap chooses
 * the shop and shows it on the shop tab (a recommended one only once approved).
 */
public class MyFavorShopActivity extends HjActivity implements HttpRequestListener {
	private static final int DIALOG_WAITTING = 322;
	/**
	 * Filled by action() and read by both the row builder and the tap handler, so row positions
	 * map to shops one to one.
	 */
	private ShopListModel shopListModel = new ShopListModel();
	private ListView shopListView;
	private View infoLayout;
	private UIHandler hander = new UIHandler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favor_ui);
		EasyEatApplication.getInstance().addActivity(this);
		// Missing extras give type 0, the favourites list; type is final so the click listener can
		// read it.
		final int type = OtherManager.GetQueryInt(getIntent().getExtras(), "type", 0);
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText(type == 0 ? "关注的店铺" : "我推荐的店铺");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		infoLayout = findViewById(R.id.rl_info);
		shopListView = (ListView) findViewById(R.id.content_list);
		shopListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As in RecNewShop: a recommended shop opens only once approved (rblstart 1).
				if (type == 1 && shopListModel.list.get(position).getRblstart() != 1) {
					Toast.makeText(MyFavorShopActivity.this, "请等待商家审核通过后操作！", 5).show();
					return;
				}
				// setShop marks the shop for reloading, so ShopDetail fetches it when tab 1 comes
				// to the front.
				app.setShop(shopListModel.list.get(position));
				app.sendBroadcast(new Intent("com.belvedor.common.tap1"));
				finish();
			}
		});
		showDialog(DIALOG_WAITTING);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", OtherManager.getUserInfo(this).userId);
		new HttpManager(this, this, type == 0 ? "Android/GetCollectionList.aspx?"
				: "Android/GetShopListByUserRecommend.aspx?", params, 2, type).getRequeest();
	}

	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_WAITTING) {
			return OtherManager.createProgressDialog(this, "数据加载中，请稍后...");
		}
		return null;
	}

	public void action(int code, Object result, int tag) {
		// The message defaults to NET_ERROR; only a fully parsed list switches it to
		// SET_SHOP_LIST.
		Message msg = new Message();
		msg.what = UIHandler.NET_ERROR;
		if (code == HttpManager.SUCCESS) {
			try {
				JSONArray jArray = new JSONObject((String) result).getJSONArray("list");
				for (int i = 0; i < jArray.length(); i++) {
					// Each JSON object becomes a ShopListItemModel through its constructor; any
					// exception, JSON or otherwise, leaves the error message.
					shopListModel.list.add(new ShopListItemModel(jArray.getJSONObject(i)));
				}
				msg.what = UIHandler.SET_SHOP_LIST;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// UIHandler was created with the activity on the main thread, so the list and the dialog
		// are changed there, whatever thread calls action().
		hander.sendMessage(msg);
	}

	private class UIHandler extends Handler {
		static final int SET_SHOP_LIST = 1;
		static final int NET_ERROR = -1;

		@Override
		public void handleMessage(Message msg) {
			// The dialog is removed for both outcomes before the switch.
			removeDialog(DIALOG_WAITTING);
			switch (msg.what) {
			case SET_SHOP_LIST:
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (ShopListItemModel shop : shopListModel.list) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("ItemTitle", shop.getName());
					row.put("ItemText", shop.getAdress());
					rows.add(row);
				}
				shopListView.setAdapter(new SimpleAdapter(MyFavorShopActivity.this, rows, R.layout.my_listitem,
						new String[] { "ItemTitle", "ItemText" }, new int[] { R.id.ItemTitle, R.id.ItemText }));
				// The info panel appears only when the user has no shops of this kind, for example
				// when "list" is an empty array.
				infoLayout.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case NET_ERROR:
				Toast.makeText(MyFavorShopActivity.this, "网络或数据错误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
