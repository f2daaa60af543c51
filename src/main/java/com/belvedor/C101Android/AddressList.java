/*
 * Shows the signed-in user's saved addresses in a list, fetched from the server on a background
 * LoadDataThread that fills addressListModel and then posts to UIHandler, which attaches a fresh
 * adapter and closes the progress dialog. Message code 322 both asks the handler to show the
 * loading dialog and is that dialog's id, so showing and removing stay matched. Tapping a row
 * either returns its position to the caller when opened with the "select" extra, or opens
 * AddAddress with that row's id for editing.
 */
package com.belvedor.C101Android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvedor.Model.UserAddressModel;
import com.belvedor.Model.UserAddressModelList;
import com.belvedor.common.HjActivity;
import com.belvedor.common.NetManager;
import com.belvedor.common.OtherManager;
import com.belvedor.http.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends HjActivity  {
	private final static String TAG = "AddressList";
	private Button backButton;
	private TextView addaddressTextView;
	private TextView titleTextView;
	private String dialogStr;
	private int total;
	ListView addressListView=null;
	ListViewAdapter adapter = null;
	
	/**
	 * Built during field setup on the main thread, so handleMessage always runs there and may
	 * touch views even when posted from LoadDataThread.
	 */
	private UIHandler hander = new UIHandler();
    private int pageindex=1;

    /**
     * Filled by GetData on the worker thread and read by the adapter only after SET_ADDRESS_LIST
     * arrives; rows are appended, never cleared.
     */
    private UserAddressModelList addressListModel;

    /**
     * Kept so the loading dialog's back key can interrupt the running load.
     */
    Thread thread=null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	setContentView(R.layout.address_list);

    	EasyEatApplication.getInstance().addActivity(AddressList.this);
    	
        titleTextView = (TextView) findViewById(R.id.title_bar_content_tv);
        titleTextView.setText("我的地址薄");
        
        addaddressTextView=(TextView) findViewById(R.id.address_manage_add_newaddress);
        addaddressTextView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {	//添加地址
            	Intent intent = new Intent(AddressList.this,AddAddress.class);
            	// Passes "0" instead of an existing row's dataid, and this screen is finished,
            	// unlike the edit path below.
            	intent.putExtra("dataid", "0");
            	startActivity(intent);
            	AddressList.this.finish();
            }
        });
        
        //返回用户中心
        backButton = (Button) findViewById(R.id.title_bar_back_btn);
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	
            	Intent intent = new Intent(AddressList.this,UserCenterIndex.class);
            	startActivity(intent);    
            	AddressList.this.finish();

            }
        });
        
        addressListModel = new UserAddressModelList();
        
        if (OtherManager.DEBUG)
    	  Log.v(TAG, "initUI end 0");
          // Runs before addressListView is looked up, which still works because the handler only
          // processes the result after onCreate has returned.
          getDataFromServer(AddressList.this,pageindex,true, true);
       
        if (OtherManager.DEBUG)
      	  Log.v(TAG, "initUI end 1");
        addressListView = (ListView) findViewById(R.id.address_manage_address_list_LL);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				 Log.v(TAG, "setOnItemClickListener position:" + position);
				 // Opened by the cart to choose: the row becomes the order's address.
				 if (getIntent().getBooleanExtra("select", false)) {
					 // Stores the tapped row for the caller and closes without opening the editor.
					 app.selectIndex = position;
					 finish();
					 return;
				 }
				 if (null == addressListModel) {
					 		
			      } else {
			    	  UserAddressModel addressModel = null;
			    	  if (addressListModel.list.size() > 0 && addressListModel.list != null)
				    	  {
				    	  addressModel = addressListModel.list.get(position);
				    	  }
			    	  if (OtherManager.DEBUG) 
			    	  Log.v(TAG, "dataid: " + addressModel.getDataid());
			    
			    	  Intent intent = new Intent(AddressList.this,AddAddress.class);
			    	  // Unlike the add path, this screen stays open underneath the editor.
			    	  intent.putExtra("dataid", addressModel.getDataid());
			    	  startActivity(intent);    
			    	  
			      }
			}
        	}
         );
         if (OtherManager.DEBUG)
     	  Log.v(TAG, "initUI end ");
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// The back-key listener returns false, so the dialog still handles back itself after the
		// thread is interrupted.
		if (id == 322) {
			dialog = OtherManager.createProgressDialog(
					AddressList.this, "数据加载中...");
	          DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
	              @Override
	              public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
	                 if (keyCode == KeyEvent.KEYCODE_BACK){
	                	 if (thread!=null){
	                    	 thread.interrupt();
	                     }
	                 }
	                 return false;
	              }
	          };
	          dialog.setOnKeyListener(keyListener);
		} else if (id == 333) {
			dialog = OtherManager.createProgressDialog(
					AddressList.this, dialogStr);
		}

		return dialog;
	}

	private void  getDataFromServer(Context context,final int pageindex,boolean cancelable, boolean updateNow){
    	if (OtherManager.DEBUG)
    		Log.v(TAG, "getDataFromServer() ");
      	// Showing the dialog goes through the handler rather than calling showDialog directly.
      	Message message = new Message();
	    message.what = 322;
	    hander.sendMessage(message);
	    
 	   this.pageindex = pageindex;
 	   // A new thread per call; the previous reference is replaced, so only the latest load can be
 	   // interrupted.
 	   thread =  new LoadDataThread();
 	   thread.start();
 	   if (OtherManager.DEBUG)
	    		Log.v(TAG, "new LoadDataThread().start()");
    }
   public void GetData() throws HttpException, JSONException {
	   
	   
	   if (OtherManager.DEBUG) {
		 Log.v(TAG, "GetData()");
     }
     //发送请求
     NetManager netManager = NetManager.getInstance(getApplicationContext());
     
     String isonsString="";
		String url = "http://www.takeout.example/Android/GetUserAddressList.aspx?userid="
				+ OtherManager.getUserInfo(AddressList.this).userId;
     if (OtherManager.DEBUG) {
    	Log.v(TAG, "参数准备完毕:" + url );
     }
    	
     try {
 		 isonsString = netManager.dogetAsString(url);
 		Log.v(TAG, isonsString );
 	} catch (Exception e) {
 		Log.v(TAG, String.valueOf(e));
 		throw new HttpException(String.valueOf(e), e);
 	}
     
    // Malformed JSON here escapes as a plain JSONException, which LoadDataThread also turns into
    // NET_ERROR.
    JSONObject josAddressList =   new JSONObject(isonsString);
   
    JSONArray josAddressDetailList= new JSONArray();
  
    // The server's page value overwrites the requested pageindex.
    pageindex=Integer.parseInt(josAddressList.getString("page"));
    total=Integer.parseInt(josAddressList.getString("total"));
    Log.v(TAG, " Integer.parseInt:" + total);
  
    try {
    	// With total 0 the "list" key is never read and the list stays empty; with total 2 and two
    	// list entries, two models are appended and getCount returns 2.
    	if (total!=0)
    	{
    		 josAddressDetailList= josAddressList.getJSONArray("list");
    		 addressListModel.setPage(pageindex);
    		 addressListModel.setTotal(total);
    		 UserAddressModel[] addressList = new UserAddressModel[josAddressDetailList.length()];
        	 
    		 for (int i=0;i<josAddressDetailList.length();i++){
    			 JSONObject josAddressDetail= josAddressDetailList.getJSONObject(i);
    				addressList[i] = new UserAddressModel(josAddressDetail);
    				addressListModel.list.add(addressList[i]);
    				Log.v(TAG, "for i=" + i);
    		 }
       }
    } catch (JSONException jex) {
 		   // Appends the raw response body to the message, so a bad field can be traced in the
 		   // log.
 		   throw new HttpException(jex.getMessage() + "::" + isonsString, jex); 
 		}
   }
	/**
	 * Reads addressListModel.list directly; onItemClick uses the position itself, so getItem and
	 * getItemId are not relied on.
	 */
	class ListViewAdapter extends BaseAdapter{

		LayoutInflater inflater=null; 
		  @Override
		  public int getCount() {
			  return addressListModel.list.size();
		  }
		  @Override
		  public Object getItem(int position) {
			  return null;
		  }
		  /**
		   * Only redraws every row; position is not used.
		   */
		  public void toggle(int position) {
			  notifyDataSetChanged();
		  }
		  @Override
		  public long getItemId(int position) {
		   	  return 0;
		  }
		  @Override
		  public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolderEdit viewHolder;
		    // Recycled rows already carry their ViewHolderEdit in the tag, so findViewById runs
		    // once per inflated row.
		    if (convertView == null) {
		  	  if (inflater==null){
		  		  inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	  }
		  	  convertView = inflater.inflate(R.layout.address_list_item, null);
		 
		  	  viewHolder = new ViewHolderEdit();
		  	  viewHolder.nameTextView =  (TextView) convertView.findViewById(R.id.address_list_item_name);
		  	  viewHolder.addressTextView =  (TextView) convertView.findViewById(R.id.address_list_item_address);
		      convertView.setTag(viewHolder);
		    } else {
		      viewHolder = (ViewHolderEdit) convertView.getTag();
		    }
		    // Rebinding on every call is needed because a recycled view may still show another
		    // position's text.
		    UserAddressModel data = addressListModel.list.get(position);
		    viewHolder.nameTextView.setText(data.getReceiverName());
		    viewHolder.addressTextView.setText(data.getAddress());
		    
		    
		return convertView;
		}
	}

	 static class ViewHolderEdit {
			 
		 
		 TextView nameTextView; 
		 TextView addressTextView;
	   
	}
	 
	 private class UIHandler extends Handler {
		 final static int SET_ADDRESS_LIST = 1;
		 final static int NET_ERROR = -1;
		 
		
		 
		 public void handleMessage(Message msg) {
			    switch (msg.what) {
			        case SET_ADDRESS_LIST:
				   	  if (OtherManager.DEBUG)
				  		   Log.v(TAG, "handleMessage SET_ADDRESS_LIST 对listview进行更新");
			        	// A new adapter is set on each success, so the list shows whatever
			        	// addressListModel holds at that moment.
			        	adapter = new ListViewAdapter();
			   			addressListView.setAdapter(adapter);
			            AddressList.this.removeDialog(322);
			            break;
			        case 322:
						showDialog(322);
						break;
			        case NET_ERROR:
			            AddressList.this.removeDialog(322);
			            OtherManager.Toast(AddressList.this, "网络或数据错误，请稍后再试");
			            break;
				}
			 }
		}
		
	 private class LoadDataThread extends Thread {

			public void run() {
					Log.v(TAG, "向服务器请求数据...");
					
					try {
						AddressList.this.GetData();
					}catch( HttpException he) {
						Log.v(TAG, "向服务器请求数据...HttpException");
						he.printStackTrace();
						// Either failure stops before SET_ADDRESS_LIST, so the list is never
						// attached and only the error toast is shown.
						hander.sendEmptyMessage(UIHandler.NET_ERROR);
						return;
					} catch (JSONException je) {
						Log.v(TAG, "向服务器请求数据...JSONException");
						je.printStackTrace();
						hander.sendEmptyMessage(UIHandler.NET_ERROR);
						return;
					}
                    
                    Log.v(TAG, "请求数据成功");
                    Message message = new Message();  
				    message.what = UIHandler.SET_ADDRESS_LIST;
				    hander.sendMessage(message);
				    Log.v(TAG, "hander.sendMessage(SET_ORDER_LIST)");
					
		     } 
	 }


	
}
