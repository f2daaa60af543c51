/*
 * Connection helpers for the image loader and NetManager. openConnection applies the proxy when
 * one is set. fetch runs one GET or POST with timeouts and returns the UTF-8 body, and readAll
 * drains a stream. An instance only carries a user id and password for callers.
 */
package com.belvedor.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import com.belvedor.util.HJAppConfig;

/**
 * Holds the user's credentials and opens the app's connections, through HJAppConfig.PROXY
 * ("host:port") when it is set.
 */
public class HttpClient {
	private String userId;
	private String password;

	public HttpClient() {
	}

	public HttpClient(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public static HttpURLConnection openConnection(String url) throws IOException {
		String proxy = HJAppConfig.PROXY;
		if (proxy == null || proxy.length() == 0) {
			return (HttpURLConnection) new URL(url).openConnection();
		}
		// Splits at the last colon, so "myhost:8080" gives host "myhost" and port 8080. A value
		// without a colon, or with a non-numeric port, throws.
		int colon = proxy.lastIndexOf(':');
		Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.substring(0, colon),
				Integer.parseInt(proxy.substring(colon + 1))));
		return (HttpURLConnection) new URL(url).openConnection(p);
	}

	/**
	 * The body of the answer to a GET, or to a POST of body (of the content type) when body is
	 * not null; an answer other than 200 throws.
	 */
	public static String fetch(String url, byte[] body, String type) throws IOException {
		HttpURLConnection conn = openConnection(url);
		// Waits 15 s to connect and 30 s for each read (the values are in milliseconds).
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// Any status other than 200, even another 2xx code, counts as a failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		// The body is always decoded as UTF-8, whatever charset the server names.
		String answer = new String(readAll(conn.getInputStream()), "UTF-8");
		conn.disconnect();
		return answer;
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads in 4 KB chunks until read reports the end of the stream, then closes the stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
