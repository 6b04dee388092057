package com.prinotix.znjxpt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.NetServices;

/**
 * What the job tests share: the server stand-in, a login through the app's own code, and waiting
 * for the app's worker threads to post their results to the main looper.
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

	/** Logs in through NetServices.login, as LogoActivity and LoginActivity do; the user is saved. */
	public static User login(String userName, String password) throws Exception {
		startServer();
		Context context = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUserName(userName);
		user.setPassword(new MD5().getMD5ofStr(password));
		JSONObject json = NetServices.login(context, user, 0);
		assertTrue(json.toString(), json.getBoolean("success"));
		return new UserConfig(context).getCurrentUser();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
