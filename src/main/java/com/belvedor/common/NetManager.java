package com.belvedor.common;

import java.net.HttpURLConnection;

import android.content.Context;

import com.belvedor.http.HttpClient;
import com.belvedor.http.HttpException;

/**
 * Blocking GETs of absolute URLs, for the screens that load data on their own threads.
 */
public class NetManager {
	private static NetManager instance;

	public static synchronized NetManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetManager();
		}
		return instance;
	}

	public String dogetAsString(String url) throws HttpException {
		try {
			HttpURLConnection conn = HttpClient.openConnection(url);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + conn.getResponseCode() + " " + url, null);
			}
			String body = new String(HttpClient.readAll(conn.getInputStream()), "UTF-8");
			conn.disconnect();
			return body;
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e), e);
		}
	}
}
