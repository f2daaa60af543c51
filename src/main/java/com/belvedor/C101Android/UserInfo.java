/*
 * Shows and edits the logged-in user's profile. onCreate takes the stored user from
 * OtherManager.getUserInfo and asks the server for the current profile with tag 0; action fills
 * the fields and the user's point from that reply. The save button copies the trimmed fields into
 * the same user object and posts them with tag 1. Only when the reply's state is "1" does that
 * object become app.userInfo and get stored locally. Both requests show dialog 322, and action
 * removes it first.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * The logged-in user's profile: loaded from the server (tag 0); the edited fields are saved
 * (tag 1) and, once saved, become the app's user.
 */
public class UserInfo extends HjActivity implements HttpRequestListener {
	private EditText trueNameEditText;
	private EditText userNameEditText;
	private EditText phoneEditText;
	private EditText emailEditText;
	private EditText qqEditText;
	private EditText pointEditText;
	/**
	 * Shared by the save handler, which writes the edited fields into it, and by action, which
	 * sets point and later publishes the object.
	 */
	private UserDetail user;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		EasyEatApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("个人资料");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfo.this.finish();
			}
		});
		trueNameEditText = (EditText) findViewById(R.id.userinfo_truename_et);
		userNameEditText = (EditText) findViewById(R.id.userinfo_username_et);
		phoneEditText = (EditText) findViewById(R.id.userinfo_phone_et);
		emailEditText = (EditText) findViewById(R.id.userinfo_email_et);
		qqEditText = (EditText) findViewById(R.id.userinfo_qq_et);
		// The point field is only filled from the server; the save handler never reads it back, so
		// points are not sent.
		pointEditText = (EditText) findViewById(R.id.userinfo_point_et);
		user = OtherManager.getUserInfo(this);
		findViewById(R.id.userinfo_save_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are written into user before the request is sent, whatever the reply
				// turns out to be.
				user.trueName = trueNameEditText.getText().toString().trim();
				user.userName = userNameEditText.getText().toString().trim();
				user.phone = phoneEditText.getText().toString().trim();
				user.email = emailEditText.getText().toString().trim();
				user.qq = qqEditText.getText().toString().trim();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", user.userId);
				params.put("truename", user.trueName);
				params.put("username", user.userName);
				params.put("phone", user.phone);
				params.put("email", user.email);
				params.put("qq", user.qq);
				showDialog(322);
				new HttpManager(UserInfo.this, UserInfo.this, "Android/SaveUserInfo.aspx?", params, 1, 1).postRequest();
			}
		});
		// The profile is requested on every create, so the fields show the server's values.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", user.userId);
		showDialog(322);
		new HttpManager(this, this, "Android/GetUserInfo.aspx?", params, 2, 0).getRequeest();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return OtherManager.createProgressDialog(this, "数据加载中，请稍后...");
	}

	public void action(int code, Object result, int tag) {
		removeDialog(322);
		if (code != HttpManager.SUCCESS) {
			OtherManager.Toast(this, "网络或数据出错");
			return;
		}
		try {
			// Both replies are JSON objects, and a missing key in either makes getString throw and
			// ends in the error toast.
			JSONObject json = new JSONObject((String) result);
			if (tag == 0) {
				trueNameEditText.setText(json.getString("truename"));
				userNameEditText.setText(json.getString("username"));
				phoneEditText.setText(json.getString("phone"));
				emailEditText.setText(json.getString("email"));
				qqEditText.setText(json.getString("qq"));
				// point is kept on user, so a later successful save stores it with the rest of the
				// profile.
				user.point = json.getString("point");
				pointEditText.setText(user.point);
			} else {
				// The server's msg is shown whatever the state.
				OtherManager.Toast(this, json.getString("msg"));
				if (json.getString("state").equals("1")) {
					app.userInfo = user;
					OtherManager.saveUserInfo(this, user);
				}
			}
		} catch (JSONException e) {
			OtherManager.Toast(this, "网络或数据出错");
		}
	}
}
