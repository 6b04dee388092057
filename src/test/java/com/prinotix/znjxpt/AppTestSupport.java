/*
 * Helpers that every test here calls, all working against the stub server that startServer brings
 * up and the Robolectric application. login goes through NetServices.login just as the app does,
 * so the user it saves in UserConfig is what screens later read as the current user. pay and login
 * both call startServer first, so a test may begin with either. post, call and page talk to the
 * stub server directly over HTTP on the test thread, while waitUntil is what lets the app's
 * background work reach the main looper and its views.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorvaro.Util.MD5;
import com.lorvaro.Util.Start_Db;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.net.NetServices;

/**
 * What the tests share: the server stand-in, a login through the app's own code, calls and
 * pages of the stand-in as another user or the platform makes them, and waiting for the app's
 * worker threads to post their results to the main looper.
 */
public class AppTestSupport {

	/** Starts the server stand-in and gives the device the IMEI that a phone has (Robolectric's is null). */
	public static void startServer() {
		stubserver.StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// The menu binds AppStatusServices, whose polling loop would outlive the test: the service is bound
		// only where a test binds real services (robolectric.bindRealServices) and then destroys the menu.
		if (!Boolean.getBoolean("robolectric.bindRealServices"))
			shadowOf((Application) context).declareComponentUnbindable(new ComponentName(context, AppStatusServices.class));
	}

	/** Gives a student a year's membership in the server stand-in, as a payment would. */
	public static void pay(String userName) {
		startServer();
		// payYear changes only the stub server's record; a following login is what brings the paid
		// account onto the device, as ChoseBookActivityTest does.
		stubserver.StubServer.payYear(userName);
	}

	/** Records the first run, as the welcome guide does, so that LogoActivity goes on. */
	public static void firstRunDone() {
		// Start_Db opens the app's own database; one row with first = 1 goes into the First table,
		// and the helper is closed straight after.
		Start_Db db = new Start_Db(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put("first", "1");
		db.getWritableDatabase().insert("First", null, row);
		db.close();
	}

	/** Logs in through NetServices.login, as LogoActivity and LoginActivity do; the user is saved. */
	public static User login(String userName, String password) throws Exception {
		startServer();
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUserName(userName);
		// The user object is given the MD5 form of the password, as the login screens pass it to
		// NetServices.login.
		user.setPassword(new MD5().getMD5ofStr(password));
		JSONObject json = NetServices.login(context, user, 0);
		// The server's JSON is the assertion message, so a failed login shows what the server
		// answered.
		assertTrue(json.toString(), json.getBoolean("success"));
		// The user is read back from UserConfig rather than built from the reply, so the caller
		// sees what the login saved on the device.
		return new UserConfig(context).getCurrentUser();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds of wall-clock time; the looper is idled before every check
		// so posted results land first, and the 20 ms sleep gives worker threads time to run.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// An exception from the condition ends the wait and reaches the test unchanged.
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Posts a form as the app's screens do: pairs of name and value (a pair whose value is null is left out); gives the answer. */
	public static String post(String url, String... pairs) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// Pairs are read two at a time, so their number must be even; a null value drops its name,
		// e.g. post(url, "a", "1", "b", null) sends only a=1.
		for (int i = 0; i < pairs.length; i += 2)
			if (pairs[i + 1] != null)
				form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return HttpJson.getJsonStr(url, "", form);
	}

	/** A call to the server (a post of the pairs), as another user or the platform makes it; it must succeed. */
	public static JSONObject call(String url, String... pairs) throws Exception {
		// The reply must parse as a JSON object whose success is true; otherwise the assertion
		// fails with the reply as its message.
		JSONObject json = new JSONObject(post(url, pairs));
		assertTrue(json.toString(), json.getBoolean("success"));
		return json;
	}

	/** A page as the WebView gets it (UTF-8). */
	public static String page(String url) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
		}
	}
}
