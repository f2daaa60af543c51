/*
 * Keeps one shared instance, created lazily. dogetAsString does a blocking GET through
 * HttpClient.fetch and wraps any failure, a non-200 answer included, in HttpException.
 */
package com.belvedor.common;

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
			return HttpClient.fetch(url, null, null);
		} catch (Exception e) {
			throw new HttpException(String.valueOf(e), e);
		}
	}
}
