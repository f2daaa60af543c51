/*
 * Loads the sections under one city and records the section the user taps. onCreate wires the
 * list's click handler, shows dialog 322 and sends one GET for the area list, using the city id
 * from the extras as the parent. HttpManager then calls action, which fills sectionListModel and
 * the adapter from the reply. A tap stores the section's name and id in the user's local info,
 * sets app.mSection from OtherManager.GetSection, opens the shop list when search is set, and
 * always finishes. The click handler looks up sectionListModel by position, so the model and the
 * adapter's names must stay in the same order.
 */
package com.belvedor.C101Android;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.CityInfo;
import com.belvedor.Model.CityListModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * The sections of the city chosen in SelCity (the area list asked with the city as parent). The
 * chosen one becomes the home screen's section; with "search" its shops open.
 */
public class SelSection extends HjActivity implements HttpRequestListener {
	private boolean search;
	private CityListModel sectionListModel = new CityListModel();
	ListView sectionListView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j_section);
		EasyEatApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("选择商圈");
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Missing extras and a missing key both leave search false.
		search = bundle != null && bundle.getBoolean("search");
		sectionListView = (ListView) findViewById(R.id.section_listview);
		sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityInfo section = sectionListModel.list.get(position);
				OtherManager.saveUserLocalInfo(SelSection.this, "buildname", section.getCname());
				OtherManager.saveUserLocalInfo(SelSection.this, "buildid", section.getCid());
				// This read comes after the two saves so that app.mSection picks up the section
				// just stored.
				app.mSection = OtherManager.GetSection(SelSection.this);
				if (search) {
					app.shopListType = 1;
					Intent intent = new Intent(SelSection.this, FsgShopList.class);
					intent.putExtra("gettype", 1);
					// The section id is text in CityInfo, and parseInt throws if it is not a plain
					// integer.
					intent.putExtra("bid", Integer.parseInt(section.getCid()));
					startActivity(intent);
				}
				finish();
			}
		});

		showDialog(322);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parentid", OtherManager.GetQueryString(bundle, "cityid", "0"));
		new HttpManager(this, this, "Android/getarealist.aspx?", params, 2, 0).getRequeest();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return OtherManager.createProgressDialog(this, "数据加载中，请稍后...");
	}

	public void action(int code, Object result, int tag) {
		// The id matches the showDialog call in onCreate, so the loading dialog closes on success
		// and on failure alike.
		removeDialog(322);
		if (code != HttpManager.SUCCESS) {
			OtherManager.Toast(this, "网络连接失败,请稍后再试");
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		try {
			JSONArray list = new JSONObject((String) result).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				CityInfo section = new CityInfo(list.getJSONObject(i));
				sectionListModel.list.add(section);
				names.add(section.getCname());
			}
		} catch (JSONException e) {
			OtherManager.Toast(this, "获取数据失败");
		}
		sectionListView.setAdapter(new ArrayAdapter<String>(this, R.layout.textview, R.id.textview, names));
	}
}
