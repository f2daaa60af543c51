package com.belvedor.C101Android;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.OtherManager;
import com.belvedor.server.ApiServer;
import com.belvedor.util.HJAppConfig;

/** Starts the replacement server with fresh data and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		server.reset();
		HJAppConfig.PROXY = server.proxy();
	}

	/** Runs the UI thread's messages until the condition holds (or fails after 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Picks a row of a list, laid out first as on the screen (a dialog's list, e.g.). */
	protected static void pick(ListView list, int position) throws Exception {
		waitFor(() -> list.getAdapter() != null);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Saves the position the screens read (as the app's location fix does). */
	protected static void saveLocation(String address, double lat, double lng) {
		EasyEatApplication.mContext.getSharedPreferences(HJAppConfig.CookieName, 0).edit()
				.putString("Location_address", address).putString("Location_latitude", String.valueOf(lat))
				.putString("Location_longitude", String.valueOf(lng)).commit();
	}

	protected static void logIn(String userId, String userName) {
		UserDetail user = new UserDetail();
		user.userId = userId;
		user.userName = userName;
		OtherManager.saveUserInfo(EasyEatApplication.mContext, user);
		EasyEatApplication.getInstance().userInfo = user;
	}
}
