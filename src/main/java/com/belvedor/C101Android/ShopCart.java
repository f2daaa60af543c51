/*
 * Runs a two-step checkout for the cart held in the shared app object. Step one lists the cart
 * lines with plus and minus controls and a running total; step two collects contact details, the
 * delivery or pick-up type, the eat time and the payment type, then posts the order. Every request
 * goes through HttpManager with this activity as listener; action parses each reply by its tag and
 * posts a code to hander, whose handleMessage updates the views. app.shopCartModel,
 * app.reciveAddressList and app.selectIndex are shared with other screens, and fields such as
 * totalFoodPrice, SendFee, orderModel and errorMSG carry state between the steps. The normal
 * sequence is onResume filling step one, the next button fetching addresses, an address check,
 * then submit, confirmation, addOrder and finally GoOrderDetail.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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

import com.belvedor.Model.CardListModel;
import com.belvedor.Model.CouponListModel;
import com.belvedor.Model.FoodInOrderModel;
import com.belvedor.Model.OrderModel;
import com.belvedor.Model.ReciveAddressListModel;
import com.belvedor.Model.ReciveAddressModel;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;
import com.belvedor.util.HJAppConfig;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点餐详细页
 * 
 */
public class ShopCart extends HjActivity implements HttpRequestListener {

	/**
	 * Equal to the pay_result values that onActivityResult compares against, ignoring case.
	 */
	public static final String R_CANCEL = "cancel";
	public static final String R_FAIL = "fail";
	public static final String R_SUCCESS = "success";

	TextView gf_sendfree, gf_foodmoney, gf_allmoney;
	EditText tbpwd1_, tbpwd2_, tbpwd3_, tbpwd4_;
	Button check_giftcard_bt_, Cancel_giftcard_bt_;
	LinearLayout _s_pay_offline, _s_pay_online, giftcardLayout;
	TextView gf_havemoney_TV, gf_cardpay;

	private static final String TAG = "ShopCart";

	private TextView sentfeeEditText, tvTotalprice;

	private EditText etUsername, etPhone, etAddress, etArea, etNote,
			etSentDate1, etSentTime1;
	private ScrollView nextScrollView;

	private Button nextBuuton1, submitshopcarButton, shopcart_btn_forword2,
			forwordButton1;

	private Button btnNewAddress;

	protected AlertDialog.Builder builder;

	private LinearLayout shopcartLinearLayout, step2_linearLayout,
			step3_linearLayout;
	AddressList.ListViewAdapter addressListAdapter = null;
	private ListHolder listHolder;
	private ListAdapter listAdapter;
	/**
	 * Set to a request code just before each HttpManager call; action itself branches on its tag
	 * argument instead.
	 */
	private int actionTag = 0;
	private MyLinearLayout mylinear;
	private float totalFoodPrice;// 此次点菜总价
	private OrderModel orderModel;
	private String orderidString;
	private String statusString;
	/**
	 * String copy of app.shopCartModel.sendFee, set in onResume and parsed with Float.parseFloat
	 * by setChange and submit. The "0.0" default keeps that parse from failing before onResume has
	 * run.
	 */
	private String SendFee = "0.0";
	/**
	 * Text for progress dialog 322. It must be set before showDialog(322), because onCreateDialog
	 * reads it when the dialog is built.
	 */
	private String dialogStr;
	/**
	 * Server message after a failed submit, "" after a successful one, or the UnionPay outcome
	 * text. GoOrderDetail passes it on as "msg".
	 */
	private String errorMSG;
	private String cardmsgString;
	private String tel;

	int hour;
	int minute;

	/**
	 * 1, 2 or 3 from the send-type radio group, sent as the order's send type.
	 */
	private int sendtype = 1;// 取餐方式
	/**
	 * 4 or 5 from the pay-type radio group. With 5, submit requires a coupon selection and puts
	 * Coupon into the order's CID.
	 */
	private int paytype = 4;// 支付方式
	private int paydetailtype = 3;
	ProgressDialog progressDialog = null;

	String giftcardpwdString = "";

	String shopCouponpwd = "";

	/**
	 * Card balance parsed from a tag 2 reply.
	 */
	private double Card_have_moeny = 0;// 礼品卡余额

	int CIDStringx = 0;

	/**
	 * Address-entry dialog from AddNewAddress. While it is showing, onResume refreshes it instead
	 * of rebuilding the cart.
	 */
	private UserAddressDedail dailog;

	String paypasswordString = "";

	/**
	 * When this equals "2", the next button offers to dial tel instead of opening step two.
	 */
	private String Grade = "1";

	HttpManager httpManager = null;

	private UIHandler hander;
	/**
	 * SHOW_DATAPICK and SHOW_TIMEPICK go through the same handleMessage switch as UIHandler's own
	 * codes, so their values must not collide with those codes. DATE_DIALOG_ID and TIME_DIALOG_ID
	 * are dialog ids and must differ from 322 and 111.
	 */
	private static final int SHOW_DATAPICK = 10;
	private static final int DATE_DIALOG_ID = 11;
	private static final int SHOW_TIMEPICK = 12;
	private static final int TIME_DIALOG_ID = 13;

	private LinearLayout llTime;

	/**
	 * Set just before AddressList starts. The next onResume sees it, validates the building of the
	 * chosen address once, and clears it.
	 */
	private boolean isSelectAddr = false;
	private RadioGroup sendtimeRadioGroup;
	private RadioButton sendtime2radio;

	// 银联支付相关
	private String UNIONPayXML;

	// 日期,时间
	private int mYear;
	/**
	 * mYear through mMinute hold the date and time shown in etSentDate1 and etSentTime1, and they
	 * seed the pickers.
	 */
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	public LayoutInflater inflater;

	/**
	 * Coupon and Card are replaced by the CardAndCouponList callback. Coupon becomes the order's
	 * CID when paytype is 5.
	 */
	private CouponListModel Coupon;// 店铺券对象
	private CardListModel Card;// 礼品卡对象
	private TextView cardAndCoupon;

	/**
	 * Set only when a building check succeeds and sent with the order, so it stays null until an
	 * address passes that check.
	 */
	private String addressID;// 地址id

	private TextView tvTimeName;

