/*
 * Runs the guardian-password change screen on a fresh server account. It checks the old-password,
 * length and match rules, and then checks that the new password is accepted by JianHuMiMa_dialog
 * after a new login.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AccountTestSupport.toastOf;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class AccountChangeJhPasswordActivityTest {
	AccountChangeJhPasswordActivity screen;

	/**
	 * Fills the old, new and repeated password fields and presses btn_over; every case below goes
	 * through this.
	 */
	void change(String old, String password, String again) {
		((TextView) screen.findViewById(R.id.jh_oldpassword)).setText(old);
		((TextView) screen.findViewById(R.id.jh_newpassword)).setText(password);
		((TextView) screen.findViewById(R.id.jh_confirmpassword)).setText(again);
		screen.findViewById(R.id.btn_over).performClick();
	}

	/**
	 * The guardian password is checked, sent (user/updateJHPassWord) and saved; the guardian
	 * dialog then takes the new one, and the server gives it at the next login.
	 */
	@Test
	public void changesTheGuardianPassword() throws Exception {
		// newUser logs the account in with 666666, and the old guardian password accepted further
		// down is that same value.
		AccountTestSupport.newUser("h8guardian", "2");
		screen = Robolectric.buildActivity(AccountChangeJhPasswordActivity.class).setup().get();
		EditText old = (EditText) screen.findViewById(R.id.jh_oldpassword);
		change("123456", "135790", "135790");
		// The wrong old password shows up as a field error only later, so the test waits for it
		// instead of reading it at once.
		AppTestSupport.waitUntil(() -> old.getError() != null);
		assertEquals("旧密码输入错误", old.getError().toString());
		assertEquals("密码长度应6位到12位之间", toastOf(() -> change("666666", "1357", "1357")));
		assertEquals("两次新密码输入不一致", toastOf(() -> change("666666", "135790", "135791")));
		change("666666", "135790", "135790");
		// Pressing the dialog's left button after success finishes the screen.
		waitForDialog("监护密码修改成功").findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(screen.isFinishing());

		AppTestSupport.login("h8guardian", "666666");
		JianHuMiMa_dialog guard = Robolectric.buildActivity(JianHuMiMa_dialog.class).setup().get();
		((EditText) guard.findViewById(R.id.jhmm_id)).setText("135790");
		guard.findViewById(R.id.sure_jhmm).performClick();
		assertEquals(0x14, shadowOf(guard).getResultCode());
	}
}
