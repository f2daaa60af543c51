/*
 * STAND-IN (part of the replacement server, see ApiServer): update check, the app download and
 * the user's account.
 */
package com.belvedor.server;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

class AccountApi {

	static void register(final ApiServer s) {
		// {"state":"1"} when the data hold a newer version than the one asked.
		s.on("Android/CheckUpdate", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String current = s.data.getJSONObject("settings").getString("version");
				return ApiServer.state(compareVersions(current, req.get("version", "0")) > 0 ? "1" : "0");
			}
		});
		// The app package: a zip that names the current version.
		s.on("Android/C101Android.apk", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(s.data.getJSONObject("settings").getString("version").getBytes("UTF-8"));
				zip.close();
				return bytes.toByteArray();
			}
		});
		s.on("Android/Login", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject user = s.find("users", "username", req.get("username", ""));
				if (user == null || !user.getString("password").equals(req.get("password", ""))) {
					return ApiServer.state("0");
				}
				return new JSONObject().put("state", "1").put("userid", user.getString("userid"))
						.put("username", user.getString("username")).toString();
			}
		});
	}

	/** Compares dotted version numbers part by part. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
