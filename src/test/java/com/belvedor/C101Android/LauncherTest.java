package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

public class LauncherTest extends AppTestBase {

	@Test
	public void tapBroadcastSelectsTheTab() {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		tab.sendBroadcast(new Intent("com.belvedor.common.tap4"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.belvedor.common.tap4", tab.getTabHost().getCurrentTabTag());
		assertEquals(SystemSet.class.getName(), screen(tab));
		// a tab that is not in the launcher changes nothing
		tab.sendBroadcast(new Intent("com.belvedor.common.tap3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.belvedor.common.tap4", tab.getTabHost().getCurrentTabTag());
		tab.sendBroadcast(new Intent("com.belvedor.common.tap0"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), screen(tab));
	}

	/** The class of the current tab's screen. */
	static String screen(MainTab tab) {
		return shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}
}
