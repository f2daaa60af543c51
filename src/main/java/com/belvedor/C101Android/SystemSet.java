/*
 * Settings screen that opens the about, disclaimer and update-check screens and shares a download
 * message through any app that accepts plain text. onCreate calls initUI, whose back-button
 * handler finishes the screen, then finds the same views again, hides the back button and replaces
 * that handler with an empty one. onKeyDown turns the back key into a broadcast instead of closing
 * the activity.
 */
package com.belvedor.C101Android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

public class SystemSet extends HjActivity {
	private Button backButton;
	private TextView titleTextView;
	private TextView abouTextView;
	private TextView disclaimerTextView;
	private TextView shareTextView;
	private TextView checkupdateTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemset);
		initUI();
		EasyEatApplication.getInstance().addActivity(this);
		abouTextView = (TextView) this.findViewById(R.id.systemset_tv_about);
		disclaimerTextView = (TextView) this.findViewById(R.id.systemset_tv_disclaimer);
		shareTextView = (TextView) this.findViewById(R.id.systemset_tv_share);
		checkupdateTextView = (TextView) this.findViewById(R.id.systemset_tv_checkupdate);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("系统设置");
		backButton = (Button) this.findViewById(R.id.title_bar_back_btn);
		// Hidden and given an empty listener that overrides the one initUI set, so the title bar
		// offers no way out.
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		abouTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SystemSet.this, About.class);
				startActivity(intent);
			}
		});
		disclaimerTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SystemSet.this, Disclaimer.class);
				startActivity(intent);
			}
		});
		shareTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuffer sb = new StringBuffer();

				String sharetext="";

					// The message ends with HJAppConfig.APKNAME appended to a fixed download
					// address.
					sharetext = "您好,我在使用美味送手机版订，手机上直接可以点外卖很方便不妨你也试用一下：http://www.meiweisong.example/App/Android/"
							+  HJAppConfig.APKNAME;
				sb.append(sharetext);
				try {
					// startActivity throws when no installed app handles a text/plain ACTION_SEND;
					// the catch turns that into a toast.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String shareString = sb.toString();
					// Same key as Intent.EXTRA_TEXT.
					intent.putExtra("android.intent.extra.TEXT", shareString);
					startActivity(intent);

				} catch (Exception e) {
					OtherManager.Toast(SystemSet.this, "您的手机目前不支持该分享");
				}
			}
		});
		
		checkupdateTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSet.this, CheckUpdate.class);
				startActivity(intent);								
			}
		});

		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not finish this screen. It broadcasts "com.belvedor.common.tap0" and returns
		// true, which suppresses the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/**
			 * 异步广播
			 */
			app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
			return true;
		} 
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs before onCreate looks the views up again, and its finish listener is replaced there.
	 */
	private void initUI() {
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("系统设置");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SystemSet.this.finish();
			}
		});

	}

}
