/*
 * Exercises RegisterPageActivity, the account-name form whose sign-up assigns the password 666666.
 * The first test opens it the way LoginActivity does, for a result, and checks that the name and
 * password come back to the login fields. The second opens it directly and walks its rejection
 * rules in order. fill types the two names, optionally picks a type and submits; the login that
 * ends each test checks the power the server stored, "2" for a student and "1" for a teacher.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class RegisterPageActivityTest {

	/**
	 * A type of 0 clicks no radio button, so the type chosen by an earlier call stays selected;
	 * typeAndLengthRules relies on this after picking rb_teacher once.
	 */
	static void fill(Activity page, String userName, String realName, int type) {
		((TextView) page.findViewById(R.id.reg_username)).setText(userName);
		((TextView) page.findViewById(R.id.reg_realname)).setText(realName);
		if (type != 0)
			page.findViewById(type).performClick();
		page.findViewById(R.id.reg_step).performClick();
	}

	/** From the login form (request 30): the new name and the default password come back to it. */
	@Test
	public void registrationFillsTheLoginForm() throws Exception {
		AppTestSupport.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_regist).performClick();
		// The login screen's register button must ask with request code 30; the same intent then
		// builds the page, as Android would.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(30, request.requestCode);
		RegisterPageActivity page = Robolectric.buildActivity(RegisterPageActivity.class, request.intent).setup().get();
		fill(page, "student11", "刘小明", R.id.rb_student);
		waitForDialog("注册成功").findViewById(R.id.dialog_left_btn).performClick();

		Intent data = shadowOf(page).getResultIntent();
		// Delivers the page's result to the login screen by hand, since nothing here routes it
		// back.
		shadowOf(login).receiveResult(request.intent, shadowOf(page).getResultCode(), data);
		assertEquals("student11", ((TextView) login.findViewById(R.id.dl_username)).getText().toString());
		assertEquals("666666", ((TextView) login.findViewById(R.id.dl_password)).getText().toString());
		assertEquals("2", AppTestSupport.login("student11", "666666").getPower());
	}

	@Test
	public void typeAndLengthRules() throws Exception {
		AppTestSupport.startServer();
		RegisterPageActivity page = Robolectric.buildActivity(RegisterPageActivity.class).setup().get();
		// No type has been picked yet, so the type rule fires before any length rule.
		fill(page, "teacher11", "王小五", 0);
		waitForToast("请选择帐号类型：学生或老师");
		fill(page, "abc", "王小五", R.id.rb_teacher);
		waitForToast("注册帐号长度不正确");
		// 6 to 15 bytes: two Chinese characters pass, six do not
		fill(page, "teacher11", "欧阳小五同学", 0);
		waitForToast("真实姓名输入格式不正确");
		// teacher01 already exists on the server, so only the duplicate check refuses it.
		fill(page, "teacher01", "王小五", 0);
		waitForToast("该账号已存在");
		// The same account name as the checks above, now with a two-character real name and the
		// teacher type still selected.
		fill(page, "teacher11", "王五", 0);
		waitForDialog("注册成功");
		assertEquals("1", AppTestSupport.login("teacher11", "666666").getPower());
	}
}
