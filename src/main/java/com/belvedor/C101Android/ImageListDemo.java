/*
 * Shows a list of shops. onCreate shows a loading dialog and starts a worker thread. The worker
 * builds the adapter from the parallel arrays, waits one second, then posts a message. The handler
 * attaches the adapter to the list and dismisses the dialog on the UI thread. Every row view is
 * inflated once, up front, and reused as is. Tapping a row opens ShopDetail with the row position
 * as its shopid extra, and the back button finishes the activity.
 */
package com.belvedor.C101Android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ImageListDemo extends Activity{
	private static final String TAG = "ImageListDemo";
	private Button backButton;
	ListView shopListView; //店铺列表
	ProgressDialog progressDialog = null;
	ListViewAdapter listAdapter = null; //自定义适配器
	/**
	 * Built with the activity on the UI thread, so its messages are handled there even when sent
	 * from the loader thread.
	 */
	private UIHandler hander = new UIHandler(); //用于通知UI
	/**
	 * Parallel arrays: index i of titles, texts, addresss, stars and resIds describes one row. The
	 * adapter reads each array at every index below titles.length, so a shorter array makes
	 * construction throw ArrayIndexOutOfBoundsException.
	 */
	String[] titles = { "维记澳门茶餐厅", "关东人家月华店", "心之语海华店",
			"永和豆浆湖丰店", "永和豆浆湖丰店", "永和豆浆湖丰店","维记澳门茶餐厅", "关东人家月华店", "心之语海华店",
			"永和豆浆湖丰店"};
	String[] texts = { "电话：010-12345678", "电话：010-12345678",
			"电话：010-12345678", "电话：010-12345678", "电话：010-12345678",
			"电话：010-12345678", "电话：010-12345678", "电话：010-12345678",
			"电话：010-12345678", "电话：010-12345678"};
	String[] addresss = { "示例市示例区示例路1号", "示例市示例区示例路1号",
			"示例市示例区示例路1号", "示例市示例区示例路1号", "示例市示例区示例路1号",
			"示例市示例区示例路1号", "示例市示例区示例路1号", "示例市示例区示例路1号",
			"示例市示例区示例路1号", "示例市示例区示例路1号"};
	String[] stars = { "5星", "4星", "4星","5星", "5星", "4星", "4星","5星", "4星", "5星"};
	int[] resIds = {R.drawable.icon, R.drawable.icon, R.drawable.icon, 
			R.drawable.icon, R.drawable.icon, R.drawable.icon,
			R.drawable.icon, R.drawable.icon, R.drawable.icon, R.drawable.icon};
	
	private void initUI() { // 初始化用户界面
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.setContentView(R.layout.imagelistdemo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI(); // 加载用户界面
		backButton = (Button)findViewById(R.id.top_back);
		backButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				ImageListDemo.this.finish();
			}
		});
		shopListView = (ListView)findViewById(R.id.images_list);  //用于显示的ListView
		// Shown before the loader starts, so progressDialog is already set when the handler
		// dismisses it.
		progressDialog = ProgressDialog.show(ImageListDemo.this, "", "正在加载数据，请稍后...");
		new LoadDataThread().start();
		shopListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(ImageListDemo.this, ShopDetail.class);
				// The extra is the tapped row's position as an int, so the third row sends 2.
				intent.putExtra("shopid", arg2);
				startActivity(intent);				
			}
		});
	}
	
	public void setListAdapter(){
		// 数据准备工作
		Log.v(TAG, "实际获取数据开始");
		// Runs on the loader thread and only fills listAdapter; the list sees it once the handler
		// attaches it.
		listAdapter = new ListViewAdapter(titles, texts, resIds, addresss, stars);
	}

	public class ListViewAdapter extends BaseAdapter {
		// 自定义ListView的适配器
		View[] itemViews;

		public ListViewAdapter(String[] itemTitles, String[] itemTexts,
				int[] itemImageRes, String[] addressTexts, String[] starTexts) {
			// One view per title is built eagerly, so getCount equals titles.length, which is ten
			// rows here.
			itemViews = new View[itemTitles.length];
			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i] = makeItemView(itemTitles[i], itemTexts[i],
						itemImageRes[i], addressTexts[i], starTexts[i]);
			}
		}

		// 选项个数
		public int getCount() {
			return itemViews.length;
		}

		public View getItem(int position) {
			return itemViews[position];
		}

		public long getItemId(int position) {
			// The id is the position itself, so onItemClick's arg3 equals arg2.
			return position;
		}

		private View makeItemView(String strTitle, String strText, int resId, 
				String addressText, String starString) {
			LayoutInflater inflater = (LayoutInflater) ImageListDemo.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.shopitem, null);

			// 自定义控件
			TextView title = (TextView) itemView.findViewById(R.id.shopdetail_shopname);
			title.setText(strTitle);
			TextView text = (TextView) itemView.findViewById(R.id.shopdetail_fanwei);
			text.setText(strText);
			View image = itemView.findViewById(R.id.itemImage);
			// The icon is set as a background, so it is stretched to the view's bounds.
			image.setBackgroundResource(resId);
			TextView addressTextView = (TextView)itemView.findViewById(R.id.itemShopAddress);
			addressTextView.setText(addressText);
			return itemView;

		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每一项都已预先生成，直接返回对应位置的视图，避免复用的视图显示错误的内容
			return itemViews[position];

		}

	}
	// 用于通知UI线程更新界面，记住：更新UI不能放在线程中
	private class UIHandler extends Handler{
		final static int DO_WITH_DATA = 0;
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case DO_WITH_DATA:
				// This message is sent only after setListAdapter has returned, so listAdapter is
				// already built here.
				shopListView.setAdapter(listAdapter);
				Log.v(TAG, "对listview进行更新");
				progressDialog.dismiss();
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The loading dialog goes with the screen; the loader's late message then finds it
		// already dismissed.
		progressDialog.dismiss();
		super.onDestroy();
	}

	private class LoadDataThread extends Thread{
		@Override
		public void run(){
			Log.v(TAG, "向服务器请求数据...");
			setListAdapter();  //初始化listview数据
			Log.v(TAG, "请求数据成功");
			try {
				// The one-second pause keeps the dialog up after the data is ready. If the thread
				// is interrupted, only the stack trace is printed and the message is still sent.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Message message = new Message();
			message.what = UIHandler.DO_WITH_DATA;
			hander.sendMessage(message);
		}
	}
	
}
