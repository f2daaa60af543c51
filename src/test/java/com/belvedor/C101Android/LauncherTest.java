/*
 * Checks that MainTab switches its current tab when it receives the application's tap broadcasts.
 * Broadcasts tap0 to tap4 select the screens in the array's order, and the home screen is the
 * first tab.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

public class LauncherTest extends AppTestBase {

	@Test
	public void tapBroadcastsSelectTheirTabs() {
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		assertEquals(MainActivity.class.getName(), screen(tab));
		Class<?>[] screens = { MainActivity.class, ShopDetail.class, UserCenterIndex.class, ShopCart.class, SystemSet.class };
		// Walking from the last index down makes every broadcast change the tab; idling the main
		// looper delivers each broadcast before the tab is read.
		for (int i = screens.length - 1; i >= 0; i--) {
			tab.sendBroadcast(new Intent("com.belvedor.common.tap" + i));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i].getName(), screen(tab));
		}
	}

	/** The class of the current tab's screen. */
	static String screen(MainTab tab) {
		return shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}
}
