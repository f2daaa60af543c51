/*
 * A base class for the Robolectric tests. Before each test it starts the replacement server,
 * restores its data and points HJAppConfig.PROXY at it. Its static helpers drive the UI: they run
 * the main looper until a condition holds, click, type, pick rows from lists and read texts. They
 * also fake device state the app reads: a logged-in user, a chosen section, a saved position, and
 * a GPS fix with its geocoded address.
 */
package com.belvedor.C101Android;

import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
		// Restoring the seed data means every test starts from the same records, whatever earlier
		// tests changed.
		server.reset();
		// Tests that set PROXY to an unreachable address rely on it being restored here.
		HJAppConfig.PROXY = server.proxy();
	}

	/** Runs the UI thread's messages until the condition holds (or fails after 10 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The main looper is run before each check so that results posted by worker threads
			// are delivered. The deadline is tested after the condition, so a condition that holds
			// at the last moment still passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives worker threads time to finish between rounds.
			Thread.sleep(10);
		}
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Handlers that the click posts run before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits, without running the UI thread, until the condition holds (or fails after 10 s): for
	 * screens whose loading thread changes the list an attached adapter reads, so that no layout
	 * runs while it does.
	 */
	protected static void waitOffUi(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** The text of a TextView (or EditText) in a view or a screen. */
	protected static String text(View v, int id) {
		// Two overloads exist because an Activity is not a View; both expect the id to name a
		// TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a field of the screen. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The list of the list dialog (a picker) that opens next. */
	protected static ListView picker() throws Exception {
		// Only the latest dialog is looked at, so an earlier dialog's list can never be returned.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	/** The activity the given one started last, or null. */
	protected static Intent started(Activity activity) {
		// Robolectric's getNextStartedActivity takes the intent off the activity's queue of
		// started intents, so reading it twice gives different answers.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Picks a row of a list, laid out first as on the screen (a dialog's list, e.g.). */
	protected static void pick(ListView list, int position) throws Exception {
		waitFor(() -> list.getAdapter() != null);
		// A list lays out no children until it is measured. getChildAt counts from the first
		// visible row, so with 800 px of height only rows that fit can be picked.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Saves the position the screens read (as the app's location fix does). */
	protected static void saveLocation(String address, double lat, double lng) {
		// Mode 0 is Context.MODE_PRIVATE, and the values are stored as strings.
		EasyEatApplication.mContext.getSharedPreferences(HJAppConfig.CookieName, 0).edit()
				.putString("Location_address", address).putString("Location_latitude", String.valueOf(lat))
				.putString("Location_longitude", String.valueOf(lng)).commit();
	}

	/** Puts the device at a position (Android's LocationManager) with that address (its Geocoder). */
	protected static void setPosition(double lat, double lng, String address) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix is stamped with the current time, so it is as fresh as a real one.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) EasyEatApplication.mContext.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// The location client's private geocoder field is read by reflection, so that its shadow
		// answers the reverse lookup with this address.
		Geocoder geocoder = ReflectionHelpers.getField(EasyEatApplication.getInstance().mLocationClient, "geocoder");
		shadowOf(geocoder).setFromLocation(Arrays.asList(a));
	}

	/** Saves a section as chosen (as SelSection does). */
	protected static void chooseSection(String id, String name) {
		OtherManager.saveUserLocalInfo(EasyEatApplication.mContext, "buildid", id);
		OtherManager.saveUserLocalInfo(EasyEatApplication.mContext, "buildname", name);
	}

	protected static void logIn(String userId, String userName) {
		UserDetail user = new UserDetail();
		user.userId = userId;
		user.userName = userName;
		// The user is saved in preferences and also set on the application object, so code reading
		// either source sees the login.
		OtherManager.saveUserInfo(EasyEatApplication.mContext, user);
		EasyEatApplication.getInstance().userInfo = user;
	}
}
