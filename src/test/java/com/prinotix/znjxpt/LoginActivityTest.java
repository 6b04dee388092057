/*
 * Exercises LoginActivity against the test server started by AppTestSupport.startServer. open
 * starts the server and builds the screen, logIn fills the two fields and presses login, and
 * recoverBy opens the recovery chooser, picks an option by view id and confirms it. Later dialogs
 * are reached through ShadowDialog.getLatestDialog, so each step works on whichever dialog the
 * previous click left on top. Recovery tests read what the server sent through StubServer.lastSent
 * and prove it by logging in with it.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static com.prinotix.znjxpt.ScreenSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.MyAutoCompleteTextView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	LoginActivity login;

	void open() {
		// The server is started before the screen is built so the screen's requests have somewhere
		// to go.
		AppTestSupport.startServer();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	void logIn(String name, String password) {
		((TextView) login.findViewById(R.id.dl_username)).setText(name);
		((TextView) login.findViewById(R.id.dl_password)).setText(password);
		login.findViewById(R.id.btn_login_in).performClick();
	}

	/** Chooses a way in the recovery dialog and goes on to it. */
	void recoverBy(int type) {
		login.findViewById(R.id.btn_reset_regist).performClick();
		ShadowDialog.getLatestDialog().findViewById(type).performClick();
		// clickInDialog presses the left button of the chooser, confirming the option just picked.
		clickInDialog(R.id.dialog_left_btn);
	}

	/**
	 * Reads from whichever dialog is on top, so it must be called only after the dialog holding
	 * that field is shown.
	 */
	static EditText field(int id) {
		return (EditText) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void rightPasswordOpensTheMenuWrongShowsTheServersReason() throws Exception {
		open();
		logIn("teacher01", "123456");
		// The failure dialog is dismissed before the second attempt.
		waitForDialog("登录失败：密码错误").findViewById(R.id.dialog_left_btn).performClick();
		logIn("teacher01", "666666");
		// Login runs asynchronously, so the test waits for the started screen.
		assertEquals(MenuActivity.class.getName(), screen(waitForNext(login)));
		// the stand-in took the MD5 of 666666, and the user is saved
		assertEquals("f38446a7fc5bd6008153ffc76a1d36e2", new UserConfig(login).getCurrentUser().getPassword());
		// The password is also stored under the user name, the store the name suggestions below
		// draw on.
		assertEquals("f38446a7fc5bd6008153ffc76a1d36e2", new UserConfig(login).getUserPassword("teacher01"));
	}

	@Test
	public void formRejectsEmptyFieldsDollarAndNoNetwork() throws Exception {
		open();
		logIn("", "666666");
		waitForDialog("请输入用户名、密码！");
		// The '$' is refused before any request is made.
		logIn("teacher01", "6666$66");
		waitForDialog("用户名或密码含非法字符，请输入正确的用户名及密码！");
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the login is refused before anything is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn("teacher01", "666666");
		waitForDialog("网络异常，请设置网络");
	}

	@Test
	public void namesLoggedInBeforeAreOffered() throws Exception {
		AppTestSupport.login("student01", "666666");
		AppTestSupport.login("teacher01", "666666");
		open();
		final MyAutoCompleteTextView name = (MyAutoCompleteTextView) login.findViewById(R.id.dl_username);
		// The name logged in last is filled in when the screen opens.
		assertEquals("teacher01", name.getText().toString());
		name.setText("stu");
		final ListAdapter offered = name.getAdapter();
		// Filtering the suggestions is asynchronous; once some arrive, "stu" must match only
		// student01 and not teacher01.
		AppTestSupport.waitUntil(() -> offered.getCount() > 0);
		assertEquals(1, offered.getCount());
		assertEquals("student01", offered.getItem(0));
	}

	@Test
	public void recoverByQQMail() throws Exception {
		open();
		recoverBy(R.id.type_qq);
		field(R.id.reset_qq).setText("12345");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		// Five digits fail the length check on the field, and the dialog stays open.
		assertEquals("QQ长度必须为6-11位数字", field(R.id.reset_qq).getError().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// 11 digits is a QQ number too
		field(R.id.reset_qq).setText("12345678901");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitForDialog("没有绑定该QQ号的账号").findViewById(R.id.dialog_left_btn).performClick();
		// the QQ dialog again
		field(R.id.reset_qq).setText("20002005");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitForDialog("新密码已发送到您的QQ邮箱").findViewById(R.id.dialog_left_btn).performClick();
		// A successful reset finishes the login screen.
		assertTrue(login.isFinishing());
		// the mailed password logs in
		AppTestSupport.login("student05", StubServer.lastSent("20002005"));
	}

	@Test
	public void recoverByPhoneWithTheSmsCode() throws Exception {
		open();
		recoverBy(R.id.type_phone);
		Dialog phone = ShadowDialog.getLatestDialog();
		field(R.id.reset_phone).setText("13900000005");
		phone.findViewById(R.id.btn_reset_Code).performClick();
		waitForToast("验证码已获取成功，1分钟内未收到短信可重新获取");
		String code = StubServer.lastSent("13900000005");
		EditText codeField = field(R.id.reset_code);
		// A code with an extra digit is refused on the field itself.
		codeField.setText(code + "1");
		phone.findViewById(R.id.dialog_ok).performClick();
		assertEquals("验证码输入错误", codeField.getError().toString());
		codeField.setText(code);
		phone.findViewById(R.id.dialog_ok).performClick();
		waitForDialog("新密码已通过短信发送到您的手机");
		// Logging in with the password texted to the phone proves the reset really happened on the
		// server.
		AppTestSupport.login("student05", StubServer.lastSent("13900000005"));
	}

	@Test
	public void recoveryReportsRequestsThatFail() throws Exception {
		open();
		// URL_LOGIN is process-wide; the real value is kept so finally can restore it for later
		// tests.
		String server = SystemConfig.URL_LOGIN;
		try {
			// Points recovery at an address the test expects every request to fail on.
			SystemConfig.URL_LOGIN = "http://127.0.0.1:1/";
			recoverBy(R.id.type_qq);
			field(R.id.reset_qq).setText("20002005");
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			waitForDialog("服务端异常，请联系客服").findViewById(R.id.dialog_left_btn).performClick();
			// the QQ dialog again, and back to the choice
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancl).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.type_phone).performClick();
			clickInDialog(R.id.dialog_left_btn);
			Dialog phone = ShadowDialog.getLatestDialog();
			field(R.id.reset_phone).setText("13900000005");
			phone.findViewById(R.id.btn_reset_Code).performClick();
			waitForToast("验证码获取失败");
			// A failed fetch leaves the button enabled, so the code can be asked for again at
			// once.
			assertTrue(phone.findViewById(R.id.btn_reset_Code).isEnabled());
			// Restored so the code fetch succeeds, then broken again below so only the final
			// confirm fails.
			SystemConfig.URL_LOGIN = server;
			phone.findViewById(R.id.btn_reset_Code).performClick();
			waitForToast("验证码已获取成功，1分钟内未收到短信可重新获取");
			field(R.id.reset_code).setText(StubServer.lastSent("13900000005"));
			SystemConfig.URL_LOGIN = "http://127.0.0.1:1/";
			phone.findViewById(R.id.dialog_ok).performClick();
			waitForDialog("服务端异常，请联系客服");
		} finally {
			SystemConfig.URL_LOGIN = server;
		}
	}
}
