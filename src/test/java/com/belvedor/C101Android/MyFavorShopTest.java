/*
 * Tests MyFavorShopActivity in its two modes, chosen by the "type" extra. Type 0 lists the
 * logged-in user's favourite shops from the server's collections, and type 1 lists the shops the
 * user recommended. names() waits for the adapter and reads every row's title. A tap on a usable
 * row sets the application's current shop, broadcasts tap1 and finishes. A recommended shop that
 * is still waiting or was refused only shows a toast.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class MyFavorShopTest extends AppTestBase {

	private static MyFavorShopActivity open(int type) {
		return Robolectric.buildActivity(MyFavorShopActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static List<String> names(final MyFavorShopActivity a) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.content_list);
		waitFor(() -> lv.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.ItemTitle)).getText().toString());
		}
		return names;
	}

	@Test
	public void favouriteShopsListAndATapShowsTheShopTab() throws Exception {
		logIn("1", "zhangsan");
		MyFavorShopActivity none = open(0);
		// With no collections, the list is empty and the rl_info panel shows.
		assertEquals(Arrays.asList(), names(none));
		assertEquals(View.VISIBLE, none.findViewById(R.id.rl_info).getVisibility());
		server.add("collections", new JSONObject().put("userid", "1").put("shopid", "5"));
		// The row for user "2" must be left out; user 1's rows, shops 5 then 2, appear in the
		// order they were added.
		server.add("collections", new JSONObject().put("userid", "2").put("shopid", "3"));
		server.add("collections", new JSONObject().put("userid", "1").put("shopid", "2"));
		MyFavorShopActivity a = open(0);
		assertEquals(Arrays.asList("沙县小吃", "粤式茶餐厅"), names(a));
		assertEquals(View.GONE, a.findViewById(R.id.rl_info).getVisibility());
		((ListView) a.findViewById(R.id.content_list)).performItemClick(null, 1, 1);
		assertEquals("2", EasyEatApplication.getInstance().mShop.getId());
		assertTrue(EasyEatApplication.getInstance().mShop.isUpdate);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.belvedor.common.tap1", sent.get(sent.size() - 1).getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void recommendedShopsListTheUsersOwnAndOnlyAnApprovedOneOpens() throws Exception {
		logIn("1", "zhangsan");
		MyFavorShopActivity a = open(1);
		assertEquals(Arrays.asList("兰州拉面", "街角面馆", "小巷饺子"), names(a));
		assertEquals("我推荐的店铺", ((TextView) a.findViewById(R.id.title_bar_content_tv)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.content_list);
		// Rows 1 and 2 are the refused and the waiting shop; each tap only toasts, setting no shop
		// and sending no broadcast.
		for (int refusedThenWaiting = 1; refusedThenWaiting <= 2; refusedThenWaiting++) {
			list.performItemClick(null, refusedThenWaiting, refusedThenWaiting);
			assertEquals("请等待商家审核通过后操作！", ShadowToast.getTextOfLatestToast());
		}
		assertNull(EasyEatApplication.getInstance().mShop);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertFalse(a.isFinishing());
		// Row 0 is the approved shop, id 4, so the tap sets it and finishes.
		list.performItemClick(null, 0, 0);
		assertEquals("4", EasyEatApplication.getInstance().mShop.getId());
		assertTrue(a.isFinishing());
	}
}
