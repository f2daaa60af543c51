/*
 * Finds a coupon by card number only, scanning from the start, so with duplicates the first match
 * wins.
 */
package com.belvedor.Model;

/**
 * Coupons, loaded or chosen.
 */
public class CouponListModel extends PageListModel<CouponInfo> {

	/** The index in list of the coupon with the same number, or -1. */
	public int CheckModeIsIn(CouponInfo info) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).cardnum.equals(info.cardnum)) {
				return i;
			}
		}
		return -1;
	}
}
