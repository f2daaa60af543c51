/*
 * STAND-IN (part of the replacement server, see ApiServer): the users' delivery addresses, the
 * building levels (cities, their sections, the sections' buildings), whether a shop delivers to a
 * building, and the foods of a food type.
 */
package com.belvedor.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AddressApi {
	/** The bid whose level 2 are the cities. */
	static final String ROOT_BID = "100000000000";
	static final String[] FIELDS = { "receiver", "phone", "mobilephone", "sex", "address", "buildingid" };

	static void register(final ApiServer s) {
		// All the addresses of userid on one page.
		s.on("Android/GetUserAddressList", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> addresses = new ArrayList<JSONObject>();
				for (JSONObject a : s.where("addresses", "userid", req.get("userid", ""))) {
					addresses.add(withBuilding(s, a));
				}
				return ApiServer.page(addresses, 1, Math.max(1, addresses.size()), "list").toString();
			}
		});
		s.on("Android/GetUserAddressDetail", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject a = s.find("addresses", "dataid", req.get("dataid", ""));
				return a == null ? ApiServer.state("0") : withBuilding(s, a).toString();
			}
		});
		// op 1 adds an address of a known user or of a guest (userid "0") in a known building, op 0
		// updates the address dataid (to a known building), op -1 deletes it; {"state":"1"} with the
		// address saved, otherwise {"state":"0"}.
		s.on("Android/SaveUserAddress", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String op = req.get("op", "");
				JSONObject a = s.find("addresses", "dataid", req.get("dataid", ""));
				if (op.equals("-1") && a != null) {
					remove(s.data.getJSONArray("addresses"), a);
					return ApiServer.state("1");
				}
				String userid = req.get("userid", "");
				boolean known = op.equals("1") ? userid.equals("0") || s.find("users", "userid", userid) != null
						: op.equals("0") && a != null;
				if (!known || s.find("buildings", "id", req.get("buildingid", "")) == null) {
					return ApiServer.state("0");
				}
				if (op.equals("1")) {
					a = new JSONObject().put("dataid", String.valueOf(s.nextId("addresses", "dataid")))
							.put("userid", req.get("userid", ""));
					s.add("addresses", a);
				}
				for (String f : FIELDS) {
					a.put(f, req.get(f, ""));
				}
				return withBuilding(s, a).put("state", "1").toString();
			}
		});
		// Level 2 of the root are the cities, level 3 of a city its sections, level 4 of a section
		// its buildings: {"page","total","list":[{"aid","aname","unid"}]}.
		s.on("Android/GetSubBuilding", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String bid = req.get("bid", "");
				int level = req.getInt("level", 0);
				List<JSONObject> items = new ArrayList<JSONObject>();
				if (level == 2 && bid.equals(ROOT_BID)) {
					for (JSONObject c : s.list("cities")) {
						items.add(entry(c.getString("cid"), c.getString("cname")));
					}
				} else if (level == 3) {
					for (JSONObject c : s.where("sections", "parentid", bid)) {
						items.add(entry(c.getString("cid"), c.getString("cname")));
					}
				} else if (level == 4) {
					for (JSONObject b : s.where("buildings", "sectionid", bid)) {
						items.add(entry(b.getString("id"), b.getString("name")));
					}
				}
				return ApiServer.page(items, 1, Math.max(1, items.size()), "list").toString();
			}
		});
		// state 1 when the shop tid delivers to the building bid: the building lies in the shop's
		// section.
		s.on("Android/checkbuilding", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject shop = s.find("shops", "id", req.get("tid", ""));
				JSONObject building = s.find("buildings", "id", req.get("bid", ""));
				return ApiServer.state(shop != null && building != null
						&& building.getString("sectionid").equals(shop.getString("sectionid")) ? "1" : "0");
			}
		});
		// The foods of the food type typeid, paged.
		s.on("Android/GetFoodListByTypeId", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> foods = s.where("foods", "typeid", req.get("typeid", ""));
				return ApiServer.page(foods, req.getInt("pageindex", 1), req.getInt("pagesize", ShopApi.PAGE_SIZE), "foodlist")
						.toString();
			}
		});
	}

	private static JSONObject entry(String id, String name) throws JSONException {
		return new JSONObject().put("aid", id).put("aname", name).put("unid", id);
	}

	/** A copy of the address with the name of its building. */
	private static JSONObject withBuilding(ApiServer s, JSONObject a) throws JSONException {
		JSONObject b = s.find("buildings", "id", a.optString("buildingid"));
		return new JSONObject(a.toString()).put("buildingname", b == null ? "" : b.getString("name"));
	}

	private static void remove(JSONArray array, JSONObject item) {
		for (int i = 0; i < array.length(); i++) {
			if (array.opt(i) == item) {
				array.remove(i);
				return;
			}
		}
	}
}
