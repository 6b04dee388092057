/*
 * Drives RegisterActivity through its two sign-up paths, phone with an SMS code and QQ with an
 * optional invite code, against the server AppTestSupport.startServer brings up. Each path checks
 * every rejection toast before the accepted form is sent. Both tests end by logging in with the
 * new account and the password 666666 that the success dialog announces, and the phone test also
 * checks what the form hands back to its caller.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	/**
	 * The form under test; set and send act on it, so each test assigns it right after building
	 * the activity.
	 */
	RegisterActivity reg;

	void set(int id, String text) {
		((TextView) reg.findViewById(id)).setText(text);
	}

	void send() {
		// register_jihuo is the form's submit button; every check below runs when it is clicked.
		reg.findViewById(R.id.register_jihuo).performClick();
	}

	@Test
	public void signUpByPhoneWithTheSmsCode() throws Exception {
		AppTestSupport.startServer();
		reg = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		// Choosing the phone option shows lay_phone, the block holding the phone and code fields.
		reg.findViewById(R.id.rg_phone).performClick();
		assertEquals(View.VISIBLE, reg.findViewById(R.id.lay_phone).getVisibility());
		set(R.id.register_name, "孙小梅");
		set(R.id.reg_phone, "13700000011");
		reg.findViewById(R.id.reg_btn_getCode).performClick();
		waitForToast("验证码已获取成功，1分钟内未收到短信可重新获取");
		// The code the server sent to that number; appending "1" gives a code that surely differs,
		// so the first submit must be refused.
		String code = StubServer.lastSent("13700000011");
		set(R.id.reg_code, code + "1");
		send();
		waitForToast("验证码输入错误");
		set(R.id.reg_code, code);
		send();
		waitForDialog("注册成功，账号13700000011，初始密码666666").findViewById(R.id.dialog_left_btn).performClick();
		// Result code 30 with username and userpwd extras is what LoginActivity, which asks with
		// request code 30, reads to fill its form.
		assertEquals(30, shadowOf(reg).getResultCode());
		assertEquals("13700000011", shadowOf(reg).getResultIntent().getStringExtra("username"));
		assertEquals("666666", shadowOf(reg).getResultIntent().getStringExtra("userpwd"));
		AppTestSupport.login("13700000011", "666666");
	}

	@Test
	public void signUpByQQWithTheInviteCodeRules() throws Exception {
		AppTestSupport.startServer();
		reg = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		set(R.id.register_name, "郑小强");
		set(R.id.reg_qq, "30003011");
		set(R.id.register_tjm, "123");
		// "123" has three characters, below the length rule; "999999" passes the length but names
		// no known code.
		send();
		waitForToast("推荐码不能为空且大于6小于10位");
		set(R.id.register_tjm, "999999");
		send();
		waitForToast("推荐码不存在");
		set(R.id.register_tjm, "");
		set(R.id.reg_qq, "123");
		// With the invite code cleared the form moves on to the QQ check, so an empty invite code
		// is let through.
		send();
		waitForToast("QQ输入不正确");
		set(R.id.reg_qq, "30003011");
		send();
		waitForDialog("注册成功，账号30003011，初始密码666666").findViewById(R.id.dialog_left_btn).performClick();
		// 确定 closes the app's screens, this form among them
		assertTrue(reg.isFinishing());
		// the QQ number is the account
		AppTestSupport.login("30003011", "666666");
	}
}
