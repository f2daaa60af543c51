package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** The two menu screens hand what was chosen to the cart. */
public class MenuTest extends AppTestBase {

	@Before
	public void logInZhangsan() {
		logIn("1", "zhangsan");
	}

	private static ListView foods(final Activity menu) throws Exception {
		waitFor(() -> menu.findViewById(R.id.foodlist_loadingdata_ll).getVisibility() == View.GONE);
		return (ListView) menu.findViewById(R.id.foodlist_listView1);
	}

	/** Next, confirmed: the cart screen it opens, with its lines as "name×count". */
	private static String cart(Activity menu) {
		menu.findViewById(R.id.foodlist_next).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = started(menu);
		assertEquals(ShopCart.class.getName(), intent.getComponent().getClassName());
		ShopCart c = Robolectric.buildActivity(ShopCart.class, intent).setup().get();
		LinearLayout rows = (LinearLayout) ((LinearLayout) c.findViewById(R.id.shopcart_linearLayout6)).getChildAt(0);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			lines.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_foodname)).getText()).append("×")
					.append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_foodcount)).getText()).append(" ");
		}
		return lines + ((TextView) c.findViewById(R.id.tv_totalprice)).getText().toString();
	}

	@Test
	public void foodsCountedInFsgFoodListAreTheCart() throws Exception {
		Intent intent = new Intent().putExtra("shopid", 1).putExtra("shopname", "川味小馆").putExtra("Status", "1")
				.putExtra("grade", "1").putExtra("sendMoney", "20");
		Activity menu = Robolectric.buildActivity(FsgFoodList.class, intent).setup().get();
		ListView foods = foods(menu);
		for (int p : new int[] { 0, 0, 1 }) {
			foods.getAdapter().getView(p, null, foods).findViewById(R.id.btn_number_plus).performClick();
		}
		assertEquals("宫保鸡丁×2 鱼香肉丝×1 ￥85.0", cart(menu));
		EasyEatApplication app = EasyEatApplication.getInstance();
		assertEquals("1", app.mShop.getId());
		assertEquals("川味小馆", app.mShop.getName());
	}

	@Test
	public void foodsTickedInFoodListAreTheCart() throws Exception {
		Intent intent = new Intent().putExtra("shopid", 1).putExtra("shopname", "川味小馆");
		Activity menu = Robolectric.buildActivity(FoodList.class, intent).setup().get();
		ListView foods = foods(menu);
		for (int p : new int[] { 0, 2 }) {
			((CheckBox) foods.getAdapter().getView(p, null, foods).findViewById(R.id.addtocart)).setChecked(true);
		}
		assertEquals("宫保鸡丁×1 回锅肉×1 ￥58.0", cart(menu));
	}
}
