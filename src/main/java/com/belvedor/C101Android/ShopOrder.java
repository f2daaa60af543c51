/*
 * Activity screen that only shows the foodlist layout and loads no data.
 */
package com.belvedor.C101Android;

import android.os.Bundle;

import com.belvedor.common.HjActivity;

public class ShopOrder extends HjActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foodlist);
	}
}
