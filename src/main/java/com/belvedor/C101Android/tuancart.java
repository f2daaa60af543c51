/*
 * Runs a one-item checkout screen: onCreate builds a cart from the launching intent's extras, and
 * InitUI wires the contact form, the delivery date and time, and the pay-type choices. Submitting
 * checks the form, fills an OrderModel, saves the contact fields and asks for confirmation. It
 * then starts SubmitOrder, which posts the order through HttpManager. Every server reply comes
 * back through action(), keyed by request tag, and becomes a Message for UIHandler, which changes
 * the UI. Pay mode "1" adds a second request for a UnionPay trade number, then launches the
 * UnionPay plugin; its result arrives in onActivityResult, and every path ends in GoOrderDetail.
 * Progress dialog id 322 is shown before each request and removed when a reply or payment result
 * arrives.
 */
package com.belvedor.C101Android;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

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

import org.json.JSONException;
import org.json.JSONObject;

public class tuancart extends HjActivity implements HttpRequestListener
{
	private static final String TAG = "tuancart";// 调试用tag
	public LayoutInflater inflater;
	/**
	 * Adapter over shopCartModel.list; MyLinearLayout asks it for one view per row.
	 */
	private ListAdapter listAdapter; 
	/**
	 * Holder of the row that getView last created or reused; it is shared, so it is only valid
	 * inside the current getView call.
	 */
	private ListHolder listHolder;
	private MyLinearLayout mylinear;
	private Button forwordButton1;
	private Button nextBuuton1;
	private Button submitshopcarButton;
	/**
	 * Posts picker requests and network results to the UI thread; assigned in onCreate after
	 * InitUI, so listeners read it only when an event fires.
	 */
	private UIHandler hander;
	private ShopCartModel shopCartModel;
	private ScrollView nextScrollView;
	private ScrollView firstScrollView;
	private LinearLayout shopcartLinearLayout;
	private LinearLayout step2_linearLayout;
	private LinearLayout step3_linearLayout;
	private EditText etAddress, etUsername, etPhone, etNote;
	private TextView tvTimeName, tvTotalprice;
	private Button shopcart_btn_forword2;
	/**
	 * Set to 1, 2 or 3 just before the submit, card-check or trade-number request; action()
	 * dispatches on its own tag argument.
	 */
	private int actionTag = 0;
	private TextView sentfeeEditText;// 配送费
	/**
	 * Raw "SendFee" extra, defaulting to "0.0"; the stripped copy below is the one used for
	 * totals.
	 */
	protected String sentFee;// 配送费
     
	private OrderModel orderModel;
	private EditText etSentTime1;// 时间
	private EditText etSentDate1;// 时间
	/**
	 * Delivery fee with the "￥" removed; it must parse as a float, because setChange and the
	 * submit handler add it to the food total.
	 */
	private String SendFee = "";

	/**
	 * Date and time the pickers open at and the delivery fields show; Calendar months are 0-based,
	 * so mMonth 2 is shown as "03".
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	int hour;
	int minute;

	private static final int SHOW_DATAPICK = 10;
	private static final int DATE_DIALOG_ID = 11;
	private static final int SHOW_TIMEPICK = 12;
	private static final int TIME_DIALOG_ID = 13;

	/** 提交订单返回的结果 */
	private String orderidString;
	private String statusString;
	/** 订单里提交的数据 */
	private int sendtype = 1;// 送达类型：1：送达 2：自提 3:到店
	private int paytype = 1; // 1 线下支付 0 :在线支付
	private int paydetailtype = 3;

	LinearLayout _s_pay_offline;
	LinearLayout _s_pay_online;
	LinearLayout giftcardLayout;
	ProgressDialog progressDialog = null;
	private CardInfo Card;

	TextView gf_sendfree;
	TextView gf_foodmoney;
	TextView gf_cardpay;
	TextView gf_allmoney;
	TextView gf_havemoney_TV;

	Button Cancel_giftcard_bt_;

	Button check_giftcard_bt_;

	EditText tbpwd1_, tbpwd2_, tbpwd3_, tbpwd4_;

	String giftcardpwdString = "";
	/**
	 * Gift card balance from the last successful card check, 0 until then; the submit handler caps
	 * the card payment at this value.
	 */
	private double Card_have_moeny = 0;

	public static final String R_CANCEL = "cancel";
	public static final String R_FAIL = "fail";
	public static final String R_SUCCESS = "success";

	private String dialogStr;// 等待框字符
	private String cardmsgString;// 消费信息字符
	/**
	 * Card ID from the server's "CID" field, stored on a successful card check.
	 */
	int CIDStringx = 0;// 礼品卡ID
	String paypasswordString = "";
	/**
	 * Raw reply of the trade-number request, passed unchanged to UPPayAssistEx.startPay.
	 */
	private String UNIONPayXML;// 银联支付信息
	SkillInfo myskillInfo;
	/**
	 * Server message or payment outcome, passed to AddOrder under "msg" or shown by j_showDialog.
	 */
	private String errorMSG;// 错误信息
	AddressList.ListViewAdapter addressListAdapter = null;

