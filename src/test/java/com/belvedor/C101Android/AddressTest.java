/*
 * Checks the cart's new-address dialog and the server rules behind it. Before each test, user 1 is
 * logged in and the dialog is shown with name, phone and address filled in. The tests then either
 * pick an area and save, or save without one. Other tests call the server's endpoints directly
 * through NetManager on the test thread. They cover how the two address models parse replies,
 * updates and deletes, which buildings a shop delivers to, and filtering foods by type.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.ReciveAddressListModel;
import com.belvedor.Model.ReciveAddressModel;
import com.belvedor.Model.UserAddressModel;
import com.belvedor.common.NetManager;
import com.belvedor.util.HJAppConfig;

/** The cart's new-address dialog and the server's address and building rules. */
public class AddressTest extends AppTestBase {
	/**
	 * The dialog's callback sets this; it stays null until a saved address is handed back.
	 */
	private final ReciveAddressModel[] handed = new ReciveAddressModel[1];
	private UserAddressDedail dialog;

	@Before
	public void openDialog() {
		logIn("1", "zhangsan");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new UserAddressDedail(a, null, true, new UserAddressDedail.UpdateAddress() {
			public void updateAddress(ReciveAddressModel ra) {
				handed[0] = ra;
			}
		}, "1", "1");
		// The fields are filled after show(), once the dialog has created its content view.
		dialog.show();
		((EditText) dialog.findViewById(R.id.et_reciver)).setText("王五");
		((EditText) dialog.findViewById(R.id.et_phone)).setText("13900000005");
		((EditText) dialog.findViewById(R.id.et_address)).setText("2号楼303室");
	}

	private static String get(String path) throws Exception {
		// A blocking GET on the test thread that returns the raw reply body, bypassing the UI.
		return NetManager.getInstance(null).dogetAsString(HJAppConfig.URL + "Android/" + path);
	}

	/** The picker that opens next, with its entries. */
	private static ListView picker(String... names) throws Exception {
		// Asserts the picker's entries in order, using each item's toString, before returning it
		// for a pick.
		ListView list = picker();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(list.getAdapter().getItem(i).toString());
		}
		assertEquals(Arrays.asList(names), shown);
		return list;
	}

	@Test
	public void newAddressInAPickedBuildingIsSavedAndHandedBack() throws Exception {
		// The area button opens three pickers in turn: city, then section, then building.
		dialog.findViewById(R.id.btn_area).performClick();
		pick(picker("示例市", "样例市"), 0);
		pick(picker("示例东区", "示例西区"), 0);
		pick(picker("示例大厦", "示例花园"), 1);
		assertEquals("示例花园", ((TextView) dialog.findViewById(R.id.btn_area)).getText().toString());
		// The title bar's right button saves the address.
		dialog.findViewById(R.id.title_bar_right_btn).performClick();
		waitFor(() -> handed[0] != null);
		assertFalse(dialog.isShowing());
		ReciveAddressModel ra = handed[0];
		// The server gave the new address id 4, and building 10002 is 示例花园.
		assertEquals(Arrays.asList("4", "王五", "13900000005", "2号楼303室", "10002", "示例花园"), Arrays.asList(ra.getId(),
				ra.getReciver(), ra.getMobilePhone(), ra.getAddres(), ra.getBuildID(), ra.getBuildName()));
		ReciveAddressListModel book = new ReciveAddressListModel();
		// StringToBean returns the number of rows; user 1 now has its two seeded addresses plus
		// the new one.
		assertEquals(3, book.StringToBean(get("GetUserAddressList.aspx?userid=1")));
		assertEquals("王五", book.list.get(2).getReciver());
	}

	@Test
	public void addressWithoutAreaIsRefusedAndTheDialogStays() throws Exception {
		dialog.findViewById(R.id.title_bar_right_btn).performClick();
		waitFor(() -> "保存地址失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertNull(handed[0]);
		// The latest dialog, shown while saving, has been dismissed again after the refusal.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
	}

	@Test
	public void addressBookIsOneReplyForBothModelsAndUpdatesAndDeletes() throws Exception {
		ReciveAddressListModel book = new ReciveAddressListModel();
		// The same list reply fills the list model, and the detail reply fills UserAddressModel;
		// both describe address 3 of user 2.
		assertEquals(1, book.StringToBean(get("GetUserAddressList.aspx?userid=2")));
		UserAddressModel a = new UserAddressModel(new JSONObject(get("GetUserAddressDetail.aspx?dataid=3")));
		assertEquals(Arrays.asList("3", "李四", "13800000002", "示例花园"), Arrays.asList(book.list.get(0).getId(),
				book.list.get(0).getReciver(), book.list.get(0).getMobilePhone(), book.list.get(0).getBuildName()));
		assertEquals(Arrays.asList("3", "李四", "13800000002", "10002"),
				Arrays.asList(a.getDataid(), a.getReceiverName(), a.getPhone(), a.getBuildingid()));

		String update = "SaveUserAddress.aspx?op=0&dataid=3&userid=2&receiver=Li&phone=13800000009&address=1&buildingid=";
		// An update that names an unknown building 99999 is refused with state 0.
		assertEquals("{\"state\":\"0\"}", get(update + "99999"));
		get(update + "10003");
		book.StringToBean(get("GetUserAddressList.aspx?userid=2"));
		assertEquals(Arrays.asList("13800000009", "西区广场"), Arrays.asList(
				new UserAddressModel(new JSONObject(get("GetUserAddressDetail.aspx?dataid=3"))).getPhone(),
				book.list.get(0).getBuildName()));

		// The first delete answers state 1; deleting the same id again answers state 0.
		assertEquals("{\"state\":\"1\"}", get("SaveUserAddress.aspx?op=-1&dataid=3"));
		assertEquals("{\"state\":\"0\"}", get("SaveUserAddress.aspx?op=-1&dataid=3"));
		assertEquals(0, book.StringToBean(get("GetUserAddressList.aspx?userid=2")));
		// With no rows, StringToBean returns 0 and show is left null.
		assertNull(book.show);
		// Adding an address for unknown user 99 is refused.
		assertEquals("{\"state\":\"0\"}", get("SaveUserAddress.aspx?op=1&userid=99&receiver=x&buildingid=10001"));
	}

	@Test
	public void shopDeliversToTheBuildingsOfItsSectionOnly() throws Exception {
		// Shop 1 accepts building 10002 but not 10003, while shop 9 accepts 10003; building 0 is
		// always refused.
		assertEquals("1", new JSONObject(get("checkbuilding.aspx?tid=1&bid=10002")).getString("state"));
		assertEquals("0", new JSONObject(get("checkbuilding.aspx?tid=1&bid=10003")).getString("state"));
		assertEquals("1", new JSONObject(get("checkbuilding.aspx?tid=9&bid=10003")).getString("state"));
		assertEquals("0", new JSONObject(get("checkbuilding.aspx?tid=1&bid=0")).getString("state"));
	}

	@Test
	public void foodsOfATypeAreThatTypesOnly() throws Exception {
		int count = 0;
		for (JSONObject food : server.list("foods")) {
			count += food.getString("typeid").equals("12") ? 1 : 0;
		}
		// The count comes from the server's own data, and a page size of 50 lets the whole type
		// fit in one page.
		JSONObject page = new JSONObject(get("GetFoodListByTypeId.aspx?typeid=12&pagesize=50"));
		assertEquals(count, page.getJSONArray("foodlist").length());
		assertEquals("12", page.getJSONArray("foodlist").getJSONObject(0).getString("typeid"));
	}
}
