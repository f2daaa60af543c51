/*
 * A centred horizontal tab built from the main_tab_view layout, showing a label and an icon
 * resource. It enables its own drawing so that onDraw can shadow the label while the tab is
 * pressed.
 */
package com.belvedor.C101Android;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabView extends LinearLayout {

	public TabView(Context context, String label, int drawable) {

		super(context);

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		innerView = (LinearLayout)inflater.inflate(R.layout.main_tab_view, null);

		tv = (TextView)innerView.findViewById(R.id.tab_label);

		tv.setText(label);

		addView(innerView);

		iv = (ImageView)innerView.findViewById(R.id.tab_icon);

		iv.setImageResource(drawable);

		setOrientation(HORIZONTAL);

		setGravity(Gravity.CENTER);

		innerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// ViewGroups skip onDraw by default; this turns it back on.
		setWillNotDraw(false);
	}

	private LayoutInflater inflater;

	private LinearLayout innerView;

	private TextView tv;

	private ImageView iv;

	@Override
	protected void onDraw(Canvas canvas) {

		// 按下时给标签文字加阴影
		if (this.isPressed()) {
			// Radius 4, no offset, semi-transparent black.
			tv.setShadowLayer(4, 0, 0, 0x7f000000);
		}

		super.onDraw(canvas);
	}

}
