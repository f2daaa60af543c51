/*
 * Tests the two menu screens and what they pass to ShopCart: FsgFoodList, counted with plus
 * buttons, and FoodList, ticked with check boxes. Each test logs in first and waits for the
 * loading panel to go. It then changes counts or ticks through adapter row views. cart() presses
 * next, confirms, builds the started ShopCart and reads its lines and total as one string. Further
 * cases cover loading a further page, the type list, a failed page fetch and the toast for an
 * empty selection.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.util.HJAppConfig;

/** The two menu screens hand what was chosen to the cart. */
public class MenuTest extends AppTestBase {

	@Before
	public void logInZhangsan() {
		logIn("1", "zhangsan");
	}

	/**
	 * Polls until the loading panel is GONE, which these tests take as the first page being shown.
	 */
	private static ListView foods(final Activity menu) throws Exception {
		waitFor(() -> menu.findViewById(R.id.foodlist_loadingdata_ll).getVisibility() == View.GONE);
		return (ListView) menu.findViewById(R.id.foodlist_listView1);
	}

	/** Next, confirmed: the cart screen it opens, with its lines as "name×count". */
	private static String cart(Activity menu) {
		menu.findViewById(R.id.foodlist_next).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = started(menu);
		assertEquals(ShopCart.class.getName(), intent.getComponent().getClassName());
		ShopCart c = Robolectric.buildActivity(ShopCart.class, intent).setup().get();
		// The cart's lines are the children of the first child of shopcart_linearLayout6, one view
		// per food.
		LinearLayout rows = (LinearLayout) ((LinearLayout) c.findViewById(R.id.shopcart_linearLayout6)).getChildAt(0);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			lines.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_foodname)).getText()).append("×")
					.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_foodcount)).getText()).append(" ");
		}
		// Each line ends with a space, so the total follows directly, as in "宫保鸡丁×2 鱼香肉丝×1 ￥85.0".
		return lines + ((TextView) c.findViewById(R.id.tv_totalprice)).getText().toString();
	}

	@Test
	public void foodsCountedInFsgFoodListAreTheCart() throws Exception {
		Intent intent = new Intent().putExtra("shopid", 1).putExtra("shopname", "川味小馆").putExtra("Status", "1")
				.putExtra("grade", "1").putExtra("sendMoney", "20");
		Activity menu = Robolectric.buildActivity(FsgFoodList.class, intent).setup().get();
		ListView foods = foods(menu);
		// Each getView builds a fresh row bound to the same food, so pressing plus twice on row 0
		// counts that food twice even though the views differ.
		for (int p : new int[] { 0, 0, 1 }) {
			foods.getAdapter().getView(p, null, foods).findViewById(R.id.btn_number_plus).performClick();
		}
		assertEquals("宫保鸡丁×2 鱼香肉丝×1 ￥85.0", cart(menu));
		EasyEatApplication app = EasyEatApplication.getInstance();
		// Opening the cart also sets the application's current shop from the menu intent's id and
		// name.
		assertEquals("1", app.mShop.getId());
		assertEquals("川味小馆", app.mShop.getName());
	}

	@Test
	public void foodsTickedInFoodListAreTheCart() throws Exception {
		Intent intent = new Intent().putExtra("shopid", 1).putExtra("shopname", "川味小馆");
		Activity menu = Robolectric.buildActivity(FoodList.class, intent).setup().get();
		ListView foods = foods(menu);
		// Rows 0 and 2 are ticked once each; the unticked row 1 stays out of the cart.
		for (int p : new int[] { 0, 2 }) {
			((CheckBox) foods.getAdapter().getView(p, null, foods).findViewById(R.id.addtocart)).setChecked(true);
		}
		assertEquals("宫保鸡丁×1 回锅肉×1 ￥58.0", cart(menu));
	}

	private static CheckBox tick(ListView foods, int position) {
		return (CheckBox) foods.getAdapter().getView(position, null, foods).findViewById(R.id.addtocart);
	}

	@Test
	public void foodListKeepsItsTicksThroughMorePagesAndCountsEachFoodOnce() throws Exception {
		FoodList menu = Robolectric.buildActivity(FoodList.class,
				new Intent().putExtra("shopid", 1).putExtra("shopname", "川味小馆")).setup().get();
		ListView foods = foods(menu);
		View row = foods.getAdapter().getView(0, null, foods);
		((CheckBox) row.findViewById(R.id.addtocart)).setChecked(true);
		// Rebinding the ticked view to food 1 must not carry the tick across: the summary still
		// counts one portion at 28.0.
		foods.getAdapter().getView(1, row, foods); // the row recycled for an unticked food
		assertEquals("已点：1份 共28.0元", text(menu, R.id.foodlist_TextView1));

		// Row 10 comes after the first page's foods; clicking it fetches more on the field named
		// thread, which is joined so the fetch has finished.
		foods.getAdapter().getView(10, null, foods).performClick();
		((Thread) ReflectionHelpers.getField(menu, "thread")).join();
		// the next page reaches the list only on the UI thread, with its notification
		assertEquals(foods.getCount(), foods.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the adapter holds 21 rows and the type list 3 entries.
		assertEquals(21, foods.getAdapter().getCount());
		assertEquals(3, ((ListView) menu.findViewById(R.id.foodlist_typelist_listView)).getAdapter().getCount());
		tick(foods, 10).setChecked(true);
		menu.findViewById(R.id.foodlist_next).performClick();
		// Cancelling the next dialog keeps the menu; unticking and reticking food 0 must count it
		// once, giving 2 portions and 56.0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		tick(foods, 0).setChecked(false);
		tick(foods, 0).setChecked(true);
		assertEquals("已点：2份 共56.0元", text(menu, R.id.foodlist_TextView1));
		assertEquals("宫保鸡丁×1 蒜苗腊肉×1 ￥56.0", cart(menu));
	}

	@Test
	public void foodListWaitsForItsFirstPageAndShowsATypeLongerThanIt() throws Exception {
		// Reassigns food 101 to type 21 in the server data before the screen loads its first page.
		server.find("foods", "FoodID", "101").put("typeid", "21");
		ActivityController<FoodList> c = Robolectric.buildActivity(FoodList.class,
				new Intent().putExtra("shopid", 2).putExtra("shopname", "粤式茶餐厅")).create();
		// Pressed after create only, before the first page arrives; nothing is ticked, so only the
		// empty-selection toast appears.
		c.get().findViewById(R.id.foodlist_next).performClick();
		assertEquals("未选中任何菜品", ShadowToast.getTextOfLatestToast());
		FoodList menu = c.start().resume().visible().get();
		final ListView foods = foods(menu);
		assertEquals(3, foods.getAdapter().getCount());
		((ListView) menu.findViewById(R.id.foodlist_typelist_listView)).performItemClick(null, 0, 0);
		waitFor(() -> foods.getAdapter().getCount() == 4);
		tick(foods, 2).setChecked(true);
		assertEquals("粤式套餐B×1 ￥18.0", cart(menu));
	}

	@Test
	public void fsgFoodListAsksForAFailedPageAgainAndGoesOnFromANotYetLoadedType() throws Exception {
		Intent intent = new Intent().putExtra("shopid", 1).putExtra("shopname", "川味小馆").putExtra("Status", "1")
				.putExtra("grade", "1");
		Activity menu = Robolectric.buildActivity(FsgFoodList.class, intent).setup().get();
		final ListView foods = foods(menu);
		foods.getAdapter().getView(0, null, foods).findViewById(R.id.btn_number_plus).performClick();
		// An unreachable proxy makes the page fetch fail with the error toast; the server's proxy
		// is then restored and the same row is clicked again.
		HJAppConfig.PROXY = "127.0.0.1:1";
		foods.getAdapter().getView(10, null, foods).performClick();
		waitFor(() -> "网络或数据错误！请稍候再试".equals(ShadowToast.getTextOfLatestToast()));
		HJAppConfig.PROXY = server.proxy();
		foods.getAdapter().getView(10, null, foods).performClick();
		waitFor(() -> foods.getAdapter().getCount() == 21);

		final ListView types = (ListView) menu.findViewById(R.id.foodlist_typelist_listView);
		// Four types once the second page is in; tapping type 2 must keep the earlier count, so
		// the cart holds only the one food chosen before.
		waitFor(() -> types.getAdapter().getCount() == 4);
		types.performItemClick(null, 2, 2);
		assertEquals("宫保鸡丁×1 ￥28.0", cart(menu));
	}
}
