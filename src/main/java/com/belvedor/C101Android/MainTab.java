/*
 * Builds five tabs whose tags are the broadcast actions themselves, then listens for those
 * actions, so any screen can switch tabs by sending one. The receiver lives from onCreate to
 * onDestroy, and each tab's content is its screen's activity.
 */
package com.belvedor.C101Android;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher: one tab per main screen, switched by the broadcasts
 * "com.belvedor.common.tap0" to "tap4" that the screens send.
 */
public class MainTab extends TabActivity {
	/**
	 * Tab tags and broadcast actions are both this prefix plus the tab index; for example
	 * "com.belvedor.common.tap3" selects 购物车.
	 */
	private static final String TAP = "com.belvedor.common.tap";
	private TabHost tabHost;
	private TapReceiver tapReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		EasyEatApplication.getInstance().addActivity(this);
		tabHost = getTabHost();
		addTab(0, "首页", R.drawable.ic_first_selector, MainActivity.class);
		addTab(1, "商家", R.drawable.ic_togo_selector, ShopDetail.class);
		addTab(2, "我的", R.drawable.ic_orders_selector, UserCenterIndex.class);
		addTab(3, "购物车", R.drawable.ic_foodcar_selector, ShopCart.class);
		addTab(4, "更多", R.drawable.ic_more, SystemSet.class);
		tapReceiver = new TapReceiver();
		IntentFilter filter = new IntentFilter();
		// The filter covers the same indices, 0 to 4, that addTab uses; a new tab needs both an
		// addTab call and a wider loop.
		for (int i = 0; i < 5; i++) {
			filter.addAction(TAP + i);
		}
		registerReceiver(tapReceiver, filter);
	}

	private void addTab(int index, String label, int icon, Class<?> screen) {
		tabHost.addTab(tabHost.newTabSpec(TAP + index)
				.setIndicator(new TabView(this, label, icon))
				.setContent(new Intent(this, screen)));
	}

	@Override
	protected void onDestroy() {
		// Pairs the registration in onCreate, so the receiver does not outlive this activity.
		unregisterReceiver(tapReceiver);
		super.onDestroy();
	}

	class TapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is also the tag of its tab; a tab not in the launcher is not selected.
			tabHost.setCurrentTabByTag(intent.getAction());
		}
	}
}
