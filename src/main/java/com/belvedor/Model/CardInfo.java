/*
 * Holds one gift card from a JSON entry, with missing keys read as empty strings. The empty
 * constructor keeps every field "" and isCheck false.
 */
package com.belvedor.Model;

import org.json.JSONObject;

/**
 * A gift card of the user: its number, face value (point) and balance (cmoney).
 */
public class CardInfo {
	public String cardnum = "";
	public String point = "";
	public String cmoney = "";
	/**
	 * Not read from JSON, so every card starts unchecked.
	 */
	public boolean isCheck = false;

	public CardInfo() {
	}

	public CardInfo(JSONObject obj) {
		cardnum = obj.optString("cardnum");
		point = obj.optString("point");
		cmoney = obj.optString("cmoney");
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getPoint() {
		return point;
	}

	public String getCmoney() {
		return cmoney;
	}
}
