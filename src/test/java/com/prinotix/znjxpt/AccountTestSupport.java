package com.prinotix.znjxpt;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;

/** What the account and background tests share. */
public class AccountTestSupport {

	/**
	 * A new account made on the server (user/openRegUser, as RegisterPageActivity does: password
	 * 666666, no QQ or phone), logged in; for a test that changes what an account holds.
	 */
	public static User newUser(String userName, String power) throws Exception {
		AppTestSupport.startServer();
		call(SystemConfig.URL_LOGIN, "user/openRegUser", "userName", userName, "power", power, "realName", "测试" + userName);
		return AppTestSupport.login(userName, "666666");
	}

	/**
	 * Lets the app bind its own services from now on, as Android does (on) or not (off). A test that
	 * turns it on first (before logging in) must turn it off and destroy its menu at its end.
	 */
	public static void bindServices(boolean on) {
		if (on)
			System.setProperty("robolectric.bindRealServices", "true");
		else
			System.clearProperty("robolectric.bindRealServices");
	}

	/** A call to the server (a POST of the pairs), as another user or the platform makes it; it must succeed. */
	public static JSONObject call(String base, String action, String... pairs) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		JSONObject json = HttpJson.getJson(base, action, params);
		assertTrue(json.toString(), json.getBoolean("success"));
		return json;
	}

	/** The last dialog showing that message (a dismissed one does not count), or null. */
	public static Dialog shownDialog(String message) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.dialog_content);
			if (dialog.isShowing() && text != null && message.equals(text.getText().toString()))
				found = dialog;
		}
		return found;
	}

	/** Waits until a dialog shows that message and gives it. */
	public static Dialog waitForShownDialog(final String message) throws Exception {
		AppTestSupport.waitUntil(() -> shownDialog(message) != null);
		return shownDialog(message);
	}

	/** Does the action and waits for the toast that it shows; gives its text. */
	public static String toastOf(Runnable action) throws Exception {
		final int before = ShadowToast.shownToastCount();
		action.run();
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}
}
