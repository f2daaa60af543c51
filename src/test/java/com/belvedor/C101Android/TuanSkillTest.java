package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.belvedor.Model.GroupItemInfo;
import com.belvedor.Model.SkillInfo;
import com.belvedor.common.NetManager;
import com.belvedor.http.HttpClient;
import com.belvedor.http.HttpException;
import com.belvedor.util.HJAppConfig;

public class TuanSkillTest extends AppTestBase {

	private static JSONObject get(String path) throws Exception {
		return new JSONObject(NetManager.getInstance(null).dogetAsString(HJAppConfig.URL + path));
	}

	@Test
	public void listsPageTheItemsOfTheSection() throws Exception {
		// The lists' own URL form, with its double slash.
		JSONObject tuan = get("/Android/GetTuanlList.aspx?bid=1&pagesize=20&pageindex=2");
		assertEquals(2, tuan.getInt("page"));
		assertEquals(2, tuan.getInt("total"));
		JSONArray last = tuan.getJSONArray("datalist");
		assertEquals(3, last.length());
		GroupItemInfo g = new GroupItemInfo(last.getJSONObject(2));
		assertEquals("123", g.getgId());
		assertEquals("86", g.getPrice());
		assertEquals("60.2", g.getDiscount());
		JSONObject skill = get("/Android/GetSeckillList.aspx?bid=1&pagesize=20&pageindex=1");
		assertEquals(2, skill.getInt("total"));
		assertEquals(20, skill.getJSONArray("datalist").length());
		assertEquals("201", new SkillInfo(skill.getJSONArray("datalist").getJSONObject(0)).getfID());
		JSONObject none = get("/Android/GetSeckillList.aspx?bid=2&pagesize=20&pageindex=1");
		assertEquals(0, none.getInt("total"));
		assertEquals(0, none.getJSONArray("datalist").length());
	}

	@Test
	public void detailsAndPicturesOfKnownIdsOnly() throws Exception {
		SkillInfo s = new SkillInfo(get("Android/GetSeckilldetail.aspx?id=222"));
		assertEquals("3", s.getShopid());
		assertEquals("0", s.getCnum());
		assertEquals("23:59", s.getSendEndTime());
		GroupItemInfo g = new GroupItemInfo(get("Android/GetTuandetail.aspx?id=101"));
		assertEquals("1", g.getSupplyerId());
		assertEquals("5", g.getInve2());
		HttpURLConnection pic = HttpClient.openConnection(s.getPic());
		assertEquals(200, pic.getResponseCode());
		assertEquals(0x89, HttpClient.readAll(pic.getInputStream())[0] & 0xFF);
		assertEquals(404, HttpClient.openConnection(g.getPicture().replace("101", "201")).getResponseCode());
		try {
			get("Android/GetTuandetail.aspx?id=201");
			fail("a flash sale's id is no group buy");
		} catch (HttpException e) {
			assertTrue(e.getMessage().contains("404"));
		}
	}
}
