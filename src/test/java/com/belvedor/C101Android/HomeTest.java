/*
 * Covers choosing a city and then a section, the shop search entry, and the location flow. The
 * city and section screens load their rows from the test server and store the pick through
 * OtherManager. They then either open the next screen or finish, and the intent's "search" flag
 * decides whether a section pick leads to FsgShopList. The location tests set a position and
 * trigger fixes. They then read the shared preferences and the recorded order of the application's
 * broadcasts.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.common.GloableData;
import com.belvedor.common.LocationService;
import com.belvedor.common.OtherManager;
import com.belvedor.util.HJAppConfig;

public class HomeTest extends AppTestBase {

	/**
	 * Adapters are set only after the asynchronous load, so this polls until one exists before
	 * returning the list.
	 */
	private static ListView list(Activity a, int id) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		waitFor(() -> l.getAdapter() != null);
		return l;
	}

	/**
	 * Builds the row view from the adapter with no recycled view and reads its text, so it works
	 * without the list being laid out.
	 */
	private static String row(ListView l, int position) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(R.id.textview)).getText().toString();
	}

	private static SharedPreferences settings() {
		return EasyEatApplication.mContext.getSharedPreferences(HJAppConfig.CookieName, 0);
	}

	/** The actions broadcast so far, in order. */
	private static String broadcasts() {
		StringBuilder s = new StringBuilder();
		for (Intent i : shadowOf(EasyEatApplication.getInstance()).getBroadcastIntents()) {
			// Strips the shared action prefix so tests compare short names such as
			// "updateMyLocation reloadMyLocation updateMyLocation"; actions outside that prefix
			// stay whole.
			s.append(i.getAction().replace("com.belvedor.common.", "")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void aCityThenOneOfItsSectionsBecomesTheHomeSection() throws Exception {
		// A prior building id of 3 is stored so that the later check of buildid 2 shows the
		// section pick replaced it.
		OtherManager.saveUserLocalInfo(EasyEatApplication.mContext, "buildid", "3");
		OtherManager.saveUserLocalInfo(EasyEatApplication.mContext, "buildname", "样例南区");
		SelCity city = Robolectric.buildActivity(SelCity.class).setup().get();
		ListView cities = list(city, R.id.city_listview);
		assertEquals(2, cities.getAdapter().getCount());
		assertEquals("样例市", row(cities, 1));
		pick(cities, 0);
		// Picking a city stores its id and name and resets the section to id "0" with an empty
		// name, so the earlier section is not kept.
		assertEquals("1", OtherManager.getUserLocal(city).cityid);
		assertEquals("示例市", OtherManager.getUserLocal(city).cityidname);
		assertEquals("0", OtherManager.GetSection(city).SectionID);
		assertEquals("", OtherManager.GetSection(city).SectionName);
		Intent next = started(city);
		assertEquals(SelSection.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("cityid"));
		// The default of true makes this fail if the extra is missing, so it proves the city
		// screen sends search false explicitly.
		assertFalse(next.getBooleanExtra("search", true));
		assertTrue(city.isFinishing());

		SelSection section = Robolectric.buildActivity(SelSection.class, next).setup().get();
		ListView sections = list(section, R.id.section_listview);
		assertEquals(2, sections.getAdapter().getCount());
		assertEquals("示例西区", row(sections, 1));
		pick(sections, 1);
		assertEquals("2", OtherManager.GetSection(section).SectionID);
		assertEquals("示例西区", EasyEatApplication.getInstance().mSection.SectionName);
		assertEquals(2, OtherManager.getUserLocal(section).buildid);
		// In this mode the section pick only saves and finishes, starting nothing.
		assertNull(started(section));
		assertTrue(section.isFinishing());
	}

	@Test
	public void aSectionChosenForASearchOpensItsShops() throws Exception {
		// With search true the pick becomes a shop search: gettype 1 and, as bid, the id 3 of city
		// 2's only section in the server data.
		Intent intent = new Intent().putExtra("cityid", "2").putExtra("search", true);
		SelSection section = Robolectric.buildActivity(SelSection.class, intent).setup().get();
		ListView sections = list(section, R.id.section_listview);
		assertEquals(1, sections.getAdapter().getCount());
		pick(sections, 0);
		Intent shops = started(section);
		assertEquals(FsgShopList.class.getName(), shops.getComponent().getClassName());
		assertEquals(1, shops.getIntExtra("gettype", 0));
		assertEquals(3, shops.getIntExtra("bid", 0));
		assertEquals(1, EasyEatApplication.getInstance().shopListType);
	}

	@Test
	public void theKeywordOpensTheShopSearch() {
		FsgSearchShop search = Robolectric.buildActivity(FsgSearchShop.class).setup().get();
		((EditText) search.findViewById(R.id.searchshop_keyword)).setText("面");
		click(search, R.id.btsearch);
		Intent shops = started(search);
		assertEquals(FsgShopList.class.getName(), shops.getComponent().getClassName());
		assertEquals("面", shops.getStringExtra("shopname"));
	}

	@Test
	public void aLocationFixIsSavedForTheScreensAndAnnounced() throws Exception {
		EasyEatApplication app = EasyEatApplication.getInstance();
		app.DoGetLocation();
		// With no position set, a location request only broadcasts ReShowRefreshPicture and saves
		// no address.
		waitFor(() -> broadcasts().equals("ReShowRefreshPicture"));
		assertFalse(settings().contains("Location_address"));

		setPosition(31.23, 121.47, "示例市示例路1号");
		app.DoGetLocation();
		// endsWith, because the earlier ReShowRefreshPicture broadcast is still in the recorded
		// list.
		waitFor(() -> broadcasts().endsWith("updateMyLocation"));
		assertEquals("示例市示例路1号", settings().getString("Location_address", ""));
		assertEquals("31.23", settings().getString("Location_latitude", ""));
		assertEquals("121.47", settings().getString("Location_longitude", ""));
	}

	@Test
	public void theLocationServiceTakesOneFixPerReload() throws Exception {
		EasyEatApplication app = EasyEatApplication.getInstance();
		// The application starts LocationService itself; this is checked before the test builds
		// the service by hand.
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		setPosition(31.23, 121.47, "示例路");
		Robolectric.buildService(LocationService.class).create();
		waitFor(() -> broadcasts().equals("updateMyLocation"));
		assertEquals(31.23, GloableData.nowAddressBean.lat, 1e-9);

		// after its fix the service stops listening, until a screen asks again
		setPosition(31.24, 121.48, "示例路");
		// The always-true wait gives queued work a turn; the list still holding a single
		// updateMyLocation shows the moved position produced no fix.
		waitFor(() -> true);
		assertEquals("updateMyLocation", broadcasts());
		app.sendBroadcast(new Intent(GloableData.reloadMyLocation));
		// The reload broadcast is answered by exactly one more fix, carrying the moved longitude,
		// after which the location manager holds no registered listeners.
		waitFor(() -> broadcasts().equals("updateMyLocation reloadMyLocation updateMyLocation"));
		assertEquals(121.48, GloableData.nowAddressBean.lon, 1e-9);
		List<?> listeners = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).getLocationUpdateListeners();
		assertTrue(listeners.isEmpty());
	}
}
