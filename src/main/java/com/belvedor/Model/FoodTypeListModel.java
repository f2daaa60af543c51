/*
 * Stores a list of FoodTypeModel items as a JSON object whose "list" array holds each item's
 * beanToString text as a string element, and rebuilds the list from that form.
 */
package com.belvedor.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodTypeListModel {
	public ArrayList<FoodTypeModel> list = new ArrayList<FoodTypeModel>();

	public String beanToString(){
		JSONObject obj=new JSONObject();
		try {
			JSONArray array=new JSONArray();
			for(FoodTypeModel item:list)
				array.put(item.beanToString());
			obj.put("list",array);
			return obj.toString();
		} catch (JSONException e) {
			while(true){
				e.printStackTrace();
			}			
		}
	}
	
	public FoodTypeListModel stringToBean(String string){
		if(string==null||(string!=null&&string.equals("")))
				return null;
		
			try {
				// Cleared first, so a JSONException partway leaves only the items read so far, and
				// this is still returned.
				list.clear();
				
				JSONObject object=new JSONObject(string);
				JSONArray array = object.getJSONArray("list");
			
				for(int i=0;i<array.length();i++){
					FoodTypeModel item=new FoodTypeModel();
					// Elements must be strings; a nested object throws an uncaught
					// ClassCastException.
					String child = (String) array.get(i);
					list.add(item.stringToBean(child));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		return this;
	}
}
