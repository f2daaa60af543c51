/*
 * Shows a fixed disclaimer screen titled in the title bar, whose back button just finishes the
 * activity.
 */
package com.belvedor.C101Android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class Disclaimer extends HjActivity {
	private TextView titleTextView;
	private Button backButton;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		// Registers with the application's shared activity list before the views are wired.
		EasyEatApplication.getInstance().addActivity(this);
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("免责申明");
		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Disclaimer.this.finish();
			}
		});
	}
}
