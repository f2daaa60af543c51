/*
 * Collects a phone number and opens OrderList with it as the extra "phone". A non-empty value
 * there makes OrderList query by phone instead of by the logged-in user's id. Only the check for
 * an empty number happens here.
 */
package com.belvedor.C101Android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;

/**
 * 订单查询 for a user who is not logged in: the orders placed with a phone number, listed by
 * OrderList (extra "phone").
 */
public class GetOrderByPhone extends HjActivity {
	private EditText phoneEditText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_order_byphont);
		EasyEatApplication.getInstance().addActivity(this);
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("订单查询");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		phoneEditText = (EditText) findViewById(R.id.login_account_et);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and is refused.
				String phone = phoneEditText.getText().toString().trim();
				if (phone.equals("")) {
					OtherManager.Toast(GetOrderByPhone.this, "请输入订餐时填写的手机号码");
					return;
				}
				Intent intent = new Intent(GetOrderByPhone.this, OrderList.class);
				intent.putExtra("phone", phone);
				// This screen stays open beneath the list, so going back returns to the number.
				startActivity(intent);
			}
		});
	}
}
