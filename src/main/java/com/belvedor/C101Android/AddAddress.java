/*
 * Lets the user create, edit or delete a delivery address, with the building picked through three
 * chained server lookups and a two-entry sex list. Clicking or focusing a building field sends a
 * GetSubBuilding request, action parses the reply into that level's list, and UIHandler then opens
 * the matching picker dialog. A pick stores the entry's id, which is the parent id for the next
 * level's request. Save, update and delete first run CheckNull where needed, then send
 * SaveUserAddress with an op code; action turns the reply into a toast or a confirm dialog. An
 * incoming "dataid" extra switches the screen to edit mode and loads the stored address first.
 */
package com.belvedor.C101Android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.BuildingModel;
import com.belvedor.Model.BuildingModelList;
import com.belvedor.Model.UserAddressModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, list-item, focus and HTTP listener, so every callback below sorts its
 * source by comparing the view or tag it receives.
 */
public class AddAddress extends HjActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener, HttpRequestListener {
	private Button backButton, updateButton,
			saveButton, deleteButton;
	private EditText receiverEditText, phoneEditText, addressEditText,
			building1EditText, building2EditText, building3EditText, sexEditText;
	private TextView titleTextView;
	private ArrayAdapter<String> sexAdapter;
	private ArrayAdapter<BuildingModel> building1Adapter, building2Adapter,
			building3Adapter;
	private ListView sexListView, buildingListView1, buildingListView2,
			buildingListView3;
	/**
	 * Replaced by getSexData each time the sex dialog is built; its order (male first) is what
	 * onItemClick's position check assumes.
	 */
	private ArrayList<String> sexlist = new ArrayList<String>();
	/**
	 * Each list is cleared and refilled in place by action, never reassigned, so an adapter bound
	 * to it keeps showing current data.
	 */
	private ArrayList<BuildingModel> building1list = new ArrayList<BuildingModel>();
	private ArrayList<BuildingModel> building2list = new ArrayList<BuildingModel>();
	private ArrayList<BuildingModel> building3list = new ArrayList<BuildingModel>();

	private BuildingModelList buildingModelListModel1, buildingModelListModel2,
			buildingModelListModel3;
	private int pageindex = 1;

	private String TAG = "AddAddress";
	/**
	 * building1String and building2String hold the aid of the level-1 and level-2 picks and become
	 * the bid of the next request; buildingString holds the level-3 unid or the loaded buildingid,
	 * and is sent as "buildingid".
	 */
	private String building1String, building2String, buildingString;
	private int total;

	/**
	 * Read both by the progress dialog when it is built and by the handler's toast, so it must be
	 * set before showDialog(322) or before posting message 0.
	 */
	private String dialogStr;
	private UIHandler hander;

	/**
	 * Written before each request and only logged in action; the reply is routed by the tag
	 * argument instead.
	 */
	private int actionTag = 0;
	HttpManager httpManager = null;

	/**
	 * Filled by the tag 6 reply and read by SetUserAddress once message 200 arrives.
	 */
	UserAddressModel addressModel = null;