	private void InitUI()
	{
		// The layout must be set before any findViewById below, or each lookup returns null.
		setContentView(R.layout.skillcartlayout); 
		shopcartLinearLayout = (LinearLayout) findViewById(R.id.shopcart_linearLayout6); 

		step2_linearLayout = (LinearLayout) findViewById(R.id.step2_linearLayout);
		step3_linearLayout = (LinearLayout) findViewById(R.id.step3_linearLayout);

		tvTotalprice = (TextView) findViewById(R.id.tv_totalprice);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etUsername = (EditText) findViewById(R.id.etUserName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etNote = (EditText) findViewById(R.id.etNote);
		etSentDate1 = (EditText) findViewById(R.id.etSentDate1);
		etSentTime1 = (EditText) findViewById(R.id.etSentTime1);
		cardAndCoupon = (TextView) findViewById(R.id.tv_card_coupon);
		cardAndCoupon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});
		// 加载用户信息
		SharedPreferences usersetting = getApplicationContext()
				.getSharedPreferences(HJAppConfig.CookieName, 0);
		etAddress.setText(usersetting.getString("order_address", ""));
		etPhone.setText(usersetting.getString("order_phone", ""));
		etUsername.setText(usersetting.getString("order_username", ""));
		etNote.setText(usersetting.getString("order_note", ""));