	/**
	 * Inflates shop_cart, looks up every view and wires each listener. onCreate calls it after
	 * hander and app.reciveAddressList exist, because the listeners read both.
	 */
	private void InitUI() {

		setContentView(R.layout.shop_cart);

		sentfeeEditText = (TextView) findViewById(R.id.tv_sentfee);

		this.nextScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView1);
		this.firstScrollView = (ScrollView) findViewById(R.id.shopcart_scrollView2);
		this.shopcartLinearLayout = (LinearLayout) findViewById(R.id.shopcart_linearLayout6);// 购物车列表所在linearlayout控件
		this.step2_linearLayout = (LinearLayout) findViewById(R.id.step2_linearLayout);
		this.step3_linearLayout = (LinearLayout) findViewById(R.id.step3_linearLayout);
		tvTotalprice = (TextView) findViewById(R.id.tv_totalprice);
		cardAndCoupon = (TextView) findViewById(R.id.tv_card_coupon);
		// Requires a non-null userId. The callback replaces Card and Coupon and relabels the
		// views: a null card sets the no-card text, a coupon list of two or more shows the first
		// cardnum plus "...", exactly one shows that cardnum, and an empty or null coupon shows
		// the no-coupon text.
		cardAndCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.userInfo.userId == null)
					OtherManager.Toast(ShopCart.this, "请登陆后点餐");
				else {
					CardAndCouponList dialog = new CardAndCouponList(
							ShopCart.this, app.shopCartModel.getShopId(),
							app.userInfo.userId,
							new CardAndCouponList.OnGetInPut() {
								@Override
								public void getInput(CardListModel card,
										CouponListModel coupon) {
									Card = card;
									Coupon = coupon;
									TextView gf_cardpay = (TextView) ShopCart.this
											.findViewById(R.id.gf_cardpay_TV112);
									TextView gf_coupon = (TextView) ShopCart.this
											.findViewById(R.id.gf_couponpay_TV112);
									// A non-null card leaves the card label as it was.
									if (Card == null) {
										gf_cardpay.setText("暂无选择礼品卡");
									}
									if (Coupon != null) {
										if (Coupon.list.size() > 1)
											gf_coupon
													.setText(Coupon.list
															.get(0).cardnum
															+ "...");
										else if (Coupon.list.size() == 1)
											gf_coupon
													.setText(Coupon.list
															.get(0).cardnum);
										else
											gf_coupon.setText("暂无选择店铺券");
									} else
										gf_coupon.setText("暂无选择店铺券");
								}
							}, true, totalFoodPrice, Coupon);
					dialog.show();
				}

			}
		});

		btnNewAddress = (Button) findViewById(R.id.btn_reminders);
		btnNewAddress.requestFocus();
		btnNewAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AddNewAddress();
			}

		});
		// With no saved addresses the user is sent to create one; otherwise to pick one from
		// AddressList.
		OnClickListener SelectListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (app.reciveAddressList.list.size() == 0) {
					AddNewAddress();

				} else {
					SelectAddress();
				}
			}
		};
		android.view.View.OnFocusChangeListener SelectFocusChange = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Same rule as the click listener, but it fires only when the field gains focus.
				if (arg1) {
					if (app.reciveAddressList.list.size() == 0) {
						AddNewAddress();

					} else {
						SelectAddress();
					}
				}

			}
		};
		this.etAddress = (EditText) findViewById(R.id.etAddress);
		etAddress.setOnClickListener(SelectListener);
		etAddress.setOnFocusChangeListener(SelectFocusChange);
		this.etUsername = (EditText) findViewById(R.id.etUserName);
		this.etPhone = (EditText) findViewById(R.id.etPhone);
		this.etNote = (EditText) findViewById(R.id.etNote);
		this.etArea = (EditText) findViewById(R.id.et_area);
		this.etSentDate1 = (EditText) findViewById(R.id.etSentDate1);
		this.etSentTime1 = (EditText) findViewById(R.id.etSentTime1);

		// Seeds the picker fields with the current moment. onResume later overwrites them through
		// setDateTime and setTimeOfDay.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		this.submitshopcarButton = (Button) findViewById(R.id.submit_shopcart);
		this.submitshopcarButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Checks run in order: phone not empty, phone matching checkMobilePhone, then
				// address not empty. The order is built only after all three pass.
				if (etPhone.getText().length() < 1) {
					etPhone.setError("请填写联系人手机号码");
				} else {
					if (checkMobilePhone(etPhone.getText().toString())) {
						if (etAddress.getText().length() < 1) {
							etAddress.setError("请填写联系地址");
						} else {
							orderModel = new OrderModel();
							// A copy, since the cart list is cleared once the order is in.
							orderModel.list = new ArrayList<FoodInOrderModel>(app.shopCartModel.list);
							orderModel.setAddtime("");
							orderModel.setShopId(app.mShop.getId());
							orderModel.setShopName(app.mShop.getName());
							orderModel.setPhone(etPhone.getText().toString());
							orderModel.setUsername(etUsername.getText()
									.toString());
							orderModel.setAddress(etAddress.getText()
									.toString());
							// The total is recomputed from the live cart rather than trusted from
							// the last display, then the fee is added.
							totalFoodPrice = 0;
							for (int i = 0; i < app.shopCartModel.list.size(); i++) {
								totalFoodPrice = totalFoodPrice
										+ app.shopCartModel.list.get(i)
												.getCount()
										* app.shopCartModel.list.get(i)
												.getPrice();
							}
							totalFoodPrice += Float.parseFloat(SendFee);
							double cardPayMoney = totalFoodPrice > Card_have_moeny ? Card_have_moeny
									: totalFoodPrice;

							orderModel.setTotalmoney(String
									.valueOf(totalFoodPrice));
							orderModel.setNote(etNote.getText().toString());
							orderModel.setRealname(app.userInfo.userName);
							orderModel.setUserid(app.userInfo.userId);
							orderModel.setSentmoney(SendFee);
							orderModel.setState("0");
							orderModel.setOrderType("0");
							orderModel.setOrdersource("4");
							// CID and CIDStringx are reset on every submit. CID is filled again
							// below only for paytype 5.
							orderModel.setCID(null);
							orderModel.setCIDStringx("");
							// Building id from the user's stored location.
							orderModel
									.setBid(String.valueOf(OtherManager
											.getUserLocal(ShopCart.this)
											.buildid));
							EditText tbpyapwd_ = (EditText) findViewById(R.id.tbpyapwd);
							String paypasswordString = tbpyapwd_.getText().toString();
							orderModel.setPayPassword(paypasswordString);

							// 1送餐，2自提，3到店
							orderModel.setSendtype(String.valueOf(sendtype));

							orderModel.setPayType(String.valueOf(paytype));
							// Passes when Coupon exists and either it has lines or a non-empty
							// Card was chosen. A null Coupon always stops the submit with a
							// dialog.
							if (paytype == 5) {
								if (Coupon == null
										|| (Coupon.list.size() == 0 && (Card == null || Card.list
												.size() == 0))) {
									j_showDialog("请先选择兑换券！");
									return;
								} else
									orderModel.setCID(Coupon);

							}
							orderModel.setFoodinorderString("");
							// When the time row is visible, the field text "date time" is sent as
							// entered. Otherwise the current moment is formatted as year-month-day
							// hours:minutes:seconds.
							if (llTime.isShown()) {
								orderModel
										.setEattime(etSentDate1.getText()
												.toString()
												+ " "
												+ etSentTime1.getText()
														.toString());
							} else {
								// Date.getYear counts from 1900 and getMonth from 0, hence the
								// +1900 and +1 in the format.
								Date curDate = new Date(System
										.currentTimeMillis());// 获取当前时间
								orderModel.setEattime(String.format(
										"%4d-%02d-%02d %02d:%02d:%02d",
										curDate.getYear() + 1900,
										curDate.getMonth() + 1,
										curDate.getDate(), curDate.getHours(),
										curDate.getMinutes(),
										curDate.getSeconds()));
							}
							orderModel.setAddressID(addressID);
							// Stores the contact fields, and onResume reads back address, phone
							// and user name to prefill the next checkout.
							SharedPreferences usersetting = getApplicationContext()
									.getSharedPreferences(
											HJAppConfig.CookieName, 0); // 保存用户属性
							SharedPreferences.Editor userinfoeditor = usersetting
									.edit();
							userinfoeditor.putString("order_phone", etPhone
									.getText().toString());
							userinfoeditor.putString("order_address", etAddress
									.getText().toString());
							userinfoeditor.putString("order_username",
									etUsername.getText().toString());
							userinfoeditor.putString("order_note", etNote
									.getText().toString());
							userinfoeditor.commit();

							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
									ShopCart.this);
							DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// dialogStr is set before showDialog(322), so the progress
									// dialog shows the submit text. The negative button only
									// closes the confirmation.
									dialogStr = "订单提交中......";
									showDialog(322);
									addOrder();

								}
							};
							dialogBuilder.setTitle("点餐");
							dialogBuilder
									.setMessage("订单总金额："
											+ String.valueOf(totalFoodPrice)
											+ ",送餐地址："
											+ etAddress.getText().toString()
											+ ",确定提交订单?");
							dialogBuilder
									.setPositiveButton("确定",
											ok);
							dialogBuilder.setNegativeButton("取消", null);
							dialogBuilder.create().show();
						}
					} else {
						etPhone.setError("请输入正确的手机号码");
					}
				}
			}
		});
		this.forwordButton1 = (Button) findViewById(R.id.shopcart_btn_forword1);
		this.forwordButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				app.sendBroadcast(new Intent("com.belvedor.common.tap1"));
			}
		});
		this.nextBuuton1 = (Button) findViewById(R.id.shopcart_btn_next1);
		this.nextBuuton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty cart is refused first. A missing or empty userId leads to a choice
				// between logging in and a guest path; only a logged-in user reaches the
				// minimum-amount and phone-only checks.
				if (app.shopCartModel.list.size() == 0) {
					Toast.makeText(ShopCart.this, "购物车为空，无法提交订单", 5).show();
				} else {
					if (app.userInfo.userId == null
							|| app.userInfo.userId.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShopCart.this).setTitle("提示").setMessage("请登陆后订餐");
						DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent loginIntent = new Intent(ShopCart.this,
										Login.class);
								loginIntent.putExtra("isReturn", true);
								startActivity(loginIntent);
							}
						};
						DialogInterface.OnClickListener guestListener = new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The guest path sets userId to "0" and opens step two without
								// fetching any saved addresses.
								app.userInfo.userId = "0";
								ShopCart.this.nextScrollView = (ScrollView) ShopCart.this
										.findViewById(R.id.shopcart_scrollView1);
								ShopCart.this.nextScrollView
										.setVisibility(View.VISIBLE);
								ShopCart.this.step3_linearLayout
										.setVisibility(View.VISIBLE);
								ShopCart.this.firstScrollView = ((ScrollView) ShopCart.this
										.findViewById(R.id.shopcart_scrollView2));
								ShopCart.this.firstScrollView
										.setVisibility(View.INVISIBLE);
								ShopCart.this.step2_linearLayout
										.setVisibility(View.INVISIBLE);
							}
						};
						Dialog dialog = builder
								.setPositiveButton("登陆点餐", loginListener)
								.setNegativeButton("不登陆点餐", guestListener)
								.create();
						dialog.show();

					} else {
						// Compares the food-only total from onResume or setChange against the shop
						// minimum. With food 18, minimum 20 and fee 3, the order is refused.
						if (totalFoodPrice < app.shopCartModel.minMoney) {
							Toast.makeText(
									ShopCart.this,
									String.format(
											"您选购总金额小于商家规定金额%.2f￥，无法提交订单",
											app.shopCartModel.minMoney), 5)
									.show();
						} else if (Grade.equals("2")) {
							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
									ShopCart.this);
							dialogBuilder.setTitle("点餐");
							dialogBuilder.setMessage("该商家只支持电话订餐，点击确定拨打商家号码?");

							dialogBuilder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											Uri uri = Uri.parse("tel:" + tel);
											Intent callIntent = new Intent(
													Intent.ACTION_CALL, uri);
											startActivity(callIntent);
										}

									});
							dialogBuilder.setNegativeButton("取消", null);
							dialogBuilder.create().show();
						} else {
							// Shows step two, hides step one, then loads the user's addresses so
							// the first one can be checked.
							Log.v(TAG, "nextBuuton");
							ShopCart.this.nextScrollView = (ScrollView) ShopCart.this
									.findViewById(R.id.shopcart_scrollView1);
							ShopCart.this.nextScrollView
									.setVisibility(View.VISIBLE);
							ShopCart.this.step3_linearLayout
									.setVisibility(View.VISIBLE);
							ShopCart.this.firstScrollView = (ScrollView) ShopCart.this
									.findViewById(R.id.shopcart_scrollView2);
							ShopCart.this.firstScrollView
									.setVisibility(View.INVISIBLE);
							ShopCart.this.step2_linearLayout
									.setVisibility(View.INVISIBLE);
							GetAddressList();
						}
					}
				}
			}
		});
		// Returns to step one without changing any entered data.
		this.shopcart_btn_forword2 = (Button) findViewById(R.id.shopcart_btn_forword2);
		this.shopcart_btn_forword2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "shopcart_btn_forword2");
				ShopCart.this.nextScrollView = (ScrollView) ShopCart.this
						.findViewById(R.id.shopcart_scrollView1);
				ShopCart.this.nextScrollView.setVisibility(View.INVISIBLE);
				ShopCart.this.step3_linearLayout
						.setVisibility(View.INVISIBLE);
				ShopCart.this.firstScrollView = (ScrollView) ShopCart.this
						.findViewById(R.id.shopcart_scrollView2);
				ShopCart.this.firstScrollView.setVisibility(View.VISIBLE);
				ShopCart.this.step2_linearLayout
						.setVisibility(View.VISIBLE);
			}
		});

		// 时间选择
		etSentDate1.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The listener tests v.isFocused(), so only gaining focus posts SHOW_DATAPICK;
				// handleMessage then opens the date dialog.
				if (v.isFocused()) {
					Message msg = new Message();
					msg.what = SHOW_DATAPICK;
					hander.sendMessage(msg);
				}
			}
		});

		etSentDate1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				hander.sendMessage(msg);
			}
		});

		etSentTime1.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (v.isFocused()) {
					Message msg = new Message();
					msg.what = SHOW_TIMEPICK;
					hander.sendMessage(msg);
				}
			}
		});

		etSentTime1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_TIMEPICK;
				hander.sendMessage(msg);
			}
		});

		// 取餐方式
		RadioGroup sendtypeRadioGroup = (RadioGroup) findViewById(R.id.radioGroupsendtype);
		tvTimeName = (TextView) findViewById(R.id.s_textView3_01);
		// Relabels the time row for delivery, pick-up or in-store, and stores 1, 2 or 3 in
		// sendtype.
		sendtypeRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg0.getCheckedRadioButtonId()) {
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
		// 送餐时间radio
		sendtimeRadioGroup = (RadioGroup) findViewById(R.id.radioGroupsendtime);
		// sendtime1radio hides the time row, so submit sends the current moment. sendtime2radio
		// shows it, so submit sends the chosen date and time.
		llTime = (LinearLayout) findViewById(R.id.getsendtime1_time);
		sendtime2radio = (RadioButton) findViewById(R.id.sendtime2radio);
		sendtimeRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg0.getCheckedRadioButtonId()) {
						case R.id.sendtime1radio:
							llTime.setVisibility(View.GONE);
							break;
						case R.id.sendtime2radio:
							llTime.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		// 支付方式
		RadioGroup paytypegGroup = (RadioGroup) findViewById(R.id.radiopaytype);
		_s_pay_offline = (LinearLayout) findViewById(R.id.s_pay_offline);
		_s_pay_online = (LinearLayout) findViewById(R.id.s_pay_online);
		// radiopaytype1 selects 4 and radiopaytype0 selects 5. Submit applies the coupon check
		// only to 5.
		paytypegGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.radiopaytype1:
					paytype = 4;
					break;
				case R.id.radiopaytype0:
					paytype = 5;
					break;
				}
			}
		});

		// Shows the gift-card layout only for radioonlinepaytype2.
		RadioGroup radioGrouponlinetype = (RadioGroup) findViewById(R.id.radioGrouponlinetype);
		giftcardLayout = (LinearLayout) findViewById(R.id.giftcard_linearlayout);
		radioGrouponlinetype
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						switch (arg0.getCheckedRadioButtonId()) {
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
			Log.v(TAG, "InitUI() Success");

		// Each remark button appends a space and its own label to the note. A note of "A" plus
		// button "B" gives "A B", and an empty note gives a leading space.
		Button my_remark1 = (Button) this.findViewById(R.id.my_remark1);
		my_remark1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				String tempremark = btn.getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark2 = (Button) this.findViewById(R.id.my_remark2);
		my_remark2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				String tempremark = btn.getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark3 = (Button) this.findViewById(R.id.my_remark3);
		my_remark3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				String tempremark = btn.getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark4 = (Button) this.findViewById(R.id.my_remark4);
		my_remark4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				String tempremark = btn.getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark5 = (Button) this.findViewById(R.id.my_remark5);
		my_remark5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				String tempremark = btn.getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
		Button my_remark6 = (Button) this.findViewById(R.id.my_remark6);
		my_remark6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Button btn = (Button) v;
				String tempremark = btn.getText().toString();
				String etNotesString = etNote.getText().toString();
				etNote.setText(etNotesString + " " + tempremark);
			}
		});
	}

	/**
	 * The flag is set before starting AddressList, so that on return onResume checks the building
	 * of the entry at app.selectIndex.
	 */
	protected void SelectAddress() {
		isSelectAddr = true;
		Intent intent = new Intent(this, AddressList.class);
		intent.putExtra("select", true);
		startActivity(intent);

	}

	/**
	 * The callback appends the new address, selects it by its new last index (a list of 2 gives
	 * index 2), and checks that the shop serves its building.
	 */
	protected void AddNewAddress() {
		dailog = new UserAddressDedail(this, null, true,
				new UserAddressDedail.UpdateAddress() {

					@Override
					public void updateAddress(ReciveAddressModel ra) {
						app.reciveAddressList.list.add(ra);
						app.reciveAddressList.UpdatGourpShow();
						app.selectIndex = app.reciveAddressList.list.size()
								- 1;
						CheckBuidID();
					}
				}, app.userInfo.userId,
				app.mShop.getId());
		dailog.show();
	}

	/**
	 * GET of the user's addresses behind progress dialog 322. action handles the reply under tag
	 * 4, and success leads to selecting index 0 and CheckBuidID.
	 */
	private void GetAddressList() {
		actionTag = 4;
		dialogStr = "获取初始化数据......";
		showDialog(322);
		this.httpManager = new HttpManager(this, this,
				"Android/GetUserAddressList.aspx?userid="
						+ app.userInfo.userId, null, 1, 4);
		httpManager.getRequeest();
	}

	/**
	 * Asks whether the shop delivers to the building of the selected address. The reply comes back
	 * through action under tag 6, and state 1 fills the contact fields from that address.
	 */
	private void CheckBuidID() {
		actionTag = 5;
		dialogStr = "验证数据中......";
		showDialog(322);
		this.httpManager = new HttpManager(this, this,
				"Android/checkbuilding.aspx?tid=" + app.mShop.getId()
						+ "&bid="
						+ app.reciveAddressList.list.get(app.selectIndex)
								.getBuildID(), null, 1,
				6);
		httpManager.getRequeest();
	}

	/**
	 * Each order line (a JSON text from beanToStringFix) is sent as the object it holds, so nested
	 * JSON is sent as objects and the user's own text keeps its escapes. The server gets the order
	 * as a one-element array under "ordermodel", and the reply comes back through action with
	 * tag 1.
	 */
	private void addOrder() {
		String ordermodelstring = orderModel.beanToStringFix();
		String ordermodelstringfix = ordermodelstring;
		// If beanToStringSend throws, the unconverted string from beanToStringFix is sent instead.
		try {
			ordermodelstringfix = OrderModel.beanToStringSend(ordermodelstring);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v(TAG, "ordermodelstring:" + ordermodelstringfix);
		actionTag = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ordermodel", "[" + ordermodelstringfix + "]");
		httpManager = new HttpManager(this, this, "Android/SubmitOrder.aspx?",
				params, 1, 1);
		httpManager.postRequest();

		Log.v(TAG, "[" + ordermodelstringfix + "]");
	}

	private ScrollView firstScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application and keeps the soft keyboard hidden on
		// entry.
		EasyEatApplication.getInstance().addActivity(this); // 放入制定队列
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Log.v(TAG, "0000000000:" + statusString);
		// hander must exist before InitUI, because the date and time listeners post to it.
		hander = new UIHandler();
		// Guarantees a non-null address list for InitUI's listeners and for action's tag 4 branch.
		if (app.reciveAddressList == null)
			app.reciveAddressList = new ReciveAddressListModel();
		this.InitUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Three cases, checked in order: refresh an open address dialog, validate an address
		// picked in AddressList, or otherwise rebuild step one from the cart.
		if (dailog != null && dailog.isShowing()) {
			dailog.updateView();
		} else if (isSelectAddr) {
			CheckBuidID();
			isSelectAddr = false;
		} else {

			// An empty or missing cart shows a toast, broadcasts tap0 and stops, so nothing below
			// runs.
			if (app.shopCartModel == null || app.shopCartModel.list.size() <= 0) {
				Toast.makeText(getApplicationContext(), "没有选购任何餐品，请先选购餐品",
						5).show();
				app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
				return;
			} else {

				Log.v(TAG, "ShowFoodListView S");
				this.totalFoodPrice = 0;
				// Status 0 hides the time choice and forces the time row visible. Status 1 shows
				// the choice but hides its "set a time" option and the row, so the order always
				// uses the current moment.
				if (app.mShop.getStatus() == 0) {
					sendtimeRadioGroup.setVisibility(View.GONE);
					llTime.setVisibility(View.VISIBLE);
				} else if (app.mShop.getStatus() == 1) {
					sendtimeRadioGroup.setVisibility(View.VISIBLE);
					sendtime2radio.setVisibility(View.GONE);
					llTime.setVisibility(View.GONE);
				}
				String tempallmoney;
				SendFee = String.valueOf(app.shopCartModel.sendFee);
				for (int i = 0; i < app.shopCartModel.list.size(); i++) {
					totalFoodPrice = totalFoodPrice
							+ app.shopCartModel.list.get(i).getCount()
							* app.shopCartModel.list.get(i).getPrice();
				}

				// The shown total adds shopCartModel.sendFee, and submit and setChange add the same
				// fee as the SendFee string.
				tempallmoney = "￥"
						+ String.valueOf(totalFoodPrice
								+ app.shopCartModel.sendFee);
				tvTotalprice.setText(tempallmoney);
				this.sentfeeEditText.setText("￥"
						+ app.shopCartModel.sendFee);

				// Clears the old row container first; without this each resume would add another
				// copy of the cart list.
				this.shopcartLinearLayout.removeAllViews();
				this.ShowFoodListView();
				Log.v(TAG, "ShowFoodListView E");

				// Prefills the contact fields with the values saved at the last submit, with ""
				// when none were saved.
				SharedPreferences usersetting = getApplicationContext()
						.getSharedPreferences(HJAppConfig.CookieName, 0);

				this.etAddress.setText(usersetting
						.getString("order_address", ""));
				this.etPhone.setText(usersetting.getString("order_phone", ""));
				this.etUsername.setText(usersetting.getString("order_username",
						""));

				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
				Log.v(TAG, "shopcart_btn_forword2");
				// Every full resume goes back to step one.
				ShopCart.this.nextScrollView.setVisibility(View.INVISIBLE);
				ShopCart.this.step3_linearLayout
						.setVisibility(View.INVISIBLE);
				ShopCart.this.firstScrollView.setVisibility(View.VISIBLE);
				ShopCart.this.step2_linearLayout
						.setVisibility(View.VISIBLE);
				// setDateTime reads statusString, so it has to be assigned first.
				statusString = app.shopCartModel.getStatus();
				// 取到的状态值，来判断订餐时间
				setDateTime();
				setTimeOfDay();
			}
		}

	}

	/**
	 * Reads pay_result from the UnionPay result. "success" goes straight to the order page; "fail"
	 * and "cancel" first show a dialog whose OK sets errorMSG and then opens the order page. Any
	 * other value does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("uppay", "onActivityResult() +++");
		String result = data.getExtras().getString("pay_result");
		if (result.equalsIgnoreCase("success")) {
			removeDialog(322);
			errorMSG = "银联支付成功";
			GoOrderDetail();
		} else if (result.equalsIgnoreCase("fail")) {
			removeDialog(322);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					ShopCart.this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					errorMSG = "银联支付失败";
					GoOrderDetail();

				}
			};
			dialogBuilder.setTitle("支付失败");
			dialogBuilder.setMessage("支付失败！将跳转到订单详细页面！");
			dialogBuilder.setPositiveButton("确定", ok);
			// A null negative button leaves OK as the only way out of the dialog.
			dialogBuilder.setNegativeButton(null, null);
			dialogBuilder.create().show();
			// 交易失败
		} else if (result.equalsIgnoreCase("cancel")) {
			removeDialog(322);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShopCart.this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					errorMSG = "您取消了银联支付";
					GoOrderDetail();

				}
			};
			dialogBuilder.setTitle("取消支付");
			dialogBuilder.setMessage("您取消了支付！将跳转到订单详细页面！");
			dialogBuilder.setPositiveButton("确定", ok);
			dialogBuilder.setNegativeButton(null, null);
			dialogBuilder.create().show();
			// 交易取消
		}
		Log.e("uppay", "onActivityResult() ---");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the activity stays open, and tap0 is broadcast instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The cart list is cleared before leaving (the order keeps its own copy of the lines), and the
	 * shop id and name are then read from the same cart model. errorMSG travels as "msg" and is
	 * empty after a plain successful submit.
	 */
	private void GoOrderDetail() {
		app.shopCartModel.list.clear();
		Intent intent = new Intent(this, AddOrder.class);
		String odermodel = orderModel.beanToString();
		intent.putExtra("orderid", orderidString);
		intent.putExtra("ordermodel", odermodel);
		intent.putExtra("shopid", app.shopCartModel.getShopId());
		intent.putExtra("shopname", app.shopCartModel.getShopname());
		intent.putExtra("isUNIONPay", orderModel.getPayMode());
		intent.putExtra("msg", errorMSG);
		startActivity(intent);
	}

	/**
	 * Uses a plain LinearLayout filled from the adapter rather than a ListView, so the rows sit
	 * inside the surrounding scroll view.
	 */
	private void ShowFoodListView() {
		this.listAdapter = new ListAdapter();
		this.mylinear = new MyLinearLayout(this, this.listAdapter);
		this.mylinear.setOrientation(LinearLayout.VERTICAL);
		this.mylinear.setBackgroundResource(R.drawable.list_bg);
		this.mylinear.setAdapter();
		this.shopcartLinearLayout.addView(this.mylinear);

	}

	/**
	 * Holds one child view per adapter item and has no row recycling. setChange calls setAdapter
	 * again after each count change to rebuild every row.
	 */
	final class MyLinearLayout extends LinearLayout {
		private ListAdapter adapter;

		public MyLinearLayout(Context context, ListAdapter adapter) {
			super(context);
			this.adapter = adapter;
		}

		/**
		 * getView is passed a null view each time, so every row is freshly inflated.
		 */
		private void setAdapter() {
			removeAllViews();
			int i = this.adapter.getCount();
			for (int j = 0; j < i; j++) {
				addView(this.adapter.getView(j, null, null));
			}
		}

	}

	/**
	 * Reads the live cart list directly, and each position is that list's index.
	 */
	final class ListAdapter extends BaseAdapter {
		public int getCount() {
			return ShopCart.this.app.shopCartModel.list.size();
		}

		public Object getItem(int position) {
			return ShopCart.this.app.shopCartModel.list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final int position2 = position;
			ShopCart.this.inflater = LayoutInflater.from(ShopCart.this);
			if (view == null) {
				view = ShopCart.this.inflater.inflate(R.layout.shopcart_item,
						null);
				Log.v(TAG, "convertView == null");
				// listHolder is an activity field that each call overwrites. The click listeners
				// below use position2, not the holder.
				listHolder = new ListHolder();
				listHolder.tv_foodCount = (TextView) view
						.findViewById(R.id.tv_foodcount);
				listHolder.tv_foodName = (TextView) view
						.findViewById(R.id.tv_foodname);
				listHolder.tv_foodPrice = (TextView) view
						.findViewById(R.id.tv_foodprice);
				listHolder.tv_foodUp = (TextView) view
						.findViewById(R.id.btn_number_plus);
				listHolder.tv_foodDown = (TextView) view
						.findViewById(R.id.btn_number_minus);
				view.setTag(listHolder);
			} else {
				listHolder = (ListHolder) view.getTag();
			}

			FoodInOrderModel foodInOrderModel = ShopCart.this.app.shopCartModel.list
					.get(position);

			if (foodInOrderModel != null) {
				listHolder.tv_foodCount.setText(String
						.valueOf(foodInOrderModel.getCount()));
				listHolder.tv_foodPrice.setText(String
						.valueOf(foodInOrderModel.getPrice()));
				listHolder.tv_foodName.setText(foodInOrderModel.getName());
			} else {
				Log.v(TAG, "foodInOrderModel is null");
			}

			OnClickListener upClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					FoodInOrderModel foodInOrderModelfix = ShopCart.this.app.shopCartModel.list
							.get(position2);
					// A stock of -1 or lower means no limit. Otherwise adding is refused once
					// count reaches stock: stock 3 with count 3 is refused, count 2 goes to 3.
					if (foodInOrderModelfix.getFoodStock() > -1
							&& foodInOrderModelfix != null
							&& foodInOrderModelfix.getCount() >= foodInOrderModelfix
									.getFoodStock()) {

						Toast.makeText(ShopCart.this, "已经超出了限量数量，无法再购买",
								10).show();
					} else {
						foodInOrderModelfix.setAddCount(1);
						setChange();
						listAdapter.notifyDataSetChanged();
					}
				}
			};
			listHolder.tv_foodUp.setOnClickListener(upClickListener);

			OnClickListener downClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					FoodInOrderModel foodInOrderModelfix = ShopCart.this.app.shopCartModel.list
							.get(position2);
					foodInOrderModelfix.setRemCount(1);
					// A line whose count drops to 0 is removed from the cart, which shifts the
					// positions of the rows after it.
					if (foodInOrderModelfix.getCount() == 0) {
						ShopCart.this.app.shopCartModel.list
								.remove(position2);
					}

					// setChange recomputes the total and rebuilds all rows, so the captured
					// positions match the list again.
					setChange();
					listAdapter.notifyDataSetChanged();
				}
			};
			listHolder.tv_foodDown.setOnClickListener(downClickListener);
			Log.v(TAG, "return convertView");
			return view;
		}

	}

	final class ListHolder {
		TextView tv_foodName;
		TextView tv_foodPrice;
		TextView tv_foodCount;
		TextView tv_foodUp;
		TextView tv_foodDown;
	}

	/**
	 * Starts UnionPay with the XML stored from the tag 3 reply. A return of -1 opens a dialog and
	 * then starts the plugin install. "Installed" calls UIONPay again, while cancel opens the
	 * order page with the cancel message.
	 */
	private void UIONPay() {
		int ret = -1;
		ret = UPPayAssistEx.startPay(this, null, null, UNIONPayXML, "00");
		if (ret == -1) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					ShopCart.this);
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					UIONPay();

				}
			};
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					removeDialog(322);
					errorMSG = "您取消了银联支付";
					GoOrderDetail();

				}
			};
			dialogBuilder.setTitle("银联支付插件安装");
			dialogBuilder.setMessage("已经安装完成银联支付插件？");
			dialogBuilder.setPositiveButton("安装完成",
					ok);
			dialogBuilder.setNegativeButton("取消", cancel);
			dialogBuilder.create().show();
			// 需要重新安装控件
			UPPayAssistEx.installUPPayPlugin(this);
		}
	}

	/**
	 * Recomputes the food-only total, shows it with the fee added, then rebuilds the rows. An
	 * empty cart with no fee gives "0.0", which is shown as "￥0".
	 */
	private void setChange() {
		totalFoodPrice = 0;
		for (int i = 0; i < this.app.shopCartModel.list.size(); i++) {
			totalFoodPrice = totalFoodPrice
					+ this.app.shopCartModel.list.get(i)
							.getCount()
					* this.app.shopCartModel.list.get(i).getPrice();
		}

		String temp = String.valueOf(totalFoodPrice + (Float.parseFloat(SendFee)));
		if(temp.equals("-.0") || temp.equals(".0") || temp.equals("0.0")){
			temp = "0";
		}
		String priceText = "￥"+ temp;
		tvTotalprice.setText(priceText);
		mylinear.setAdapter();
	}

	/**
	 * "+86" is removed wherever it occurs, and what remains must be 11 digits starting with 13, 15
	 * or 18. "+8613912345678" passes as 13912345678; 17012345678 fails.
	 */
	private boolean checkMobilePhone(String str) {
		str = str.replace("+86", "");
		Pattern p = Pattern.compile("^(13|15|18)[0-9]{9}$");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Closes progress dialog 322, parses the reply for its tag, and always posts one message to
	 * hander. The handler was created on the main thread in onCreate, so the UI work runs there. A
	 * failed status, or any exception while parsing, becomes NET_ERROR. A tag with no branch
	 * leaves what at 0, which no case handles.
	 */
	@Override
	public void action(int status, Object result, int tag) {
		Message message = new Message();
		this.removeDialog(322);
		if (status == HttpManager.SUCCESS) {
			String jsonString = (String) result;
			if (OtherManager.DEBUG)
				Log.e(TAG, "jsonString:" + jsonString);
			try {
				if (tag == 1) {
					JSONObject json = new JSONObject(jsonString);
					// The order id is stored on the model before the state is checked, so it is
					// set even when the submit fails.
					orderidString = json.getString("orderid");
					String orderstateString = json.getString("orderstate");
					orderModel.setOrderid(orderidString);
					// orderstate "-1" means failure and carries the server's msg. Any other state
					// counts as success.
					if (orderstateString.equals("-1")) {
						message.what = UIHandler.ORDER_SUBMIT_FAILD;
						errorMSG = json.getString("msg");
					} else {
						message.what = UIHandler.ORDER_SUBMIT_SUCCESS;
						errorMSG = "";
					}
				} else if (tag == 2) {
					JSONObject json = new JSONObject(jsonString);
					// Any code other than 200 is a failure whose msg is shown. On 200 the balance
					// and card id are stored.
					int codeint = Integer.parseInt(json.getString("code"));
					if (codeint != 200) {
						// 显示查询错误的提示
						cardmsgString = json.getString("msg");
						message.what = UIHandler.CEHCK_CARD_FAILE;
					} else {
						// 显示查询的余额
						Card_have_moeny = Double.parseDouble(json
								.getString("cmoney"));
						CIDStringx = Integer.parseInt(json.getString("CID"));
						message.what = UIHandler.CEHCK_CARD_SUCCESS;
					}
				} else if (tag == 3) {
					// The whole reply body is kept as the payment XML for UIONPay.
					UNIONPayXML = jsonString;
					message = new Message();
					message.what = UIHandler.START_PAY;

				} else if (tag == 4) {
					// 获取地址列表
					app.reciveAddressList.list.clear();
					// The list is cleared before parsing, and a positive return from StringToBean
					// counts as having addresses.
					if (app.reciveAddressList.StringToBean(jsonString) > 0) {
						message.what = UIHandler.GET_REC_ADDR_SUCCESS;
					} else {
						message.what = UIHandler.NO_REC_ADDR;
					}

				} else if (tag == 6) {
					// Only state 1 means the shop serves the building.
					JSONObject json = new JSONObject(jsonString);
					if (json.getInt("state") == 1) {
						message.what = UIHandler.CHECK_BID_SUCCESS;
					} else {
						message.what = UIHandler.CHECK_BID_FAILD;
					}
				}

			} catch (Exception e) {
			   message.what = UIHandler.NET_ERROR;
			}

		} else {
			message.what = UIHandler.NET_ERROR;
		}
		hander.sendMessage(message);
	}

	/**
	 * Turns the codes posted by action and by the picker listeners into UI changes on the main
	 * thread.
	 */
	private class UIHandler extends Handler {
		static final int ORDER_SUBMIT_SUCCESS = 1;

		static final int ORDER_SUBMIT_FAILD = -1;

		static final int FOOD_DOWNLOAD_SUCCESS = 3;

		static final int ORDER_SUBMIT_FAILE = 16;

		public static final int START_PAY = 2;

		// 检测礼品卡
		static final int CEHCK_CARD_FAILE = 15;

		static final int CEHCK_CARD_SUCCESS = 14;

		public static final int NET_ERROR = -2;
		public static final int CHECK_BID_SUCCESS = 7;
		public static final int GET_REC_ADDR_SUCCESS = 6;

		public static final int CHECK_BID_FAILD = -7;
		public static final int NO_REC_ADDR = -4;

		@Override
		public void handleMessage(Message message) {
			if (OtherManager.DEBUG)
				Log.v(TAG, "message.what:" + message.what);
			switch (message.what) {
			// A rejected building clears area, address, phone and name, so that unchecked data
			// cannot be submitted.
			case CHECK_BID_FAILD:
				Toast.makeText(ShopCart.this,
						"商家不配送您所选的区域，您可以更换相关区域下面的商家！", 10).show();
				etArea.setText("");
				etAddress.setText("");
				etPhone.setText("");
				etUsername.setText("");
				break;
			// Copies the address at app.selectIndex into the fields and keeps its id for the
			// order.
			case CHECK_BID_SUCCESS:
				etUsername.setText(app.reciveAddressList.list
						.get(app.selectIndex).getReciver());
				etPhone.setText(app.reciveAddressList.list
						.get(app.selectIndex).getMobilePhone());
				etAddress.setText(app.reciveAddressList.list
						.get(app.selectIndex).getAddres());
				etArea.setText(app.reciveAddressList.list
						.get(app.selectIndex).getBuildName());
				addressID = app.reciveAddressList.list
						.get(app.selectIndex).getId();
				break;
			case NO_REC_ADDR:
				removeDialog(322);
				break;

			// The first address is selected by default and then checked.
			case GET_REC_ADDR_SUCCESS:
				removeDialog(322);
				app.selectIndex = 0;
				CheckBuidID();
				break;

			case NET_ERROR:
				OtherManager.Toast(ShopCart.this, "获取数据失败");
				break;
			// 提交订单成功
			case ORDER_SUBMIT_SUCCESS:
				// Closes the progress dialog, then clears the cart and opens the order page
				// through GoOrderDetail.
				Log.v(TAG, "case ORDER_SUBMIT_SUCCESS:");
				removeDialog(322);
				GoOrderDetail();
				break;

			// A modal dialog shows the server's message, and a toast follows.
			case ORDER_SUBMIT_FAILD:
				j_showDialog(errorMSG);
				OtherManager.Toast(ShopCart.this,"提交订单失败，请稍候再试！");
				break;

			case START_PAY:
				UIONPay();
				break;

			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			case 400:
				OtherManager.Toast(ShopCart.this,
						"暂无地址,请稍后进入地址薄添加");
				break;
			// 验证礼品卡
			case CEHCK_CARD_SUCCESS:
				// Both card cases dismiss progressDialog, so it must be non-null when these
				// messages arrive.
				progressDialog.dismiss();
				gf_havemoney_TV.setText("余额：" + Card_have_moeny + "元");
				break;

			case CEHCK_CARD_FAILE:
				progressDialog.dismiss();
				OtherManager.Toast(ShopCart.this, cardmsgString);
				break;
			case ORDER_SUBMIT_FAILE:
				removeDialog(322);
				OtherManager.Toast(ShopCart.this,
						"支付密码错误，请重新输入");
				break;
			case 200:
				showDialog(111);
				break;
			}
		}

	}

	/**
	 * Posts the gift-card password and the stored user id to the card endpoint on its own thread.
	 * The reply is handled in action under tag 2. Only a masked marker is logged, never the
	 * password.
	 */
	private class checkgiftcardpwd extends Thread {
		public void run() {
			if (OtherManager.DEBUG)
				Log.v(TAG, "checkgiftcardpwd 向服务器请求数据...");
			try {
				actionTag = 2;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("pwd", "" + giftcardpwdString);
				params.put("uid",
						""
								+ OtherManager.getUserInfo(ShopCart.this).userId);

				httpManager = new HttpManager(ShopCart.this, ShopCart.this,
						"Android/getcard.aspx?", params, 1, 2);
				httpManager.postRequest();

				Log.v(TAG, "pwd=***");

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	// 设置日期
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date and rewrites the date field.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	// 设置时间
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// Stores the picked time and rewrites the time field.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	// 设置日期，状态为0时顺延一天
	private void setDateTime() {
		// Status "0" moves the default date to the next day; the Calendar rolls month and year as
		// needed.
		final Calendar c = Calendar.getInstance();
		if (statusString.equals("0")) {
			c.add(Calendar.DATE, 1);
		}
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * Sets mHour and mMinute to now plus 30 minutes, the earliest time allowed. 23:45 gives 0:15;
	 * the day change is dropped because only hour and minute are kept.
	 */
	private void GetNewTime() {
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 30);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	/**
	 * Default eat time is the earliest allowed one, now plus 30 minutes.
	 */
	private void setTimeOfDay() {

		GetNewTime();
		updateTimeDisplay();
	}

	/**
	 * 日期控件
	 */
	private void updateDateDisplay() {
		// Month is stored 0-based, and month and day are zero-padded, so mMonth 2 and mDay 5 give
		// "YYYY-03-05".
		etSentDate1.setText(new StringBuilder()
		// Month is 0 based so add 1
				.append(mYear)
				.append("-")
				.append(mMonth + 1 < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1))
				.append("-").append(mDay < 10 ? "0" + mDay : mDay));
	}

	/**
	 * 时间控件
	 */
	private void updateTimeDisplay() {
		// Only minutes are padded: 9 and 5 give "9:05", and 14 and 30 give "14:30".
		etSentTime1.setText(new StringBuilder().append(mHour).append(":")
				.append(mMinute < 10 ? "0" + mMinute : mMinute));
	}

	/**
	 * Managed dialogs are reused after first creation, so each showing resets the picker to the
	 * current field values.
	 */
	@Override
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

	// 选择时间
	@Override
	protected Dialog onCreateDialog(int id) {
		// 322 is the progress dialog built from dialogStr. The time dialog is shown here directly
		// and null is returned for it.
		Log.v(TAG, "onCreateDialog:" + id);
		switch (id) {

		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		case TIME_DIALOG_ID:
			TimePickerDialog time = new TimePickerDialog(this,
					// 绑定监听器
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Recomputes the earliest allowed time before comparing. Only hour and
							// minute are compared: with an earliest time of 14:40, a pick of 14:30
							// is refused and reopens the dialog, while 14:40 and 15:00 are
							// accepted.
							GetNewTime();
							if (hourOfDay >= mHour
									&& (hourOfDay != mHour || minute >= mMinute)) {
								mHour = hourOfDay;
								mMinute = minute;
								updateTimeDisplay();
							} else {
								Toast.makeText(
										ShopCart.this,
										"选择的时间不能早于"
												+ String.valueOf(mHour)
												+ ":"
												+ String.valueOf(mMinute),
										7).show();
								showDialog(TIME_DIALOG_ID);
							}
						}

					}, mHour, mMinute, true);// 创建Dialog时设置的初始时间
			time.show();
			break;
		case 322:
			return OtherManager
					.createProgressDialog(this, dialogStr);
		}
		return null;
	}

	/**
	 * Shows msg in an alert that cannot be cancelled; its only button closes it.
	 */
	private void j_showDialog(String msg) {
		AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(
				ShopCart.this);

		AlertDialog alertdialog = null;

		alertdialogBuilder.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		alertdialog = alertdialogBuilder.create();
		alertdialog.show();
	}
}
