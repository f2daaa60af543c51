/*
 * Shows the details of one flash-sale item whose id arrives as the string extra "id" of the
 * starting intent. onCreate sets up the layout, wires the back and order buttons, shows the
 * loading dialog and starts a GET request through HttpManager. The reply comes back in action,
 * which parses it into skillInfo and posts a message to UIHandler. The handler then fills the text
 * views and closes the loading dialog. The order button checks the saved user info and either
 * prompts for login or opens skillcart with fields copied from skillInfo.
 */
package com.belvedor.C101Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.Model.SkillInfo;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class showskill extends HjActivity implements HttpRequestListener {
	private static final String TAG = "showskill";
	ProgressDialog progressDialog = null;
	HttpManager httpManager = null;
	/**
	 * Starts as an empty SkillInfo so the order button and the handler have an object to read
	 * before, or without, a parsed reply; action replaces it.
	 */
	private SkillInfo skillInfo = new SkillInfo();
	private UIHandler handler;
	private TextView titleTextView;
	private Button backButton;
	/**
	 * Read when onCreateDialog first builds the progress dialog, so it must be set before
	 * showDialog(322).
	 */
	private String dialogStr;// 数据加载提示信息
	Activity mActivity;
	private int skillid;
	private Button orderButton;// 秒杀按钮
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		EasyEatApplication.getInstance().addActivity(this);
		mActivity = this;

		// Created before the request starts, and on the thread running onCreate, because action
		// posts to it.
		handler = new UIHandler();
		// Must run before any findViewById, since it sets the content view those lookups search.
		this.initUI();

		titleTextView = (TextView) this.findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("秒杀详情");

		backButton = (Button) this.findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		
		Bundle bundle = this.getIntent().getExtras();
		// A missing extras bundle or a non-numeric "id" makes this line throw and ends onCreate.
		skillid = Integer.parseInt(bundle.getString("id"));
		
		orderButton = (Button) findViewById(R.id.shopdetail_btn_order);////秒杀按钮
		orderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserDetail userinfo = OtherManager.getUserInfo(showskill.this);
				// A userId of "0" means nobody is logged in; any other value counts as logged in.
				if (userinfo.userId.equals("0"))// 未登录
				{
					dialogStr = "请登录";
					showDialog(333);
				} 
				else {
					// Fields are read from skillInfo at click time, so a click before the reply
					// arrives passes the values of the empty SkillInfo.
					Intent intent = new Intent(showskill.this,
							skillcart.class);
					intent.putExtra("id", String.valueOf(skillid));
					intent.putExtra("SendFee",skillInfo.getSendFee());
					intent.putExtra("foodname", skillInfo.getFoodname());
					intent.putExtra("shopid", skillInfo.getShopid());
					intent.putExtra("shopname", skillInfo.getTogoname());
					intent.putExtra("price", skillInfo.getNewprice());
					intent.putExtra("sendStart", skillInfo.getSendStartTime());
					intent.putExtra("sendEnd", skillInfo.getSendEndTime());
					startActivity(intent);
				}
			}
		});
		
		dialogStr = "数据加载中...";
		// Dialog id 322 is the loading indicator; UIHandler removes it once the fields are shown.
		showDialog(322);
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("id", String.valueOf(skillid));
		// The activity is passed twice, once as the HttpRequestListener, so the reply is delivered
		// to action.
		httpManager = new HttpManager(this, this,
				"Android/GetSeckilldetail.aspx?", parameter, 2, 0);

		httpManager.getRequeest();

	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 设置布局
		this.setContentView(R.layout.showskilllayout);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 322) {
			dialog = OtherManager.createProgressDialog(this, dialogStr);
			// 为dialog设置监听事件
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back while loading aborts the pending request; returning false leaves the
					// key unconsumed, so the dialog's own back handling still runs.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (null != httpManager) {
							httpManager.cancelHttpRequest();
						}
					}
					return false;
				}
			});

		} else if (id == 333) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("请登录后秒杀");
			DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent(showskill.this,
							Login.class);
					// Login is opened on top of this screen with mytype "2", and this activity is
					// not finished.
					intent.putExtra("mytype", "2");
					mActivity.startActivity(intent);
				}
			};
			DialogInterface.OnClickListener backListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// removeDialog drops the cached dialog, so the next showDialog(333) builds it
					// again.
					removeDialog(333);
				}
			};

			dialog = alert.setPositiveButton("登录", loginListener)
					.setNegativeButton("返回", backListener).create();
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.v(TAG, "onDestroy()");
	}

	@Override
	public void action(int how, Object object, int tag) {

		String responeJson = (String) object;

		Log.v(TAG, responeJson);
		try {
			final JSONObject json = new JSONObject(responeJson);
			skillInfo = new SkillInfo(json);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posting through the handler runs the view updates on the thread that created it in
		// onCreate.
		Message msg = new Message();
		msg.what = UIHandler.SET_SHOP_DETAIL;
		handler.sendMessage(msg);
	}

	private class UIHandler extends Handler {
		static final int DO_WITH_DATA = 0;
		static final int SET_SHOP_DETAIL = 12;


		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_WITH_DATA:
			// DO_WITH_DATA falls through to the same branch; action only ever sends
			// SET_SHOP_DETAIL.
			case SET_SHOP_DETAIL: {
				if (null == skillInfo) {
					Log.v(TAG, "shopmodeDetailModel == null");

				} else {
					TextView tv = (TextView) (showskill.this
							.findViewById(R.id.foodnametv));
					tv.setText(skillInfo.getFoodname());
					tv = (TextView) (showskill.this
							.findViewById(R.id.oldpricetv));
					tv.setText("￥"+skillInfo.getOldprice());
					// setFlags replaces the paint's whole flag set with only the strike-through
					// bit, which crosses out the original price.
					tv.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );////设置中划线
					tv = (TextView) (showskill.this
							.findViewById(R.id.newpricetv));
					tv.setText("￥"+skillInfo.getNewprice());
					tv = (TextView) (showskill.this
							.findViewById(R.id.sendfreetv));
					tv.setText("￥"+skillInfo.getSendFee());
					tv = (TextView) (showskill.this
							.findViewById(R.id.cnumtv));
					tv.setText(skillInfo.getCnum());
					tv = (TextView) (showskill.this
							.findViewById(R.id.shopnametv));
					tv.setText(skillInfo.getTogoname()); 
					tv = (TextView) showskill.this.findViewById(R.id.tv_notice);
					tv.setText(skillInfo.getNotice());

					// The loading dialog is removed only on this branch, after every field has
					// been set.
					removeDialog(322);
				}

				break;
			}

		}
		}
	}
}
