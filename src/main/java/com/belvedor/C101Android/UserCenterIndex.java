/*
 * Shows the signed-in user's greeting and a set of rows that each open another screen, passing
 * extras that choose the mode of that screen. The order rows open OrderList with "today" "1" plus
 * "state" "70" for today's orders, or "today" "0" with no state for all orders, and "ordertype"
 * "0", "1" or "2" by row. Back, logout and one row send the "com.belvedor.common.tap0" broadcast
 * instead of finishing. onResume gates the screen on login: with a real user id it refreshes the
 * greeting, and otherwise it opens Login once, then broadcasts tap0 if the user comes back still
 * logged out.
 */
package com.belvedor.C101Android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvedor.Model.UserDetail;
import com.belvedor.common.HjActivity;
import com.belvedor.common.OtherManager;

/**
 * 用户中心
 */
public class UserCenterIndex extends HjActivity  {
	
	/**
	 * Set just before Login is opened from onResume, so the next onResume without a login sends
	 * the tap0 broadcast instead of opening Login again in a loop; a resume that finds a login
	 * clears it, so after a later logout the tab opens Login again.
	 */
	private boolean isShowLogin=false;
	/**
	 * Filled in onCreate from the saved user info, then refreshed in onResume from app.userInfo,
	 * so a login made after creation replaces the name shown.
	 */
	private TextView usernameTextView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center_index);
        EasyEatApplication.getInstance().addActivity(this);
       
        usernameTextView=(TextView)findViewById(R.id.usercenter_index_username);
    	// The greeting is the fixed prefix followed by the saved user name.
    	UserDetail u=OtherManager.getUserInfo(this);
    	usernameTextView.setText("您好，"+u.userName);
         
        RelativeLayout userInfoRelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_userinfo_rl);
		userInfoRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,UserInfo.class);				
				startActivity(intent);
			}
		});
        RelativeLayout resetPasswprdRelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_resetpassword_rl);
        resetPasswprdRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,ResetPassword.class);
				// ResetPassword serves both password rows, chosen by the boolean "pay" extra:
				// false here for this row, true for the payment-password row below.
				intent.putExtra("pay", false);
				startActivity(intent);
			}
		});
        RelativeLayout reciverAddress = (RelativeLayout)findViewById(R.id.user_center_index_reciver_address_rl);
        reciverAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,AddressList.class);
				startActivity(intent);
				
			}
		});

		//修改支付密码
		RelativeLayout resetPayPasswprdRelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_resetpassword_pay);
		resetPayPasswprdRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,ResetPassword.class);
				intent.putExtra("pay", true);
				startActivity(intent);
			}
		});

		//关注的店铺
        RelativeLayout faveShop = (RelativeLayout)findViewById(R.id.user_center_index_faveshop_rl);
        faveShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,MyFavorShopActivity.class);
				// The followed-shops row and the user-shop row open the same MyFavorShopActivity,
				// told apart only by the int "type" extra, 0 here and 1 below.
				intent.putExtra("type", 0);
				startActivity(intent);				
			}
		});
			
        RelativeLayout haveUserShop = (RelativeLayout)findViewById(R.id.user_center_index_user_shop);
        haveUserShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,MyFavorShopActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);				
			}
		});

        RelativeLayout todayOrder1RelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_t_order_1);
		todayOrder1RelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,OrderList.class);
				
				// Today's three rows all send "today" "1" and "state" "70" and differ only in
				// "ordertype" ("0", "1", "2").
				intent.putExtra("today", "1");
				intent.putExtra("state", "70");
				intent.putExtra("ordertype","0");
				startActivity(intent);
			}
		});
        RelativeLayout todayOrder2RelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_t_order_2);
        todayOrder2RelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,OrderList.class);
				
				intent.putExtra("today", "1");
				intent.putExtra("state", "70");
				intent.putExtra("ordertype","1");
				startActivity(intent);
			}
		});
		RelativeLayout todayOrder3RelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_t_order_3);
		todayOrder3RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,OrderList.class);

				intent.putExtra("today", "1");
				intent.putExtra("state", "70");
				intent.putExtra("ordertype","2");
				startActivity(intent);
			}
		});

		RelativeLayout allOrder1RelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_all_order_1);
		allOrder1RelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,OrderList.class);
				// The all-orders rows send "today" "0" and no "state" extra, again with
				// "ordertype" "0" to "2" by row.
				intent.putExtra("today", "0");
				intent.putExtra("ordertype","0");
				startActivity(intent);
			}
		});

		RelativeLayout allOrder2RelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_all_order_2);
		allOrder2RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,OrderList.class);
				intent.putExtra("today", "0");
				intent.putExtra("ordertype","1");
				startActivity(intent);
			}
		});

		RelativeLayout allOrder3RelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_all_order_3);
		allOrder3RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,OrderList.class);
				intent.putExtra("today", "0");
				intent.putExtra("ordertype","2");
				startActivity(intent);
			}
		});

		  RelativeLayout user_center_index_cardlist = (RelativeLayout)findViewById(R.id.user_center_index_cardlist);
		  user_center_index_cardlist.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(UserCenterIndex.this,cardlist.class);
										
					startActivity(intent);
				}
			});

		RelativeLayout user_center_index_couponlist = (RelativeLayout)findViewById(R.id.user_center_index_couponlist);
		user_center_index_couponlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,CouponList.class);

				startActivity(intent);
			}
		});

        RelativeLayout newShopRelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_new_shop);
        newShopRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(UserCenterIndex.this,RecNewShop.class);
				startActivity(intent);				
			}
		});
        
        RelativeLayout addresslistRelativeLayout = (RelativeLayout)findViewById(R.id.user_center_index_addresslist_rl);
        addresslistRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This row starts no activity; it only sends the same tap0 broadcast used by back
				// and logout.
				app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
			}
		});
        
        //退出按钮
        Button logoutButton = (Button)findViewById(R.id.user_loginout_btn);
        logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0){
				//清除用户信息
				app.userInfo.userId="";
				// Id and name are blanked in memory and then saved, so both the app-wide copy and
				// the stored copy read as logged out; the next resume then fails the login test
				// and opens Login.
				app.userInfo.userName="";
				OtherManager.saveUserInfo(UserCenterIndex.this, app.userInfo);
				app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
				
			 }
		 });
        
        
	}
	/**
	 * Back is consumed (returns true) and turned into the tap0 broadcast, so it never finishes
	 * this activity; every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
			result=true;
		}
		else
		{
			result=super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
    
    
    @Override
    protected void onResume(){			
		super.onResume();   	
    	// Logged in means app.userInfo is non-null and its userId is neither "0" nor empty. Trace
    	// when logged out: the first resume takes the last branch and opens Login with the flag
    	// set; returning from Login still logged out takes the middle branch, which clears the
    	// flag and broadcasts tap0.
    	if (app.userInfo!=null && !app.userInfo.userId.equals("0") &&!app.userInfo.userId.equals("") ) {
    		usernameTextView.setText("您好，"+app.userInfo.userName);
    		isShowLogin=false;
		}else if(isShowLogin){	
			isShowLogin=false;
			app.sendBroadcast(new Intent("com.belvedor.common.tap0"));
		}
		else {
			// 未登录时打开登录窗口
		   	isShowLogin=true;
		   	Intent loginIntent=new Intent(UserCenterIndex.this,Login.class);
		   	// The boolean "isReturn" extra is passed to Login as true.
		   	loginIntent.putExtra("isReturn", true);
		 	startActivity(loginIntent);
		}
		
    		
    	
    }
  
}
