/*
 * Shows a dialog where the user picks exchange coupons, and optionally gift cards, for a shop,
 * then hands the picked coupons back through the OnGetInPut callback. onCreate builds a ViewPager
 * with the card page first, unless hidden, followed by the coupon page. It starts by fetching how
 * many coupons may be used, and that answer triggers the first coupon page load. Each HTTP reply
 * arrives in action(), which parses it into cardList, couponList or canChecCount and posts a
 * message to UIHandler, which refreshes the adapters or shows toasts. The isReadData flag marks a
 * pending request so that scroll paging and tab switches don't start a second one.
 */
package com.belvedor.C101Android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvedor.Model.CardInfo;
import com.belvedor.Model.CardListModel;
import com.belvedor.Model.CouponInfo;
import com.belvedor.Model.CouponListModel;
import com.belvedor.net.HttpManager;
import com.belvedor.net.HttpRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements HttpRequestListener so that every request started here reports back to action() with
 * the tag it was given.
 */
public class CardAndCouponList  extends  Dialog implements HttpRequestListener {
	private ViewPager mPager;
	/**
	 * Holds the pages for the ViewPager in display order. The coupon page is added first, and the
	 * card page, when shown, is inserted before it at index 0.
	 */
	private ArrayList<View> listViews; 
	private Button btnCard,btnCoupon,btnReturn,btnRight,btnBind;
	private TextView tvTitle;
	private ListView cardListView, couponListView;
	CardListViewAdapter  cardAdapter;
	CouponListViewAdapter  couponAdapter;
	public Context context;
	private HttpManager httpManager;
	private CardListModel cardList;
	/**
	 * Holds the coupons loaded so far across pages. Its page and total come from the latest server
	 * reply and drive paging.
	 */
	private CouponListModel couponList;//兑换券对象
	private int action = 0;
	private ProgressDialog progressDialog;
	/**
	 * Set from the moment a request is sent until action() has posted its result. Scroll paging
	 * and the first coupon load are skipped while it is set.
	 */
	boolean isReadData=false;
	private int checkCardID = -1;
	//type=1,获取卡号列表，type=2，获取兑换券列表
	private int type=1;
	/**
	 * When true, the card page is never built, the dialog opens on coupons, and both the tab
	 * button row and the bind button are hidden.
	 */
	boolean hideCard=false;
	/**
	 * Set once the coupon tab has triggered its own first load, so later tab switches only show
	 * the cached list.
	 */
	boolean isReadCoupon=false;
	/**
	 * Page number to request next. It is set to 1 for a fresh load and to page+1 when scrolling to
	 * the end.
	 */
	private int index;
	/**
	 * Maximum number of coupons the user may select. It stays 1 until the server's value replaces
	 * it in action().
	 */
	int canChecCount =1;
	/**
	 * Order amount that is compared with a coupon's moneyLine before the coupon can be selected.
	 */
	float totalMoney = 0f;
	/**
	 * Receives the result. The only call in this dialog passes null for the card model.
	 */
	public  interface  OnGetInPut
	{
		void getInput(CardListModel cardModel,CouponListModel couponModel);
	}
	OnGetInPut inPut;
	private String shopID;
	private String userID;
	/**
	 * Coupons currently chosen. It starts from the caller's list so that earlier picks show as
	 * selected, and it is the object handed back on confirm.
	 */
	private CouponListModel couponSelectList;
	
	/**
	 * Creating the handler here binds it to the constructing thread's Looper, which is where
	 * results posted by action() are later handled.
	 */
	public CardAndCouponList(Context context,String shopid,String userid,OnGetInPut input, boolean hidecoupon,float money, CouponListModel select) {  
		super(context,R.style.no_title_dialog);  
		inPut = input;
		shopID = shopid;
		userID=userid;
		this.context = context;
		handler = new UIHandler();
		hideCard = hidecoupon;
		totalMoney = money;
		couponSelectList = select;
		// A null selection becomes an empty model, so later size checks and lookups need no null
		// tests.
		if(couponSelectList == null)
			couponSelectList = new CouponListModel();
    }  
  
