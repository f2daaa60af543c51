/*
 * Checkout screen for one item handed over in the intent extras: it shows the item with its
 * delivery fee, collects contact details, a delivery, pickup or in-store time and a payment
 * method, then submits the order to the server. onCreate builds a ShopCartModel from the extras,
 * InitUI wires the views, and GetSendType asks which send types are open. Every network reply
 * comes back through action(), which turns it into a Message for UIHandler on the main thread. On
 * submit, a confirm dialog starts SubmitOrder; its reply either opens the order page or, for pay
 * mode "1", fetches UnionPay data, runs the payment and then opens the order page. orderModel,
 * orderidString and errorMSG carry state between these steps.
 */
package com.belvedor.C101Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.belvedor.Model.CardInfo;
import com.belvedor.Model.FoodInOrderModel;
import com.belvedor.Model.OrderModel;
import com.belvedor.Model.ShopCartModel;
import com.belvedor.Model.SkillInfo;
import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;
import com.unionpay.UPPayAssistEx;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to each HttpManager as the listener, so every request started here reports back
 * through action().
 */
public class skillcart extends HjActivity implements HttpRequestListener {
	private static final String TAG = "skillcart";
	public static final String R_CANCEL = "cancel";
	public static final String R_FAIL = "fail";
	public static final String R_SUCCESS = "success";
	private MyLinearLayout mylinear;
	private EditText etAddress, etNote, etUsername, etPhone, etSentDate1,
			etSentTime1;
	private TextView tvTotalprice;
	private ShopCartModel shopCartModel;
	private ScrollView nextScrollView, firstScrollView;
	private LinearLayout shopcartLinearLayout, step2_linearLayout,
			step3_linearLayout;
	private ListAdapter listAdapter;
	private ListHolder listHolder;
	private Button nextBuuton1, submitshopcarButton, shopcart_btn_forword2,
			forwordButton1;
	/**
	 * Created in onCreate after InitUI, on the main thread, so handleMessage runs on the UI thread
	 * even when action() is called from elsewhere. The listeners set up in InitUI only post to it
	 * once the user taps, by which time it exists.
	 */
	private UIHandler hander;
	public LayoutInflater inflater;
	AddressList.ListViewAdapter addressListAdapter = null;
	private OrderModel orderModel;
	/**
	 * Set to the tag of the request most recently started: 0 config, 1 submit, 2 card check, 3
	 * UnionPay data.
	 */
	private int actionTag = 0;
	/**
	 * Fee text from the "SendFee" extra with the ￥ sign removed. Totals parse it with
	 * Float.parseFloat. sentFee below keeps the raw extra, with "0.0" as its fallback.
	 */
	private String SendFee = "";
	/**
	 * Raw body of the tag 3 reply, handed unparsed to UPPayAssistEx.startPay.
	 */
	private String UNIONPayXML;
	private TextView cardAndCoupon, sentfeeEditText;
	private String statusString;
	private String errorMSG;
	/**
	 * Order id from the tag 1 reply. It is posted for UnionPay data and passed to the order page.
	 */
	private String orderidString;
	/**
	 * Opening and closing hour and minute, parsed from the "sendStart" and "sendEnd" extras in
	 * "H:M" form. GetNewTime and the time picker clamp the chosen time to this window.
	 */
	private int sendStartHour;
	private int sendStartMinu;
	private int sendEndHour;
	private int sendEndMinu;
	protected String sentFee;
	/**
	 * 1 delivery, 2 self pickup, 3 in-store, following the labels set by the send type radio
	 * group.
	 */
	private int sendtype = 1;// 默认送餐
	/**
	 * 1 offline and 0 online, set by the pay type radio group. The submit handler reads the
	 * matching detail group for it.
	 */
	private int paytype = 1;// 默认货到付款
	private int paydetailtype = 3;// 默认线下支付
	/**
	 * Text for progress dialog 322. It must be set before showDialog(322), because onCreateDialog
	 * reads it. action() removes dialog 322, so the next showDialog builds it again with the new
	 * text.
	 */
	private String dialogStr;
	ProgressDialog progressDialog = null;
	SkillInfo myskillInfo;
	// 礼品卡
	private CardInfo Card;
	LinearLayout giftcardLayout;
	String giftcardpwdString = "";
	/**
	 * Gift card balance from the tag 2 reply. On submit it caps the card part of the payment.
	 */
	private double Card_have_moeny = 0;
	private String cardmsgString;
	/**
	 * Card id parsed from the tag 2 reply.
	 */
	int CIDStringx = 0;
	TextView gf_cardpay, gf_sendfree, gf_foodmoney, gf_allmoney,
			gf_havemoney_TV;

	private Button my_remark1, my_remark2, my_remark3, my_remark4, my_remark5,
			my_remark6;
	EditText tbpwd1_, tbpwd2_, tbpwd3_, tbpwd4_;
	String paypasswordString = "";
	LinearLayout _s_pay_offline, _s_pay_online;
	HttpManager httpManager = null;
	/**
	 * Each send type starts open, and a tag 0 reply can set it to false. UPDATA_VIEW then hides
	 * the closed ones.
	 */
	private boolean bSend = true;
	private boolean bSelf = true;
	private boolean bShop = true;
	private TextView tvTimeName;
	
