/*
 * Drives the profile screen (UserInfo) and the password screen (ResetPassword) through the
 * AppTestBase helpers and checks what reached the replacement server. Before each test, user "1"
 * is logged in and the server's JSON record for that user is held in a field. A test fills the
 * fields, presses save, waits for the toast the screen shows, and then reads that record and the
 * app's cached user info. The assertions rely on the server changing this same record object in
 * place.
 */
package com.belvedor.C101Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.belvedor.common.OtherManager;

public class UserAccountTest extends AppTestBase {
	/**
	 * The server-side record of user "1", fetched once per test and read after each save.
	 */
	private JSONObject user;

	@Before
	public void logInZhangsan() throws Exception {
		// Runs before every test, so each test starts logged in as user "1" (name "zhangsan").
		logIn("1", "zhangsan");
		user = server.find("users", "userid", "1");
	}

	static void waitForToast(final String text) throws Exception {
		// Polls until the newest toast has exactly this text; text.equals(...) makes a missing
		// toast (null) count as not yet shown.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private UserInfo saveUserName(String name) throws Exception {
		final UserInfo u = Robolectric.buildActivity(UserInfo.class).setup().get();
		// Waits until the loaded profile has filled the true-name field, so the typing below
		// happens after the load.
		waitFor(() -> text(u, R.id.userinfo_truename_et).equals("张三"));
		type(u, R.id.userinfo_username_et, name);
		// The QQ field is always set to "200001", so a refused save shows up as the QQ value
		// staying "100001".
		type(u, R.id.userinfo_qq_et, "200001");
		click(u, R.id.userinfo_save_button);
		return u;
	}

	@Test
	public void profileLoadsAndSavesTheEditedFields() throws Exception {
		UserInfo u = saveUserName("zhangsan2");
		// Points and email are only displayed; the save below must leave them as loaded.
		assertEquals("120", text(u, R.id.userinfo_point_et));
		assertEquals("zhangsan@mail.example", text(u, R.id.userinfo_email_et));
		waitForToast("保存成功");
		assertEquals("zhangsan2", user.getString("username"));
		assertEquals("200001", user.getString("qq"));
		// The phone was not typed, so it must keep its stored value.
		assertEquals("13800000001", user.getString("phone"));
		// The new name must reach both the OtherManager store and the application's in-memory
		// userInfo.
		assertEquals("zhangsan2", OtherManager.getUserInfo(u).userName);
		assertEquals("zhangsan2", EasyEatApplication.getInstance().userInfo.userName);
	}

	@Test
	public void anotherUsersNameIsRefused() throws Exception {
		saveUserName("lisi");
		waitForToast("该用户名不可用");
		// A refused name rejects the whole save: the name, the QQ value and the cached name all
		// stay as they were.
		assertEquals("zhangsan", user.getString("username"));
		assertEquals("100001", user.getString("qq"));
		assertEquals("zhangsan", EasyEatApplication.getInstance().userInfo.userName);
	}

	/**
	 * The "pay" extra picks which password the screen changes: false for the login password, true
	 * for the pay password. This helper does not wait for any reply.
	 */
	private void reset(boolean pay, String old, String pwd, String again) {
		Intent intent = new Intent(EasyEatApplication.mContext, ResetPassword.class).putExtra("pay", pay);
		ResetPassword r = Robolectric.buildActivity(ResetPassword.class, intent).setup().get();
		type(r, R.id.resetpassword_old_et, old);
		type(r, R.id.resetpassword_new_et, pwd);
		type(r, R.id.resetpassword_again_et, again);
		click(r, R.id.resetpassword_save_button);
	}

	@Test
	public void loginPasswordChangesWithTheOldOne() throws Exception {
		reset(false, "123456", "654321", "654321");
		waitForToast("密码修改成功");
		assertEquals("654321", user.getString("password"));
		// Changing the login password must leave the pay password ("888888") untouched.
		assertEquals("888888", user.getString("paypassword"));
	}

	@Test
	public void payPasswordNeedsTheOldPayPassword() throws Exception {
		// Giving the login password ("123456") as the old one is refused in pay mode; only the old
		// pay password is accepted.
		reset(true, "123456", "111111", "111111");
		waitForToast("原密码错误");
		assertEquals("888888", user.getString("paypassword"));
		reset(true, "888888", "111111", "111111");
		waitForToast("密码修改成功");
		assertEquals("111111", user.getString("paypassword"));
		assertEquals("123456", user.getString("password"));
	}

	@Test
	public void emptyOrUnequalFieldsSendNothing() throws Exception {
		reset(false, "", "654321", "654321");
		// The validation toast is checked at once, with no waiting, because it is raised before
		// any request is made.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		reset(false, "123456", "654321", "654320");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither attempt opened a dialog, and the password is still "123456", so nothing reached
		// the server.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("123456", user.getString("password"));
	}
}
