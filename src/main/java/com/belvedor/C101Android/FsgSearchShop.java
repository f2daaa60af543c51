/*
 * Takes a shop-name keyword and hands it to FsgShopList, which does the searching; this screen
 * keeps no results of its own and stays open beneath the list.
 */
package com.belvedor.C101Android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

/**
 * Searches the shops by name: the keyword opens the shop list of the shops whose names hold it.
 */
public class FsgSearchShop extends HjActivity {
	private EditText keywordEditText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchshop);
		// Registered so that EasyEatApplication.exit() finishes this screen too.
		EasyEatApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("搜索商家");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		keywordEditText = (EditText) findViewById(R.id.searchshop_keyword);
		findViewById(R.id.btsearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FsgSearchShop.this, FsgShopList.class);
				// The keyword goes as typed, untrimmed and possibly empty, under the extra
				// "shopname".
				intent.putExtra("shopname", keywordEditText.getText().toString());
				startActivity(intent);
			}
		});
	}
}