    @Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.card_and_coupon_list);  
        
        btnCard = (Button)findViewById(R.id.btn_card);
        btnCoupon = (Button)findViewById(R.id.btn_coupon);
        btnReturn = (Button)findViewById(R.id.title_bar_back_btn);
		btnRight = (Button)findViewById(R.id.title_bar_right_btn);
		btnBind = (Button)findViewById(R.id.bt_bind);
		tvTitle = (TextView)findViewById(R.id.title_bar_content_tv);
		btnRight.setText("确定");
		if(hideCard)
		{
			tvTitle.setText("请选择兑换券");
			btnBind.setVisibility(View.GONE);
			btnBind.setText("使用新兑换券");
			// type decides what the bind button opens: 2 binds a coupon and 1 binds a gift card.
			type=2;
		}
		if(hideCard)
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.lv_button_area);
			ll.setVisibility(View.GONE);
		}
		View.OnClickListener btnClick = new View.OnClickListener() {  
            
            @Override  
            public void onClick(View v) {  
            	switch(v.getId())
            	{
	            	case R.id.title_bar_back_btn:
	            		cancel();
	            		break;
					case R.id.title_bar_right_btn:
						// Confirm refuses to close while no coupon is picked. Otherwise the
						// selection goes to the callback before the dialog is cancelled.
						if(couponSelectList.list.size()==0)
						{
							Toast.makeText(context, "您没有选择兑换券", 5).show();
							return;
						}
						if(inPut!=null)
						{
							inPut.getInput(null, couponSelectList);
						}
						cancel();
						break;
            		case R.id.btn_card:
            			mPager.setCurrentItem(0);
            			break;	
            		case R.id.btn_coupon:
            			// Only loads the first coupon page if it has never been loaded (page is
            			// still 0) and no request is pending (the pending one leads to the coupon
            			// load). Switching tabs again just shows the cached list.
            			if(!isReadCoupon)
            			{
	            			if(couponList.getPage()==0 && !isReadData)
	            			{
		            			isReadCoupon=true;
		            			 couponAdapter = new CouponListViewAdapter();
		        				 index=1;
		        				 couponListView.setAdapter(couponAdapter);
		        				 GetCouponList();
	            			}
		        				 
            			}
            			mPager.setCurrentItem(1);
            			break;
            		// Opens the card or coupon binding dialog depending on type. After a bind, the
            		// list is reloaded from page 1, whose reply clears the old rows so the new
            		// item appears.
            		case R.id.bt_bind:
            			if(type==1)
            			{
            				bindcard dailog = new bindcard(context, new bindcard.UpdateModel() {
								
								@Override
								public void getNewList() {
									index=1;
									checkCardID = -1;
									GetCardList();
								}
							});
            				dailog.show();
            			}
            			else
            			{
            				BindCoupon dailog = new BindCoupon(context, new BindCoupon.UpdateModel() {
								
								@Override
								public void getNewList() {
									index=1;
									GetCouponList();
								}
							}, shopID);
            				dailog.show();
            			}
            			
            			break;
            	}
            }  
        };  
        btnCard.setOnClickListener(btnClick);
        btnCoupon.setOnClickListener(btnClick);
        btnReturn.setOnClickListener(btnClick);
        btnRight.setOnClickListener(btnClick);
        btnBind.setOnClickListener(btnClick);
        
        mPager = (ViewPager) findViewById(R.id.vPager);  
        // Keeps type, the bind label and the tab backgrounds in step with the visible page. Page 0
        // is the card page and page 1 the coupon page when cards are shown.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
              
            @Override  
            public void onPageSelected(int arg0) {  
                switch(arg0)
                {
                	case 0:
                		type=1;
                		btnBind.setText("使用新礼品卡");
                		btnCard.setBackgroundResource(R.drawable.card_left_check);
                		btnCoupon.setBackgroundResource(R.drawable.coupon_right_normal);
                		break;
                	case 1:
                		type=2;
                		btnBind.setText("使用新兑换券");
                		btnCard.setBackgroundResource(R.drawable.card_left_normal);
                		btnCoupon.setBackgroundResource(R.drawable.coupon_right_check);
                		// Swiping to the coupon page can also trigger the first coupon load, under
                		// the same conditions as the coupon tab button.
                		if(!isReadCoupon)
                		{
	            			if(couponList.getPage()==0 && !isReadData)
	            			{
	            				isReadCoupon=true;
		        				 index=1;
		        				 couponListView.setAdapter(couponAdapter);
		        				 GetCouponList();
	            				
	            			}
		   				 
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
        listViews = new ArrayList<View>();  
        LayoutInflater mInflater = getLayoutInflater();
        View couponPage = mInflater.inflate(R.layout.coupon_list_notitle, null);
        listViews.add(couponPage);
        couponListView = (ListView)couponPage.findViewById(R.id.lt_coupon);
        // Tapping a coupon toggles it in couponSelectList while enforcing the minimum spend and
        // canChecCount.
        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With nothing selected, the coupon is added right after the spend check. For
				// example, totalMoney 80 and moneyLine 100 with moneyLimity 0 shows the toast and
				// selects nothing.
				if(couponSelectList.list.size()==0)
				{
					if(couponList.list.get(position).moneyLimity==0)
					{
						if(totalMoney<Float.valueOf(couponList.list.get(position).moneyLine))
						{
							Toast.makeText(context, "没有达到消费要求，不能使用", 5).show();
							return;
						}		
					}
					couponSelectList.list.add(couponList.list.get(position));
				}
				else
				{
					// Below the limit, a tap toggles. CheckModeIsIn gives the coupon's position in
					// the selection, or -1 if absent. A chosen coupon is removed, and a new one is
					// added after the spend check.
					if(couponSelectList.list.size()<canChecCount)
					{
						
						int index = couponSelectList.CheckModeIsIn(couponList.list.get(position));
						
						if(index>-1)
							couponSelectList.list.remove(index);
						else
						{
							if(couponList.list.get(position).moneyLimity==0)
							{
								if(totalMoney<Float.valueOf(couponList.list.get(position).moneyLine))
								{
									Toast.makeText(context, "没有达到消费要求，不能使用", 5).show();
									return;
								}		
							}
							couponSelectList.list.add(couponList.list.get(position));
						}
					}
					else
					{
						// At the limit, only deselecting works. With canChecCount 1 and one coupon
						// chosen, tapping that coupon removes it, while tapping another shows the
						// limit toast.
						int index = couponSelectList.CheckModeIsIn(couponList.list.get(position));
						if(index>-1)
							couponSelectList.list.remove(index);
						else
						{
							Toast.makeText(context, "使用的兑换券不能超过"+canChecCount+"张", 5).show();
							return;
						}
					}
				}	
				// Redraws the rows so their radio backgrounds follow the new selection.
				couponAdapter.notifyDataSetChanged();
			}
      	
      });
      couponListView.setOnScrollListener(new AbsListView.OnScrollListener() {
          public void onScrollStateChanged(AbsListView v, int s) {

          }

          public void onScroll(AbsListView lv, int firstItem, int viewItemCount, int count) {
              //当前可显示的列表项中的第一条

              //当前列表可显示的列表项条数

              //整个listview所拥有的条目数

              if(count==0 || isReadData)
                  return;
              // The last row is visible when the first visible index plus the visible count equals
              // the row count, for example 0+10==10. Another page is requested only while page is
              // below total, so with page 2 and total 3 the code asks for page 3.
              if(count==firstItem+viewItemCount)
              {
                      //是底部

              		if(couponList.getPage()<couponList.getTotal())
              		{
	                		index = couponList.getPage()+1;
	                		GetCouponList();
              		}
              }
          }
      });
      // Both models are created before the adapters are attached, because getCount and the click
      // handlers read their lists.
      couponList = new CouponListModel();
      cardList = new CardListModel();
      // Unless hidden, the card page comes first (page 0), before the coupon page.
      if(!hideCard)
      {
      View cardPage = mInflater.inflate(R.layout.card_list_notitle, null);
      listViews.add(0, cardPage);
      cardListView = (ListView)cardPage.findViewById(R.id.lt_card);
      cardAdapter = new CardListViewAdapter();
      cardListView.setAdapter(cardAdapter);
      }
      
      // The pager receives the finished page list, so page 0 is the card page unless hideCard is
      // set.
      mPager.setAdapter(new MyPagerAdapter(listViews));  
      mPager.setCurrentItem(0);  
      // Prepares the coupon list for page 1 and then asks for the usable count. The coupons
      // themselves are requested only after GET_COUNT_SUCCESS arrives.
      index=1;
      couponAdapter = new CouponListViewAdapter();
      couponListView.setAdapter(couponAdapter);
      mPager.setCurrentItem(0); 
      GetUseCount(); 
    }

	@Override
	public void action(int resultCode, Object result, int tag) {
		// Every reply, success or failure, ends in exactly one message to the handler, so all UI
		// work stays in handleMessage.
		Message msgMessage = new Message();
		if(resultCode==HttpManager.SUCCESS)
		{		
     		String strJson = (String)result;
     		try
     		{
     		JSONObject json =  new JSONObject(strJson);	
     		
	     	   JSONArray array = new JSONArray();
	     	   // Tag 0 is a card page, tag 1 a coupon page, and any other tag is the usable-count
	     	   // reply.
	     	   if(tag==0)
	     	   {
	     		   array = json.getJSONArray("datalist");
	     		   // A page value of 1 clears the list so that a fresh load replaces the old rows,
	     		   // while later pages append. A list that is still empty afterwards reports
	     		   // NO_DATA.
	     		   cardList.setPage(Integer.parseInt(json.getString("page")));
		    	   cardList.setTotal(Integer.parseInt(json.getString("total")));
		    	   if(cardList.getPage()==1)
		    		   cardList.list.clear();
		    	   
		    	   CardInfo card = new CardInfo();
		    	   for(int i=0;i<array.length();i++)
		    	   {
		    		   JSONObject model = array.getJSONObject(i);
		    		   card = new CardInfo(model);
		    		   cardList.list.add(card);
		    	   }
		    	   if(cardList.list.size()==0)
					{
						msgMessage.what=UIHandler.NO_DATA;
					}
		    	   else
		    		   msgMessage.what=UIHandler.GET_CARD_LIST;
	     	   }
	     	   else if(tag==1)
	     	   {
	     		  array = json.getJSONArray("datalist");
	     		  couponList.setPage(Integer.parseInt(json.getString("page")));
	     		  couponList.setTotal(Integer.parseInt(json.getString("total")));
	     		  if(couponList.getPage()==1)
	     			  couponList.list.clear();
		    	   CouponInfo coupon;
		    	   for(int i=0;i<array.length();i++)
		    	   {
		    		   JSONObject model = array.getJSONObject(i);
		    		   coupon = new CouponInfo(model);
		    		   couponList.list.add(coupon);
		    	   }
		    	   if(couponList.list.size()==0)
					{
						msgMessage.what=UIHandler.NO_DATA;
					}
		    	   else
		    		   msgMessage.what=UIHandler.GET_COUPON_LIST;
	     	   }
	     	else
	     	{
	     		// The count is read from the value field. A missing field or any parse error falls
	     		// into the catch and reports NET_ERROR.
	     		canChecCount = json.getInt("value");
	     		msgMessage.what=UIHandler.GET_COUNT_SUCCESS;
	     	}
	     	 }
	     	 catch(Exception e)
	     	 {
	     		 msgMessage.what=UIHandler.NET_ERROR;
	     	 }
	     }
		else
		{
			msgMessage.what=UIHandler.NET_ERROR;
		}
		handler.sendMessage(msgMessage);
		// Cleared only after the message is posted, which lets scroll paging resume.
		isReadData=false;
	}
	
	UIHandler handler;
	/**
	 * Handles messages on the Looper the handler was created on, so adapters and toasts are
	 * touched there rather than in action().
	 */
	private class UIHandler extends Handler {  
		/**
		 * Negative codes are failures, and positive codes are successful loads.
		 */
		public static final int NET_ERROR = -1;
		public static final int NO_DATA =-2;
		public static final int GET_CARD_LIST = 1; 
		public static final int GET_COUPON_LIST = 2;
		public static final int GET_COUNT_SUCCESS = 3;
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {    
                case GET_CARD_LIST: 
                	cardAdapter.notifyDataSetChanged();
                	break;
                case GET_COUPON_LIST:
                	progressDialog.dismiss();
                	couponAdapter.notifyDataSetChanged();
                	break;
                // The count reply chains straight into loading coupon page index, which onCreate
                // left at 1.
                case GET_COUNT_SUCCESS:
                	GetCouponList();
                    break;
                case NET_ERROR:
                	if(progressDialog != null)
                		progressDialog.dismiss();
                    Toast.makeText(getContext(), "网络或数据出错无法获取数据", 5).show();
                    
                    break;
                case NO_DATA:
                	 progressDialog.dismiss();
					 Toast.makeText(getContext(), "无相关数据", 5).show();
					 break;  
            }  
        }  
    }  
	
	
	//获取礼品卡列表
	private void GetCardList()
	{
		action=0;
		isReadData=true;
		// Requests card page index for userID with state 0. The final 0 passed to HttpManager is
		// the tag that action() uses to parse cards.
		String url = "Android/GetMyCardList.aspx?state=0&pageindex="+String.valueOf(index)+"&userid="+userID;
		httpManager = new HttpManager(context, this, url, null, 2, 0);
		httpManager.getRequeest();

	}

	/**
	 * Row adapter for cardList. Each row shows the card number and balance and uses the card's
	 * isCheck flag for its radio background.
	 */
	class CardListViewAdapter extends BaseAdapter {
        LayoutInflater  inflater=null;
        boolean check=false;

        public CardListViewAdapter(){
        	 inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cardList.list.size();
        }
        public Object getItem(int position) {
            return null;
        }
        public void toggle(int position) { 
            notifyDataSetChanged();  
        } 
 
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled: convertView is reused when given, and only the check view lookup is
         * repeated.
         */
        public View getView(int position, View convertView,ViewGroup parent) {
        	   View rowView = convertView;
        	   final int index =position;
        	   TextView  checkView = null;
        	   if(rowView==null){
		    	   rowView = inflater.inflate(R.layout.card_and_coupon_item, null);
		    	   checkView = (TextView) rowView.findViewById(R.id.cb_check);
        	   }
        	   else{
        		   checkView = (TextView) rowView.findViewById(R.id.cb_check); 
        	   }
        	 //设置值  
    		   String valueString="卡号："+cardList.list.get(index).cardnum+"  可用余额："+String.valueOf(cardList.list.get(index).cmoney);
    		   if(cardList.list.get(index).isCheck)
    			   checkView.setBackgroundResource(R.drawable.radio_button_select);
    		   else
    			   checkView.setBackgroundResource(R.drawable.radio_button);
    		   checkView.setText(valueString);
        	  return rowView;        	
        }
     
    }
	/**
	 * Row adapter for couponList. Its radio background reflects membership in couponSelectList
	 * rather than a flag on the coupon.
	 */
	class CouponListViewAdapter extends BaseAdapter {
        LayoutInflater  inflater=null;
        boolean check=false;

        public CouponListViewAdapter(){
        	 inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return couponList.list.size();
        }
        public Object getItem(int position) {
            return null;
        }
        public void toggle(int position) { 
            notifyDataSetChanged();  
        } 
 
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView,ViewGroup parent) {
        	   View rowView = convertView;
        	   final int index =position;
        	   TextView  checkView = null;
        	   if(rowView==null){
		    	   rowView = inflater.inflate(R.layout.card_and_coupon_item, null);
		    	   checkView = (TextView) rowView.findViewById(R.id.cb_check);
        	   }
        	   else{
        		   checkView = (TextView) rowView.findViewById(R.id.cb_check); 
        	   }
        	 //设置值  
    		   String valueString="券号："+couponList.list.get(index).cardnum;
    		   // Type 1 shows point as a face amount and other types show it as a discount. The
    		   // minimum spend appears only when moneyLimity is 0, matching the check in the click
    		   // handler.
    		   if(couponList.list.get(index).type==1)
    			   valueString+="  面额："+couponList.list.get(index).point;
    		   else
    			   valueString+="  折扣："+couponList.list.get(index).point;
    		   
    		   if(couponList.list.get(index).moneyLimity==0)
    		   {
    			   valueString+="  最低消费："+couponList.list.get(index).moneyLine;
    		   }
    		   
    		   if(couponSelectList.CheckModeIsIn(couponList.list.get(index))>-1)
    			   checkView.setBackgroundResource(R.drawable.radio_button_select);
    		   else
    			   checkView.setBackgroundResource(R.drawable.radio_button);
    		   checkView.setText(valueString);
        	  return rowView;        	
        }
     
    }
	//获取兑换券列表
	private void GetCouponList()
	{
		action=1;
		isReadData=true;
		// Coupon pages are scoped to shopID and userID, and tag 1 routes the reply to the coupon
		// branch of action().
		String url = "Android/GetMyShopCardList.aspx?state=0&pageindex="+String.valueOf(index)+"&shopid="+shopID+"&userid="+userID;
		httpManager = new HttpManager(context, this, url, null, 2, 1);
		httpManager.getRequeest();
	}
	
	//获取可以使用的兑换券张数
		private void GetUseCount()
		{
			// Shows the progress dialog that later handler messages dismiss. Tag 2 routes the
			// reply to the count branch of action().
			progressDialog = ProgressDialog.show(context, "", "获取说数据中，请稍后...");
			action=2;
			isReadData=true;
			String url = "Android/GetWebBasicList.aspx?id=32";
			httpManager = new HttpManager(context, this, url, null, 2, 2);
			httpManager.getRequeest();
		}
	
	 /** 
     * ViewPager适配器 
     *  
     */  
    public class MyPagerAdapter extends PagerAdapter {  
        public List<View> mListViews;  
          
        public MyPagerAdapter(List<View> mListViews) {  
            this.mListViews = mListViews;  
        }  
          
        /**
         * Removes the view from the pager but keeps it in mListViews, so instantiateItem can add
         * the same view back later.
         */
        @Override  
        public void destroyItem(View arg0, int arg1, Object arg2) {  
            ((ViewPager) arg0).removeView(mListViews.get(arg1));  
        }  
  
  
        @Override  
        public void finishUpdate(View arg0) {  
        }  
  
  
        @Override  
        public int getCount() {             
            return mListViews.size();  
        }  
  
  
        /**
         * Adds the page view to the pager and returns it as that page's key.
         */
        @Override  
        public Object instantiateItem(View arg0, int arg1) {     
            ((ViewPager) arg0).addView(mListViews.get(arg1), 0);  
            return mListViews.get(arg1);  
        }  
  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {             
            return arg0 == (arg1);  
        }  
  
  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
        }  
  
  
        /**
         * No pager state is saved, and pages are rebuilt from mListViews.
         */
        @Override  
        public Parcelable saveState() {             
            return null;  
        }  
  
  
        @Override  
        public void startUpdate(View arg0) {  
        }  
    }  
}
