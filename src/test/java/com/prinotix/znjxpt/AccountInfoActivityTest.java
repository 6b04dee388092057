/*
 * Checks AccountInfoActivity against logged-in test accounts. Details are filled from getUserInfo,
 * and the camera preference is toggled through UserConfig. The VIP button opens a browser for
 * students only, and rows with no value are hidden. Logout clears the current user once confirmed.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;

import com.lorvaro.Util.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {

	/** A student's details, points and term from getUserInfo; the camera switch; the VIP page; 退出. */
	@Test
	public void showsTheAccountAndLogsOut() throws Exception {
		// After pay, the end date is expected to show one year from today.
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		final AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// Details arrive asynchronously; the wait is on the points field, and the other fields are
		// read once it shows 120.
		AppTestSupport.waitUntil(() -> text(a, R.id.user_integration).equals("120"));
		assertEquals(LocalDate.now().plusYears(1).toString(), text(a, R.id.user_endtime));
		assertEquals("student01", text(a, R.id.info_id));
		assertEquals("李明", text(a, R.id.user_realname));
		assertEquals("13900000001", text(a, R.id.user_phone));
		assertEquals("20002001", text(a, R.id.user_q));

		UserConfig config = new UserConfig(a);
		// Each click flips the saved camera default, which is read back through a separate
		// UserConfig.
		a.findViewById(R.id.select_camera).performClick();
		assertTrue(config.getCamreaDefault());
		a.findViewById(R.id.select_camera).performClick();
		assertFalse(config.getCamreaDefault());

		a.findViewById(R.id.star_vip).performClick();
		Intent vip = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vip.getAction());
		// The VIP page url carries the user name as a query value.
		assertEquals("http://api.portal.example:9095/ResPlatform/page/vip/view.html?userName=student01", vip.getDataString());

		a.findViewById(R.id.info_logout).performClick();
		// Confirming with the left button finishes the screen and clears the saved current user.
		waitForDialog("确定退出登录吗？").findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(a.isFinishing());
		assertNull(config.getCurrentUser());
	}

	/** Rows without a value are hidden; a teacher's VIP text opens nothing. */
	@Test
	public void hidesEmptyRowsAndTeachersHaveNoVipPage() throws Exception {
		AppTestSupport.login("student02", "123456");
		AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		// These are checked before any wait, so they must be hidden from setup on.
		assertEquals(View.GONE, a.findViewById(R.id.lay_phone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lay_qq).getVisibility());
		AppTestSupport.waitUntil(() -> text(a, R.id.user_endtime).equals("2013-12-31"));

		AppTestSupport.login("teacher02", "123456");
		AccountInfoActivity t = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
		AppTestSupport.waitUntil(() -> text(t, R.id.user_integration).equals("300"));
		assertEquals(View.GONE, t.findViewById(R.id.lay_qq).getVisibility());
		t.findViewById(R.id.star_vip).performClick();
		// A teacher's VIP click starts nothing.
		assertNull(shadowOf(t).getNextStartedActivity());
	}
}