	/**
	 * Used both as dialog ids and as handler message codes, so a reply posts the same number it
	 * later shows.
	 */
	private static final int SHOW_ADDED = 301, SHOW_DELETED = 302;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);

		if (OtherManager.DEBUG)
			Log.v(TAG, "onCreate");

		// Created here on the main thread, so posted messages run there; action hands dialog
		// opening and toasts to it.
		hander = new UIHandler();

		titleTextView = (TextView) this.findViewById(R.id.title_bar_content_tv);

		titleTextView.setText("新增地址");
		updateButton = (Button) this.findViewById(R.id.address_update_button);
		saveButton = (Button) this.findViewById(R.id.address_save_button);
		deleteButton = (Button) this.findViewById(R.id.address_delect_button);

		backButton = (Button) this.findViewById(R.id.title_bar_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAddress.this, AddressList.class);
				startActivity(intent);
				finish();
			}
		});

		receiverEditText = (EditText) this
				.findViewById(R.id.add_new_address_consignee_name_et);
		phoneEditText = (EditText) this
				.findViewById(R.id.add_new_address_consignee_phone_no_et);
		addressEditText = (EditText) this
				.findViewById(R.id.add_new_address_consignee_address_info_et);
		building1EditText = (EditText) this
				.findViewById(R.id.add_new_address_buildinglist1_et);
		building2EditText = (EditText) this
				.findViewById(R.id.add_new_address_buildinglist2_et);
		building3EditText = (EditText) this
				.findViewById(R.id.add_new_address_buildinglist3_et);
		sexEditText = (EditText) this
				.findViewById(R.id.add_new_address_consignee_tag_et);

		// The pickers are built in code rather than inflated; each becomes the content view of one
		// AlertDialog in onCreateDialog.
		sexListView = new ListView(this);
		buildingListView1 = new ListView(this);
		buildingListView2 = new ListView(this);
		buildingListView3 = new ListView(this);

		buildingListView1.setItemsCanFocus(false);
		buildingListView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		buildingListView1.setClickable(true);
		sexListView.setItemsCanFocus(false);
		sexListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sexListView.setClickable(true);

		// Only the first building field also reacts to focus; the other fields open their pickers
		// through onClick.
		building1EditText.setOnFocusChangeListener(this);

		updateButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		sexEditText.setOnClickListener(this);
		building1EditText.setOnClickListener(this);
		building2EditText.setOnClickListener(this);
		building3EditText.setOnClickListener(this);

		sexListView.setOnItemClickListener(this);
		buildingListView1.setOnItemClickListener(this);
		buildingListView2.setOnItemClickListener(this);
		buildingListView3.setOnItemClickListener(this);

		// New-address mode is the default: only Save is shown until an edit id arrives.
		saveButton.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		// An existing address id switches the screen to edit mode
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getString("dataid") != null) {
			DataId = Integer.parseInt(bundle.getString("dataid"));
			Log.v(TAG, String.valueOf(DataId));
			// A dataid of "0" keeps new-address mode; any other value loads the stored address,
			// which shows the progress dialog before onCreate returns.
			if (DataId != 0) {
				saveButton.setVisibility(View.GONE);
				updateButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				GetUserAddress();
			}
		}

		Log.v(TAG, "oncreate end");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row's parent is the ListView that holds it, which tells which of the four pickers was
		// tapped.
		ViewParent parentItem = view.getParent();
		Log.v(TAG, "onItemClick:" + position);
		// Picking a new level-1 entry enables level 2 and disables level 3 again, so the chain
		// must be walked in order.
		if (parentItem == buildingListView1) {
			building2EditText.setEnabled(true);
			building3EditText.setEnabled(false);
			String selectText = building1list.get(position).aname;
			Log.v(TAG, selectText);
			building1EditText.setText(selectText);
			building1String = building1list.get(position).aid;
			dismissDialog(111);
		}

		if (parentItem == buildingListView2) {
			building3EditText.setEnabled(true);
			String selectText = building2list.get(position).aname;
			Log.v(TAG, selectText);
			building2EditText.setText(selectText);
			building2String = building2list.get(position).aid;
			dismissDialog(112);
		}

		if (parentItem == buildingListView3) {
			String selectText = building3list.get(position).aname;
			Log.v(TAG, selectText);
			building3EditText.setText(selectText);
			// Level 3 stores unid, not aid, since this is the value sent as the address's
			// buildingid.
			buildingString = building3list.get(position).unid;
			dismissDialog(113);
		}

		if (parentItem == sexListView) {
			String selectText;
			// Position 0 maps to the first getSexData entry, any other position to the second;
			// e.g. tapping row 1 writes the second entry into the sex field.
			if (position == 0) {
				selectText = "男";
			} else {
				selectText = "女";
			}
			Log.v(TAG, selectText);
			sexEditText.setText(selectText);
			// dismissDialog keeps the sex list dialog, which holds sexListView, for the next time.
			dismissDialog(114);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.v(TAG, "onFocusChange");
		// isFocused limits each branch to gaining focus, so leaving a field sends no request.
		if (v == building1EditText && building1EditText.isFocused()) {
			dialogStr = "数据加载中...";
			showDialog(322);
			getBuilding1Data();
		} else if (v == building2EditText && building2EditText.isFocused()) {
			dialogStr = "数据加载中...";
			showDialog(322);
			getBuilding2Data(building1String);
		} else if (v == building3EditText && building3EditText.isFocused()) {
			dialogStr = "数据加载中...";
			showDialog(322);
			getBuilding3Data(building2String);
		} else if (v == sexEditText && sexEditText.isFocused()) {
			showDialog(114);
		}
	}

	/**
	 * Ids 111–114 are picker lists, 322 is the progress dialog, SHOW_ADDED and SHOW_DELETED confirm
	 * add and delete, and 1–5 are validation messages.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Log.v(TAG, "onCreateDialog:" + id);
		if (id == 111) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("行政区")
					.setView(buildingListView1)
					.create();

			// Managed dialogs are built once per id until removed, so this adapter is made on the
			// first reply and later replies reach it through notifyDataSetChanged in action.
			building1Adapter = new ArrayAdapter<BuildingModel>(this,
					android.R.layout.simple_list_item_single_choice,
					building1list);
			buildingListView1.setAdapter(building1Adapter);
		}

		if (id == 112) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("热点区域")
					.setView(buildingListView2)
					.create();

			building2Adapter = new ArrayAdapter<BuildingModel>(this,
					android.R.layout.simple_list_item_single_choice,
					building2list);
			buildingListView2.setAdapter(building2Adapter);
		}

		if (id == 113) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("楼宇/建筑物")
					.setView(buildingListView3)
					.create();

			building3Adapter = new ArrayAdapter<BuildingModel>(this,
					android.R.layout.simple_list_item_single_choice,
					building3list);
			buildingListView3.setAdapter(building3Adapter);
		}

		if (id == 114) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("性别")
					.setView(sexListView)
					.create();

			// getSexData makes a new two-entry list each time this dialog is built.
			sexAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					getSexData());
			sexListView.setAdapter(sexAdapter);
		}
		if (id == 322) {
			// The text is fixed at creation, which is why each reply calls removeDialog(322): the
			// next showDialog then rebuilds it with the current dialogStr.
			dialog = OtherManager.createProgressDialog(this,
					dialogStr);
		}

		if (id == SHOW_ADDED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("提示").setMessage("新增成功")
					.setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// When the caller passed a non-empty "shopcartmodel" extra,
									// the result goes back with RESULT_OK; otherwise the address
									// list is started fresh.
									String shopCartModel = getIntent().getStringExtra(
											"shopcartmodel");
									if (shopCartModel != null && !shopCartModel.equals("")) {
										Intent intent = new Intent(
												AddAddress.this, ShopCart.class);
										setResult(RESULT_OK, intent);
										finish();
									} else {

										Intent intent = new Intent(
												AddAddress.this,
												AddressList.class);
										startActivity(intent);
										finish();
									}

								}

							}).create();
		}

		if (id == SHOW_DELETED) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("提示").setMessage("删除成功")
					.setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent(
											AddAddress.this, AddressList.class);
									startActivity(intent);
									finish();
								}

							})
					.create();
		}

		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("订购人不能为空").setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removing rather than dismissing lets the dialog be rebuilt
									// next time, and focus goes back to the field that failed.
									removeDialog(1);
									receiverEditText.requestFocus();
								}

							});
			dialog = builder.create();
		} else if (id == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("手机号不能为空").setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(2);
									phoneEditText.requestFocus();
								}

							});
			dialog = builder.create();
		} else if (id == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("楼宇不能为空").setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(3);
									building1EditText.requestFocus();
								}

							});
			dialog = builder.create();
		} else if (id == 4) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("地址不能为空").setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(4);
									addressEditText.requestFocus();
								}

							});
			dialog = builder.create();
		} else if (id == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("性别不能为空").setPositiveButton("确定",

							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(5);
									sexEditText.requestFocus();
								}

							});
			dialog = builder.create();
		}

		return dialog;
	}

	/**
	 * Rebuilds the field instead of appending, so repeated calls never grow past two entries.
	 */
	private ArrayList<String> getSexData() {
		sexlist = new ArrayList<String>();
		sexlist.add("男");
		sexlist.add("女");

		return sexlist;
	}

	@Override
	public void action(int code, Object response, int tag) {
		// The response is treated as the raw JSON text for every tag, including the status replies
		// compared as strings below.
		String jsonString = (String) response;
		Message message = new Message();
		if (OtherManager.DEBUG) {
			Log.e(TAG, "0 jsonString:" + jsonString);
			Log.e(TAG, "actionTag:" + actionTag);
		}

		// The tag is the last argument given to HttpManager by each request method: 3, 4 and 5 are
		// the building levels, 1 save, 0 update, -1 delete and 6 the address detail.
		switch (tag) {
		case 3:
			removeDialog(322);
			JSONArray jsonArray1 = null;
			try {
				JSONObject jobj = new JSONObject(jsonString);
				jsonArray1 = new JSONArray();
				// "page" and "total" arrive as strings and are parsed; e.g.
				// {"page":"1","total":"12","list":[...]} gives pageindex 1 and total 12, and the
				// loop reads one BuildingModel per entry of "list".
				pageindex = Integer.parseInt(jobj.getString("page"));
				total = Integer.parseInt(jobj.getString("total"));
				jsonArray1 = jobj.getJSONArray("list");

				buildingModelListModel1 = new BuildingModelList();
				buildingModelListModel1.setPage(pageindex);
				buildingModelListModel1.setTotal(total);

				BuildingModel[] model = new BuildingModel[jsonArray1.length()];
				// The list's entries are replaced on every reply, not appended to; the list object
				// stays the one the kept picker dialog's adapter shows.
				building1list.clear();
				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject ob = jsonArray1.getJSONObject(i);
					model[i] = new BuildingModel(ob);
					building1list.add(model[i]);
				}
				// The adapter is null until dialog 111 is first built; on the first reply the list
				// is filled first and the dialog, built after message 201, binds to the filled
				// list.
				if (building1Adapter != null)
					building1Adapter.notifyDataSetChanged();

				// Dialog opening is posted to UIHandler instead of done here; 201, 202 and 203
				// open pickers 111, 112 and 113.
				message.what = 201;
				hander.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 4:
			removeDialog(322);
			JSONArray jsonArray2 = null;
			try {
				JSONObject jobj = new JSONObject(jsonString);
				jsonArray2 = new JSONArray();
				pageindex = Integer.parseInt(jobj.getString("page"));
				total = Integer.parseInt(jobj.getString("total"));
				jsonArray2 = jobj.getJSONArray("list");

				buildingModelListModel2 = new BuildingModelList();
				buildingModelListModel2.setPage(pageindex);
				buildingModelListModel2.setTotal(total);

				BuildingModel[] model = new BuildingModel[jsonArray2.length()];
				building2list.clear();
				for (int i = 0; i < jsonArray2.length(); i++) {
					JSONObject ob = jsonArray2.getJSONObject(i);
					model[i] = new BuildingModel(ob);
					building2list.add(model[i]);
				}
				if (building2Adapter != null)
					building2Adapter.notifyDataSetChanged();
				message.what = 202;
				hander.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			removeDialog(322);
			JSONArray jsonArray3 = null;
			try {
				JSONObject jobj = new JSONObject(jsonString);
				jsonArray3 = new JSONArray();
				pageindex = Integer.parseInt(jobj.getString("page"));
				total = Integer.parseInt(jobj.getString("total"));
				jsonArray3 = jobj.getJSONArray("list");

				buildingModelListModel3 = new BuildingModelList();
				buildingModelListModel3.setPage(pageindex);
				buildingModelListModel3.setTotal(total);

				BuildingModel[] model = new BuildingModel[jsonArray3.length()];
				building3list.clear();
				for (int i = 0; i < jsonArray3.length(); i++) {
					JSONObject ob = jsonArray3.getJSONObject(i);
					model[i] = new BuildingModel(ob);
					building3list.add(model[i]);
				}
				if (building3Adapter != null)
					building3Adapter.notifyDataSetChanged();
				message.what = 203;
				hander.sendMessage(message);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 0:

			removeDialog(322);
			// Failure is a request that failed or a reply of exactly {"state":"0"}. Any other body
			// counts as success.
			if (code != HttpManager.SUCCESS || jsonString.equals("{\"state\":\"0\"}")) {
				dialogStr = "更新失败,请稍后再试";
				message.what = 0;
				hander.sendMessage(message);
			} else {
				// A successful update only shows a toast; the screen stays open, unlike add and
				// delete, which open a confirm dialog.
				dialogStr = "更新成功";
				message.what = 0;
				hander.sendMessage(message);
			}

			break;

		case 1:
			removeDialog(322);
			if (code != HttpManager.SUCCESS || jsonString.equals("{\"state\":\"0\"}")) {
				dialogStr = "新增失败,请稍后再试";
				message.what = 0;
				hander.sendMessage(message);
			} else {

				message.what = SHOW_ADDED;
				hander.sendMessage(message);
			}
			break;

		case -1:
			removeDialog(322);
			if (code != HttpManager.SUCCESS || jsonString.equals("{\"state\":\"0\"}")) {
				dialogStr = "删除失败,请稍后再试";
				message.what = 0;
				hander.sendMessage(message);
			} else {
				message.what = SHOW_DELETED;
				hander.sendMessage(message);
			}
			break;

		case 6: // Get User Address
			removeDialog(322);
			try {
				// The JSON is parsed into a UserAddressModel here, and the form is filled later by
				// SetUserAddress through message 200.
				jsonString = (String) response;
				JSONObject json = new JSONObject(jsonString);
				addressModel = new UserAddressModel(json);
				message.what = 200;
				hander.sendMessage(message);
			} catch (JSONException e) {

				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * Level 1 always starts from the same fixed bid with level "2"; each later level asks one
	 * level deeper, with the previous pick's aid as bid.
	 */
	private void getBuilding1Data() {
		actionTag = 3;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("bid", "100000000000");
		paramsMap.put("level", "2");
		httpManager = new HttpManager(this, this,
				"Android/GetSubBuilding.aspx?", paramsMap, 2, 3);
		httpManager.getRequeest();
	}

	/**
	 * bid is the aid stored when a level-1 entry was picked in onItemClick.
	 */
	private void getBuilding2Data(String bid) {
		actionTag = 4;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("bid", bid);
		paramsMap.put("level", "3");
		httpManager = new HttpManager(this, this,
				"Android/GetSubBuilding.aspx?", paramsMap, 2, 4);
		httpManager.getRequeest();
	}

	private void getBuilding3Data(String bid) {
		actionTag = 5;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("bid", bid);
		paramsMap.put("level", "4");
		httpManager = new HttpManager(this, this,
				"Android/GetSubBuilding.aspx?", paramsMap, 2, 5);
		httpManager.getRequeest();
	}

	/**
	 * 0 means a new address; a non-zero value is sent as "dataid" by the load, update and delete
	 * requests.
	 */
	private int DataId = 0;

	/*
	 * Android/GetUserAddressDetail.aspx? 参数：dataid
	 */
	private void GetUserAddress() {
		if (OtherManager.DEBUG)
			Log.v(TAG, "0 GetUserAddress():" + DataId);
		dialogStr = "加载数据中...";
		showDialog(322);
		actionTag = 6;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataid", String.valueOf(DataId));
		httpManager = new HttpManager(this, this,
				"Android/GetUserAddressDetail.aspx? ".trim(), paramsMap, 2, 6);
		httpManager.getRequeest();
		if (OtherManager.DEBUG)
			Log.v(TAG, "1 GetUserAddress():" + DataId);
	}

	/* 设置地址信息到控件上 */
	private void SetUserAddress() {
		// Only the receiver, phone and address texts and the building id are restored; the
		// building and sex fields stay empty, so CheckNull needs a sex picked again before an
		// update is sent.
		removeDialog(322);
		receiverEditText.setText(addressModel.getReceiverName());
		phoneEditText.setText(addressModel.getPhone());
		addressEditText.setText(addressModel.getAddress());
		buildingString = addressModel.getBuildingid();
	}

	/*
	 * Android/SaveUserAddress.aspx? 参数 ：op=-1：删除地址 参数：dataid
	 */
	private void deleteAddress() {
		dialogStr = "删除地址中...";
		showDialog(322);
		actionTag = -1;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataid", String.valueOf(DataId));
		paramsMap.put("op", "-1");
		httpManager = new HttpManager(this, this,
				"Android/SaveUserAddress.aspx?", paramsMap, 1, -1);
		httpManager.getRequeest();
		if (OtherManager.DEBUG)
			Log.v(TAG, "deleteAddress():" + DataId);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one dialog; e.g. with
	 * receiver and phone filled but buildingString "0", dialog 3 appears and address and sex are
	 * not checked.
	 */
	private boolean CheckNull() {
		// 验证
		boolean tag = true;
		if (receiverEditText.getText().toString().trim().length() < 1) {
			showDialog(1);
			tag = false;
		} else if (phoneEditText.getText().toString().trim().length() < 1) {
			showDialog(2);
			tag = false;
		} else if (buildingString == null || buildingString.equals("0")) {
			showDialog(3);
			tag = false;
		} else if (addressEditText.getText().toString().trim().length() < 1) {
			showDialog(4);
			tag = false;
		} else if (sexEditText.getText().toString().trim().length() < 1) {
			showDialog(5);
			tag = false;
		}
		return tag;
	}

	/*
	 * Android/SaveUserAddress.aspx? 参数 ：op=0更新地址
	 */
	private void updateAddress() {
		// Sends the same fields as saveAddress but with the current DataId and op "0", by GET; the
		// reply arrives as tag 0.
		if (CheckNull()) {
			dialogStr = "修改地址中...";
			showDialog(322);
			actionTag = 0;
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("dataid", String.valueOf(DataId));
			paramsMap.put("receiver", receiverEditText.getText().toString());
			paramsMap.put("address", addressEditText.getText().toString());
			paramsMap.put("buildingid", buildingString);
			paramsMap.put("phone", phoneEditText.getText().toString());
			paramsMap.put("sex", sexEditText.getText().toString());
			// The phone text is sent twice, as "phone" and as "mobilephone".
			paramsMap.put("mobilephone", phoneEditText.getText().toString());
			paramsMap.put("userid",
					OtherManager.getUserInfo(this).userId);
			paramsMap.put("op", "0");
			httpManager = new HttpManager(this, this,
					"Android/SaveUserAddress.aspx?", paramsMap, 1, 0);
			httpManager.getRequeest();
			if (OtherManager.DEBUG)
				Log.v(TAG, "updateAddress():" + DataId);
		}
	}

	private void saveAddress() {
		if (CheckNull()) {
			dialogStr = "保存地址中...";
			showDialog(322);
			actionTag = 1;
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			// A new address is sent with dataid "0" and op "1", and unlike update and delete it
			// goes out through postRequest.
			paramsMap.put("dataid", "0");
			paramsMap.put("receiver", receiverEditText.getText().toString());
			paramsMap.put("address", addressEditText.getText().toString());
			paramsMap.put("buildingid", buildingString);
			paramsMap.put("phone", phoneEditText.getText().toString());
			paramsMap.put("sex", sexEditText.getText().toString());
			paramsMap.put("mobilephone", phoneEditText.getText().toString());
			paramsMap.put("userid",
					OtherManager.getUserInfo(this).userId);
			paramsMap.put("op", "1");
			httpManager = new HttpManager(this, this,
					"Android/SaveUserAddress.aspx?", paramsMap, 1, 1);
			httpManager.postRequest();
			if (OtherManager.DEBUG)
				Log.v(TAG, "saveAddress():" + buildingString);
		}
	}

	@Override
	public void onClick(View v) {
		Log.v(TAG, "onClick");
		if (v == building1EditText) {
			dialogStr = "数据加载中...";
			showDialog(322);
			getBuilding1Data();
		} else if (v == building2EditText) {
			dialogStr = "数据加载中...";
			showDialog(322);
			getBuilding2Data(building1String);
		} else if (v == building3EditText) {
			dialogStr = "数据加载中...";
			showDialog(322);
			getBuilding3Data(building2String);
		} else if (v == sexEditText) {
			showDialog(114);
		} else if (v == deleteButton) {
			deleteAddress();
		} else if (v == updateButton) {
			updateAddress();
		} else if (v == saveButton) {
			saveAddress();
		}
	}

	/**
	 * Runs on the main thread and only shows dialogs, toasts or fills the form, in response to
	 * codes that action posts.
	 */
	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (OtherManager.DEBUG)
				Log.v(TAG, "handleMessage:" + msg.what);
			// 0 shows dialogStr as a toast, 200 fills the form, 201–203 open the building pickers,
			// and SHOW_ADDED/SHOW_DELETED open the confirm dialogs.
			switch (msg.what) {
			case 0:
				// Message 0 shows whatever dialogStr holds when the message is handled, so a later
				// assignment before handling changes the toast's text.
				OtherManager.Toast(AddAddress.this,
						dialogStr);
				break;
			case 200:
				SetUserAddress();
				break;
			case 323:
				showDialog(323);
				break;
			case 333:
				showDialog(333);
				break;
			case SHOW_ADDED:
				showDialog(SHOW_ADDED);
				break;
			case SHOW_DELETED:
				showDialog(SHOW_DELETED);
				break;
			case 201:
				showDialog(111);
				break;
			case 202:
				showDialog(112);
				break;
			case 203:
				showDialog(113);
				break;
			}

		}

	}
}
