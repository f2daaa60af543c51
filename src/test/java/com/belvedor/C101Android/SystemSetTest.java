/*
 * Checks the settings screen's rows and back key with Robolectric. Each row tap starts the
 * matching screen, the started intents are reused to build the about and disclaimer screens so
 * their title back buttons can be tried, and back on the settings screen broadcasts instead of
 * finishing.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

public class SystemSetTest extends AppTestBase {

	@Test
	public void rowsOpenTheirScreensWhichCloseWithBack() {
		SystemSet set = Robolectric.buildActivity(SystemSet.class).setup().get();
		click(set, R.id.systemset_tv_about);
		// `started(set)` is read after each click, so each intent is paired with the row that
		// started it.
		Intent about = started(set);
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		click(set, R.id.systemset_tv_disclaimer);
		Intent disclaimer = started(set);
		assertEquals(Disclaimer.class.getName(), disclaimer.getComponent().getClassName());
		click(set, R.id.systemset_tv_checkupdate);
		assertEquals(CheckUpdate.class.getName(), started(set).getComponent().getClassName());

		About a = Robolectric.buildActivity(About.class, about).setup().get();
		assertEquals("关于我们", ((TextView) a.findViewById(R.id.title_bar_content_tv)).getText().toString());
		click(a, R.id.title_bar_back_btn);
		assertTrue(a.isFinishing());
		Disclaimer d = Robolectric.buildActivity(Disclaimer.class, disclaimer).setup().get();
		click(d, R.id.title_bar_back_btn);
		assertTrue(d.isFinishing());
	}

	@Test
	public void shareSendsTheTextAndBackAsksForTabZero() {
		SystemSet set = Robolectric.buildActivity(SystemSet.class).setup().get();
		click(set, R.id.systemset_tv_share);
		Intent share = started(set);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text must carry the APK download path at its end.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/App/Android/C101Android.apk"));

		// Back does not finish the settings screen; the first broadcast it sends asks for tab 0.
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.belvedor.common.tap0",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(!set.isFinishing());
	}
}
