/*
 * Asks whether to download a new package, then downloads it on a worker thread while a horizontal
 * progress dialog shows the percentage, and opens the package installer on the saved file. The
 * worker never touches the UI. It posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to mHandler, which is
 * bound to the looper of the thread that built this object, so the object must be created on the
 * main thread. showDownloadDialog sets downloadDialog and apkFile before the thread starts, and
 * the handler and installApk read them later.
 */
package com.belvedor.C101Android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpClient;
import com.belvedor.util.HJAppConfig;

/**
 * Downloads the newest HJAppConfig.APKNAME from the server and hands it to the package installer.
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;
	private Context mContext;
	private ProgressDialog downloadDialog;
	private File apkFile;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				OtherManager.Toast(mContext, "下载失败,请稍后再试");
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有最新的软件包，是否下载?")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("软件版本更新");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Because the dialog cannot be cancelled, it stays until the handler dismisses it on
		// DOWN_OVER or DOWN_ERROR.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		apkFile = new File(mContext.getExternalFilesDir(null), HJAppConfig.APKNAME);
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = HttpClient.openConnection(HJAppConfig.URL + "Android/" + HJAppConfig.APKNAME);
					// This is -1 when the server sends no length, and the length > 0 check below
					// then reports 0% throughout.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						count += n;
						// arg1 carries the percentage: 2048 of 8192 bytes gives 2048 * 100 / 8192
						// = 25.
						mHandler.obtainMessage(DOWN_UPDATE, length > 0 ? count * 100 / length : 0, 0).sendToTarget();
					}
					out.close();
					in.close();
					// Any status other than 200 becomes DOWN_ERROR, so the installer opens only
					// after a 200 reply.
					mHandler.sendEmptyMessage(conn.getResponseCode() == HttpURLConnection.HTTP_OK ? DOWN_OVER : DOWN_ERROR);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				}
			}
		}.start();
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a context that is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
