/*
 * Runs the CheckUpdate screen under Robolectric against the test server and checks both outcomes
 * of the version check. When the application version is set below the server's, the screen shows
 * its update button. Confirming the download dialog must then start a package-install view intent
 * for a non-empty file in the app's external files directory. With the seeded version "1.0", the
 * screen reports it is current and hides the button.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

public class CheckUpdateTest extends AppTestBase {

	@Test
	public void olderVersionOffersAndPerformsTheDownload() throws Exception {
		// Set before the activity is built, so the check that follows setup compares 0.9 with the
		// server's version.
		EasyEatApplication.getInstance().version = "0.9";
		final CheckUpdate c = Robolectric.buildActivity(CheckUpdate.class).setup().get();
		// The check answers asynchronously, so the test polls for the button to become visible
		// instead of reading it right after setup.
		waitFor(() -> c.findViewById(R.id.check_update_btn).getVisibility() == View.VISIBLE);
		assertTrue(text(c).contains("有新版本"));
		click(c, R.id.check_update_btn);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File apk = new File(c.getExternalFilesDir(null), "C101Android.apk");
		// The download finishes off the click, so the test polls for the install intent and checks
		// the file's length only after the intent appears.
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		Intent install = started(c);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void currentVersionIsCurrent() throws Exception {
		final CheckUpdate c = Robolectric.buildActivity(CheckUpdate.class).setup().get();
		assertEquals("1.0", EasyEatApplication.getInstance().version);
		waitFor(() -> text(c).contains("已是最新版本"));
		assertEquals(View.GONE, c.findViewById(R.id.check_update_btn).getVisibility());
	}

	private static String text(CheckUpdate c) {
		return ((TextView) c.findViewById(R.id.more_check_update_version_tv)).getText().toString();
	}
}
