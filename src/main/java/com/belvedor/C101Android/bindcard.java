/*
 * Binds a gift card through BindDialog. The public constructor inflates the layout, and the
 * private one passes it to the superclass and keeps it so that text can read its fields. params
 * builds the request from those fields, and bound asks the caller for a new list.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Binds a gift card (its number and the four parts of its password) to the logged-in user, then
 * has the caller reload its card list.
 */
public class bindcard extends BindDialog {
	public interface UpdateModel {
		void getNewList();
	}

	private UpdateModel update;
	private View view;

	public bindcard(Context context, UpdateModel update) {
		// The view is inflated once here and handed through, because a value computed before
		// super() can only reach a field through another constructor's parameter.
		this(context, update, LayoutInflater.from(context).inflate(R.layout.bind_card, null));
	}

	private bindcard(Context context, UpdateModel update, View view) {
		super(context, "绑定礼品卡", view, "Android/BindCard.aspx?");
		this.update = update;
		this.view = view;
	}

	HashMap<String, String> params() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cardnum", text(R.id.bindcard_cardnum_et).trim());
		// The four parts are joined untrimmed and without separators, unlike the card number:
		// "12", "34", "56", "78" gives "12345678".
		params.put("password", text(R.id.bindcard_pwd1_et) + text(R.id.bindcard_pwd2_et)
				+ text(R.id.bindcard_pwd3_et) + text(R.id.bindcard_pwd4_et));
		return params;
	}

	private String text(int id) {
		return ((EditText) view.findViewById(id)).getText().toString();
	}

	void bound() {
		update.getNewList();
	}
}
