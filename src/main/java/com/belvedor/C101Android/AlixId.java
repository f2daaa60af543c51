/*
 * Integer request codes for payment; install check is one above pay, giving 1 and 2.
 */
package com.belvedor.C101Android;

/**
 * alipay 标记
 */
public final class AlixId {
	public static final int RQF_PAY = 1 + 0;  // 请求支付
	public static final int RQF_INSTALL_CHECK = RQF_PAY + 1;  // 检测安装
	public static final int BASE_ID = 0;
}
