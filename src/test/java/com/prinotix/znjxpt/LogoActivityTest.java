/*
 * Builds LogoActivity, the splash screen, and checks what it loads and where it sends the user. It
 * fills static SystemConfig fields and the knowledge map from its configuration, then picks the
 * next screen from whether a user is saved, whether the server still accepts the saved password,
 * whether a network exists and whether the device lock allows this model.
 * AppTestSupport.firstRunDone runs before every test.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

	@Before
	public void firstRunDone() {
		AppTestSupport.firstRunDone();
	}

	static LogoActivity start() {
		return Robolectric.buildActivity(LogoActivity.class).setup().get();
	}

	@Test
	public void splashLoadsSystemConfigAndKnowledge() {
		start();
		// These are checked right after setup with no wait, so the configuration is read during
		// the activity's setup.
		assertEquals("http://api.portal.example:9095/jcb/", SystemConfig.WEB_SERVER_URL);
		assertEquals("http://ocr.portal.example:9096/OCR-Search/", SystemConfig.ocrServer);
		assertEquals("false", SystemConfig.DECIVE_ONLY_ONE);
		assertEquals("本软件只能在指定的设备上使用", SystemConfig.ERROR_MODEL_MSG);
		// The map holds four points, with 一元一次方程 mapped to 2.
		assertEquals(2, SystemConfig.knowledgeMap.get("一元一次方程"));
		assertEquals(4, SystemConfig.knowledgeMap.size());
	}

	/** No saved user: login screen. A saved user logs in to the menu; once refused, the login screen. */
	@Test
	public void startLogsTheSavedUserIn() throws Exception {
		AppTestSupport.startServer();
		// With no saved name the splash has no one to log in and goes to the login screen.
		new UserConfig(RuntimeEnvironment.getApplication()).clearCurrentUserName();
		assertEquals(LoginActivity.class.getName(), screen(waitForNext(start())));

		AppTestSupport.login("student04", "666666");
		// AppTestSupport.login leaves student04 saved, so the splash logs that user in itself.
		assertEquals(MenuActivity.class.getName(), screen(waitForNext(start())));

		// the password is reset by QQ mail elsewhere: the saved one is refused
		AppTestSupport.call(SystemConfig.URL_LOGIN + "user/retrievePassWord", "qq", "20002004");
		assertEquals(LoginActivity.class.getName(), screen(waitForNext(start())));
	}

	@Test
	public void offlineTheSavedUserEntersTheMenu() throws Exception {
		AppTestSupport.login("student01", "666666");
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the saved user goes to the menu without the server being asked.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(MenuActivity.class.getName(), screen(waitForNext(start())));
	}

	/** With the device lock on, only the PAD_MODEL device goes on from the splash. */
	@Test
	public void deviceLockKeepsOtherModelsOnTheSplash() throws Exception {
		AppTestSupport.startServer();
		new UserConfig(RuntimeEnvironment.getApplication()).clearCurrentUserName();
		final LogoActivity logo = start();
		// as if res/raw/systemconfig said DEVICE_ONLY_THIS=true (read before the splash's second is up)
		SystemConfig.DECIVE_ONLY_ONE = "true";
		final TextView msg = (TextView) logo.findViewById(R.id.progress_msg);
		// The splash writes ERROR_MODEL_MSG into progress_msg and starts nothing while the model
		// does not match.
		AppTestSupport.waitUntil(() -> SystemConfig.ERROR_MODEL_MSG.equals(msg.getText().toString()));
		assertNull(shadowOf(logo).getNextStartedActivity());

		// setModel changes the model the next splash sees.
		ShadowBuild.setModel(SystemConfig.PAD_MODEL);
		LogoActivity pad = start();
		// Each start reloads the configuration, which sets the flag back to "false", so it has to
		// be set again after this start too.
		SystemConfig.DECIVE_ONLY_ONE = "true";
		assertEquals(LoginActivity.class.getName(), screen(waitForNext(pad)));
	}
}
