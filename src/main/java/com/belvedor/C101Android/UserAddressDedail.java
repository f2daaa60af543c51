/*
 * A dialog that edits one delivery address and saves it to the server. Every request first shows
 * progressDialog, and action dismisses it. The request tag tells the replies apart: 0 is the save,
 * and 2 to 4 are the building levels. Picking a city or a section requests the next level with the
 * pick's aid, while a pick on level 4 sets buildingId and buildingName. After a successful save
 * the dialog closes and hands the parsed address to the UpdateAddress callback.
 */
package com.belvedor.C101Android;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvedor.Model.BuildingModel;
import com.belvedor.Model.ReciveAddressModel;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

/**
 * The delivery-address dialog of the cart: receiver, phone, address and the area, a building
 * picked through GetSubBuilding's levels (city, section, building). "保存" saves the address with
 * SaveUserAddress for the user and hands the saved address back through UpdateAddress. The shop id
 * the cart passes is not needed here: the cart checks the building against its shop itself.
 */
public class UserAddressDedail extends Dialog implements HttpRequestListener {
	/**
	 * The caller implements this to receive the address that the server returned after a save.
	 */
	public interface UpdateAddress {
		void updateAddress(ReciveAddressModel ra);
	}

	/** The root bid whose level 2 are the cities. */
	private static final String ROOT_BID = "100000000000";
	/**
	 * Indexed by level - 2, so levels 2, 3 and 4 use entries 0, 1 and 2.
	 */
	private static final String[] TITLES = { "城市", "区域", "楼宇/建筑物" };

	private ReciveAddressModel address;
	private boolean isNew;
	private UpdateAddress update;
	private String userId;
	/**
	 * These start from the shown address and change only when a building is picked on level 4.
	 * save sends buildingId as it stands.
	 */
	private String buildingId, buildingName;
	private EditText etReciver, etPhone, etAddress;
	private Button btnArea;
	/**
	 * Each showProgress replaces this reference, and action dismisses whichever dialog it holds at
	 * that moment.
	 */
	private ProgressDialog progressDialog;

	/**
	 * address is the address to show and update, or null; isNew saves the address as a new one
	 * (op 1) instead of updating the given one (op 0).
	 */
	public UserAddressDedail(Context context, ReciveAddressModel address, boolean isNew,
			UpdateAddress update, String userId, String shopId) {
		super(context, R.style.no_title_dialog);
		this.address = address;
		this.isNew = isNew;
		this.update = update;
		this.userId = userId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciver_address_dedail);
		((TextView) findViewById(R.id.title_bar_content_tv)).setText("新增地址");
		etReciver = (EditText) findViewById(R.id.et_reciver);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etAddress = (EditText) findViewById(R.id.et_address);
		btnArea = (Button) findViewById(R.id.btn_area);
		if (address != null) {
			etReciver.setText(address.getReciver());
			etPhone.setText(address.getMobilePhone());
			etAddress.setText(address.getAddres());
			// With no address, both stay null until a building is picked, and the button shows its
			// placeholder.
			buildingId = address.getBuildID();
			buildingName = address.getBuildName();
		}
		findViewById(R.id.title_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.title_bar_right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		btnArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each press starts the walk again from the root at level 2.
				getBuildings(ROOT_BID, 2);
			}
		});
		updateView();
	}

	/** Shows the chosen area on its button. */
	public void updateView() {
		// A null or empty name falls back to the placeholder text.
		btnArea.setText(buildingName == null || buildingName.length() == 0 ? "选择区域" : buildingName);
	}

	private void showProgress(String msg) {
		progressDialog = OtherManager.createProgressDialog(getContext(), msg);
		progressDialog.show();
	}

	/** The entries of level 2, 3 or 4 under bid; the reply comes back with the level as tag. */
	private void getBuildings(String bid, int level) {
		showProgress("数据加载中...");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bid", bid);
		params.put("level", String.valueOf(level));
		new HttpManager(getContext(), this, "Android/GetSubBuilding.aspx?", params, 2, level).getRequeest();
	}

	private void save() {
		showProgress("保存地址中...");
		HashMap<String, String> params = new HashMap<String, String>();
		// A new address, or no address at all, sends dataid "0"; otherwise the given address's id
		// goes out. Example: address null with isNew false gives dataid "0" and op "0".
		params.put("dataid", address == null || isNew ? "0" : address.getId());
		params.put("receiver", etReciver.getText().toString());
		params.put("phone", etPhone.getText().toString());
		// The single phone field fills both phone and mobilephone.
		params.put("mobilephone", etPhone.getText().toString());
		params.put("address", etAddress.getText().toString());
		params.put("buildingid", buildingId);
		params.put("userid", userId);
		params.put("op", isNew ? "1" : "0");
		// Sent by POST with tag 0, which action reads as the save reply.
		new HttpManager(getContext(), this, "Android/SaveUserAddress.aspx?", params, 1, 0).postRequest();
	}

	/** Tag 0 is the save; 2 to 4 are the building levels. */
	public void action(int code, Object result, int tag) {
		// Dismissed first, so every outcome, failure included, closes the request's dialog.
		progressDialog.dismiss();
		if (code != HttpManager.SUCCESS) {
			OtherManager.Toast(getContext(), "网络或数据出错");
			return;
		}
		try {
			String json = (String) result;
			if (tag == 0) {
				// A failure is recognised only by this exact text; any other reply is parsed as
				// the saved address.
				if (json.equals("{\"state\":\"0\"}")) {
					OtherManager.Toast(getContext(), "保存地址失败,请稍后再试");
				} else {
					ReciveAddressModel ra = new ReciveAddressModel(new JSONObject(json));
					// The dialog is dismissed before the callback, so it is already closed when
					// updateAddress runs.
					dismiss();
					update.updateAddress(ra);
				}
			} else {
				showBuildings(new JSONObject(json).getJSONArray("list"), tag);
			}
		} catch (JSONException e) {
			OtherManager.Toast(getContext(), "网络或数据出错");
		}
	}

	/** A picked city or section loads its next level; a picked building becomes the area. */
	private void showBuildings(JSONArray list, final int level) {
		final BuildingModel[] items = new BuildingModel[list.length()];
		String[] names = new String[items.length];
		// names is filled from items at the same index, so the picked position selects the
		// matching entry.
		for (int i = 0; i < items.length; i++) {
			items[i] = new BuildingModel(list.optJSONObject(i));
			names[i] = items[i].toString();
		}
		new AlertDialog.Builder(getContext()).setTitle(TITLES[level - 2])
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Levels 2 and 3 request the next level with the pick's aid, and level 4
						// keeps the pick's unid as the building. Example: a city picked at level 2
						// requests level 3, a section picked there requests level 4, and a
						// building picked there becomes the area.
						if (level < 4) {
							getBuildings(items[which].aid, level + 1);
						} else {
							buildingId = items[which].unid;
							buildingName = items[which].aname;
							updateView();
						}
					}
				}).show();
	}
}
