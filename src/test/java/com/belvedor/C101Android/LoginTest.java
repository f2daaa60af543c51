/*
 * Tests the Login screen against the test server's seeded user. Correct credentials finish the
 * screen and store the user id and name. A wrong password shows an error toast and leaves the
 * stored id at "0". An empty field is refused at once with a toast.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.belvedor.common.OtherManager;

public class LoginTest extends AppTestBase {

	/**
	 * Fills both fields and presses login in one step; it returns before any reply, so callers
	 * wait for the outcome themselves.
	 */
	private Login fill(String account, String password) {
		Login l = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) l.findViewById(R.id.login_account_et)).setText(account);
		((EditText) l.findViewById(R.id.login_password_et)).setText(password);
		click(l, R.id.login_btn);
		return l;
	}

	@Test
	public void seededUserLogsInAndReturns() throws Exception {
		final Login l = fill("zhangsan", "123456");
		waitFor(() -> l.isFinishing());
		assertEquals("1", OtherManager.getUserInfo(l).userId);
		assertEquals("zhangsan", EasyEatApplication.getInstance().userInfo.userName);
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		final Login l = fill("zhangsan", "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(l.isFinishing());
		assertEquals("0", OtherManager.getUserInfo(l).userId);
	}

	@Test
	public void emptyFieldSendsNothing() {
		Login l = fill("zhangsan", "");
		// No wait is needed here: the toast is already shown when the click returns, so the empty
		// check happens before any request.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertTrue(!l.isFinishing());
	}
}
