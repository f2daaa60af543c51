/*
 * Binds a coupon number to the logged-in user. BindDialog posts the number, plus the shop id when
 * one is given; once the server accepts, it calls bound(), which asks the UpdateModel to reload
 * its list.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import android.content.Context;
import android.widget.EditText;

/**
 * Binds a coupon, by its number, to the logged-in user (for the shop, when a shop id is given),
 * then has the caller reload its coupon list.
 */
public class BindCoupon extends BindDialog {
	public interface UpdateModel {
		void getNewList();
	}

	private UpdateModel update;
	private EditText cardnumEditText;
	private String shopId;

	/**
	 * The EditText is created here and passed through, because it must reach super before any
	 * field can be set; the same view is then both the dialog's content and the field params()
	 * reads.
	 */
	public BindCoupon(Context context, UpdateModel update, String shopId) {
		this(context, update, shopId, new EditText(context));
	}

	private BindCoupon(Context context, UpdateModel update, String shopId, EditText cardnum) {
		super(context, "绑定兑换券", cardnum, "Android/BindShopCard.aspx?");
		this.update = update;
		this.shopId = shopId;
		cardnumEditText = cardnum;
		cardnumEditText.setHint("请输入兑换券号");
		cardnumEditText.setSingleLine(true);
	}

	HashMap<String, String> params() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardnum", cardnumEditText.getText().toString().trim());
		if (shopId != null) {
			params.put("shopid", shopId);
		}
		return params;
	}

	void bound() {
		update.getNewList();
	}
}
