/*
 * Changes the login password or, when the "pay" extra is set, the payment password; the same form
 * and server page serve both, told apart by the "type" parameter. The click handler checks the
 * fields locally, then posts the old and new passwords with the user id under a progress dialog.
 * action() closes the dialog and shows whatever message the server returns.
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

import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * Changes the login password, or the payment password when the boolean extra "pay" is true. The
 * server checks the old password; its answer is shown.
 */
public class ResetPassword extends HjActivity implements HttpRequestListener {
	private EditText oldEditText;
	private EditText newEditText;
	private EditText againEditText;
	private boolean pay;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		EasyEatApplication.getInstance().addActivity(this);
		pay = getIntent().getBooleanExtra("pay", false);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText(pay ? "修改支付密码" : "修改登录密码");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ResetPassword.this.finish();
			}
		});
		oldEditText = (EditText) findViewById(R.id.resetpassword_old_et);
		newEditText = (EditText) findViewById(R.id.resetpassword_new_et);
		againEditText = (EditText) findViewById(R.id.resetpassword_again_et);
		findViewById(R.id.resetpassword_save_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String oldPwd = oldEditText.getText().toString();
				String newPwd = newEditText.getText().toString();
				// Only the old and new fields are checked for emptiness; the repeat field is
				// covered by the equality test below.
				if (oldPwd.length() == 0 || newPwd.length() == 0) {
					OtherManager.Toast(ResetPassword.this, "密码不能为空");
					return;
				}
				// The comparison is exact, so a trailing space in one field counts as a mismatch.
				if (!newPwd.equals(againEditText.getText().toString())) {
					OtherManager.Toast(ResetPassword.this, "两次输入的新密码不一致");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", OtherManager.getUserInfo(ResetPassword.this).userId);
				params.put("oldpassword", oldPwd);
				params.put("newpassword", newPwd);
				// "1" selects the payment password, "0" the login password.
				params.put("type", pay ? "1" : "0");
				// Shown only once validation passes; action() removes it by the same id.
				showDialog(322);
				new HttpManager(ResetPassword.this, ResetPassword.this, "Android/UpdatePassword.aspx?", params, 1, 0).postRequest();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return OtherManager.createProgressDialog(this, "正在提交，请稍后...");
	}

	public void action(int code, Object result, int tag) {
		removeDialog(322);
		// Kept when the request fails or the answer has no readable msg.
		String msg = "网络或数据出错";
		if (code == HttpManager.SUCCESS) {
			try {
				// The server's msg is shown for success and failure alike, and the screen stays
				// open either way.
				msg = new JSONObject((String) result).getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		OtherManager.Toast(this, msg);
	}
}
