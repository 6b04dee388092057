/*
 * Helpers for the account tests: they create and log in a fresh server account, switch
 * Robolectric's real service binding through a system property, and capture the toast that an
 * action shows.
 */
package com.prinotix.znjxpt;

import org.robolectric.shadows.ShadowToast;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;

/** What the account and background tests share. */
public class AccountTestSupport {

	/**
	 * A new account made on the server (user/openRegUser, as RegisterPageActivity does: password
	 * 666666, no QQ or phone), logged in; for a test that changes what an account holds.
	 */
	public static User newUser(String userName, String power) throws Exception {
		AppTestSupport.startServer();
		// The real name is 测试 plus the user name; the login below relies on the password of 666666
		// that registration gives.
		AppTestSupport.call(SystemConfig.URL_LOGIN + "user/openRegUser", "userName", userName, "power", power, "realName", "测试" + userName);
		return AppTestSupport.login(userName, "666666");
	}

	/**
	 * Lets the app bind its own services from now on, as Android does (on) or not (off). A test that
	 * turns it on first (before logging in) must turn it off and destroy its menu at its end.
	 */
	public static void bindServices(boolean on) {
		// Turning it off clears the property rather than setting it to false.
		if (on)
			System.setProperty("robolectric.bindRealServices", "true");
		else
			System.clearProperty("robolectric.bindRealServices");
	}

	/** Does the action and waits for the toast that it shows; gives its text. */
	public static String toastOf(Runnable action) throws Exception {
		// Counting toasts before the action means an earlier toast with the same text is not taken
		// for this one.
		final int before = ShadowToast.shownToastCount();
		action.run();
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}
}
