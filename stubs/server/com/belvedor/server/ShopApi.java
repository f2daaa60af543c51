/*
 * STAND-IN (part of the replacement server, see ApiServer): the shops, their types, menus and
 * icons, and the users' favourite shops.
 */
package com.belvedor.server;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ShopApi {
	/** Page size where the app sends none. */
	static final int PAGE_SIZE = 10;

	static void register(final ApiServer s) {
		// Shops nearest first from lat/lng, cut to nearFilter metres when given, of the section tid
		// (unless "0"), of the shop type shoptype (unless "" or "0"), whose names hold shopname;
		// paged, except op=map, which gives them all at once.
		s.on("Android/GetShopListByLocation", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String name = req.get("shopname", ""), tid = req.get("tid", "0"), type = req.get("shoptype", "0");
				int near = req.getInt("nearFilter", 0);
				List<JSONObject> shops = new ArrayList<JSONObject>();
				for (JSONObject shop : s.list("shops")) {
					shop = withDistance(shop, req);
					if (shop.getString("name").contains(name) && (tid.equals("0") || tid.equals(shop.getString("sectionid")))
							&& (type.equals("0") || type.equals(shop.getString("shoptype")))
							&& (near == 0 || shop.getInt("distance") <= near)) {
						shops.add(shop);
					}
				}
				Collections.sort(shops, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return a.optInt("distance") - b.optInt("distance");
					}
				});
				if (req.get("op", "").equalsIgnoreCase("map")) {
					return ApiServer.page(shops, 1, Math.max(1, shops.size()), "list").toString();
				}
				return ApiServer.page(shops, req.getInt("pageindex", 1), req.getInt("pagesize", PAGE_SIZE), "list").toString();
			}
		});
		s.on("Android/GetShopTypeList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				return new JSONObject().put("datalist", s.data.getJSONArray("shoptypes")).toString();
			}
		});
		s.on("Android/GetShopDetailByShopId", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject shop = s.find("shops", "id", req.get("shopid", ""));
				return shop == null ? null : withDistance(shop, req).toString();
			}
		});
		s.on("Android/GetFoodTypeListByShopId", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> types = s.where("foodtypes", "shopid", req.get("shopid", ""));
				return ApiServer.page(types, req.getInt("pageindex", 1), req.getInt("pagesize", 30), "foodtypelist").toString();
			}
		});
		// A shop's foods, of the food type typeid unless "0".
		s.on("Android/GetFoodListByShopId", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String typeid = req.get("typeid", "0");
				List<JSONObject> foods = new ArrayList<JSONObject>();
				for (JSONObject food : s.list("foods")) {
					if (food.getString("shopid").equals(req.get("shopid", ""))
							&& (typeid.equals("0") || typeid.equals(food.getString("typeid")))) {
						foods.add(food);
					}
				}
				return ApiServer.page(foods, req.getInt("pageindex", 1), req.getInt("pagesize", PAGE_SIZE), "foodlist").toString();
			}
		});
		// op 1 adds the shop togoid to the favourites of the user userid: state 1 saved, 2 saved
		// before, 0 for an unknown user or shop or another op.
		s.on("Android/SaveCollection", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String userid = req.get("userid", ""), shopid = req.get("togoid", "");
				if (!req.get("op", "").equals("1") || s.find("users", "userid", userid) == null
						|| s.find("shops", "id", shopid) == null) {
					return ApiServer.state("0");
				}
				for (JSONObject c : s.list("collections")) {
					if (c.getString("userid").equals(userid) && c.getString("shopid").equals(shopid)) {
						return ApiServer.state("2");
					}
				}
				s.add("collections", new JSONObject().put("userid", userid).put("shopid", shopid));
				return ApiServer.state("1");
			}
		});
		// A shop's icon: a PNG in a colour of its own.
		s.on("Android/ShopIcon", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				if (s.find("shops", "id", req.get("id", "")) == null) {
					return null;
				}
				return ApiServer.png(60, 60, Color.HSBtoRGB(req.getInt("id", 0) * 0.13f, 0.6f, 0.9f));
			}
		});
	}

	/**
	 * A copy of the shop with its distance in metres from lat/lng: 0 when they are not given (so
	 * that no radius then leaves a shop out).
	 */
	static JSONObject withDistance(JSONObject shop, ApiServer.Request req) throws JSONException {
		double lat = Double.parseDouble(req.get("lat", "0")), lng = Double.parseDouble(req.get("lng", "0"));
		double dLat = Math.toRadians(shop.getDouble("lat") - lat), dLng = Math.toRadians(shop.getDouble("lng") - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(shop.getDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
		long metres = lat == 0 && lng == 0 ? 0 : Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
		return new JSONObject(shop.toString()).put("distance", metres);
	}
}
