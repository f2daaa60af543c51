/*
 * Shows a static about screen. It inflates the about layout, registers the activity with the
 * application's activity list, sets the title-bar text, and closes the screen when the title-bar
 * back button is tapped.
 */
package com.belvedor.C101Android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;

public class About extends HjActivity {

	private Button backButton;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// 添加到Activity管理列表
		EasyEatApplication.getInstance().addActivity(this);
		
		titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
		titleTextView.setText("关于我们");

		backButton = (Button) findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				About.this.finish();
			}
		});
	}

}
