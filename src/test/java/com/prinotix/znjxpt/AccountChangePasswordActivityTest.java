/*
 * Drives the login-password change screen with logged-in test accounts. A valid change is stored
 * as the MD5 of the new password and works at the next login. Each bad input is refused with its
 * own toast or field error and leaves the stored password as it was. An account with neither QQ
 * nor phone first gets a binding dialog, which leads to UpdateUserInfoActivity or closes the
 * screen.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AccountTestSupport.toastOf;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountChangePasswordActivityTest {
	AccountChangePasswordActivity screen;

	/**
	 * Builds a new screen each time and replaces the field that change() works on.
	 */
	void open() {
		screen = Robolectric.buildActivity(AccountChangePasswordActivity.class).setup().get();
	}

	void change(String old, String password, String again) {
		((TextView) screen.findViewById(R.id.mima_oldpassword)).setText(old);
		((TextView) screen.findViewById(R.id.mima_newpassword)).setText(password);
		((TextView) screen.findViewById(R.id.mima_connfirmpassword)).setText(again);
		screen.findViewById(R.id.btn_over).performClick();
	}

	/** The old password checked, the new one sent (user/updatePassWord) and saved; it then logs in. */
	@Test
	public void changesTheLoginPassword() throws Exception {
		AppTestSupport.login("teacher02", "123456");
		open();
		// No dialog opens for this account, so the form can be used at once.
		assertNull(ShadowDialog.getLatestDialog());
		// The id field shows the logged-in user's name.
		assertEquals("teacher02", ((TextView) screen.findViewById(R.id.mima_id)).getText().toString());
		change("123456", "abc2468", "abc2468");
		Dialog done = waitForDialog("密码修改成功");
		// The saved user keeps the MD5 of the new password, not its text.
		assertEquals(new MD5().getMD5ofStr("abc2468"), new UserConfig(screen).getCurrentUser().getPassword());
		done.findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(screen.isFinishing());

		AppTestSupport.login("teacher02", "abc2468");
		open();
		// The new password logs in, and changing back to 123456 also succeeds.
		change("abc2468", "123456", "123456");
		waitForDialog("密码修改成功");
	}

	/** Wrong old password, length 6-12, typed twice alike, letters and digits only. */
	@Test
	public void refusesBadPasswords() throws Exception {
		AppTestSupport.login("student01", "666666");
		open();
		EditText old = (EditText) screen.findViewById(R.id.mima_oldpassword);
		change("123456", "abc2468", "abc2468");
		AppTestSupport.waitUntil(() -> old.getError() != null);
		assertEquals("旧密码输入错误", old.getError().toString());
		// abc12 has 5 characters and abcdefg1234567 has 14, just outside the range of 6 to 12.
		assertEquals("密码长度应6位到12位之间", toastOf(() -> change("666666", "abc12", "abc12")));
		assertEquals("密码长度应6位到12位之间", toastOf(() -> change("666666", "abcdefg1234567", "abcdefg1234567")));
		assertEquals("两次新密码输入不一致", toastOf(() -> change("666666", "abc2468", "abc2469")));
		// The underscore is the only character that is neither a letter nor a digit, so only the
		// character check can refuse this one.
		assertEquals("新密码含有非法字符", toastOf(() -> change("666666", "abc_2468", "abc_2468")));
		// After all the refusals the stored hash is still that of 666666.
		assertEquals(new MD5().getMD5ofStr("666666"), new UserConfig(screen).getCurrentUser().getPassword());
	}

	/** A user with neither QQ nor phone is asked to bind one first (check_bangding); 稍后完善 quits. */
	@Test
	public void withoutQqOrPhoneAsksToBindFirst() throws Exception {
		AppTestSupport.login("student02", "123456");
		open();
		// Pressing the left button before a type is chosen only gives a toast.
		clickInDialog(R.id.dialog_left_btn);
		waitForToast("请选择一种绑定类型");
		clickInDialog(R.id.check_rb_phone);
		clickInDialog(R.id.dialog_left_btn);
		// The chosen binding type is passed on as the type extra.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(UpdateUserInfoActivity.class.getName(), screen(next));
		assertEquals("phone", next.getStringExtra("type"));

		open();
		clickInDialog(R.id.check_rb_qq);
		clickInDialog(R.id.dialog_left_btn);
		assertEquals("qq", shadowOf(screen).getNextStartedActivity().getStringExtra("type"));

		open();
		clickInDialog(R.id.dialog_mid_btn);
		assertTrue(screen.isFinishing());
	}
}
