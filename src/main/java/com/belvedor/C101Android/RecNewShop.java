/*
 * Runs a five-page screen for recommending takeaway shops: a rules text, a recommender ranking, a
 * form to submit a new shop, the user's own recommended shops, and recommendation notices. The tab
 * buttons and swipes switch pages. Selecting a page creates its model list and adapter on first
 * use, and fetches page one when that list is empty. Every fetch sets op, shows progressDialog and
 * posts through HttpManager with this activity as listener. action then parses the JSON reply into
 * the shared model lists and sends a code to UIHandler, which updates the views. Submitting the
 * form chains three requests: upload the logo, then upload the food picture, then save the shop
 * with both returned paths. imageType decides both which picture a pick fills and which upload is
 * in progress.
 */
package com.belvedor.C101Android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.CardInfo;
import com.belvedor.Model.CouponInfo;
import com.belvedor.Model.RecShopNoticeModel;
import com.belvedor.Model.RecShopNoticeModelList;
import com.belvedor.Model.ShopListItemModel;
import com.belvedor.Model.ShopListModel;
import com.belvedor.Model.TopRecShopModel;
import com.belvedor.Model.TopRecShopModelList;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.LoadImage;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecNewShop extends HjActivity implements HttpRequestListener {
	private Button btnReturn, btnRight, btnRule, btnTop, btnTalent, btnMy, btnNotice;
	
	private ListView noticeListView;
	
	EditText etShopName, etShopPhone, etShopAddr;
	ImageView ivLogo;
	ImageView ivFood;
	Button btnLogo;
	Button btnFood;
	
	private ViewPager mPager;// 页卡内容
	private TextView tvRuler;
	private ListView topListView;
	private ListView shopListView;
	
	private ArrayList<View> listViews;// Tab页面列表
	private TextView tvTitle;// 页卡头标
	
	private HttpManager httpManager;
	
	private ProgressDialog progressDialog;
	
	UIHandler handler;
	
	/**
	 * Declared callback holder; nothing in this class assigns or calls it.
	 */
	OnGetInPut inPut;
	
	boolean isReadData = false;
	
	public Context context;
	
	public interface OnGetInPut {
		void getInput(CardInfo card, CouponInfo coupo);
	}
	
	/**
	 * Request codes that onActivityResult switches on; they must stay distinct so a gallery pick,
	 * a camera shot and a crop result are told apart.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int IMAGE_REQUEST_CODE = 3;

	/**
	 * Read once when the class initializes, so a storage change later in the process is not
	 * reflected here.
	 */
	public static final String SDCARD_ROOT_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public static final String SAVE_PATH_IN_SDCARD = "/DCIM/";

	/**
	 * Set when a camera shot starts, so onActivityResult can rebuild the same file path after the
	 * camera returns.
	 */
	public String IMAGE_CAPTURE_NAME;
	private Bitmap btLogo = null;
	private Bitmap btFood = null;
	/**
	 * Index 0 is the gallery and index 1 is the camera, matching the cases in SelectImageFrom's
	 * item listener.
	 */
	private String imageItems[] = new String[] { "手机相册", "手机拍照" };
	/**
	 * Sent as the upload's "ext" argument; startPhotoZoom overwrites it from the picked image's
	 * MIME subtype.
	 */
	private String imgExt = "jpg";
	/**
	 * Filled by the upload replies in action (tag 4) and read by saveShopInfo, so they hold values
	 * only after both uploads succeed.
	 */
	private String logoPath, foodPath;//Image path from server

	private int op = 0;// 0:Ruler,1:Top,2:RecShop,3:Notice,4:uploadImage, 5: 保存提交
	private int imageType = 1;//1: Logo 2:Food
	private int viewType = 0;
	
	public ShopListViewAdapter listAdapter = null;
	
	private String userID;
	
	private String strRuler;//推荐规则
	
	/**
	 * Next page of the "my shops" list to request; it starts at 1 and UIHandler advances it only
	 * when a page brings rows.
	 */
	private int indexpage = 1;
	/**
	 * Page and total from the last shop-list reply; the empty-page check in action compares
	 * pageindex with 1.
	 */
	private int pageindex;
	private int total;
	private String shopID;
	
	public ShopListModel shopListModel;
	/**
	 * Keeps the scroll listener from firing a second shop request while one is pending; UIHandler
	 * clears it after a page with rows.
	 */
	protected boolean isReadShopData = false;
	public LoadImage mylLoadImage;
	
	RecShopNoticeModelList recShopNoticeModelList;
	protected boolean isReadNoticeData = false;
	/**
	 * Notice-list page counter, kept separately so notice and shop paging move independently.
	 */
	private int noticeIndexpage = 1;
	NoticeListViewAdapter recShopNoticeAdapter;
	
	TopRecShopModelList topRecShopModelList;
	TopListViewAdapter topAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Only the header and tab buttons live in this layout; the five pager pages are inflated
		// separately further down.
		setContentView(R.layout.rec_new_shop);
		btnReturn = (Button) findViewById(R.id.title_bar_back_btn);
		btnRight = (Button) findViewById(R.id.title_bar_right_btn);
		btnRight.setVisibility(View.GONE);
		btnRule = (Button) findViewById(R.id.btn_rule);
		btnTop = (Button) findViewById(R.id.btn_top);
		btnTalent = (Button) findViewById(R.id.btn_talent);
		btnMy = (Button) findViewById(R.id.btn_my);
		btnNotice = (Button) findViewById(R.id.btn_notice);
		
		tvTitle = (TextView) findViewById(R.id.title_bar_content_tv);
		tvTitle.setText("外卖星探");

		handler = new UIHandler();
		
		// One listener serves the title buttons, the five tabs and the two picture buttons,
		// branching on view id. The tab ids map to pager positions 0–4.
		OnClickListener btnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.title_bar_back_btn:
					finish();
					break;
				// Submit path: each required field and both bitmaps are checked in turn, and the
				// first gap shows a toast and stops. Only when all are present does it start with
				// the logo upload (imageType 1). The food upload and the save follow from
				// UIHandler.
				case R.id.title_bar_right_btn:
					if (etShopName.getText().toString().equals("")){
						Toast.makeText(RecNewShop.this, "请填写正确的商家名称", 5).show();
						return;
					}
					if (etShopPhone.getText().toString().equals("")){
						Toast.makeText(RecNewShop.this, "请填写正确的商家电话", 5).show();
						return;
					}
					if (etShopAddr.getText().toString().equals("")){
						Toast.makeText(RecNewShop.this, "请填写正确的商家地址", 5).show();
						return;
					}
					if (btLogo == null){
						Toast.makeText(RecNewShop.this, "请选择商家Logo图片", 5).show();
						return;
					}
					if (btFood == null){
						Toast.makeText(RecNewShop.this, "请选择菜单图片", 5).show();
						return;
					}
					imageType = 1;
					uploadImag();
					break;
				case R.id.btn_rule:
					mPager.setCurrentItem(0);
					break;
				case R.id.btn_top:
					mPager.setCurrentItem(1);
					break;
				case R.id.btn_talent:
					mPager.setCurrentItem(2);
					break;
				case R.id.btn_my:
					mPager.setCurrentItem(3);
					break;
				case R.id.btn_notice:
					mPager.setCurrentItem(4);
					break;
				case R.id.bt_logo:
					imageType = 1;
					SelectImageFrom();
					break;
				case R.id.bt_food:
					imageType = 2;
					SelectImageFrom();
					break;
				}
			}
		};
		
		btnReturn.setOnClickListener(btnClick);
		btnRight.setOnClickListener(btnClick);
		
		btnRule.setOnClickListener(btnClick);
		btnTop.setOnClickListener(btnClick);
		btnTalent.setOnClickListener(btnClick);
		btnNotice.setOnClickListener(btnClick);
		btnMy.setOnClickListener(btnClick);
		
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Page selection drives tab highlighting, shows the submit button only on page 2, and
		// lazily loads data.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				viewType = arg0;
				switch (arg0) {
				case 0:
					btnRule.setBackgroundResource(R.drawable.rule_hover_02);
					btnTop.setBackgroundResource(R.drawable.rank_03);
					btnTalent.setBackgroundResource(R.drawable.talent_03);
					btnMy.setBackgroundResource(R.drawable.my_03);
					btnNotice.setBackgroundResource(R.drawable.notice_03);
					btnRight.setVisibility(View.GONE);
					break;
				// The ranking adapter is created here but attached to topListView only when
				// GET_TOP arrives. The first fetch happens only while the ranking list is empty,
				// so revisiting the page does not reload it.
				case 1:
					if(topRecShopModelList == null){
						topRecShopModelList = new TopRecShopModelList();
					}
					if(topAdapter == null){
						topAdapter = new TopListViewAdapter();
					}
					btnRule.setBackgroundResource(R.drawable.rule_02);
					btnTop.setBackgroundResource(R.drawable.rank_hover_03);
					btnTalent.setBackgroundResource(R.drawable.talent_03);
					btnMy.setBackgroundResource(R.drawable.my_03);
					btnNotice.setBackgroundResource(R.drawable.notice_03);
					btnRight.setVisibility(View.GONE);
					if(topRecShopModelList.list.size() == 0){
						GetTop();
					}					
					break;
				case 2:
					btnRule.setBackgroundResource(R.drawable.rule_02);
					btnTop.setBackgroundResource(R.drawable.rank_03);
					btnTalent.setBackgroundResource(R.drawable.talent_hover_03);
					btnMy.setBackgroundResource(R.drawable.my_03);
					btnNotice.setBackgroundResource(R.drawable.notice_03);
					btnRight.setVisibility(View.VISIBLE);
					break;
				case 3:
					btnRule.setBackgroundResource(R.drawable.rule_02);
					btnTop.setBackgroundResource(R.drawable.rank_03);
					btnTalent.setBackgroundResource(R.drawable.talent_03);
					btnMy.setBackgroundResource(R.drawable.my_hover_03);
					btnNotice.setBackgroundResource(R.drawable.notice_03);
					btnRight.setVisibility(View.GONE);
					// Unlike the ranking, this adapter is attached at once. indexpage resets to 1
					// so an empty list always starts from the first page.
					if(shopListModel == null) shopListModel = new ShopListModel();
					if(listAdapter == null){
						listAdapter = new ShopListViewAdapter();
						shopListView.setAdapter(listAdapter);
					}
					if(shopListModel.list.size() == 0){
						indexpage = 1;
						GetRecShop();
					}
					break;
				case 4:
					btnRule.setBackgroundResource(R.drawable.rule_02);
					btnTop.setBackgroundResource(R.drawable.rank_03);
					btnTalent.setBackgroundResource(R.drawable.talent_03);
					btnMy.setBackgroundResource(R.drawable.my_03);
					btnNotice.setBackgroundResource(R.drawable.notice_hover_03);
					btnRight.setVisibility(View.GONE);
					// Same lazy pattern as the shop list; noticeIndexpage resets to 1 before the
					// first fetch.
					if(recShopNoticeModelList == null){
						recShopNoticeModelList = new RecShopNoticeModelList();
					}
					if(recShopNoticeAdapter == null){
						recShopNoticeAdapter = new NoticeListViewAdapter();
						noticeListView.setAdapter(recShopNoticeAdapter);
					}
					if(recShopNoticeModelList.list.size() == 0){
						noticeIndexpage = 1;
						GetNotice();
					}
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});

		// Pages are added in a fixed order, and their index in listViews is the pager position
		// used by the tab buttons and onPageSelected. Reordering the adds would break both.
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		
		View view = mInflater.inflate(R.layout.rec_new_shop_ruler, null);
		tvRuler = (TextView) view.findViewById(R.id.tv_content);
		listViews.add(view);
		
		view = mInflater.inflate(R.layout.list_view, null);
		topListView = (ListView) view.findViewById(R.id.lv_view);
		listViews.add(view);
		
		view = mInflater.inflate(R.layout.rec_new_shop_info, null);
		etShopName = (EditText) view.findViewById(R.id.et_rec_shop_name);
		etShopPhone = (EditText) view.findViewById(R.id.et_rec_shop_phone);
		etShopAddr = (EditText) view.findViewById(R.id.et_rec_shop_addr);
		
		ivLogo = (ImageView) view.findViewById(R.id.iv_rec_shop_logo);
		ivFood = (ImageView) view.findViewById(R.id.iv_rec_shop_food);
		btnLogo = (Button) view.findViewById(R.id.bt_logo);
		btnFood = (Button) view.findViewById(R.id.bt_food);
		btnLogo.setOnClickListener(btnClick);
		btnFood.setOnClickListener(btnClick);
		listViews.add(view);
		
		view = mInflater.inflate(R.layout.list_view, null);
		shopListView = (ListView) view.findViewById(R.id.lv_view);
		// Reads the row straight from shopListModel by position. Only an approved shop
		// (getRblstart() == 1) opens ShopDetail, with its id and name as extras; any other state
		// shows a toast instead.
		shopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ShopListItemModel shopModel = shopListModel.list.get(position);
				if (shopModel.getRblstart() == 1){
					Intent mShopDetailIntent = new Intent(RecNewShop.this, ShopDetail.class);
					mShopDetailIntent.putExtra("shopid", shopListModel.list.get(position).getId());
					mShopDetailIntent.putExtra("shopname", shopListModel.list.get(position).getName());
					startActivity(mShopDetailIntent);
				} else {
					Toast.makeText(RecNewShop.this, "请等待商家审核通过后操作！", 5).show();
					return;
				}
			}
		});
		shopListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			// Loads the next page while rows remain below the visible ones and the model reports
			// more pages. For example, first 0, visible 8, total 12 gives 8 < 12, and with page 1
			// of total 3 a fetch starts. The flag is set first so later scroll events do not queue
			// duplicates.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(!isReadShopData){
					if((firstVisibleItem + visibleItemCount) < totalItemCount){
						if(shopListModel.getPage() < shopListModel.getTotal()){
							isReadShopData = true;
							GetRecShop();
						}
					}
				}				
				// Each scroll event also prompts the image loader; it exists only after
				// ShopListViewAdapter has queued an icon.
				if(mylLoadImage != null){
					mylLoadImage.doTask();
				}
			}
		});
		listViews.add(view);
		
		view = mInflater.inflate(R.layout.list_view, null);
		noticeListView = (ListView) view.findViewById(R.id.lv_view);
		noticeListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Same paging rule as the shop list, guarded by isReadNoticeData.
				if(!isReadNoticeData){
					if((firstVisibleItem + visibleItemCount) < totalItemCount){
						if(recShopNoticeModelList.getPage() < recShopNoticeModelList.getTotal()){
							isReadNoticeData = true;
							GetNotice();
						}
					}
				}				
			}
		});
		listViews.add(view);
		
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		// setCurrentItem(0) on a fresh pager may not call onPageSelected, so the first tab's
		// highlight is set here directly.
		btnRule.setBackgroundResource(R.drawable.rule_hover_02);
		btnTop.setBackgroundResource(R.drawable.rank_03);
		btnTalent.setBackgroundResource(R.drawable.talent_03);
		btnMy.setBackgroundResource(R.drawable.my_03);
		btnNotice.setBackgroundResource(R.drawable.notice_03);
		
		// Loads the rules text for page 0 as soon as the screen opens.
		GetRuler();
	}
	
	/**
	 * Builds the login prompt that GetNotice and GetRecShop show through showDialog(333) when no
	 * user is logged in. The login button opens Login with "mytype" set to "1". The back button
	 * calls removeDialog, so the cached dialog is dropped and built again on the next showDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 333) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RecNewShop.this).setTitle("提示").setMessage("请登录后查看");
			DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(RecNewShop.this, Login.class);
					intent.putExtra("mytype", "1");
					startActivity(intent);
				}
			};

			DialogInterface.OnClickListener returnListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(333);
				}
			};
			dialog = builder.setPositiveButton("登录", loginListener).setNegativeButton("返回",
					returnListener).create();
		}
		return dialog;
	}
	
	/**
	 * Offers gallery or camera. Either way the result comes back to onActivityResult under
	 * IMAGE_REQUEST_CODE or CAMERA_REQUEST_CODE; imageType, set before this call, decides which
	 * picture it fills.
	 */
	public void SelectImageFrom() {

		new AlertDialog.Builder(RecNewShop.this)
				.setTitle("请选择图片")
				.setItems(imageItems, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// The file name is the current time in yyyyMMddHHmmss form plus
								// ".jpg", e.g. "20240101120000.jpg", stored under the external
								// storage root's /DCIM/ folder.
								SimpleDateFormat DateFormat = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								Date curDate = new Date(System.currentTimeMillis());
								IMAGE_CAPTURE_NAME = DateFormat.format(curDate) + ".jpg";
								intentFromCapture
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(	SDCARD_ROOT_PATH + SAVE_PATH_IN_SDCARD,
																IMAGE_CAPTURE_NAME)));
							}

							// Launched even when storage is not mounted; in that case no
							// EXTRA_OUTPUT is attached.
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode == RESULT_OK) {
			// A camera shot saved to the requested file comes back without data.
			if (data==null && requestCode != CAMERA_REQUEST_CODE) {
				return;
			}
			// Logo picks always go through the crop step. Food picks from the gallery are decoded
			// at full size without cropping, while camera shots for either picture are cropped.
			switch (requestCode) {

			case IMAGE_REQUEST_CODE:
				Uri uri = data.getData();
				Log.e("uri", uri.toString());
				if (imageType == 1) {
					startPhotoZoom(uri);
				} else {
					try {
						Options opts = new Options();
						// 调用android自带的解码器,解析成bitmap数据
						ContentResolver cr = this.getContentResolver();
						btFood = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
						ivFood.setImageBitmap(btFood);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				break;

			case CAMERA_REQUEST_CODE:
				// Rebuilds the same path SelectImageFrom passed to the camera, from the stored
				// IMAGE_CAPTURE_NAME.
				File tempFile = new File(Environment
						.getExternalStorageDirectory()
						+ SAVE_PATH_IN_SDCARD
						+ IMAGE_CAPTURE_NAME);
						
				Uri mUri = Uri.fromFile(tempFile);
				startPhotoZoom(mUri);
				break;

			case RESULT_REQUEST_CODE:
				// the cropped image belongs to whichever picture is being chosen
				if (imageType == 1) {
					// The crop intent asked for return-data, so the cropped bitmap arrives in the
					// "data" extra rather than as a file.
					btLogo = (Bitmap) data.getExtras().getParcelable("data");
					ivLogo.setImageBitmap(btLogo);
				} else {
					btFood = (Bitmap) data.getExtras().getParcelable("data");
					ivFood.setImageBitmap(btFood);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取推荐规则
	 */
	public void GetRuler(){
		// op is also passed as HttpManager's last argument, and action's tag cases 0–5 use the
		// same numbering.
		op = 0;
		progressDialog = ProgressDialog.show(this, "",
				"获取数据中，请稍后...");
		HashMap<String, String> args = new HashMap<String, String>();
		// The server selects the text to return by this id.
		args.put("id", "34");
		httpManager = new HttpManager(this, this, "Android/GetWebBasicList.aspx", args, 2, op);
		httpManager.postRequest();
	}
	
	/**
	 * 获取排行榜
	 */
	public void GetTop(){
		op = 1;
		progressDialog = ProgressDialog.show(this, "",
		"获取数据中，请稍后...");
		HashMap<String, String> args = new HashMap<String, String>();
		// Only one request is made for the ranking, with no page index, so the list holds at most
		// what this page size returns.
		args.put("pagesize", "20");
		httpManager = new HttpManager(this, this, "Android/GetCountByUserRecommend.aspx", args, 2, op);
		httpManager.postRequest();
	}
	
	/**
	 * 获取推荐提醒
	 */
	public void GetNotice(){
		// op is set before the login check, so it changes even when no request is sent.
		op = 3;
		UserDetail userDetail = OtherManager.getUserInfo(this);
		if (userDetail.userId.equals("0")) {
			// 表示还没有登陆过
			this.showDialog(333);
		}
		else{
			progressDialog = ProgressDialog.show(this, "",
					"获取数据中，请稍后...");
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("pagesize", "12");
			// Sends the next page to read; noticeIndexpage advances only after a reply brings
			// rows.
			args.put("pageindex", String.valueOf(noticeIndexpage));
			args.put("userid", userDetail.userId);
			httpManager = new HttpManager(this, this, "Android/GetRecommendNotesList.aspx", args, 2, op);
			httpManager.postRequest();
		}
	}
	
	/**
	 * 获取我的推荐列表
	 */
	public void GetRecShop(){
		op = 2;
		UserDetail userDetail = OtherManager.getUserInfo(this);
		if (userDetail.userId.equals("0")) {
			// 表示还没有登陆过
			this.showDialog(333);
		}
		else{
			progressDialog = ProgressDialog.show(this, "",
					"获取数据中，请稍后...");
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("pagesize", "12");
			args.put("userid", userDetail.userId);
			args.put("pageindex", String.valueOf(indexpage));
			httpManager = new HttpManager(this, this, "Android/GetShopListByUserRecommend.aspx", args, 2, op);
			httpManager.postRequest();
		}
	}
	
	/**
	 * 上传图片
	 */
	public void uploadImag() {
		// Compresses the current bitmap as JPEG at quality 100 into memory and sends the bytes
		// with sendImage. The reply's "pic" path is stored by action according to imageType. This
		// runs twice per submit, with imageType 1 then 2.
		op = 4;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (imageType == 1) {
			progressDialog = ProgressDialog.show(this, "", "正在上传商家LOGO，请稍后...");
			btLogo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		} else {
			progressDialog = ProgressDialog.show(this, "", "正在上传商家菜单，请稍后...");
			btFood.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}

		HashMap<String, String> args = new HashMap<String, String>();
		args.put("type", "2");
		args.put("ext", imgExt);

		byte[] img = baos.toByteArray();
		httpManager = new HttpManager(this, this, "Android/androidupload.ashx", args, img, op);
		httpManager.sendImage();
	}
	
	/**
	 * Last step of the submit chain, called from UIHandler after the food upload succeeds. It
	 * sends the two server image paths, the three form fields and the current user id.
	 */
	public void saveShopInfo(){
		op = 5;
		progressDialog = ProgressDialog.show(this, "", "保存商家信息中，请稍后...");
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("shoplogo", logoPath);
		args.put("foodpic", foodPath);
		args.put("shopname", etShopName.getText().toString());
		args.put("mobilephone", etShopPhone.getText().toString());
		args.put("address", etShopAddr.getText().toString());
		args.put("uid", OtherManager.getUserInfo(this).userId);
		
		httpManager = new HttpManager(this, this, "Android/SaveShopByUser.aspx", args, 2, op);
		httpManager.postRequest();
	}

	public void startPhotoZoom(Uri uri) {
		
		try {
			Options opts = new Options();
			// Bounds-only decode: it reads the header for the MIME type without allocating pixels,
			// e.g. "image/png" gives imgExt "png".
			opts.inJustDecodeBounds = true;
			// 调用android自带的解码器,解析成bitmap数据
			ContentResolver cr = this.getContentResolver();
			BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
			imgExt = opts.outMimeType;
			if (imgExt != null) {
				imgExt = imgExt.split("/")[1];
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			imgExt = "jpg";
		}

		// Asks a crop activity for a square 320×320 result returned inline as a bitmap, which
		// arrives under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, RESULT_REQUEST_CODE);

	}

	/**
	 * Called by HttpManager with the reply. It dismisses the dialog held in progressDialog, parses
	 * the JSON according to tag, and always sends exactly one message to handler. Any exception
	 * while parsing, or a non-success code, becomes NET_ERROR.
	 */
	@Override
	public void action(int code, Object result, int tag) {
		Message msgMessage = new Message();
		progressDialog.dismiss();
		if (code == HttpManager.SUCCESS) {
			String strJson = (String) result;
			try {
				JSONObject json = new JSONObject(strJson);
				switch (tag) {
				case 0:
					// The seven leading spaces indent the first line of the rules text.
					strRuler = "       " + json.getString("value");
					msgMessage.what = UIHandler.RULER_SUCCESS;
					break;
				case 1:
					// Rows are appended to the existing list rather than replacing it; an empty
					// userlist yields NO_TOP.
					topRecShopModelList.setPage(json.getInt("page"));
					topRecShopModelList.setTotal(json.getInt("total"));
					JSONArray jsonArray = json.getJSONArray("userlist");
					int count = jsonArray.length();
					for(int i=0;i<count;i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						topRecShopModelList.list.add(new TopRecShopModel(jsonObject));
					}
					if(count > 0){
						msgMessage.what = UIHandler.GET_TOP;
					} else {
						msgMessage.what = UIHandler.NO_TOP;
					}
					break;
				case 2:
					// page and total are read as strings and parsed here, while the other cases
					// use getInt.
					pageindex = Integer.parseInt(json.getString("page"));
					total = Integer.parseInt(json.getString("total"));
					JSONArray jsonArr = new JSONArray();
					jsonArr = json.getJSONArray("list");
					shopListModel.setPage(pageindex);
					shopListModel.setTotal(total);
					int shopCount = jsonArr.length();
					for(int i=0;i<shopCount;i++){
						JSONObject recordobj = jsonArr.getJSONObject(i);
						ShopListItemModel shopListItemModel = new ShopListItemModel(recordobj);
						shopListModel.list.add(shopListItemModel);
					}
					// An empty reply means "no more" beyond the first page and "none at all" on
					// it. For example, page 3 with no rows gives NO_MORE_SHOP, page 1 with no rows
					// gives NO_SHOP.
					if(shopCount > 0){
						msgMessage.what = UIHandler.SET_SHOP_LIST;
					} else {
						if(pageindex > 1){
							msgMessage.what = UIHandler.NO_MORE_SHOP;
						} else {
							msgMessage.what = UIHandler.NO_SHOP;
						}						
					}
					break;
				case 3:
					recShopNoticeModelList.setPage(json.getInt("page"));
					recShopNoticeModelList.setTotal(json.getInt("total"));
					JSONArray recJsonArray = json.getJSONArray("list");
					int noticeCount = recJsonArray.length();
					for(int i=0;i<noticeCount;i++){
					JSONObject recJsonObject = recJsonArray.getJSONObject(i);
					recShopNoticeModelList.list.add(new RecShopNoticeModel(recJsonObject));
					}
					if(noticeCount > 0){
						msgMessage.what = UIHandler.GET_NOTICE;
					} else {
						// Same rule as the shop list, but it uses the page stored in the model
						// just above.
						if(recShopNoticeModelList.getPage() > 1){
							msgMessage.what = UIHandler.NO_MORE_NOTICE;
						} else {
							msgMessage.what = UIHandler.NO_NOTICE;
						}						
					}
					break;
				case 4:
					// state 1 means the upload succeeded. imageType tells which picture this reply
					// belongs to, so the upload that follows must not change it until the reply
					// arrives.
					if (json.getInt("state") == 1) {
						if (imageType == 1) {
							logoPath = json.getString("pic");
							msgMessage.what = UIHandler.UP_LOGO_SUCCESS;
						} else {
							foodPath = json.getString("pic");
							msgMessage.what = UIHandler.UP_FOOD_SUCCESS;
						}
					} else {
						msgMessage.what = UIHandler.UP_ERROR;
					}
					break;
				case 5:
					if (json.getInt("state") == 1) {
						msgMessage.what = UIHandler.SAVE_SHOP_SUCESS;
					} else {
						msgMessage.what = UIHandler.SAVE_SHOP_ERROR;
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				msgMessage.what = UIHandler.NET_ERROR;
			}
		} else {
			msgMessage.what = UIHandler.NET_ERROR;
		}
		handler.sendMessage(msgMessage);
	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there and may touch views even
	 * when action is called from another thread. Codes are positive for success and negative for
	 * failures or empty results, and all must stay distinct.
	 */
	private class UIHandler extends Handler {
		 public static final int GET_NOTICE=8;
		 public static final int NO_MORE_NOTICE=-8;
		 public static final int NO_NOTICE=-7;
		 public static final int GET_TOP=7;
		 public static final int NO_TOP=-4;
		 public static final int RULER_SUCCESS=4;
		 public static final int UP_FOOD_SUCCESS = 1;//上传食品图片成功
		 public static final int UP_LOGO_SUCCESS = 2;//上传LOGO成功
		 public static final int NET_ERROR=-1;
		 public static final int SAVE_SHOP_SUCESS=3;
		 public static final int UP_ERROR=-2;
		 public static final int SAVE_SHOP_ERROR=-3;
		 public static final int SET_SHOP_LIST=6;
		 public static final int NO_MORE_SHOP=-6;
		 public static final int NO_SHOP=-5;
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RULER_SUCCESS:
				tvRuler.setText(strRuler);
				break;
			case NET_ERROR:
				Toast.makeText(RecNewShop.this, "网络或数据出错无法获取数据", 5)
				.show();
				break;
			// The food upload is the second one, so its success triggers the save.
			case UP_FOOD_SUCCESS:
				saveShopInfo();
				break;
			// Logo success switches imageType to 2 and starts the food upload, continuing the
			// chain from the submit button.
			case UP_LOGO_SUCCESS:
				imageType = 2;
				uploadImag();
				break;
			case UP_ERROR:
				Toast.makeText(RecNewShop.this, "图片上传失败", 5).show();
				break;
			// After a successful save, the form and both bitmaps are reset, so the submit checks
			// require new pictures next time.
			case SAVE_SHOP_SUCESS:
				Toast.makeText(RecNewShop.this, "商家信息上传成功，审核通过后您将获得积分奖励", 5).show();
				ivFood.setBackgroundResource(R.drawable.nopic_shop);
				ivLogo.setBackgroundResource(R.drawable.nopic_shop);
				btLogo = null;
				btFood = null;
				etShopAddr.setText("");
				etShopName.setText("");
				etShopPhone.setText("");
				break;
			case SAVE_SHOP_ERROR:
				Toast.makeText(RecNewShop.this, "保存商家信息失败，请稍候再试", 5).show();
				break;
			// Paging advances only here, so a failed or empty fetch retries the same page.
			// Clearing the flag lets the scroll listener request the next page.
			case SET_SHOP_LIST:
				isReadShopData = false;
				indexpage++;
				listAdapter.notifyDataSetChanged();
				break;
			case GET_TOP:
				topListView.setAdapter(topAdapter);
				break;
			case NO_TOP:
				Toast.makeText(RecNewShop.this, "暂无排行榜", 5).show();
				break;
			case GET_NOTICE:
				isReadNoticeData = false;
				noticeIndexpage++;
				recShopNoticeAdapter.notifyDataSetChanged();
				break;
			case NO_NOTICE:
				Toast.makeText(RecNewShop.this, "没有推荐通知更新！", 5).show();
				break;
			case NO_MORE_NOTICE:
				Toast.makeText(RecNewShop.this, "没有更多推荐通知更新！", 5).show();
				break;
			case NO_MORE_SHOP:
				Toast.makeText(RecNewShop.this, "没有更多推荐商家！", 5).show();
				break;
			case NO_SHOP:
				Toast.makeText(RecNewShop.this, "您没有推荐过商家！", 5).show();
				break;
			}
		}
	};
	
	/**
	 * Serves the pre-inflated page views. instantiateItem adds the view at child index 0 and
	 * returns the view itself as the key, which is why isViewFromObject compares by identity.
	 * destroyItem only detaches the view, so the same instance is reused when the page returns.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		public void finishUpdate(View arg0) {

		}

		public int getCount() {
			return mListViews.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {

		}
	}
	
	/**
	 * Renders notices from recShopNoticeModelList and reuses TopViewHolderE for its three text
	 * views. getItem and getItemId return fixed values; clicks and rendering read the model list
	 * by position instead.
	 */
	class NoticeListViewAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return recShopNoticeModelList.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopViewHolderE viewHolder;
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.rec_new_shop_notice_item,
						null);
				viewHolder = new TopViewHolderE();
				viewHolder.topTextView = (TextView) convertView
						.findViewById(R.id.tv_top_count);
				// Fake bold is set once when the row is created, so recycled rows keep it.
				TextPaint tp = viewHolder.topTextView.getPaint();
				tp.setFakeBoldText(true);				
				viewHolder.countTextView = (TextView) convertView
						.findViewById(R.id.tv_count);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopViewHolderE) convertView.getTag();
			}
			RecShopNoticeModel shopItem = recShopNoticeModelList.list.get(position);
			if (shopItem != null) {
				viewHolder.topTextView.setText(shopItem.getRecommendTime());
				// State 1 shows the shop as approved with its points. Every other state shows it
				// as not approved with 0 points.
				if(shopItem.getState() == 1){
					viewHolder.countTextView.setText("您推荐的商家：”"+shopItem.getShopName()+"“审核通过。");
					viewHolder.nameTextView.setText("获得积分："+shopItem.getPoint());
				} else {
					viewHolder.countTextView.setText("您推荐的商家：" + shopItem.getShopName() +"审核未通过。");
					viewHolder.nameTextView.setText("获得积分：0");
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Attached only after GET_TOP arrives. The rank label comes from the row position, not from
	 * the data, so the list order sets the ranking.
	 */
	class TopListViewAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return topRecShopModelList.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopViewHolderE viewHolder;
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.top_new_shop_item,
						null);
				viewHolder = new TopViewHolderE();
				viewHolder.topTextView = (TextView) convertView
						.findViewById(R.id.tv_top_count);
				viewHolder.countTextView = (TextView) convertView
						.findViewById(R.id.tv_count);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopViewHolderE) convertView.getTag();
			}
			TopRecShopModel shopItem = topRecShopModelList.list.get(position);
			if (shopItem != null) {
				// Position 0 shows "TOP1", position 4 shows "TOP5".
				viewHolder.topTextView.setText("TOP" + (position+1));
				viewHolder.countTextView.setText(shopItem.getCount() + "个");
				viewHolder.nameTextView.setText(shopItem.getUserName());
			}
			return convertView;
		}
	}
	
	/**
	 * Shared by the ranking and notice rows, which both bind three text views.
	 */
	class TopViewHolderE {
		TextView topTextView;
		TextView countTextView;
		TextView nameTextView;
	}
	
	/**
	 * Renders the user's recommended shops. It queues icon downloads through the activity-wide
	 * LoadImage, which the shop list's scroll listener prompts with doTask.
	 */
	class ShopListViewAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return shopListModel.list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void toggle(int position) {
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderEdit viewHolder;
			if (convertView == null) {
				if (inflater == null) {
					inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = inflater.inflate(R.layout.shopitem, null);
				viewHolder = new ViewHolderEdit();
				viewHolder.shopnameTextView = (TextView) convertView
						.findViewById(R.id.itemShopName);
				viewHolder.telTextView = (TextView) convertView
						.findViewById(R.id.itemTel);
				viewHolder.addressTextView = (TextView) convertView
						.findViewById(R.id.itemShopAddress);
				viewHolder.ordertimeTextView = (TextView) convertView
						.findViewById(R.id.itemOrderTime);
				viewHolder.iconImageView = (RelativeLayout) convertView
						.findViewById(R.id.itemImage);
				viewHolder.tvTypeTextView = (TextView) convertView
						.findViewById(R.id.tv_notic);
				viewHolder.tvSendTime = (TextView) convertView
						.findViewById(R.id.tv_send_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderEdit) convertView.getTag();
			}
			ShopListItemModel shopItem = shopListModel.list.get(position);
			if (shopItem != null) {
				viewHolder.shopnameTextView.setText(shopItem.getName());
				// A value of exactly "0" is shown with a currency sign; any other value is shown
				// as the server sent it.
				if (shopItem.getSendMoney().equals("0")) {
					viewHolder.telTextView.setText("起送价：￥0");
				} else {
					viewHolder.telTextView.setText("起送价：" + shopItem.getSendMoney());
				}
				viewHolder.addressTextView.setText(shopItem.getAdress());
				// The second opening period is shown only when both its start and end are longer
				// than two characters, e.g. "17:00" and "21:00"; otherwise only the first period
				// appears.
				if (shopItem.getTimeStart2().length() > 2
						&& shopItem.getTimeEnd2().length() > 2) {
					viewHolder.ordertimeTextView.setText(shopItem
							.getTimeStart1()
							+ "-"
							+ shopItem.getTimeEnd1()
							+ "  "
							+ shopItem.getTimeStart2()
							+ "-"
							+ shopItem.getTimeEnd2());
				} else {
					viewHolder.ordertimeTextView.setText(shopItem
							.getTimeStart1()
							+ "-" + shopItem.getTimeEnd1());
				}
				viewHolder.tvSendTime.setText("送达时间：" + shopItem.getSendTime()+"分钟");
				// 1 and 0 get their own labels and every other value falls to the failed label.
				// This matches the item click, which opens details only for 1.
				if (shopItem.getRblstart() == 1){
					viewHolder.tvTypeTextView.setText("审核通过");
				} else if (shopItem.getRblstart() == 0){
					viewHolder.tvTypeTextView.setText("待审核");
				} else {
					viewHolder.tvTypeTextView.setText("审核失败");
				}
				// The icon URL is tagged on the view before the load is queued, so LoadImage can
				// check the target view is still showing this row after recycling. Rows with a
				// blank icon get the placeholder directly.
				viewHolder.iconImageView.setTag(shopItem.getIcon());
				if (!shopItem.getIcon().trim().equals("")) {
					if (mylLoadImage == null)
						mylLoadImage = new LoadImage();
					mylLoadImage.addTask(shopItem.getIcon(),
							viewHolder.iconImageView, R.drawable.nopic_shop);
				} else {
					viewHolder.iconImageView
							.setBackgroundResource(R.drawable.nopic_shop);
				}
			}
			return convertView;
		}		
	}
	
	/**
	 * Holds the views bound for one shop row.
	 */
	class ViewHolderEdit {
		TextView shopnameTextView;
		TextView telTextView;
		TextView addressTextView;
		TextView ordertimeTextView;
		RelativeLayout iconImageView;
		TextView tvTypeTextView;
		TextView starTextView;
		TextView tvSendTime;
	}
}
