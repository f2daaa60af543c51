/*
 * Checks that both fields are filled, then posts them to the login page under a progress dialog.
 * On state "1" it stores the returned user id and name, both in saved user info and in
 * app.userInfo, and closes with RESULT_OK. Every answer first removes the progress dialog, and a
 * toast explains any failure.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * Logs a user in and returns to the screen that opened it.
 */
public class Login extends HjActivity implements HttpRequestListener {
	private EditText accountEditText;
	private EditText passwordEditText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		EasyEatApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("用户登录");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login.this.finish();
			}
		});
		accountEditText = (EditText) findViewById(R.id.login_account_et);
		passwordEditText = (EditText) findViewById(R.id.login_password_et);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = accountEditText.getText().toString().trim();
				// The account is trimmed; the password is sent exactly as typed, spaces included.
				String password = passwordEditText.getText().toString();
				if (account.length() == 0 || password.length() == 0) {
					OtherManager.Toast(Login.this, getString(R.string.login_status_null_username_or_password));
					return;
				}
				// The id 322 is shared with removeDialog in action(); onCreateDialog ignores the
				// id and always builds the login progress dialog.
				showDialog(322);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", account);
				params.put("password", password);
				new HttpManager(Login.this, Login.this, "Android/Login.aspx?", params, 2, 0).postRequest();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return OtherManager.createProgressDialog(this, getString(R.string.login_status_logging_in));
	}

	public void action(int code, Object result, int tag) {
		removeDialog(322);
		if (code != HttpManager.SUCCESS) {
			OtherManager.Toast(this, getString(R.string.login_status_network_or_connection_error));
			return;
		}
		try {
			JSONObject json = new JSONObject((String) result);
			// Any state other than "1" is reported as a wrong account or password, whatever the
			// server's reason.
			if (!json.getString("state").equals("1")) {
				OtherManager.Toast(this, getString(R.string.login_status_invalid_username_or_password));
				return;
			}
			UserDetail user = new UserDetail();
			user.userId = json.getString("userid");
			user.userName = json.getString("username");
			OtherManager.saveUserInfo(this, user);
			// Setting app.userInfo as well as the saved info lets screens reading either one see
			// the new user at once.
			app.userInfo = user;
			// RESULT_OK lets the opener tell a login from the back button, which leaves the
			// default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		} catch (JSONException e) {
			OtherManager.Toast(this, getString(R.string.login_status_failure));
		}
	}
}
