/*
 * Shows the installed version, asks the server whether a newer one exists and reveals the update
 * button only when it does. The request goes out at the end of onCreate with app.version. action()
 * then rewrites the version text with the outcome, and the button hands off to UpdateManager.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvedor.common.HjActivity;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * Asks the server whether app.version is current and offers the download when it is not.
 */
public class CheckUpdate extends HjActivity implements HttpRequestListener {
	private TextView versionTextView;
	private Button updateButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkupdate);
		EasyEatApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("检查更新");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckUpdate.this.finish();
			}
		});
		versionTextView = (TextView) findViewById(R.id.more_check_update_version_tv);
		versionTextView.setText("当前版本:" + app.version + "\n正在检查更新...");
		updateButton = (Button) findViewById(R.id.check_update_btn);
		// Hidden until action() sees state "1", so the download cannot be started before the
		// answer arrives.
		updateButton.setVisibility(View.GONE);
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new UpdateManager(CheckUpdate.this).checkUpdateInfo();
			}
		});
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("version", app.version);
		new HttpManager(this, this, "APP/Android/CheckUpdate.aspx?", paras, 2, 2).getRequeest();
	}

	public void action(int code, Object result, int tag) {
		// The failure text is the default: a failed request or unreadable JSON leaves it, and only
		// a parsed answer replaces it.
		String answer = "检查更新失败,请稍后再试";
		if (code == HttpManager.SUCCESS) {
			try {
				if (new JSONObject((String) result).getString("state").equals("1")) {
					answer = "有新版本可以更新";
					updateButton.setVisibility(View.VISIBLE);
				} else {
					answer = "已是最新版本";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The text is rebuilt from app.version each time, replacing the "checking" line set in
		// onCreate.
		versionTextView.setText("当前版本:" + app.version + "\n" + answer);
	}
}
