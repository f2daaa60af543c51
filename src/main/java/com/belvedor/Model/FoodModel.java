/*
 * Holds one food item's price, discount, package fee, quantity text, order count, stock and type
 * code, and converts it to and from JSON. The JSONObject constructor reads the FoodID, Name,
 * Price, stocks and QuotaHow keys, while beanToString and stringToBean share a different key set
 * that has no stock or type. Both readers set num to "1000" and ordernum to 0 whatever the input
 * holds.
 */
package com.belvedor.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodModel {

	private String id;
	private String name;
	private float price;
	private float packagefree;
	private String num;
	private float discount;
	private boolean selected;
	private int ordernum;

	public int getFoodStock() {
		return foodStock;
	}

	public void setFoodStock(int foodStock) {
		this.foodStock = foodStock;
	}

	/**
	 * The no-argument constructor leaves this at the int default 0; only the JSONObject
	 * constructor or setFoodStock changes it.
	 */
	private int foodStock;

	public int getFoodType() {
		return FoodType;
	}

	public void setFoodType(int foodType) {
		FoodType = foodType;
	}

	private int FoodType;

	public FoodModel(){
		id="";
		name="";
		price=0.0f;
		discount=0.0f;
		packagefree=0.0f;
		num="0";
		selected=false;
		ordernum=0;
		FoodType=0;
	}

	/**
	 * Starts from the no-argument defaults, then reads keys in order. A missing key is caught and
	 * printed, so fields read before it keep their new values, the rest keep defaults, and the
	 * declared JSONException never escapes. A non-numeric Price throws an uncaught
	 * NumberFormatException.
	 */
	public FoodModel(JSONObject object)throws JSONException{
		this();
		try {
			setFoodId(object.getString("FoodID"));
			setFoodName(object.getString("Name"));
			setPrice(Float.parseFloat(object.getString("Price")));
			foodStock = object.getInt("stocks");
			FoodType = object.getInt("QuotaHow");
			setNum("1000");
			setOrderNum(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes num and ordernum, but stringToBean replaces them, so a bean with num "3" and ordernum
	 * 2 reads back as "1000" and 0.
	 */
	public String beanToString(){
		JSONObject object=new JSONObject();
		try {
			object.put("FoodID",getFoodId());
			object.put("Name", getFoodName());
			object.put("Price", getPrice());
			object.put("num", getNum());
			object.put("ordernum", getOrderNum());
			object.put("Discount", getDiscount());
			object.put("PackageFree", getPackageFree());
			return object.toString();
		} catch (JSONException e) {
			while(true){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @return the id
	 */
	public String getFoodId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getFoodName() {
		return name;
	}

	/**
	 * @return the price
	 */
	public float getPrice() {
		return price;
	}
	
	public float getDiscount() {
		return discount;
	}
	
	public float getPackageFree() {
		return packagefree;
	}

	/**
	 * @return the num
	 */
	public String getNum() {
		return num;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}
	
	public int getOrderNum() {
		return ordernum;
	}

	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @param id the id to set
	 */
	public void setFoodId(String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setFoodName(String name) {
		this.name = name;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(float price) {
		this.price = price;
	}

	/**
	 * @param num the num to set
	 */
	public void setNum(String num) {
		this.num = num;
	}
	
	public void setOrderNum(int num) {
		this.ordernum=num;
	}
	
	public void setDiscount(float discount) {
		this.discount=discount;
	}

	public void setPackageFree(float packageFree) {
		this.packagefree=packageFree;
	}
	
	/**
	 * Returns null for null or empty input. Otherwise it returns this even after a JSONException,
	 * with only the fields before the failing key updated. foodStock and FoodType are left as they
	 * were.
	 */
	public FoodModel stringToBean(String string){
		if(string==null||(string!=null&&string.equals("")))
			return null;
		
		try {
			JSONObject object=new JSONObject(string);
			setFoodId(object.getString("FoodID"));
			setFoodName(object.getString("Name"));
			setPrice(Float.parseFloat(object.getString("Price")));
			setNum("1000");
			setOrderNum(0);			
			setDiscount(Float.parseFloat(object.getString("Discount")));
			setPackageFree(Float.parseFloat(object.getString("PackageFree")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	
	 
}
