/*
 * Exercises UpdateUserInfoActivity's two binding forms, a phone with an SMS code and a QQ number,
 * against the stub server. The type extra chooses which form is shown. Field errors, toasts and
 * dialogs are awaited because the answers come from background requests. Each test starts from a
 * fresh account or a known seeded one, so the server's "already used" answers are predictable.
 * Saved values are confirmed by logging in again.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInfoActivityTest {
	/**
	 * The screen of the current test; open replaces it, and the helpers below read from it.
	 */
	UpdateUserInfoActivity screen;

	void open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateUserInfoActivity.class).putExtra("type", type);
		screen = Robolectric.buildActivity(UpdateUserInfoActivity.class, intent).setup().get();
	}

	EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	/**
	 * Waits for the field's error, compares it, then clears it, so the next wait on the same field
	 * cannot see the old message.
	 */
	void waitForError(final int id, String error) throws Exception {
		AppTestSupport.waitUntil(() -> field(id).getError() != null);
		assertEquals(error, field(id).getError().toString());
		field(id).setError(null);
	}

	/** Binding a phone: the SMS code (user/userVerify) must be typed back; user/accountBound saves it. */
	@Test
	public void bindsAPhoneWithTheSmsCode() throws Exception {
		// A fresh account with no phone, so an unused number can be bound to it.
		AccountTestSupport.newUser("h8phone", "2");
		open("phone");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_bd_phone).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lay_bd_qq).getVisibility());

		field(R.id.user_phone).setText("12345");
		screen.findViewById(R.id.btn_getCode).performClick();
		// A five-digit number is rejected on the field itself.
		waitForError(R.id.user_phone, "手机号码输入不正确");
		field(R.id.user_phone).setText("13900000001");
		screen.findViewById(R.id.btn_getCode).performClick();
		// This is student01's phone, as the refusal test shows, so the server refuses it.
		waitForToast("该手机号已被使用");
		// After the refusal the code button is enabled again, so another number can be tried.
		assertTrue(screen.findViewById(R.id.btn_getCode).isEnabled());

		field(R.id.user_phone).setText("13912340001");
		screen.findViewById(R.id.btn_getCode).performClick();
		waitForToast("验证码已获取成功，1分钟内未收到短信可重新获取");
		field(R.id.bd_code).setText("x");
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		waitForError(R.id.bd_code, "验证码输入不正确");
		// The stub server keeps the last code it sent to each number, which is the right one to
		// type back.
		field(R.id.bd_code).setText(StubServer.lastSent("13912340001"));
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		waitForDialog("绑定成功").findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(screen.isFinishing());
		// Logging in again returns the stored account, whose phone is now the bound number.
		assertEquals("13912340001", AppTestSupport.login("h8phone", "666666").getPhone());
	}

	/** Binding a QQ: at least 6 digits, not another account's; success quits the app. */
	@Test
	public void bindsAQqAndQuits() throws Exception {
		AccountTestSupport.newUser("h8qq", "2");
		open("qq");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lay_bd_qq).getVisibility());
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		waitForError(R.id.user_QQ, "QQ号码不能为空");
		field(R.id.user_QQ).setText("12345");
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		// An empty field and a five-digit number each get their own error; six digits is the
		// minimum.
		waitForError(R.id.user_QQ, "QQ号码不能小于6位");
		field(R.id.user_QQ).setText("20002001");
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		// This number belongs to another account; dismissing the dialog leaves the screen open for
		// another try.
		waitForDialog("该QQ号已被其他账号绑定").findViewById(R.id.dialog_left_btn).performClick();

		field(R.id.user_QQ).setText("30003001");
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		waitForDialog("绑定成功").findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("30003001", AppTestSupport.login("h8qq", "666666").getQq());
	}

	/** A refused QQ binding leaves the saved phone; Back asks before it quits and stays on Cancel. */
	@Test
	public void refusedQqKeepsThePhoneAndBackAsksFirst() throws Exception {
		AppTestSupport.login("student01", "666666");
		open("qq");
		field(R.id.user_QQ).setText("20002003");
		screen.findViewById(R.id.btn_update_userinfo).performClick();
		waitForDialog("该QQ号已被其他账号绑定").findViewById(R.id.dialog_left_btn).performClick();
		// The refusal leaves the locally saved user untouched, and its phone is still the seeded
		// one.
		assertEquals("13900000001", new UserConfig(screen).getCurrentUser().getPhone());

		// A full press, down then up, as a device sends it.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogText().startsWith("您确认要退出"));
		clickInDialog(R.id.dialog_left_btn);
		// The left button cancels, so the screen stays open.
		assertFalse(screen.isFinishing());
	}

	/** A code request that cannot reach the server is reported and the number can be sent again. */
	@Test
	public void failedCodeRequestFreesTheButton() throws Exception {
		AppTestSupport.login("student02", "123456");
		open("phone");
		// The login server URL is a shared static, so it is restored in finally even if the wait
		// fails.
		String server = SystemConfig.URL_LOGIN;
		try {
			// Port 1 on the loopback address refuses connections, so the code request fails
			// quickly.
			SystemConfig.URL_LOGIN = "http://127.0.0.1:1/";
			field(R.id.user_phone).setText("13912340002");
			screen.findViewById(R.id.btn_getCode).performClick();
			waitForToast("验证码获取失败");
		} finally {
			SystemConfig.URL_LOGIN = server;
		}
		// After the failure both the button and the phone field are enabled again.
		assertTrue(screen.findViewById(R.id.btn_getCode).isEnabled());
		assertTrue(field(R.id.user_phone).isEnabled());
	}
}
