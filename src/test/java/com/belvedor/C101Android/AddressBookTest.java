/*
 * Drives the address book screens end to end against the replacement server. The first test covers
 * the whole flow for one address. It lists the seeded addresses and is refused without a building.
 * It picks a sex and a building, saves, then reopens the new row in edit mode, updates it and
 * deletes it, checking the server's records at each step. The other tests point the app at an
 * unreachable proxy to check how saving and loading fail. One shows that a save retried after the
 * proxy is restored goes through.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.util.HJAppConfig;

/** The address book of the user centre: AddressList and AddAddress. */
public class AddressBookTest extends AppTestBase {

	/**
	 * The list's adapter is set only once the background load has answered, so callers wait for it
	 * first.
	 */
	private static ListView rows(final AddressList l) throws Exception {
		final ListView list = (ListView) l.findViewById(R.id.address_manage_address_list_LL);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String row(ListView list, int i) {
		// The row's view is built afresh from the adapter with no convert view, so it also works
		// for rows that are not laid out. The result reads "name address".
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.address_list_item_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.address_list_item_address)).getText();
	}

	/** The list in the dialog that opens next (a list set as the dialog's view). */
	private static ListView pickerInView() throws Exception {
		// These dialogs set a list as their own view, so the list is searched for in the decor
		// view rather than read through getListView.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null
				&& listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter() != null);
		return listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * A depth-first search that returns the first ListView found, or null. For a view that is not
	 * a ViewGroup the loop never runs.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	private static Intent pressOk(Activity a) {
		// The UI queue is run after the click so that the dialog's handler has started its next
		// activity before that intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return started(a);
	}

	private static AddAddress edit(Intent intent) {
		// setup() takes the activity through create, start and resume, so its loading has begun
		// when it returns.
		return Robolectric.buildActivity(AddAddress.class, intent).setup().get();
	}

	/** Picks 女 and the building 示例花园 (the second of the first area's third level). */
	private static void pickSexAndBuilding(AddAddress a) throws Exception {
		click(a, R.id.add_new_address_consignee_tag_et);
		// Index 1 of the sex picker is 女, as the saved record shows.
		pick(pickerInView(), 1);
		int[] levels = { R.id.add_new_address_buildinglist1_et, R.id.add_new_address_buildinglist2_et,
				R.id.add_new_address_buildinglist3_et };
		for (int level : levels) {
			click(a, level);
			// The first entry is taken on the first two levels and the second entry on the third,
			// which the assertion below confirms is 示例花园.
			pick(pickerInView(), level == levels[2] ? 1 : 0);
		}
		assertEquals("示例花园", text(a, levels[2]));
	}

	@Test
	public void addressesAreAddedInAPickedBuildingEditedAndDeleted() throws Exception {
		logIn("1", "zhangsan");
		AddressList l = Robolectric.buildActivity(AddressList.class).setup().get();
		// User 1 starts with two seeded addresses, shown in this order.
		assertEquals(Arrays.asList("张三 示例大厦1201室", "张三 西区广场3号楼501室"), Arrays.asList(row(rows(l), 0), row(rows(l), 1)));
		click(l, R.id.address_manage_add_newaddress);
		final AddAddress a = edit(started(l));
		type(a, R.id.add_new_address_consignee_name_et, "王五");
		type(a, R.id.add_new_address_consignee_phone_no_et, "13900000005");
		type(a, R.id.add_new_address_consignee_address_info_et, "8号楼202室");
		click(a, R.id.address_save_button);
		// This check happens before any request: a form without a building is refused with a
		// dialog.
		assertEquals("楼宇不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The message dialog has to be dismissed before the pickers can open.
		pressOk(a);
		pickSexAndBuilding(a);
		click(a, R.id.address_save_button);
		// Saving goes over the network, so the success dialog is awaited instead of asserted at
		// once.
		waitFor(() -> "新增成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(AddressList.class.getName(), pressOk(a).getComponent().getClassName());
		JSONObject added = server.find("addresses", "dataid", "4");
		// 女 comes from the sex pick, and 10002 is the building id of 示例花园.
		assertEquals(Arrays.asList("1", "王五", "13900000005", "女", "10002"), Arrays.asList(added.getString("userid"),
				added.getString("receiver"), added.getString("phone"), added.getString("sex"), added.getString("buildingid")));

		// A fresh list activity is built so that it reloads and includes the new row at index 2.
		l = Robolectric.buildActivity(AddressList.class).setup().get();
		assertEquals("王五 8号楼202室", row(rows(l), 2));
		pick(rows(l), 2);
		final AddAddress e = edit(started(l));
		// Edit mode fills the form from a request, so the test waits for the phone number to
		// arrive before changing it.
		waitFor(() -> ((TextView) e.findViewById(R.id.add_new_address_consignee_phone_no_et)).getText().length() > 0);
		// In edit mode the save button is hidden; the update and delete buttons take its place.
		assertEquals(View.GONE, e.findViewById(R.id.address_save_button).getVisibility());
		type(e, R.id.add_new_address_consignee_phone_no_et, "13900000006");
		click(e, R.id.add_new_address_consignee_tag_et);
		pick(pickerInView(), 0);
		click(e, R.id.address_update_button);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the phone and sex changed; the building id stays 10002.
		assertEquals(Arrays.asList("13900000006", "男", "10002"), Arrays.asList(added.getString("phone"),
				added.getString("sex"), added.getString("buildingid")));

		click(e, R.id.address_delect_button);
		waitFor(() -> "删除成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(AddressList.class.getName(), pressOk(e).getComponent().getClassName());
		assertNull(server.find("addresses", "dataid", "4"));
	}

	@Test
	public void newAddressOpenedWithoutExtrasWithItsSexPickedTwiceIsAddedOnceTheServerAnswers() throws Exception {
		logIn("1", "zhangsan");
		// An intent with no extras opens the screen in add mode.
		AddAddress a = edit(new Intent());
		type(a, R.id.add_new_address_consignee_name_et, "王五");
		type(a, R.id.add_new_address_consignee_phone_no_et, "13900000005");
		type(a, R.id.add_new_address_consignee_address_info_et, "8号楼202室");
		pickSexAndBuilding(a);
		click(a, R.id.add_new_address_consignee_tag_et);
		// The second sex pick replaces the first.
		pick(pickerInView(), 0);
		assertEquals("男", text(a, R.id.add_new_address_consignee_tag_et));
		// Nothing listens on port 1 of localhost, so the save fails and the form stays open for a
		// retry.
		HJAppConfig.PROXY = "127.0.0.1:1";
		click(a, R.id.address_save_button);
		waitFor(() -> "新增失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		HJAppConfig.PROXY = server.proxy();
		click(a, R.id.address_save_button);
		waitFor(() -> "新增成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(AddressList.class.getName(), pressOk(a).getComponent().getClassName());
	}

	@Test
	public void addressBookThatCannotLoadSaysSo() throws Exception {
		logIn("1", "zhangsan");
		// A list that cannot load shows a toast instead of rows.
		HJAppConfig.PROXY = "127.0.0.1:1";
		Robolectric.buildActivity(AddressList.class).setup();
		waitFor(() -> "网络或数据错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}
}
