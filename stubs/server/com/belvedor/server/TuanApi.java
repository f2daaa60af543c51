/*
 * STAND-IN (part of the replacement server, see ApiServer): group buys ("tuan") and flash sales
 * ("seckill") of a section, their details and pictures, and which send types are open
 * ("sendtypeconfig"). An item's keys are those of the app's GroupItemInfo / SkillInfo (gId,
 * price = original price, discount = group price, inve2 = send fee; fID, oldprice, newprice,
 * sqid = send fee, cnum = stock, sendStartTime/sendEndTime), plus its section "sectionid" and
 * its shop "supplyerId" / "shopid".
 */
package com.belvedor.server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TuanApi {

	static void register(final ApiServer s) {
		kind(s, "tuan", "gId", "Android/GetTuanlList", "Android/GetTuandetail", "Android/TuanPic", 0xFF8C00);
		kind(s, "seckill", "fID", "Android/GetSeckillList", "Android/GetSeckilldetail", "Android/SkillPic", 0xD03030);
		// The send types (id 1 delivery, 2 pickup, 3 in store) of the config "type": state 1 closed.
		s.on("Android/sendtypeconfig", new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONArray types = new JSONArray();
				for (JSONObject t : s.where("sendtypeconfig", "type", req.get("type", ""))) {
					types.put(new JSONObject().put("id", t.getInt("id")).put("state", t.getInt("state")));
				}
				return new JSONObject().put("datalist", types).toString();
			}
		});
	}

	/**
	 * The endpoints of one kind of item kept under the data key "name": the items of the section
	 * "bid", paged; one item by "id" (unknown: 404); its picture, a PNG of the colour rgb.
	 */
	private static void kind(final ApiServer s, final String name, final String idKey, String list,
			String detail, String picture, final int rgb) {
		s.on(list, new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				List<JSONObject> items = s.where(name, "sectionid", req.get("bid", ""));
				return ApiServer.page(items, req.getInt("pageindex", 1), req.getInt("pagesize", 20), "datalist").toString();
			}
		});
		s.on(detail, new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				JSONObject item = s.find(name, idKey, req.get("id", ""));
				return item == null ? null : item.toString();
			}
		});
		s.on(picture, new ApiServer.Endpoint() {
			public Object handle(ApiServer.Request req) throws Exception {
				if (s.find(name, idKey, req.get("id", "")) == null) {
					return null;
				}
				return ApiServer.png(80, 60, rgb);
			}
		});
	}
}
