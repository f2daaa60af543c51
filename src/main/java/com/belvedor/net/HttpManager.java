/*
 * Sends one request to the server and delivers the answer to a listener. The URL is always
 * HJAppConfig.URL plus the path. getRequeest and sendImage put the params in the query string,
 * while postRequest form-encodes them into the body. sendImage sends the image bytes as the body
 * instead. Each call starts a new thread that runs HttpClient.fetch and posts the result code and
 * text to the main looper. The listener therefore runs on the UI thread unless the request was
 * cancelled first.
 */
package com.belvedor.net;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvedor.http.HttpClient;
import com.belvedor.util.HJAppConfig;

/**
 * Sends one request to the app's server on a worker thread and hands the answer to the listener
 * on the UI thread. Paths are relative to HJAppConfig.URL.
 */
public class HttpManager {
	/**
	 * These codes are the first argument of listener.action; with FAILURE the text is the
	 * exception turned into a string.
	 */
	public static final int SUCCESS = 260;
	public static final int FAILURE = 261;
	/**
	 * One handler is shared by all instances and bound to the main looper, so every listener call
	 * happens on the UI thread.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private HttpRequestListener listener;
	private String path;
	private HashMap<String, String> params;
	private int tag;
	private byte[] image;
	/**
	 * Cancelling only stops the result from being delivered: the request itself still runs to
	 * completion. The flag is read on the UI thread when the posted callback runs.
	 */
	private volatile boolean canceled = false;

	public HttpManager(Context context, HttpRequestListener listener, String path,
			HashMap<String, String> params, int mode, int tag) {
		this.listener = listener;
		this.path = path;
		this.params = params;
		this.tag = tag;
	}

	/** The image form: sendImage() posts the image's bytes, with the params in the query. */
	public HttpManager(Context context, HttpRequestListener listener, String path,
			HashMap<String, String> params, byte[] image, int tag) {
		// Delegates with a mode of 0, then sets the image, which only sendImage sends.
		this(context, listener, path, params, 0, tag);
		this.image = image;
	}

	public void getRequeest() {
		start(withQuery(), null, null);
	}

	public void postRequest() {
		start(HJAppConfig.URL + path, encode(params).getBytes(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public void sendImage() {
		start(withQuery(), image, "application/octet-stream");
	}

	public void cancelHttpRequest() {
		canceled = true;
	}

	private String withQuery() {
		String query = encode(params);
		String url = HJAppConfig.URL + path;
		if (query.length() > 0) {
			// The separator depends on the URL. "a.aspx" with query "x=1" gives "a.aspx?x=1".
			// "a.aspx?id=2" gives "a.aspx?id=2&x=1". "a.aspx?" or "a.aspx?id=2&" gets the query
			// appended directly.
			url += (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + query;
		}
		return url;
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// Null params encode to an empty string, so GET adds no query and POST sends an empty
		// body.
		if (params == null) {
			return "";
		}
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are URL-encoded as UTF-8, and a null value becomes "key=". Pairs
				// come in the map's iteration order, which a HashMap leaves unspecified.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this only rethrows in
			// unchecked form.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private void start(final String url, final byte[] body, final String type) {
		// There is no reuse or queueing: calling a send method twice sends two requests on two
		// threads.
		new Thread() {
			public void run() {
				int code;
				String result;
				try {
					result = HttpClient.fetch(url, body, type);
					code = SUCCESS;
				} catch (Exception e) {
					code = FAILURE;
					result = String.valueOf(e);
				}
				final int resultCode = code;
				final String resultText = result;
				uiHandler.post(new Runnable() {
					public void run() {
						// The flag is checked on the UI thread just before delivery, so a cancel
						// that happens before the posted callback runs suppresses it.
						if (!canceled) {
							listener.action(resultCode, resultText, tag);
						}
					}
				});
			}
		}.start();
	}
}
