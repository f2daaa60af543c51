/*
 * STAND-IN (part of the replacement server, see ApiServer): the user's profile and passwords,
 * gift cards ("cards") and shop coupons ("coupons") with their binding, and the site settings
 * that GetWebBasicList reads ("webbasiclist": id -> value).
 */
package com.belvedor.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class UserApi {

	static void register(final ApiServer s) {
		s.on("Android/GetUserInfo", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject user = s.find("users", "userid", req.get("userid", "0"));
				if (user == null) {
					return msg("0", "用户不存在");
				}
				return new JSONObject(user, new String[] { "userid", "username", "truename", "phone",
						"email", "qq", "point" }).toString();
			}
		});
		// Stores the edited profile; the user name must stay the user's own and not be empty.
		s.on("Android/SaveUserInfo", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject user = s.find("users", "userid", req.get("userid", "0"));
				String name = req.get("username", "");
				JSONObject other = s.find("users", "username", name);
				if (user == null || name.length() == 0 || other != null && other != user) {
					return msg("0", "该用户名不可用");
				}
				for (String key : new String[] { "username", "truename", "phone", "email", "qq" }) {
					user.put(key, req.get(key, ""));
				}
				return msg("1", "保存成功");
			}
		});
		// type "1": the payment password, else the login password; the old one must match.
		s.on("Android/UpdatePassword", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject user = s.find("users", "userid", req.get("userid", "0"));
				String key = req.get("type", "0").equals("1") ? "paypassword" : "password";
				if (user == null || !user.getString(key).equals(req.get("oldpassword", ""))) {
					return msg("0", "原密码错误");
				}
				user.put(key, req.get("newpassword", ""));
				return msg("1", "密码修改成功");
			}
		});
		s.on("Android/GetMyCardList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> cards = new ArrayList<JSONObject>();
				for (JSONObject card : mine(s, "cards", req)) {
					cards.add(new JSONObject(card, new String[] { "cardnum", "point", "cmoney" }));
				}
				return ApiServer.page(cards, req.getInt("pageindex", 1), req.getInt("pagesize", 20), "datalist").toString();
			}
		});
		s.on("Android/GetMyShopCardList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				return ApiServer.page(mine(s, "coupons", req), req.getInt("pageindex", 1),
						req.getInt("pagesize", 20), "datalist").toString();
			}
		});
		s.on("Android/BindCard", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject card = s.find("cards", "cardnum", req.get("cardnum", ""));
				if (card == null || !card.getString("password").equals(req.get("password", ""))) {
					return msg("0", "卡号或密码错误");
				}
				return bind(card, req, "该礼品卡已被绑定");
			}
		});
		// With a shop id, only a coupon of that shop can be bound.
		s.on("Android/BindShopCard", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject coupon = s.find("coupons", "cardnum", req.get("cardnum", ""));
				if (coupon == null) {
					return msg("0", "兑换券号不存在");
				}
				if (!req.get("shopid", coupon.getString("shopid")).equals(coupon.getString("shopid"))) {
					return msg("0", "该兑换券不能在本店使用");
				}
				return bind(coupon, req, "该兑换券已被绑定");
			}
		});
		s.on("Android/GetWebBasicList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				Object value = s.data.getJSONObject("webbasiclist").opt(req.get("id", ""));
				return value == null ? null : new JSONObject().put("value", value).toString();
			}
		});
	}

	/** The user's items of a list; "state" and "shopid", when asked, must match too. */
	private static List<JSONObject> mine(ApiServer s, String name, ApiServer.Request req) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject o : s.list(name)) {
			if (o.getString("userid").equals(req.get("userid", "0"))
					&& o.optString("state").equals(req.get("state", o.optString("state")))
					&& o.optString("shopid").equals(req.get("shopid", o.optString("shopid")))) {
				items.add(o);
			}
		}
		return items;
	}

	/** Gives an unbound card or coupon to the user. */
	private static String bind(JSONObject item, ApiServer.Request req, String taken) throws JSONException {
		if (item.getString("userid").length() > 0) {
			return msg("0", taken);
		}
		item.put("userid", req.get("userid", "0"));
		return msg("1", "绑定成功");
	}

	private static String msg(String state, String msg) throws JSONException {
		return new JSONObject().put("state", state).put("msg", msg).toString();
	}
}
