/*
 * Checks the guardian-password screen JianHuMiMa_dialog for two users. Digits are entered with
 * ScreenSupport.typeOnKeypad, and sure_jhmm checks them against the logged-in user's guardian
 * password. A match finishes the screen with result code 20, which is 0x14. The default_pass hint
 * depends on who is logged in, so login must come before the screen is built.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.typeOnKeypad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class JianHuMiMa_dialogTest {

	/** student01's guardian password is 123456: the keypad types it and the dialog returns 0x14. */
	@Test
	public void rightPasswordReturns0x14() throws Exception {
		AppTestSupport.login("student01", "666666");
		JianHuMiMa_dialog a = Robolectric.buildActivity(JianHuMiMa_dialog.class).setup().get();
		// Hidden for student01, whose guardian password is not the default 666666.
		assertEquals(View.GONE, a.findViewById(R.id.default_pass).getVisibility());
		typeOnKeypad(a, "123456");
		a.findViewById(R.id.sure_jhmm).performClick();
		assertTrue(a.isFinishing());
		assertEquals(20, shadowOf(a).getResultCode());
	}

	/** A wrong password is refused and the screen stays; 清除 empties the field; the default hint shows for 666666. */
	@Test
	public void wrongPasswordIsRefused() throws Exception {
		AppTestSupport.login("student02", "123456");
		JianHuMiMa_dialog a = Robolectric.buildActivity(JianHuMiMa_dialog.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.default_pass).getVisibility());
		EditText field = (EditText) a.findViewById(R.id.jhmm_id);
		// 123456 is student02's login password yet is refused, so the check is against the
		// guardian password, which for this user is still 666666.
		typeOnKeypad(a, "123456");
		a.findViewById(R.id.sure_jhmm).performClick();
		assertFalse(a.isFinishing());
		assertEquals("密码错误", field.getError().toString());
		// jhmm_del empties the whole field, not just the last digit.
		a.findViewById(R.id.jhmm_del).performClick();
		assertEquals("", field.getText().toString());
		typeOnKeypad(a, "666666");
		a.findViewById(R.id.sure_jhmm).performClick();
		// After the refusal and the clear, the default password succeeds with the same result code
		// as the first test.
		assertEquals(0x14, shadowOf(a).getResultCode());
	}
}