	/**
	 * Inflates the layout, fills the contact fields from saved preferences, seeds the date and
	 * time fields and wires every button and radio group. It must run after statusString is set,
	 * because setDateTime reads it.
	 */
	private void InitUI()
	{
		// 获取View对象
		setContentView(R.layout.skillcartlayout);
		shopcartLinearLayout = (LinearLayout) findViewById(R.id.shopcart_linearLayout6);
		step2_linearLayout = (LinearLayout) findViewById(R.id.step2_linearLayout);
		step3_linearLayout = (LinearLayout) findViewById(R.id.step3_linearLayout);

		// 总金额
		tvTotalprice = (TextView) findViewById(R.id.tv_totalprice);

		// 送餐地址
		etAddress = (EditText) findViewById(R.id.etAddress);

		// 用户名
		etUsername = (EditText) findViewById(R.id.etUserName);
		etPhone = (EditText) findViewById(R.id.etPhone);

		// 订单备注
		etNote = (EditText) findViewById(R.id.etNote);

		// 送餐时间
		etSentDate1 = (EditText) findViewById(R.id.etSentDate1);
		etSentTime1 = (EditText) findViewById(R.id.etSentTime1);

		// 礼品卡和优惠券
		cardAndCoupon = (TextView) findViewById(R.id.tv_card_coupon);
		cardAndCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// 获取用户设置
		Context ctx = getApplicationContext();
		// Reads the same preference keys that the submit handler writes back, so the last used
		// contact details, address and note reappear on the next visit.
		SharedPreferences usersetting = ctx.getSharedPreferences(
				HJAppConfig.CookieName, Activity.MODE_PRIVATE);
		etAddress.setText(usersetting.getString("order_address", ""));
		etPhone.setText(usersetting.getString("order_phone", ""));
		etUsername.setText(usersetting.getString("order_username", ""));
		etNote.setText(usersetting.getString("order_note", ""));

		// 获取当前时间
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// 提交订单button
		submitshopcarButton = (Button) findViewById(R.id.submit_shopcart);
		submitshopcarButton.setOnClickListener(new OnClickListener() {
			private String sentFree;

			public void onClick(View v) {
				// The checks run in order. The first failing field gets an error hint and nothing
				// is submitted.
				if (etUsername.getText().length() < 1) {
					etUsername.setError("请填写联系人姓名");
				} else if (etPhone.getText().length() < 1) {
					etPhone.setError("请填写联系人手机号码");
				} else if (!checkMobilePhone(etPhone.getText().toString())) {
					etPhone.setError("请输入正确的手机号码");
				} else if (etAddress.getText().length() < 1) {
					etAddress.setError("请填写联系地址");
				} else {
					// A new OrderModel is built on each valid tap. It takes the cart's own list
					// object, not a copy.
					orderModel = new OrderModel();
					orderModel.list = shopCartModel.list;
					orderModel.setAddtime("");
					orderModel.setShopId(shopCartModel.getShopId());
					orderModel.setShopName(shopCartModel.getShopname());
					orderModel.setPhone(etPhone.getText().toString());
					orderModel.setSentmoney(sentFee);

					UserDetail userinfo = OtherManager.getUserInfo(skillcart.this);

					// Without a user id the handler shows a toast and returns before anything is
					// saved or sent.
					if (userinfo.userId == null)
					{
						OtherManager.Toast(skillcart.this, "请登录后点餐");
						return;
					}
					{
						orderModel.setUsername(etUsername.getText().toString());

						orderModel.setAddress(etAddress.getText().toString());

						// 合计金额为所有商品的价格之和加上配送费
						float totalprice = 0;
						for (int i = 0; i < shopCartModel.list.size(); i++) {
							float tempcount = shopCartModel.list.get(i).getCount();
							totalprice += shopCartModel.list.get(i).getPrice()* tempcount;
						}
						totalprice += Float.parseFloat(SendFee);
						// The smaller of the total and the card balance. With a total of 15.5, a
						// balance of 10 gives 10, and a balance of 20 gives 15.5. It is only
						// stored in gift card mode.
						double last_cardpay = 0;
						if (totalprice > Card_have_moeny) {
							last_cardpay = Card_have_moeny;
						} else {
							last_cardpay = totalprice;
						}
						orderModel.setTotalmoney("" + totalprice);
						orderModel.setNote(etNote.getText().toString());
						orderModel.setRealname(userinfo.userName);
						orderModel.setUserid(userinfo.userId);

						orderModel.setSentmoney(SendFee);
						orderModel.setState("0");
						orderModel.setOrderType("2");
						orderModel.setOrdersource("1");
						orderModel.setCID(null);
						orderModel.setCIDStringx("");

						// The build id from the user's saved location, turned into a string.
						String bid = OtherManager.getUserLocal(skillcart.this).buildid + "";
						orderModel.setBid(bid);

						// 密码
						EditText tbpyapwd_ = (EditText) findViewById(R.id.tbpyapwd);
						String paypasswordString = tbpyapwd_.getText().toString();
						orderModel.setPayPassword(paypasswordString);

						orderModel.setSendtype("" + sendtype);
						orderModel.setPayType("" + paytype);
						// Offline payment takes its mode from the offline group. If no button
						// there is checked, the switch leaves the pay mode unset.
						if (paytype == 1) {
							// 线下支付
							RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupseofflinetype);
							switch (group.getCheckedRadioButtonId()) {
							case R.id.radiooffpaytype3:
								orderModel.setPayMode("3");
								break;
							case R.id.radiooffpaytype4:
								orderModel.setPayMode("4");
								break;
							case R.id.radiooffpaytype5:
								orderModel.setPayMode("5");
								break;
							default:
								break;
							}
						} else {
							// 线上支付
							RadioGroup group = (RadioGroup) findViewById(R.id.radioGrouponlinetype);
							switch (group.getCheckedRadioButtonId()) {
							// 银联支付
							case R.id.radioonlinepaytype1:
								orderModel.setPayMode("1");
								break;
							// 礼品卡支付
							case R.id.radioonlinepaytype2:
								orderModel.setPayMode("2");
								orderModel.setCardpay("" + last_cardpay);
								if (Card == null) {
									j_showDialog("请先选择礼品卡");
									return;
								} else {
									orderModel.setCID(null);
									orderModel.setCIDStringx("");
								}

								if (orderModel.getPayPassword().length() < 1) {
									j_showDialog("请输入支付密码");
									return;
								}

								break;
							default:
								break;
							}
						}
						orderModel.setFoodinorderString("");
						// 设置送餐时间
						orderModel.setEattime(etSentDate1.getText().toString()
								+ " " + etSentTime1.getText().toString());
						// 保存设置
						Context ctx = getApplicationContext();
						SharedPreferences usersetting = ctx
								.getSharedPreferences(HJAppConfig.CookieName,
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor userinfoeditor = usersetting.edit();

						userinfoeditor
								.putString("order_phone", etPhone.getText().toString());
						userinfoeditor.putString("order_address", etAddress.getText()
								.toString());
						userinfoeditor.putString("order_username", etUsername.getText()
								.toString());
						userinfoeditor.putString("order_note", etNote.getText()
								.toString());

						// commit writes the preferences synchronously before the confirm dialog
						// appears.
						userinfoeditor.commit();

						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(skillcart.this);

						// 提交订单
						DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								dialogStr = "订单提交中......";
								showDialog(322);
								new SubmitOrder().start();
							}
						};

						dialogBuilder.setTitle("点餐");
						// The amount shown includes the delivery fee, the same figure stored as
						// the total money.
						dialogBuilder.setMessage("订单总金额："
								+ String.valueOf(totalprice) + ",送餐地址："
								+ etAddress.getText() + ",确定提交订单?");
						dialogBuilder.setPositiveButton("确定", ok);
						dialogBuilder.setNegativeButton("取消", null);
						dialogBuilder.create().show();
					}

				}
			}
		});
		// Back from the first step closes the screen.
		forwordButton1 = (Button) findViewById(R.id.shopcart_btn_forword1);
		forwordButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "forwordButton");
				finish();
			}
		});
		nextBuuton1 = (Button) findViewById(R.id.shopcart_btn_next1);
		// Switches from step 2 to step 3. INVISIBLE hides the views but keeps their space in the
		// layout, unlike GONE.
		nextBuuton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "nextBuuton");
				// 显示第3步
				nextScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView1);
				nextScrollView.setVisibility(View.VISIBLE);
				step3_linearLayout.setVisibility(View.VISIBLE);

				// 隐藏第2步
				firstScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView2);
				firstScrollView.setVisibility(View.INVISIBLE);
				step2_linearLayout.setVisibility(View.INVISIBLE);
			}
		});
		shopcart_btn_forword2 = (Button) findViewById(R.id.shopcart_btn_forword2);
		// Reverses the next button: step 3 is hidden and step 2 shown again.
		shopcart_btn_forword2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "shopcart_btn_forword2");

				nextScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView1);
				nextScrollView.setVisibility(View.INVISIBLE);
				step3_linearLayout.setVisibility(View.INVISIBLE);

				firstScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView2);
				firstScrollView.setVisibility(View.VISIBLE);
				step2_linearLayout.setVisibility(View.VISIBLE);
			}
		});

		// ///////////////////////////////////
		// 设置送餐时间
		setDateTime();
		setTimeOfDay();
		// Focus and click both post SHOW_DATAPICK. The first tap only gives the field focus, so
		// the focus listener opens the picker then, and later taps go through the click listener.
		etSentDate1.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					Message msg = new Message();
					msg.what = SHOW_DATAPICK;
					hander.sendMessage(msg);
				}
			}
		});
		etSentDate1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				hander.sendMessage(msg);
			}
		});
		etSentTime1.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					Message msg = new Message();
					msg.what = SHOW_TIMEPICK;
					hander.sendMessage(msg);
				}
			}
		});
		etSentTime1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_TIMEPICK;
				hander.sendMessage(msg);
			}
		});

		// Each send type also renames the time label, and sendtype feeds the submitted order.
		RadioGroup sendtypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroupsendtype);
		tvTimeName = (TextView)findViewById(R.id.s_textView3_01);
		sendtypeRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.sendtype1radio:
							sendtype = 1;
							tvTimeName.setText("送达时间");
							break;
						case R.id.sendtype2radio:
							sendtype = 2;
							tvTimeName.setText("自提时间");
							break;
						case R.id.sendtype3radio:
							sendtype = 3;
							tvTimeName.setText("到店时间");
							break;
						}
					}
				});

		RadioGroup paytypegGroup = (RadioGroup) findViewById(R.id.radiopaytype);
		_s_pay_offline = (LinearLayout) findViewById(R.id.s_pay_offline);
		_s_pay_online = (LinearLayout) findViewById(R.id.s_pay_online);

		// Offline shows its panel and hides the online and gift card panels. Online shows its
		// panel and leaves the gift card panel to the online type group below.
		paytypegGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						// 线下支付
						case R.id.radiopaytype1:
							_s_pay_offline.setVisibility(LinearLayout.VISIBLE);
							_s_pay_online.setVisibility(LinearLayout.GONE);
							giftcardLayout.setVisibility(LinearLayout.GONE);
							paytype = 1;

							break;
						// 线上支付
						case R.id.radiopaytype0:
							_s_pay_offline.setVisibility(LinearLayout.GONE);
							_s_pay_online.setVisibility(LinearLayout.VISIBLE);
							paytype = 0;
							break;
						}
					}
				});

		// 礼品卡支付
		RadioGroup radioGrouponlinetype = (RadioGroup) findViewById(R.id.radioGrouponlinetype);
		giftcardLayout = (LinearLayout) findViewById(R.id.giftcard_linearlayout);
		// The gift card panel is visible only while the gift card option is checked.
		radioGrouponlinetype
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						// 银联
						case R.id.radioonlinepaytype1:
							giftcardLayout.setVisibility(LinearLayout.GONE);
							break;
						// 礼品卡
						case R.id.radioonlinepaytype2:
							giftcardLayout.setVisibility(LinearLayout.VISIBLE);
							break;
						}
					}
				});

		if (OtherManager.DEBUG) {
			Log.v(TAG, "InitUI() Success");
		}
		// 备注快捷通道，将快捷输入的内容追加到备注后面。
		my_remark1 = (Button) findViewById(R.id.my_remark1);
		my_remark1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempremark = ((Button) v).getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});

		my_remark2 = (Button) findViewById(R.id.my_remark2);
		my_remark2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempremark = ((Button) v).getText().toString();
				String etNotesString = etNote.getText().toString();

				etNote.setText(etNotesString + " " + tempremark);
			}
		});

		my_remark3 = (Button) findViewById(R.id.my_remark3);
		my_remark3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempremark = ((Button) v).getText().toString();
				String etNotesString = etNote.getText().toString();

				etNote.setText(etNotesString + " " + tempremark);
			}
		});

		my_remark4 = (Button) findViewById(R.id.my_remark4);
		my_remark4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempremark = ((Button) v).getText().toString();
				String etNotesString = etNote.getText().toString();

				etNote.setText(etNotesString + " " + tempremark);
			}
		});

		my_remark5 = (Button) findViewById(R.id.my_remark5);
		my_remark5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempremark = ((Button) v).getText().toString();
				String etNotesString = etNote.getText().toString();

				etNote.setText(etNotesString + " " + tempremark);
			}
		});

		my_remark6 = (Button) findViewById(R.id.my_remark6);
		my_remark6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tempremark = ((Button) v).getText().toString();
				String etNotesString = etNote.getText().toString();

				etNote.setText(etNotesString + " " + tempremark);
			}
		});

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Registers this activity with the application's activity list.
		 EasyEatApplication.getInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 默认不弹出键盘

		// 获取Bundle对象
		Bundle extras = getIntent().getExtras();

		// 装载数据到ListView中
		shopCartModel = new ShopCartModel();
		// Each field falls back to the default passed to GetQueryString. The "price" extra is used
		// for both the cart total and the item price.
		shopCartModel.setShopid(OtherManager.GetQueryString(extras, "shopid","0"));
		shopCartModel.setShopname(OtherManager.GetQueryString(extras, "shopname","") );
		shopCartModel.setTotalPrice(Float.parseFloat(OtherManager.GetQueryString(extras, "price", "0")));
		
		//配送费设置
		sentFee = OtherManager.GetQueryString(extras, "SendFee", "0.0");
		// 配送时间
		String sendStart = OtherManager.GetQueryString(extras, "sendStart","0:0");
		// "9:30" splits into 9 and 30. A value with no colon or with non-numeric parts makes the
		// split or parseInt throw, which stops onCreate.
		String[] sestart = sendStart.split(":");
		sendStartHour = Integer.parseInt(sestart[0]);
		sendStartMinu = Integer.parseInt(sestart[1]);
		String sendEnd = OtherManager.GetQueryString(extras, "sendEnd","0:0");
		String[] seend = sendEnd.split(":");
		sendEndHour = Integer.parseInt(seend[0]);
		sendEndMinu = Integer.parseInt(seend[1]);
		// 就餐人数设置
		shopCartModel.setPeople(1);

		//营业设置
		shopCartModel.setStatus("1");
		
		// The cart always holds exactly this one item, with count 1 and no package fee.
		FoodInOrderModel foodinfo = new FoodInOrderModel();
		foodinfo.setId(OtherManager.GetQueryString(extras, "id","0") );
		foodinfo.setName(OtherManager.GetQueryString(extras, "foodname","") );
		foodinfo.setPrice(Float.parseFloat(OtherManager.GetQueryString(extras, "price", "0")));
		foodinfo.setCount(1);
		foodinfo.setPackageFree(0);
		
		shopCartModel.list.add(foodinfo);
		
		// Status is "1" here, so setDateTime keeps today's date. It must be read before InitUI
		// runs.
		statusString = shopCartModel.getStatus();

		// ///////////////////////以下为界面控件/////////////////////////////
		InitUI();

		hander = new UIHandler();

		// 计算总金额
		sentfeeEditText = (TextView) findViewById(R.id.tv_sentfee);
		// Read straight from the extras, not through GetQueryString, and stripped of the ￥ sign so
		// it parses. For example, "￥5" becomes "5".
		SendFee = extras.getString("SendFee");
		SendFee = SendFee.replace("￥", "");

		// 合计金额为所有商品的价格之和
		float totalprice = 0;
		for (int i = 0; i < shopCartModel.list.size(); i++) {
			float tempcount = shopCartModel.list.get(i).getCount();
			totalprice += shopCartModel.list.get(i).getPrice() * tempcount;
		}

		// Fee plus item total. A fee of 5 and an item total of 20.0 give "25.0".
		String totalpriceString = String.valueOf(Float.parseFloat(SendFee)+ totalprice);
		String priceText = "￥"+ totalpriceString + "(含配送费)";
		tvTotalprice.setText(priceText);
		sentfeeEditText.setText("￥" + SendFee);

		// 支付金额
		gf_sendfree = (TextView) findViewById(R.id.gf_sendmoney_TV);
		gf_sendfree.setText("配送费：+￥" + SendFee);
		gf_foodmoney = (TextView) findViewById(R.id.gf_foodmoney_TV);
		gf_foodmoney.setText("商品金额：￥" + totalprice);
		gf_cardpay = (TextView) findViewById(R.id.gf_cardpay_TV);
		gf_cardpay.setText("礼品卡：+￥0");
		gf_allmoney = (TextView) findViewById(R.id.gf_allpay_TV);
		gf_allmoney.setText("应付总额：￥" + totalpriceString);
		gf_havemoney_TV = (TextView) findViewById(R.id.gf_havemoney_TV);

		// 记载数据并绑定
		ShowFoodListView();
		GetSendType();
		Log.v(TAG, "ShowFoodListView E");
	}

	/**
	 * Loads which send types are open. The reply comes back with tag 0 and ends in UPDATA_VIEW.
	 */
	private void GetSendType() {
		dialogStr = "数据加载中...";
		// The text is set before showDialog, because onCreateDialog reads dialogStr when it builds
		// dialog 322.
		showDialog(322);
		actionTag = 0;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		httpManager = new HttpManager(this, skillcart.this,
				"Android/sendtypeconfig.aspx?", params, 2, 0);
		httpManager.getRequeest();
	}

	/**
	 * Needs orderModel from a submit, so it is only reached after an order was sent. The pay mode
	 * travels as "isUNIONPay" and errorMSG as "msg". finish() keeps the back button from returning
	 * to this cart.
	 */
	private void GoOrderDetail() {

		// 获取到订单详细页
		Intent intent = new Intent();
		intent.setClass(skillcart.this, AddOrder.class);

		String odermodel = orderModel.beanToString();

		intent.putExtra("orderid", orderidString);
		intent.putExtra("ordermodel", odermodel);
		intent.putExtra("shopid", shopCartModel.getShopId());
		intent.putExtra("shopname", shopCartModel.getShopname());
		intent.putExtra("isUNIONPay", orderModel.getPayMode());
		intent.putExtra("msg", errorMSG);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles the UnionPay plugin's result from the "pay_result" extra. Success goes straight to
	 * the order page. Fail and cancel show a dialog whose button opens it with a matching message.
	 * Any other value does nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("uppay", "onActivityResult() +++");
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			removeDialog(322);
			errorMSG = "银联支付成功";
			// 支付成功后，完结并提示支付结果
			GoOrderDetail();
		} else if (payResult.equalsIgnoreCase("fail")) {
			removeDialog(322);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 描述结果为失败
					errorMSG = "银联支付失败";
					// 获取到订单详细页
					GoOrderDetail();
				}
			};
			dialogBuilder.setTitle("支付失败");
			dialogBuilder.setMessage("支付失败！将跳转到订单详细页面！");
			dialogBuilder.setPositiveButton("确定", ok);
			// A null label adds no negative button, so the only way out is the button that opens
			// the order page.
			dialogBuilder.setNegativeButton(null, null);
			dialogBuilder.create().show();

		} else if (payResult.equalsIgnoreCase("cancel")) {
			removeDialog(322);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 描述结果为失败
					errorMSG = "您取消了银联支付";
					// 获取到订单详细页
					GoOrderDetail();
				}
			};
			dialogBuilder.setTitle("取消支付");
			dialogBuilder.setMessage("您取消了支付！将跳转到订单详细页面！");
			dialogBuilder.setPositiveButton("确定", ok);
			dialogBuilder.setNegativeButton(null, null);
			dialogBuilder.create().show();
		}
		Log.e("uppay", "onActivityResult() ---");
	}

	// 绑定数据
	private void ShowFoodListView() {

		listAdapter = new ListAdapter();
		mylinear = new MyLinearLayout(this, listAdapter);
		mylinear.setOrientation(LinearLayout.VERTICAL);
		mylinear.setBackgroundResource(R.drawable.list_bg);
		mylinear.setAdapter();
		shopcartLinearLayout.addView(mylinear);
	}

	// 重新计算总金额并刷新列表
	private void setChange() {

		float totalprice = 0;
		for (int i = 0; i < shopCartModel.list.size(); i++) {
			float tempcount = shopCartModel.list.get(i).getCount();
			totalprice += shopCartModel.list.get(i).getPrice() * tempcount;
		}

		String totalpriceString = String.valueOf(Float.parseFloat(SendFee)+ totalprice);
		if (totalpriceString.equals("-.0") || totalpriceString.equals(".0"))
			totalpriceString = "0";
		else if (totalpriceString.equals("0.0"))
			totalpriceString = "0";

		String priceText = "￥" + totalpriceString + "(含配送费)";
		tvTotalprice.setText(priceText);

		mylinear.setAdapter();
	}

	// 调用银联支付
	public void UIONPay() {
		int ret = 0;
		if ((ret = UPPayAssistEx.startPay(this, null, null, UNIONPayXML, "00")) == -1) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					this);

			// 去安装银联支付
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 重新调用银联提交方法
					UIONPay();
				}
			};
			// 描述结果为失败
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(322);
					// 描述结果为失败
					errorMSG = "您取消了银联支付";
					GoOrderDetail();
				}
			};
			dialogBuilder.setTitle("银联支付插件安装");
			dialogBuilder.setMessage("已经安装完成银联支付插件？");
			dialogBuilder.setPositiveButton("安装完成", ok);
			dialogBuilder.setNegativeButton("取消", cancel);
			dialogBuilder.create().show();

			// The install starts right after the prompt is shown, so the prompt stays behind for
			// when the user returns.
			UPPayAssistEx.installUPPayPlugin(this);
		}
	}

	/**
	 * Removes "+86", then requires 11 digits starting with 13, 15 or 18. "+8613812345678" passes.
	 * "14712345678" fails, and so does "8613812345678", because without the plus it keeps 13
	 * digits.
	 */
	private boolean checkMobilePhone(String phone) {
		String regExp = "^(13|15|18)[0-9]{9}$";
		phone = phone.replace("+86", "");
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Every network reply lands here. A code of 260 is the only value treated as a usable reply,
	 * and anything else becomes NET_ERROR. The tag is the last HttpManager argument of the
	 * request: 0 is the send-type config, 1 order submission, 2 the gift card check, 3 the
	 * UnionPay transaction data. Progress dialog 322 is closed first for all of them.
	 */
	public void action(int code, Object data, int tag) {
		Message message = new Message();
		// The progress dialog is closed before the reply is looked at, including on errors.
		removeDialog(322);
		if (code == HttpManager.SUCCESS) {
			String jsonString = (String) data;
			if (OtherManager.DEBUG) {
				Log.e(TAG, "jsonString:" + jsonString);
			}
			JSONObject json;
			try {
				// The UnionPay reply is not JSON and is stored as it is.
				if (tag == 3) {
					UNIONPayXML = jsonString;
					message = new Message();
					message.what = UIHandler.START_PAY;
				} else {
					json = new JSONObject(jsonString);
					if (tag == 0) {
						// Only entries with state 1 close a type. Ids 1 to 3 map to delivery,
						// pickup and shop, id 4 is ignored, and a type missing from the list stays
						// open.
						JSONArray sendtypelist = new JSONArray();
						sendtypelist = json.getJSONArray("datalist");
						for (int i = 0; i < sendtypelist.length(); i++) {
							JSONObject sendtypeItem = sendtypelist.getJSONObject(i);
							int type = sendtypeItem.getInt("id");

							switch (type) {
							case 1:
								// 0默认值开放，1后台设置关闭
								if (sendtypeItem.getInt("state") == 1) {
									bSend = false;
								}
								break;
							case 2:
								// 0默认值开放，1后台设置关闭
								if (sendtypeItem.getInt("state") == 1) {
									bSelf = false;
								}
								break;
							case 3:
								// 0默认值开放，1后台设置关闭
								if (sendtypeItem.getInt("state") == 1) {
									bShop = false;
								}
								break;
							case 4:
								break;
							default:
								break;
							}
						}
						message.what = UIHandler.UPDATA_VIEW;
					} else if (tag == 1) {
						// The order id is stored even when the state is "-1". Both outcomes keep
						// the server's msg for the next screen or dialog.
						orderidString = json.getString("orderid");
						String orderstateString = json.getString("orderstate");
						orderModel.setOrderid(orderidString);
						if (orderstateString.equals("-1")) {
							message.what = UIHandler.ORDER_SUBMIT_FAILD;
							errorMSG = json.getString("msg");
						} else {
							errorMSG = json.getString("msg");
							message.what = UIHandler.ORDER_SUBMIT_SUCCESS;
						}
					} else if (tag == 2) {
						// Code "200" means the card is valid and fills the balance and CID. Any
						// other code keeps the server message for a toast.
						String codeString = json.getString("code");
						int numcode = Integer.parseInt(codeString);
						if (numcode != 200) {
							cardmsgString = json.getString("msg");
							message.what = UIHandler.CEHCK_CARD_FAILE;
						} else {
							Card_have_moeny = Double.parseDouble(json
									.getString("cmoney"));
							CIDStringx = Integer
									.parseInt(json.getString("CID"));
							message.what = UIHandler.CEHCK_CARD_SUCCESS;
						}
					}
				}
			} catch (JSONException e) {
				message.what = UIHandler.NET_ERROR;
				e.printStackTrace();
			}

		} else {
			message.what = UIHandler.NET_ERROR;
		}
		// The Message is delivered on the main thread, where hander was created.
		hander.sendMessage(message);

	}

	/**
	 * Turns reply and picker codes into UI work on the main thread. SHOW_DATAPICK and
	 * SHOW_TIMEPICK share this switch, so their values 10 and 12 must differ from every code here.
	 */
	private class UIHandler extends Handler {
		static final int CEHCK_CARD_SUCCESS = 14;
		static final int CEHCK_CARD_FAILE = 15;
		static final int ORDER_SUBMIT_SUCCESS = 1;
		static final int ORDER_SUBMIT_FAILD = -1;
		static final int ORDER_SUBMIT_FAILE = 16;
		static final int GET_SKILLINFO = 17;
		static final int FOOD_DOWNLOAD_SUCCESS = 3;
		public static final int UPDATA_VIEW = 4;
		public static final int START_PAY = 2;
		public static final int NET_ERROR = -2;

		@Override
		public void handleMessage(Message message) {
			if (OtherManager.DEBUG) {
				Log.v(TAG, "message.what:" + message.what);
			}
			switch (message.what) {
			case UIHandler.NET_ERROR:
				OtherManager.Toast(skillcart.this, "获取数据失败");
				break;
			case 200:
				showDialog(111);
				break;
			case 400:
				OtherManager.Toast(skillcart.this, "暂无地址,请稍后进入地址薄添加");
				break;
			// Both codes share this path. For pay mode "1" the order id is posted to fetch
			// UnionPay transaction data, and that reply arrives with tag 3 and starts payment.
			// Every other mode goes straight to the order page.
			case UIHandler.ORDER_SUBMIT_SUCCESS:
			case UIHandler.FOOD_DOWNLOAD_SUCCESS:
				// 如果是银联支付则开启支付，否则提示订单信息
				if (orderModel.getPayMode().equals("1")) {
					actionTag = 3;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("orderid", orderidString);
					httpManager = new HttpManager(skillcart.this,
							skillcart.this, "UnionPay/UnionPayGetTN.aspx?", params, 1, 3);
					httpManager.postRequest();
				} else {
					removeDialog(322);
					GoOrderDetail();
				}
				break;
			case UIHandler.ORDER_SUBMIT_FAILD:
				j_showDialog(errorMSG);
				OtherManager.Toast(skillcart.this, "提交订单失败，请稍候再试！");

				break;
			case UIHandler.ORDER_SUBMIT_FAILE:
				removeDialog(322);
				OtherManager.Toast(skillcart.this, "支付密码错误，请重新输入");
				break;
			case UIHandler.GET_SKILLINFO:
				break;
			case UIHandler.START_PAY:
				UIONPay();
				break;
			case UIHandler.CEHCK_CARD_SUCCESS:
				progressDialog.dismiss();
				gf_havemoney_TV.setText("余额：" + Card_have_moeny + "元");
				break;
			case UIHandler.CEHCK_CARD_FAILE:
				progressDialog.dismiss();
				OtherManager.Toast(skillcart.this, cardmsgString);
				break;
			case UIHandler.UPDATA_VIEW:
				// Hidden buttons are closed types. The first open type, in the order delivery,
				// pickup, shop, is checked. If delivery is closed and pickup open, pickup is
				// checked, which fires the send type listener and updates sendtype and the time
				// label.
				RadioButton rb = (RadioButton) findViewById(R.id.sendtype1radio);
				if (!bSend) {
					rb.setVisibility(View.GONE);
				} else {
					rb.setChecked(true);
				}

				rb = (RadioButton) findViewById(R.id.sendtype2radio);
				if (!bSelf) {
					rb.setVisibility(View.GONE);
				} else {
					if (bSend)
						rb.setChecked(false);
					else
						rb.setChecked(true);
				}

				rb = (RadioButton) findViewById(R.id.sendtype3radio);
				if (!bShop) {
					rb.setVisibility(View.GONE);
				} else {
					if (bSend || bSelf)
						rb.setChecked(false);
					else
						rb.setChecked(true);
				}
				break;
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			default:
				break;

			}
		}
	}

	// ///////////////////////////////////
	// 设置送餐日期，停止营业时为次日
	@SuppressWarnings("unused")
	private void setDateTime() {

		// 获取到当前系统时间
		Calendar c = Calendar.getInstance();

		if (statusString.equals("0")) {
			c.add(Calendar.DATE, 1);
		}

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * The earliest time is now plus 30 minutes. At 21:50 that is 22:20, and with a close of 22:00
	 * the time row and step 2 are hidden and the notice shown. At 8:10 with an opening of 9:30,
	 * the time moves up to 9:30. Past midnight the hour wraps, so 23:40 becomes 0:10.
	 */
	private void GetNewTime() {
		// 获取当前时间
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 30);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// 送餐时间限制在 最晚送达时间
		if (mHour > sendEndHour
				|| (mHour == sendEndHour && mMinute > sendEndMinu)) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.s_linearLayout33);
			ll.setVisibility(View.GONE);
			step2_linearLayout.setVisibility(View.GONE);

			TextView notice = (TextView) findViewById(R.id.tv_notice);
			notice.setVisibility(View.VISIBLE);
		} else if (mHour < sendStartHour
				|| (mHour == sendStartHour && mMinute < sendStartMinu)) {
			// 当时间小于营业时间
			mHour = sendStartHour;
			mMinute = sendStartMinu;
		}
	}

	private void setTimeOfDay() {

		GetNewTime();

		updateTimeDisplay();
	}

	/** Calendar components */
	private int mYear, mMonth, mDay, mHour, mMinute;

	/**
	 * The SHOW_ values are handler message codes. The DIALOG_ID values are ids for showDialog and
	 * onCreateDialog.
	 */
	private static final int SHOW_DATAPICK = 10;
	private static final int DATE_DIALOG_ID = 11;
	private static final int SHOW_TIMEPICK = 12;
	private static final int TIME_DIALOG_ID = 13;
	/** Callback invoked once the user selects at date */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	/** Callback invoked once the user selects at time */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/**
	 * Updates the date in the TextView
	 */
	private void updateDateDisplay() {
		// Month and day are padded to two digits. mMonth 2 and mDay 7 become "-03-07".
		etSentDate1.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1)
						: (mMonth + 1)).append("-")
				.append((mDay < 10) ? ("0" + mDay) : mDay));
	}

	/**
	 * Updates the time in the TextView
	 */
	private void updateTimeDisplay() {
		// Only the minute is padded. 9 and 5 become "9:05".
		etSentTime1.setText(new StringBuilder().append(mHour).append(":").append(
				mMinute < 10 ? ("0" + mMinute) : mMinute));
	}

	/**
	 * Managed dialogs are reused, so the pickers are reset to the current fields each time they
	 * are shown.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Log.v(TAG, "onCreateDialog:" + id);
		switch (id) {
		case 322:

			dialog = OtherManager.createProgressDialog(this, dialogStr);
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		case TIME_DIALOG_ID:

			TimePickerDialog time = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Recomputes the earliest allowed time, which overwrites mHour and
							// mMinute before the checks. With an earliest time of 18:30 and a
							// close of 21:00, 18:15 and 21:10 each reopen the picker, while 19:00
							// is accepted and shown as "19:00".
							GetNewTime();

							if (hourOfDay < mHour
									|| (hourOfDay == mHour && minute < mMinute)) {
								Toast.makeText(
										skillcart.this,
										"选择的时间不能早于"
												+ String.valueOf(mHour) + ":"
												+ String.valueOf(mMinute),
										7).show();
								showDialog(TIME_DIALOG_ID);
							} else if (hourOfDay > sendEndHour
									|| (hourOfDay == sendEndHour && minute > sendEndMinu)) {
								Toast.makeText(
										skillcart.this,
										"选择的时间不能晚于"
												+ String.valueOf(sendEndHour) + ":"
												+ String.valueOf(sendEndMinu),
										7).show();
								showDialog(TIME_DIALOG_ID);
							} else {
								mHour = hourOfDay;
								mMinute = minute;
								updateTimeDisplay();
							}
						}
					}, mHour, mMinute, true);
			time.show();
			break;
		}
		return dialog;
	}

	/**
	 * A dialog that can't be dismissed by back and whose only button just closes it.
	 */
	private void j_showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(skillcart.this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	// /////////////////////////////////////////
	// ListView 控件绑定
	/**
	 * Listview 数据视图对象
	 */
	final class ListHolder {
		TextView tv_foodName, tv_foodCount, tv_foodPrice;
	}

	/**
	 * Listview 数据视图控件对象
	 */
	final class MyLinearLayout extends LinearLayout {
		private ListAdapter adapter;

		public MyLinearLayout(Context context, ListAdapter listAdapter) {
			super(context);
			adapter = listAdapter;
		}

		/**
		 * Removes all rows and adds one new view per cart item. A null convertView is passed, so
		 * every call inflates fresh rows.
		 */
		private void setAdapter() {
			removeAllViews();
			int i = adapter.getCount();
			for (int j = 0; j < i; j++) {
				View view = adapter.getView(j, null, null);
				addView(view);
			}
		}
	}

	/**
	 * Listview 数据对象
	 */
	final class ListAdapter extends BaseAdapter {

		public int getCount() {

			return shopCartModel.list.size();
		}

		public Object getItem(int position) {

			return shopCartModel.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row shows the item's count, price and name. The shared listHolder field is
		 * overwritten on every call.
		 */
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// 获取数据
			inflater = LayoutInflater.from(skillcart.this);

			// 首先判断是否为空，推荐如此处理，以提高绘制效率，避免重复创建该View
			if (convertView == null) {
				convertView = inflater.inflate( R.layout.skillcart_item, null );
				Log.v(TAG, "convertView == null");
				// 创建ViewHolder
				listHolder = new ListHolder();
				// 填充数据
				listHolder.tv_foodCount = (TextView) convertView.findViewById(R.id.tv_foodcount);
				listHolder.tv_foodName = (TextView) convertView.findViewById(R.id.tv_foodname);
				listHolder.tv_foodPrice = (TextView) convertView.findViewById(R.id.tv_foodprice);
				convertView.setTag(listHolder);
			} else {
				// 取出ViewHolder，重用
				listHolder = (ListHolder) convertView.getTag();
			}

			FoodInOrderModel foodInOrderModel = shopCartModel.list.get(position);
			if (foodInOrderModel != null) {
				listHolder.tv_foodCount.setText(String.valueOf(foodInOrderModel.getCount()));
				listHolder.tv_foodPrice.setText(String.valueOf(foodInOrderModel.getPrice()));
				listHolder.tv_foodName.setText(foodInOrderModel.getName());
			} else {
				Log.v(TAG, "foodInOrderModel is null");
			}

			return convertView;
		}
	}

	/**
	 * Serializes the order and posts it from a background thread with tag 1. An exception is only
	 * logged.
	 */
	private class SubmitOrder extends Thread {
		public void run() {
			Log.v(TAG, "SubmitOrder 向服务器请求数据...");
			// 向餐厅后台提交点餐请求
			String ordermodelstring = orderModel.beanToStringFix();
			try {
				// The order lines come out of beanToStringFix as JSON texts; each is sent as the
				// object it holds, and user text such as the note keeps its escapes.
				// The server receives the model wrapped as a one-element JSON array.
				ordermodelstring = OrderModel.beanToStringSend(ordermodelstring);

				// Posted as a request, and its reply arrives in action() with tag 1.
				actionTag = 1;

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("ordermodel", "[" + ordermodelstring + "]");
				httpManager = new HttpManager(skillcart.this, skillcart.this,
						"Android/SubmitOrder.aspx?", params, 1,
						1);
				httpManager.postRequest();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Posts the gift card password with the user id. The reply arrives with tag 2 and updates the
	 * card balance or shows the server message.
	 */
	private class checkgiftcardpwd extends Thread {
		public void run() {
			if (OtherManager.DEBUG) {
				Log.v(TAG, "checkgiftcardpwd 向服务器请求数据...");
			}
			try {
				actionTag = 2;

				HashMap<String, String> params = new HashMap<String, String>();
				// Sends giftcardpwdString as it is, which is empty unless set elsewhere.
				params.put("pwd", "" + giftcardpwdString);
				params.put("uid", "" + OtherManager.getUserInfo(skillcart.this).userId);
				httpManager = new HttpManager(skillcart.this, skillcart.this, "Android/getcard.aspx?",
								params, 1, 2);
				httpManager.postRequest();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
}
