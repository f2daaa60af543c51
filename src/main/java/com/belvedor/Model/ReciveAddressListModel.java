package com.belvedor.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReciveAddressListModel 
{	
	public int page,total;
	public String []show;
	public List<ReciveAddressModel> list = new ArrayList<ReciveAddressModel>();
	
	/**
	 * Rebuilds show from the whole list as "address  receiver", with two spaces between them. An
	 * empty list sets show to null.
	 */
	public void UpdatGourpShow()
	{
		int size = list.size();
		if(size > 0)
		{
			show = new String[size];
			for(int i = 0;i< size;i++)
			{
				show[i] = list.get(i).getAddres()+"  "+list.get(i).getReciver();
			}
		}
		else
			show = null;
	}
	
	/**
	 * Returns the entry count on this page, 0 for null or empty input, and -1 on a JSONException.
	 * Only page 1 clears the list; later pages append. show covers this page only (null when it
	 * is empty).
	 */
	public int StringToBean(String string)
	{	
		if(string!=null&&(string==null||!string.equals("")))
		{			
			try {
				JSONObject object=new JSONObject(string);
				page = object.getInt("page");
				total = object.getInt("total");
				if(page == 1)
				{
					list.clear();
				}					
				JSONArray array = object.getJSONArray("list");
				int size = array.length();
				if(size > 0)
					show = new String[size];
				else
					show = null;
				for(int i=0;i<size;i++)
				{					
					ReciveAddressModel addressModel= new ReciveAddressModel(array.getJSONObject(i));
					show[i] = addressModel.getAddres() +"  "+addressModel.getReciver();
					list.add(addressModel);					
				}
				return size;
			} catch (JSONException e) {
				e.printStackTrace();
				return -1;
			}
		}
		else
			return 0;
	}
}
