/*
 * Base of the bind dialogs: a subclass supplies the request fields through params() and the
 * follow-up through bound(). The "绑定" button adds the user id and posts to the path given at
 * construction, and action() reads the server's answer.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * Base of the dialogs that bind a gift card or a coupon to the logged-in user: "绑定" posts the
 * dialog's fields with the user id, the server's answer is shown, and once bound the caller's
 * list is reloaded through bound().
 */
abstract class BindDialog extends AlertDialog implements HttpRequestListener {

	BindDialog(Context context, String title, View view, final String path) {
		super(context);
		setTitle(title);
		setView(view);
		setButton(BUTTON_POSITIVE, "绑定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> params = params();
				// The user id is read when the button is clicked, not when the dialog is built.
				params.put("userid", OtherManager.getUserInfo(getContext()).userId);
				new HttpManager(getContext(), BindDialog.this, path, params, 1, 0).postRequest();
			}
		});
		// A null listener still closes the dialog, since AlertDialog buttons dismiss it on click.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	/** The dialog's fields as request parameters. */
	abstract HashMap<String, String> params();

	/** Called once the server has bound the number. */
	abstract void bound();

	public void action(int code, Object result, int tag) {
		if (code != HttpManager.SUCCESS) {
			OtherManager.Toast(getContext(), "网络或数据出错");
			return;
		}
		try {
			JSONObject json = new JSONObject((String) result);
			// The server's msg is shown whether or not binding succeeded; only state "1" triggers
			// bound(), and a failed request or unreadable answer gets the error toast instead.
			OtherManager.Toast(getContext(), json.getString("msg"));
			if (json.getString("state").equals("1")) {
				bound();
			}
		} catch (JSONException e) {
			OtherManager.Toast(getContext(), "网络或数据出错");
		}
	}
}
