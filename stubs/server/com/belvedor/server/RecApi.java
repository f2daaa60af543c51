/*
 * STAND-IN (part of the replacement server, see ApiServer): the users' favourite shops, and the
 * shops users recommend ("recshops"): their pictures' upload, the recommendation itself, the
 * user's recommended shops, the notices about them and the recommenders' ranking.
 *
 * A recommended shop: {"id", "userid", "name", "tel", "address", "icon" (the logo's path),
 * "foodpic", "recommendtime", "rblstart": 0 waiting | 1 approved | 2 refused, "point" (earned when
 * approved), "shopid" (the shop it became, when approved)}. The notices are the reviewed ones
 * (rblstart not 0), with state = rblstart.
 */
package com.belvedor.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class RecApi {
	/** Where an uploaded picture is served from; its id follows. */
	static final String PIC_URL = "http://api.takeout.example/App/Android/UploadImage.aspx?id=";

	static void register(final ApiServer s) {
		// The user's favourite shops (SaveCollection), all of them unless pagesize is given.
		s.on("Android/GetCollectionList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> shops = new ArrayList<JSONObject>();
				for (JSONObject c : s.where("collections", "userid", req.get("userid", ""))) {
					shops.add(s.find("shops", "id", c.getString("shopid")));
				}
				return page(shops, req);
			}
		});
		// The shops the user recommended: an approved one as the shop it became.
		s.on("Android/GetShopListByUserRecommend", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> shops = new ArrayList<JSONObject>();
				for (JSONObject rec : s.where("recshops", "userid", req.get("userid", ""))) {
					JSONObject shop = s.find("shops", "id", rec.optString("shopid"));
					shops.add(shop == null ? rec : new JSONObject(shop.toString()).put("rblstart", rec.getInt("rblstart")));
				}
				return page(shops, req);
			}
		});
		s.on("Android/GetRecommendNotesList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> notices = new ArrayList<JSONObject>();
				for (JSONObject rec : s.where("recshops", "userid", req.get("userid", ""))) {
					if (rec.getInt("rblstart") != 0) {
						notices.add(new JSONObject().put("recommendtime", rec.getString("recommendtime"))
								.put("state", rec.getInt("rblstart")).put("shopname", rec.getString("name"))
								.put("point", rec.getInt("rblstart") == 1 ? rec.optString("point", "0") : "0"));
					}
				}
				return page(notices, req);
			}
		});
		// The users by the number of their approved recommendations, most first.
		s.on("Android/GetCountByUserRecommend", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> users = new ArrayList<JSONObject>();
				for (JSONObject user : s.list("users")) {
					int count = 0;
					for (JSONObject rec : s.where("recshops", "userid", user.getString("userid"))) {
						if (rec.getInt("rblstart") == 1) {
							count++;
						}
					}
					if (count > 0) {
						users.add(new JSONObject().put("count", count).put("username", user.getString("username")));
					}
				}
				Collections.sort(users, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("count") - a.optInt("count");
					}
				});
				return ApiServer.page(users, 1, req.getInt("pagesize", 20), "userlist").toString();
			}
		});
		// Keeps the posted picture (the body) and answers the path it is served from.
		s.on("Android/androidupload", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				if (req.body == null || req.body.length == 0) {
					return ApiServer.state("0");
				}
				String id = String.valueOf(s.list("uploads").size() + 1);
				s.add("uploads", new JSONObject().put("id", id).put("bytes", Base64.getEncoder().encodeToString(req.body)));
				return new JSONObject().put("state", 1).put("pic", PIC_URL + id).toString();
			}
		});
		s.on("Android/UploadImage", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject upload = s.find("uploads", "id", req.get("id", ""));
				return upload == null ? null : Base64.getDecoder().decode(upload.getString("bytes"));
			}
		});
		// A known user's recommendation of a named shop, waiting for review.
		s.on("Android/SaveShopByUser", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				if (s.find("users", "userid", req.get("uid", "")) == null || req.get("shopname", "").length() == 0) {
					return ApiServer.state("0");
				}
				s.add("recshops", new JSONObject().put("id", "r" + (s.list("recshops").size() + 1))
						.put("userid", req.get("uid", "")).put("name", req.get("shopname", ""))
						.put("tel", req.get("mobilephone", "")).put("address", req.get("address", ""))
						.put("icon", req.get("shoplogo", "")).put("foodpic", req.get("foodpic", ""))
						.put("recommendtime", OrderApi.time(0)).put("rblstart", 0));
				return new JSONObject().put("state", 1).toString();
			}
		});
	}

	private static String page(List<JSONObject> items, ApiServer.Request req) throws JSONException {
		return ApiServer.page(items, req.getInt("pageindex", 1), req.getInt("pagesize", Math.max(1, items.size())), "list").toString();
	}
}
