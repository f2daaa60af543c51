package com.belvedor.Model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order line holding an item's id, name, unit price, count, packagefree value, foodType string and
 * stock.
 */
public class FoodInOrderModel extends BaseBean{
	 private String id;
	 private String name;
	 private float price;
	 private float packagefree;
	 private String foodTypeString;

	public int getFoodStock() {
		return foodStock;
	}

	public void setFoodStock(int foodStock) {
		this.foodStock = foodStock;
	}

	/**
	 * Starts at -1. Only setFoodStock changes it, and no JSON method here reads or writes it.
	 */
	private int foodStock = -1;
	 private int count;

	 public FoodInOrderModel(){
		 foodTypeString="0";
		 packagefree=0;
	 }
	 
	/**
	 * Writes the keys id, name, price, count, packagefree and isstocks, with the numbers as JSON
	 * numbers. stringToBean does not read isstocks back.
	 */
	public String beanToString(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("id",id);
			obj.put("name", name);
			obj.put("price", price);
			obj.put("count", count);
			obj.put("packagefree", packagefree);
			obj.put("isstocks", foodTypeString);
			return obj.toString();
		} catch (JSONException e) {
			// A price or packagefree that is NaN or infinite has no JSON form.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Writes the P-prefixed keys with every number as a string: price 12.5 becomes "12.5". Price
	 * is sent twice, and packagefree goes under "owername".
	 */
	public String beanToStringFix(){
		JSONObject obj=new JSONObject();
		try {
			obj.put("PId", id);
			obj.put("PName", name);
			obj.put("PPrice", String.valueOf(price));
			obj.put("Foodcurrentprice", String.valueOf(price));
			obj.put("PNum", String.valueOf(count));
			obj.put("owername", String.valueOf(packagefree));
			obj.put("isstocks", foodTypeString);
			return obj.toString();
		} catch (JSONException e) {
			while(true){
				e.printStackTrace();
			}
		}
	}
	
	public String getFoodType() {
		return foodTypeString;
	}

	public void setFoodType(String foodType) {
		this.foodTypeString = foodType;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}
	
	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}
	
	public float getPackageFree() {
		return packagefree;
	}
	
	public void setPackageFree(float packageFree) {
		this.packagefree = packageFree;
	}
	
	/**
	 * Adds num to the count with no bounds check, so a negative num lowers it.
	 */
	public void setAddCount(int num){
		this.count+=num;
	}
	
	public void setRemCount(int num){
		this.count-=num;
	}
	
	/**
	 * Returns null for null or empty input, and after a JSONException, when fields read before the
	 * failing key keep their new values. Otherwise it fills this object and returns it. A
	 * non-numeric price or packagefree makes parseFloat throw NumberFormatException, which is not
	 * caught here.
	 */
	public FoodInOrderModel stringToBean(String string){
		if(string==null||(string!=null&&string.equals("")))
			return null;
		
		Log.v("FoodInOrderModel", "stringToBean:"+string);
		try {
			JSONObject object=new JSONObject(string);
			id=object.getString("id");
			name=object.getString("name");
			price=Float.parseFloat(object.getString("price"));
			count=object.getInt("count");
			packagefree=Float.parseFloat(object.getString("packagefree"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}
	
	 
}
