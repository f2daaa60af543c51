/*
 * Every screen that extends this class gets the application object, cast once in onCreate.
 * Subclasses must call super.onCreate before they use app.
 */
package com.belvedor.common;

import android.app.Activity;
import android.os.Bundle;

import com.belvedor.C101Android.EasyEatApplication;

/**
 * Base of the app's screens: keeps the application object in {@link #app}.
 */
public class HjActivity extends Activity {
	public EasyEatApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EasyEatApplication) getApplication();
	}
}
