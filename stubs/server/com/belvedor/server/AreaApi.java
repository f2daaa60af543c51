/*
 * STAND-IN (part of the replacement server, see ApiServer): the area list (the cities, or the
 * sections of a city) and the building check.
 */
package com.belvedor.server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class AreaApi {

	static void register(final ApiServer s) {
		// The cities (first=0), or with parentid the sections of that city; all on one page.
		s.on("Android/getarealist", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				String parent = req.get("parentid", "0");
				List<JSONObject> areas = parent.equals("0") ? s.list("cities") : new ArrayList<JSONObject>();
				areas.addAll(s.where("sections", "parentid", parent));
				return ApiServer.page(areas, 1, Math.max(1, areas.size()), "list").toString();
			}
		});
		// The section (building) of the id; dataid "0" when there is none.
		s.on("Android/checkbuild", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject section = s.find("sections", "cid", req.get("id", ""));
				return new JSONObject().put("dataid", section == null ? "0" : section.getString("cid"))
						.put("name", section == null ? "" : section.getString("cname")).toString();
			}
		});
	}
}
