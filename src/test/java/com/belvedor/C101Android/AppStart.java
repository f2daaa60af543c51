/*
 * Runs the app's launcher once against the replacement server, for a look at the home screen. It
 * first fakes a device position, a geocoded address and a previously chosen section. Then it
 * builds MainTab and starts the activity named by the current tab's intent. After giving
 * background loads three seconds to answer, it prints every visible text, depth-first. Finally it
 * lays out and draws the screen at 480×800 into target/screen.png.
 */
package com.belvedor.C101Android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (README): runs the launcher against the replacement server, opens the current tab's
 * screen as the TabHost would on a device, prints its visible text and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		setPosition(31.23, 121.47, "示例市示例路1号");
		// a section chosen before (as SelCity and SelSection save it), so the home screen shows it
		chooseSection("1", "示例东区");
		MainTab launcher = Robolectric.buildActivity(MainTab.class).setup().get();
		// The current tab's intent names the screen's class, which is then built as an activity in
		// its own right with that intent.
		Intent tab = shadowOf(shadowOf(launcher.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(tab.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, tab).setup().get();
		// waitFor(() -> true) runs the UI queue once and returns. Looping it for three seconds
		// lets posted results from loading threads reach the screen.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
			Thread.sleep(50);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + launcher.getTabHost().getCurrentTabTag() + ": " + screen.getClass().getSimpleName());
		print(root);
		// Drawing needs a measured and laid-out tree, so the decor view is sized to exactly
		// 480×800, matching the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// Hidden views and their whole subtrees are skipped, so only what is shown gets printed.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