		// 获取当前的日期和时间,初始化mDay,mMonth和mYear,mHour,mMinuter变量
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// 提交订单事件
		submitshopcarButton = (Button) findViewById(R.id.submit_shopcart);
		// Submit handler: it checks the fields in order and flags only the first bad one.
		submitshopcarButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 表单验证
				if (etUsername.getText().length() < 1)
				{
					etUsername.setError("请填写联系人姓名");
				} else if (etPhone.getText().length() < 1)
				{
					etPhone.setError("请填写联系人手机号码");
				} else if (checkMobilePhone(etPhone.getText().toString()) == false)
				{
					etPhone.setError("请输入正确的手机号码");
				} else if (etAddress.getText().length() < 1)
				{
					etAddress.setError("请填写联系地址");
				} else
				{
					// A new OrderModel is built on every valid submit and shares the cart's item
					// list rather than copying it.
					orderModel = new OrderModel();
					orderModel.list = shopCartModel.list;
						orderModel.setAddtime("");
					    orderModel.setShopId(shopCartModel.getShopId());
						orderModel.setShopName(shopCartModel.getShopname());
						orderModel.setPhone(etPhone.getText().toString());
						orderModel.setSentmoney(sentFee);
						UserDetail userinfo = OtherManager
								.getUserInfo(tuancart.this);
						// A null userId means no login, so the handler only shows a toast and
						// builds no request.
						if (userinfo.userId != null)
						{
							orderModel.setUsername(etUsername.getText()
									.toString());
							orderModel.setAddress(etAddress.getText()
									.toString());
							// Food total is the sum of price times count, plus the fee; for
							// example, two items at 12.5 with fee 3 give 28.0.
							float totalFoodPrice = 0;
							for (int i = 0; i < shopCartModel.list.size(); ++i)
							{
								int count = shopCartModel.list.get(i).getCount();
								totalFoodPrice += shopCartModel.list.get(i)
										.getPrice() * count;
							}
							totalFoodPrice += Float.parseFloat(SendFee);
							double last_cardpay;
							// The card pays the smaller of the total and the balance: a total of
							// 28.0 with a balance of 20 gives 20, and a balance of 50 gives 28.0.
							if (totalFoodPrice > Card_have_moeny)
							{
								last_cardpay = Card_have_moeny;
							} else
							{
								last_cardpay = totalFoodPrice;
							}

							orderModel.setTotalmoney(String
									.valueOf(totalFoodPrice));
							orderModel.setNote(etNote.getText().toString());
							orderModel.setRealname(userinfo.userName);
							orderModel.setUserid(userinfo.userId);
							orderModel.setSentmoney(SendFee);
							orderModel.setState("0");
							orderModel.setOrderType("1");
							orderModel.setOrdersource("1");
							orderModel.setCID(null);// 礼品卡号
							orderModel.setCIDStringx(null);// 礼品卡号
							orderModel.setBid(String.valueOf(OtherManager
									.getUserLocal(tuancart.this).buildid));
							// 自助下单支付时候的密码
							EditText tbpyapwd_ = (EditText) findViewById(R.id.tbpyapwd);
							String paypasswordString = tbpyapwd_.getText().toString();
							orderModel.setPayPassword(paypasswordString);
							orderModel.setSendtype(String.valueOf(sendtype));
							orderModel.setPayType(String.valueOf(paytype));
							// Offline payment takes its mode from the offline radio group; if none
							// of the three buttons is checked, no pay mode is set here.
							if (paytype == 1)
							{
								RadioGroup group = (RadioGroup) findViewById(R.id.radioGroupseofflinetype);
								switch (group.getCheckedRadioButtonId())
								{
								case R.id.radiooffpaytype3:
									orderModel.setPayMode("3");
									break;
								case R.id.radiooffpaytype4:
									orderModel.setPayMode("4");
									break;
								case R.id.radiooffpaytype5:
									orderModel.setPayMode("5");
									break;

								}

							} else
							{
								RadioGroup group = (RadioGroup) findViewById(R.id.radioGrouponlinetype);
								switch (group.getCheckedRadioButtonId())
								{
								case R.id.radioonlinepaytype1:
									orderModel.setPayMode("1");
									orderModel.setCID(null);
									orderModel.setCIDStringx("");
									break;
								case R.id.radioonlinepaytype2:
									// Card payment needs a card choice and a pay password; either
									// check returns before any dialog or request, so nothing is
									// sent.
									orderModel.setPayMode("2");
									orderModel.setCardpay(String
											.valueOf(last_cardpay));
									if (Card == null)
									{
										j_showDialog("请先选择礼品卡");
										return;
									}
									orderModel.setCID(null);
									orderModel.setCIDStringx("");
									if (orderModel.getPayPassword().length() < 1)
									{
										// 请输入支付密码
										j_showDialog("请输入支付密码");
										return;
									}
									break;
								}
							}
							// Date and time fields are joined with a space, such as "<date> 9:05".
							orderModel.setFoodinorderString("");
							orderModel.setEattime(etSentDate1.getText()
									.toString()
									+ " "
									+ etSentTime1.getText().toString());
							// 保存本次订单的常用信息
							SharedPreferences usersetting = getApplicationContext()
									.getSharedPreferences(
											HJAppConfig.CookieName, 0);
							SharedPreferences.Editor userinfoeditor = usersetting.edit();
							userinfoeditor.putString("order_phone", etPhone
									.getText().toString());
							userinfoeditor.putString("order_address",
									etAddress.getText().toString());
							userinfoeditor.putString("order_username",
									etUsername.getText().toString());
							userinfoeditor.putString("order_note", etNote
									.getText().toString());
							// commit() writes synchronously, so the values are saved before the
							// confirm dialog appears.
							userinfoeditor.commit();
							// 对话框提交
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
									tuancart.this);

							DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
							{

								public void onClick(DialogInterface dialog,
										int which)
								{
									// dialogStr must be set before showDialog(322), because
									// onCreateDialog builds the progress dialog from it.
									dialogStr = "订单提交中......";
									showDialog(322);
									// The request runs on a new thread, and its reply comes back
									// through action().
									new SubmitOrder().start();
								}
							};
							dialogBuilder.setTitle("点餐");
							dialogBuilder.setMessage("订单总金额："
									+ String.valueOf(totalFoodPrice)
									+ ",送餐地址："
									+ etAddress.getText().toString()
									+ ",确定提交订单?");
							dialogBuilder.setPositiveButton("确定",
									confirmListener);
							dialogBuilder.setNegativeButton("取消",
									null);
							dialogBuilder.create().show();
						} else
						{
							OtherManager.Toast(tuancart.this, "请登录后点餐");
						}
					

				}
			}
		});
		forwordButton1 = (Button) findViewById(R.id.shopcart_btn_forword1);
		forwordButton1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.v("tuancart", "forwordButton");
				finish();
			}
		});

		nextBuuton1 = (Button) findViewById(R.id.shopcart_btn_next1);
		nextBuuton1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Moves from step 2 to step 3 by showing the second scroll view and hiding the
				// first; the back button at 379 reverses this.
				nextScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView1);
				nextScrollView.setVisibility(View.VISIBLE);
				step3_linearLayout.setVisibility(View.VISIBLE);
				firstScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView2);
				firstScrollView.setVisibility(View.INVISIBLE);
				step2_linearLayout.setVisibility(View.INVISIBLE);
			}

		});
		shopcart_btn_forword2 = (Button) findViewById(R.id.shopcart_btn_forword2);
		shopcart_btn_forword2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				nextScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView1);
				nextScrollView.setVisibility(View.INVISIBLE);
				step3_linearLayout.setVisibility(View.INVISIBLE);
				firstScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView2);
				firstScrollView.setVisibility(View.VISIBLE);
				step2_linearLayout.setVisibility(View.VISIBLE);

			}
		});

		// 配送时间
		setDateTime();
		setTimeOfDay();
		// Focus and click both open the picker: the first tap on an unfocused field only gives it
		// focus, and later taps raise click events.
		etSentDate1.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Checks the view's current focus, so losing focus never opens the picker.
				if (v.isFocused())
				{
					Message msg = new Message();
					msg.what = SHOW_DATAPICK;
					hander.sendMessage(msg);
				}
			}
		});
		etSentDate1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				hander.sendMessage(msg);
			}
		});
		etSentTime1.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (v.isFocused())
				{
					Message msg = new Message();
					msg.what = SHOW_TIMEPICK;
					hander.sendMessage(msg);
				}
			}

		});
		etSentTime1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Message msg = new Message();
				msg.what = SHOW_TIMEPICK;
				hander.sendMessage(msg);
			}
		});
		// 送达方式
		RadioGroup sendtypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroupsendtype);
		tvTimeName = (TextView) findViewById(R.id.s_textView3_01);
		// Keeps sendtype in step with the checked button and renames the time label to match.
		sendtypeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (group.getCheckedRadioButtonId())
						{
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
		// 付款方式
		RadioGroup paytypegGroup = (RadioGroup) findViewById(R.id.radiopaytype);
		_s_pay_offline = (LinearLayout) findViewById(R.id.s_pay_offline);
		_s_pay_online = (LinearLayout) findViewById(R.id.s_pay_online);

		// Offline payment hides the online panel and the gift card panel; online payment shows its
		// panel, and the card panel is left to the online-type group.
		paytypegGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (group.getCheckedRadioButtonId())
						{
						case R.id.radiopaytype1:
							_s_pay_offline.setVisibility(View.VISIBLE);
							_s_pay_online.setVisibility(View.GONE);
							giftcardLayout.setVisibility(View.GONE);
							paytype = 1;
							break;
						case R.id.radiopaytype0:
							_s_pay_offline.setVisibility(View.GONE);
							_s_pay_online.setVisibility(View.VISIBLE);
							paytype = 0;
							break;
						}
					}
				});
		RadioGroup radioGrouponlinetype = (RadioGroup) findViewById(R.id.radioGrouponlinetype);
		giftcardLayout = (LinearLayout) findViewById(R.id.giftcard_linearlayout);
		radioGrouponlinetype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId)
					{
						switch (group.getCheckedRadioButtonId())
						{
						case R.id.radioonlinepaytype1:
							giftcardLayout.setVisibility(View.GONE);
							break;
						case R.id.radioonlinepaytype2:
							giftcardLayout.setVisibility(View.VISIBLE);
							break;
						}
					}
				});

		if (OtherManager.DEBUG)
		{
			Log.v(TAG, "InitUI() Success");
		}

		// 备注预设值
		Button my_remark1 = (Button) findViewById(R.id.my_remark1);
		// Each preset button appends its own label after a space, so a note "A" plus button "B"
		// becomes "A B", and an empty note gives " B".
		my_remark1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String tempremark = ((Button) v).getText().toString();
				final String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark2 = (Button) findViewById(R.id.my_remark2);
		my_remark2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String tempremark = ((Button) v).getText().toString();
				final String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark3 = (Button) findViewById(R.id.my_remark3);
		my_remark3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String tempremark = ((Button) v).getText().toString();
				final String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark4 = (Button) findViewById(R.id.my_remark4);
		my_remark4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String tempremark = ((Button) v).getText().toString();
				final String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark5 = (Button) findViewById(R.id.my_remark5);
		my_remark5.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final String tempremark = ((Button) v).getText().toString();
				final String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark6 = (Button) findViewById(R.id.my_remark6);
		my_remark6.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				final String tempremark = ((Button) v).getText().toString();
				final String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});

	}

	private TextView cardAndCoupon;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers the activity with the application so it can be closed together with the
		// others.
		EasyEatApplication.getInstance().addActivity(this);
		// Keeps the soft keyboard hidden when the screen opens, even though several fields can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle extras = getIntent().getExtras();
		shopCartModel = new ShopCartModel();
		// Builds a cart with one item at count 1 from the intent extras, using "0" or "" when a
		// key is missing.
		shopCartModel.setShopid(OtherManager.GetQueryString(extras, "shopid",
				"0"));
		shopCartModel.setShopname(OtherManager.GetQueryString(extras,
				"shopname", ""));
		shopCartModel.setTotalPrice(Float.parseFloat(OtherManager
				.GetQueryString(extras, "price", "0")));
		shopCartModel.setPeople(1);
		shopCartModel.setStatus("1");

		sentFee = OtherManager.GetQueryString(extras, "SendFee", "0.0");

		FoodInOrderModel foodinfo = new FoodInOrderModel();
		foodinfo.setId(OtherManager.GetQueryString(extras, "id", "0"));
		foodinfo.setName(OtherManager.GetQueryString(extras, "foodname", ""));
		foodinfo.setPrice(Float.parseFloat(OtherManager.GetQueryString(extras,
				"price", "0")));
		foodinfo.setCount(1);
		foodinfo.setPackageFree(0);
		shopCartModel.list.add(foodinfo);

		// statusString must be set before InitUI, because setDateTime inside InitUI reads it.
		statusString = shopCartModel.getStatus(); // status 商家是否营业
		InitUI();
		hander = new UIHandler();// 创建自定义的handler
		sentfeeEditText = (TextView) findViewById(R.id.tv_sentfee);

		// Reads the "SendFee" extra directly, without a default, and strips the currency sign so
		// the value can be parsed as a float.
		SendFee = extras.getString("SendFee").replace("￥", "");

		// Shows the starting totals; for example, price 25 and fee "5" show "￥30.0(含配送费)" and food
		// "￥25.0".
		float totalFoodPrice = 0;
		for (int i = 0; i < shopCartModel.list.size(); ++i)
		{
			int count = shopCartModel.list.get(i).getCount();
			totalFoodPrice += shopCartModel.list.get(i).getPrice() * count;
		}
		String totalpriceString = String
				.valueOf(Float.parseFloat(SendFee) + totalFoodPrice);
		String totalText = "￥" + totalpriceString + "(含配送费)";

		tvTotalprice.setText(totalText);
		sentfeeEditText.setText("￥" + SendFee);

		gf_sendfree = (TextView) findViewById(R.id.gf_sendmoney_TV);
		gf_sendfree.setText("配送费：+￥" + SendFee);

		gf_foodmoney = (TextView) findViewById(R.id.gf_foodmoney_TV);
		gf_foodmoney.setText("商品金额：￥" + totalFoodPrice);

		gf_cardpay = (TextView) findViewById(R.id.gf_cardpay_TV);
		gf_cardpay.setText("礼品卡：+￥" + 0);

		gf_allmoney = (TextView) findViewById(R.id.gf_allpay_TV);
		gf_allmoney.setText("应付总额：￥" + totalpriceString);

		gf_havemoney_TV = (TextView) findViewById(R.id.gf_havemoney_TV);

		// Builds the item rows only after the total views exist, since the row buttons call
		// setChange, which writes to tvTotalprice.
		ShowFoodListView();
	}

	/**
	 * Hands the order to AddOrder, with the server order ID, the serialized model, the shop, the
	 * pay mode under "isUNIONPay" and errorMSG, then finishes so Back does not return to this
	 * cart.
	 */
	private void GoOrderDetail()
	{
		Intent intent = new Intent(tuancart.this, AddOrder.class);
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
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Receives the UnionPay plugin's result; success goes straight to the order detail, and fail
	 * or cancel first shows a dialog whose button does the same.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("uppay", "onActivityResult() +++");

		// 处理银联手机支付控件返回的支付结果
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success"))
		{
			removeDialog(322);
			errorMSG = "银联支付成功";
			GoOrderDetail();
		} else if (payResult.equalsIgnoreCase("fail"))
		{
			removeDialog(322);
			// "pay_result" value is fail
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					errorMSG = "银联支付失败";
					GoOrderDetail();
				}
			};
			dialogBuilder.setTitle("支付失败");
			dialogBuilder.setMessage("支付失败！将跳转到订单详细页面！");
			dialogBuilder.setPositiveButton("确定", ok);
			dialogBuilder.setNegativeButton(null, null);
			dialogBuilder.create().show();
		} else if (payResult.equalsIgnoreCase("cancel"))
		{
			removeDialog(322);

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					errorMSG = "您取消了银联支付";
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

	/**
	 * Runs on the thread that created it in onCreate, so UI work for network replies and picker
	 * requests happens here and not on the request threads.
	 */
	private class UIHandler extends Handler
	{
		public static final int START_PAY = 2;
		public static final int NET_ERROR = -2;
		static final int GET_SKILLINFO = 17;
		static final int ORDER_SUBMIT_SUCCESS = 1;
		static final int FOOD_DOWNLOAD_SUCCESS = 3;
		static final int CEHCK_CARD_FAILE = 15;
		static final int CEHCK_CARD_SUCCESS = 14;
		static final int ORDER_SUBMIT_FAILE = 16;
		static final int ORDER_SUBMIT_FAILD = -1;

		public void handleMessage(Message msg)
		{
			if (OtherManager.DEBUG)
			{
				Log.v(TAG, "message.what:" + msg.what);
			}
			switch (msg.what)
			{
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			case CEHCK_CARD_SUCCESS:
				// progressDialog is dismissed here for card-check replies; it is a separate field
				// from dialog id 322.
				progressDialog.dismiss();
				gf_havemoney_TV.setText("余额：" + Card_have_moeny + "元");
				break;
			case CEHCK_CARD_FAILE:
				progressDialog.dismiss();

				OtherManager.Toast(tuancart.this, cardmsgString);
				break;
			case ORDER_SUBMIT_FAILE:
				removeDialog(322);
				OtherManager.Toast(tuancart.this, "支付密码错误，请重新输入");
				break;
			// A successful submit with pay mode "1" starts the trade-number request, tag 3, and
			// keeps the progress dialog open; any other mode goes straight to the order detail.
			case ORDER_SUBMIT_SUCCESS:
			case FOOD_DOWNLOAD_SUCCESS:
				if (orderModel.getPayMode().equals("1"))
				{
					// 获取交易流水号
					actionTag = 3;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("orderid", orderidString);
					httpManager = new HttpManager(tuancart.this,
							tuancart.this, "UnionPay/UnionPayGetTN.aspx?",
							params, 1, 3);
					httpManager.postRequest();
				} else
				{
					removeDialog(322);
					GoOrderDetail();
				}
				break;
			case START_PAY:
				UIONPay();
				break;
			case ORDER_SUBMIT_FAILD:
				j_showDialog(errorMSG);
				OtherManager.Toast(tuancart.this, "提交订单失败，请稍候再试！");
				break;
			case NET_ERROR:
				OtherManager.Toast(tuancart.this, "获取数据失败");
				break;
			// Codes 200 and 400 are handled here but are not produced by action() in this class.
			case 200:
				showDialog(111);
				break;

			case 400:
				OtherManager.Toast(tuancart.this, "暂无地址,请稍后进入地址薄添加");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Wraps the adapter in a plain LinearLayout inside the scroll view, so every row is built at
	 * once instead of by a ListView.
	 */
	private void ShowFoodListView()
	{
		listAdapter = new ListAdapter();
		mylinear = new MyLinearLayout(tuancart.this, listAdapter);
		mylinear.setOrientation(LinearLayout.VERTICAL);
		mylinear.setBackgroundResource(R.drawable.list_bg);
		mylinear.setAdapter();
		shopcartLinearLayout.addView(mylinear);
	}

	/**
	 * Recomputes the total after a count change and rebuilds the rows; a zero total displays as
	 * "￥0" instead of "￥0.0".
	 */
	private void setChange()
	{
		float totalFoodPrice = 0;
		for (int i = 0; i < shopCartModel.list.size(); ++i)
		{
			int count = shopCartModel.list.get(i).getCount();
			totalFoodPrice += shopCartModel.list.get(i).getPrice() * count;
		}
		String totalpriceString = String.valueOf(Float.parseFloat(SendFee)
				+ totalFoodPrice);
		if (totalpriceString.equals("-.0") || totalpriceString.equals(".0")
				|| totalpriceString.equals("0.0"))
		{
			totalpriceString = "0";
		}
		String totalText = "￥" + totalpriceString + "(含配送费)";

		tvTotalprice.setText(totalText);
		// Rebuilds every row, so new listeners capture current positions and the counts show their
		// new values.
		mylinear.setAdapter();

	}

	final class ListAdapter extends BaseAdapter
	{

		public int getCount()
		{
			return shopCartModel.list.size();
		}

		@Override
		public Object getItem(int index)
		{
			return shopCartModel.list.get(index);
		}

		@Override
		public long getItemId(int index)
		{
			return index;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent)
		{

			// A null convertView makes the row inflate a fresh layout, which is the case for every
			// call from MyLinearLayout.
			inflater = LayoutInflater.from(tuancart.this);

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.tuancart_item, null);
				Log.v(TAG, "convertView == null");

				listHolder = new ListHolder();

				listHolder.tv_foodCount = (TextView) convertView
						.findViewById(R.id.tv_foodcount);
				listHolder.tv_foodName = (TextView) convertView
						.findViewById(R.id.tv_foodname);
				listHolder.tv_foodPrice = (TextView) convertView
						.findViewById(R.id.tv_foodprice);
				listHolder.tv_foodUp = (TextView) convertView
						.findViewById(R.id.btn_number_plus);
				listHolder.tv_foodDown = (TextView) convertView
						.findViewById(R.id.btn_number_minus);

				convertView.setTag(listHolder);
			} else
			{
				listHolder = (ListHolder) convertView.getTag();
			}

			final FoodInOrderModel foodInOrderModel = shopCartModel.list
					.get(position);
			if (foodInOrderModel != null)
			{
				listHolder.tv_foodCount.setText(String.valueOf(foodInOrderModel
						.getCount()));
				listHolder.tv_foodPrice.setText(String.valueOf(foodInOrderModel
						.getPrice()));
				listHolder.tv_foodName.setText(foodInOrderModel.getName());

			} else
			{
				Log.v(TAG, "foodInOrderModel is null");
			}

			// The listener captures position and looks the item up again on click, so it acts on
			// the current list entry.
			View.OnClickListener upClickListener = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					FoodInOrderModel foodInOrderModelfix = shopCartModel.list
							.get(position);
					// The count stops at 99: a click at 99 does nothing.
					if (foodInOrderModelfix.getCount() == 99)
					{

					} else
					{
						foodInOrderModelfix.setAddCount(1);
						setChange();
						listAdapter.notifyDataSetChanged();
					}

				}
			};
			listHolder.tv_foodUp.setOnClickListener(upClickListener);

			View.OnClickListener downClickListener = new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					FoodInOrderModel foodInOrderModelfix = shopCartModel.list
							.get(position);
					// A click at count 0 does nothing, so the count never drops below zero from
					// this button.
					if (foodInOrderModelfix.getCount() == 0)
					{
					} else
					{

						foodInOrderModelfix.setRemCount(1);
						setChange();
						listAdapter.notifyDataSetChanged();
					}
				}
			};
			listHolder.tv_foodDown.setOnClickListener(downClickListener);

			return convertView;
		}
	}

	/**
	 * Holds one child per adapter row; setAdapter clears all of them and rebuilds them, calling
	 * getView with no view to reuse.
	 */
	final class MyLinearLayout extends LinearLayout
	{
		private ListAdapter adapter;

		public MyLinearLayout(Context context, ListAdapter listAdapter)
		{
			super(context);
			adapter = listAdapter;
		}

		private void setAdapter()
		{
			removeAllViews();
			int i = adapter.getCount();
			for (int j = 0; j < i; j++)
			{
				View view = adapter.getView(j, null, null);
				addView(view);
			}
		}
	}

	final class ListHolder
	{
		TextView tv_foodName;
		TextView tv_foodPrice;
		TextView tv_foodCount;
		TextView tv_foodDown;
		TextView tv_foodUp;

	}


	/**
	 * Sends each order line (a JSON text from beanToStringFix) as the object it holds, so nested
	 * JSON is sent as objects and the user's own text keeps its escapes. The order is sent as a
	 * one-element array.
	 */
	private class SubmitOrder extends Thread
	{
		@Override
		public void run()
		{
			Log.v(TAG, "SubmitOrder 向服务器请求数据...");
			String ordermodelstring = orderModel.beanToStringFix();
			try
			{
				String ordermodelstringfix = OrderModel.beanToStringSend(ordermodelstring);
				Log.v(TAG, "ordermodelstring:" + ordermodelstringfix);
				actionTag = 1;
				HashMap<String, String> params = new HashMap<String, String>();
				// The server expects the order wrapped in a one-element JSON array.
				params.put("ordermodel", "[" + ordermodelstringfix + "]");
				httpManager = new HttpManager(tuancart.this, tuancart.this,
						"Android/SubmitOrder.aspx?", params, 1, 1);
				httpManager.postRequest();
				Log.v(TAG, "[" + ordermodelstringfix + "]");
			} catch (Exception e)
			{
				// Any exception is only logged; no message is posted, so the progress dialog stays
				// until another event removes it.
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/** 校验礼品卡密码 */
	private class checkgiftcardpwd extends Thread
	{
		@Override
		public void run()
		{
			if (OtherManager.DEBUG)
			{
				Log.v(TAG, "checkgiftcardpwd 向服务器请求数据...");
			}
			try
			{
				// Sends the typed card password and the user ID; the reply is handled in action()
				// under tag 2.
				actionTag = 2;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pwd", "" + giftcardpwdString);
				params.put("uid", "" + OtherManager.getUserInfo(tuancart.this).userId);
				httpManager = new HttpManager(tuancart.this, tuancart.this,
						"Android/getcard.aspx?", params, 1, 2);
				httpManager.postRequest();
			} catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Removes a "+86" prefix, then requires 13, 15 or 18 followed by nine more digits, for 11
	 * digits in all; spaces or other prefixes fail.
	 */
	private boolean checkMobilePhone(String phone)
	{
		String str = phone.replace("+86", "");
		String regex = "^(13|15|18)[0-9]{9}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * HttpManager callback for all three requests, told apart by the tag passed to each
	 * HttpManager constructor: 1 submit, 2 card check, 3 trade number.
	 */
	@Override
	public void action(int code, Object result, int tag)
	{
		Message message = new Message();
		// Closes the progress dialog before any reply is parsed, whatever the outcome.
		removeDialog(322);
		// 260：请求成功
		if (code == HttpManager.SUCCESS)
		{
			String jsonString = (String) result;
			if (OtherManager.DEBUG)
			{
				Log.e(TAG, "jsonString:" + jsonString);
			}

			if (tag == 1)
			{
				try
				{
					JSONObject json = new JSONObject(jsonString);
					orderidString = json.getString("orderid");
					final String orderstateString = json.getString("orderstate");
					orderModel.setOrderid(orderidString);
					// An orderstate of "-1" marks failure; any other value counts as success, and
					// both cases read "msg" into errorMSG.
					if (orderstateString.equals("-1"))
					{
						message.what = UIHandler.ORDER_SUBMIT_FAILD;
						errorMSG = json.getString("msg");
					} else
					{
						errorMSG = json.getString("msg");
						message.what = UIHandler.ORDER_SUBMIT_SUCCESS;
					}

				} catch (Exception e)
				{
					message.what = UIHandler.NET_ERROR;
				}
			} else if (tag == 2)
			{
				try
				{
					JSONObject json = new JSONObject(jsonString);
					// Any code other than 200 shows the server's message.
					if (Integer.parseInt(json.getString("code")) != 200)
					{
						cardmsgString = json.getString("msg");
						message.what = UIHandler.CEHCK_CARD_FAILE;
					} else
					{

						// A non-numeric "cmoney" or "CID" throws NumberFormatException, which the
						// JSONException handler does not catch.
						Card_have_moeny = Double.parseDouble(json
								.getString("cmoney"));
						CIDStringx = Integer.parseInt(json.getString("CID"));
						message.what = UIHandler.CEHCK_CARD_SUCCESS;
					}

				} catch (JSONException e)
				{
					message.what = UIHandler.NET_ERROR;
					e.printStackTrace();
				}
			} else if (tag == 3)
			{
				// The trade-number reply is kept as raw text with no JSON parsing, and payment
				// starts at once.
				UNIONPayXML = jsonString;
				message = new Message();
				message.what = UIHandler.START_PAY;
			}

		} else
		{
			// A failed HTTP result posts NET_ERROR; an unknown tag leaves what at 0, which the
			// handler ignores.
			message.what = UIHandler.NET_ERROR;
		}
		hander.sendMessage(message);
	}

	/** 提交数据 */
	HttpManager httpManager = null;

	/** 设置显示日期 */
	private void setDateTime()
	{

		final Calendar c = Calendar.getInstance();
		// A status of "0" moves the default date to tomorrow; any other status keeps today.
		if (statusString.equals("0"))
		{
			// 获取当前日期往后一天的日期
			c.add(Calendar.DATE, 1);
		}
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();
	}

	/**
	 * 设置送达时间,自取,到店时间为45分钟
	 */
	private void setTimeOfDay()
	{

		final Calendar c = Calendar.getInstance();
		// 获取当前时间往后45分钟的时间
		c.add(Calendar.MINUTE, 45);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay();
	}

	/**
	 * 在框上设置日期,日期以yyyy-MM-dd格式显示
	 */
	private void updateDateDisplay()
	{
		// Pads month and day to two digits: month index 2 and day 5 give "-03-05".
		etSentDate1.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/* 在框上设置时间,时间以15:00格式显示 */
	private void updateTimeDisplay()
	{
		// Pads only the minutes: hour 9 and minute 5 give "9:05", not "09:05".
		etSentTime1.setText(new StringBuilder().append(mHour).append(":")
				.append((mMinute < 10) ? "0" + mMinute : mMinute));

	}

	/** 日期时间 监听,返回Date信息到相应的EditText */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/** 时间 监听,返回Date信息到相应的EditText */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	/** show_dialog */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Picker dialogs are created once and reused by showDialog, so they are reset here to the
		// current values before each display.
		switch (id)
		{
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;

		}
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		Log.v(TAG, "onCreateDialog:" + id);
		// Dialog 322 is rebuilt from dialogStr after each removeDialog, so a new text takes effect
		// the next time it is shown.
		if (id == 322)
		{
			dialog = OtherManager.createProgressDialog(this, dialogStr);
		} else
		{
			switch (id)
			{
			case DATE_DIALOG_ID:
				dialog = new DatePickerDialog(this, mDateSetListener, mYear,
						mMonth, mDay);
				break;
			case TIME_DIALOG_ID:
				dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
						mMinute, true);
				break;
			default:
				dialog = null;
			}
		}
		return dialog;
	}

	public void UIONPay()
	{
		// 通过银联工具类启动支付插件
		int ret = UPPayAssistEx.startPay(this, null, null, UNIONPayXML, "00");
		if (ret == -1)
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Retrying calls UIONPay again, so the dialog and install prompt repeat until
					// the plugin starts or the user cancels.
					UIONPay();
				}
			};
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(322);
					errorMSG = "您取消了银联支付";
					GoOrderDetail();
				}
			};
			dialogBuilder.setTitle("银联支付插件安装");
			dialogBuilder.setMessage("已经安装完成银联支付插件？");
			dialogBuilder.setPositiveButton("安装完成", ok);
			dialogBuilder.setNegativeButton("取消", cancel);
			dialogBuilder.create().show();

			// The install prompt is launched right after the dialog is shown, so the dialog is
			// waiting when the user comes back.
			UPPayAssistEx.installUPPayPlugin(this);
		}
	}

	/**
	 * Shows a message that cannot be cancelled; its button only closes it, so no further step
	 * follows.
	 */
	private void j_showDialog(String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{

							}
						});
		builder.create().show();
	}
}
