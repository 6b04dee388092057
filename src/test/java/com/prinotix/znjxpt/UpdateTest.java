/*
 * Runs the self-update and tool-install paths end to end against the stub server. A release is
 * published, the menu's check offers it, the service that the menu or tools page starts is run by
 * hand, and the resulting APK and installer intent are inspected. SystemConfig's static flags are
 * shared by every test in the JVM, so each test saves and restores them in finally and tears its
 * menu down. Robolectric does not run started services itself, so the start intent is taken off
 * the application shadow and used to build the service.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AppTestSupport.call;
import static com.prinotix.znjxpt.ScreenSupport.shownDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;
import com.prinotix.services.UpdateService;
import com.prinotix.znjxpt.util.DownLoadService;

/**
 * Updates: MenuActivity's version check offers a newer release and DownLoadService downloads
 * and installs it; ToolsActivity's tools come through UpdateService.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The base of the paper server; both the publish call and the expected download URL are built
	 * from it.
	 */
	static final String P = SystemConfig.PAPER_SERVER_URL;
	static final String MODEL = "h8-pad";
	/**
	 * The exact offer text for an installed 1.0 with 2.0 published; waitForDialog and shownDialog
	 * match on it.
	 */
	static final String OFFER = "当前版本:1.0, 发现新版本:2.0, 是否更新?";

	/** The device's one external storage, where the app's SystemConfig.ALBUM_PATH points. */
	static void storage() {
		new File(SystemConfig.ALBUM_PATH).mkdirs();
		// Points the platform's external storage at the album path, so the downloaded APK lands
		// where the assertions look for it.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(SystemConfig.ALBUM_PATH));
	}

	/** The last start of that service (binding the menu's AppStatusServices counts as one too). */
	static Intent started(Class<?> service) {
		Intent found = null;
		// Drains the whole queue of started services and keeps the last match, so a second call
		// finds the queue empty; call it once per click.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (next.getComponent().getClassName().equals(service.getName()))
				found = next;
		return found;
	}

	/** The text of an entry of the downloaded APK. */
	static String entry(File apk, String name) throws Exception {
		try (ZipFile zip = new ZipFile(apk)) {
			// Reads the whole entry as UTF-8 text; a missing entry name makes this throw rather
			// than return an empty string.
			return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The installer the app opened for the APK. */
	static void assertInstalls(Intent install, File apk) {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The data is a file URI built from the APK's path.
		assertEquals("file://" + apk, install.getDataString());
	}

	/** Opens the menu of a device model for which the platform has released version 2.0. */
	ActivityController<MenuActivity> menuWithRelease() throws Exception {
		AppTestSupport.login("teacher02", "123456");
		// These settings choose the endpoint and device model the menu's version check asks about,
		// so they must be set before the menu is built.
		SystemConfig.UPDATE_ACTION = "getVersion";
		SystemConfig.DEVICE_MODEL_FOR_UPDATE = MODEL;
		// Publishes version 2 for the model on the stub server; against the installed 1.0 this
		// gives the OFFER text.
		call(P + "publishVersion", "deviceModel", MODEL, "verCode", "2", "verName", "2.0", "downloadapk", "znjxpt_2.0.apk", "size", "150000");
		return Robolectric.buildActivity(MenuActivity.class).setup();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// Saved so the finally block can restore the model that other tests rely on.
		String model = SystemConfig.DEVICE_MODEL_FOR_UPDATE;
		// False means no download is running, which lets the menu show the offer rather than the
		// downloading notice.
		SystemConfig.START_UPDATE = false;
		ActivityController<MenuActivity> controller = menuWithRelease();
		MenuActivity menu = controller.get();
		try {
			Dialog offer = waitForDialog(OFFER);
			assertEquals("软件更新", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
			// The middle button accepts the offer: it sets START_UPDATE, finishes the menu and
			// starts DownLoadService.
			offer.findViewById(R.id.dialog_mid_btn).performClick();
			assertTrue(SystemConfig.START_UPDATE);
			assertTrue(menu.isFinishing());

			Application app = RuntimeEnvironment.getApplication();
			Intent start = started(DownLoadService.class);
			assertEquals("智能教学平台", start.getStringExtra("filename"));
			assertEquals(P + "znjxpt_2.0.apk", start.getStringExtra("url"));

			// the system runs the service
			storage();
			DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
			// Calls onStartCommand by hand with start id 1 to begin the download.
			service.onStartCommand(start, 0, 1);
			// START_UPDATE goes back to false when the service is done, so this waits through the
			// whole download and install step.
			AppTestSupport.waitUntil(() -> !SystemConfig.START_UPDATE);
			File apk = new File(SystemConfig.ALBUM_PATH, "智能教学平台.apk");
			assertInstalls(shadowOf(app).getNextStartedActivity(), apk);
			assertTrue(entry(apk, "assets/version.properties").contains("versionName=2.0"));
			// No partial .tmp file is left beside the finished APK.
			assertFalse(new File(SystemConfig.ALBUM_PATH, "智能教学平台.tmp").exists());
			NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification with id 0 is gone by the end.
			assertEquals(null, shadowOf(notes).getNotification(0));
		} finally {
			SystemConfig.DEVICE_MODEL_FOR_UPDATE = model;
			SystemConfig.START_UPDATE = false;
			// Takes the menu through its normal teardown so it does not outlive the test.
			controller.pause().stop().destroy();
		}
	}

	/** While an update downloads the menu says so and offers none; "暂不更新" quits the app. */
	@Test
	public void whileDownloadingNoOfferAndDecliningQuits() throws Exception {
		String model = SystemConfig.DEVICE_MODEL_FOR_UPDATE;
		// True makes the menu treat a download as already running.
		SystemConfig.START_UPDATE = true;
		ActivityController<MenuActivity> controller = menuWithRelease();
		try {
			waitForDialog("后台正在下载更新中....");
			// The menu still asks for the release while a download runs; the APK name appearing
			// shows the check has answered.
			AppTestSupport.waitUntil(() -> "znjxpt_2.0.apk".equals(SystemConfig.UPDATE_APK_NAME));
			Thread.sleep(200);
			// The short sleep and an idle of the main looper give any offer posted after the check
			// time to appear, so the null below means none was shown.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shownDialog(OFFER));
			controller.pause().stop().destroy();

			SystemConfig.START_UPDATE = false;
			// With no download running, a new menu offers the release again.
			controller = Robolectric.buildActivity(MenuActivity.class).setup();
			// The left button declines; the menu finishes and no download is flagged.
			waitForDialog(OFFER).findViewById(R.id.dialog_left_btn).performClick();
			assertTrue(controller.get().isFinishing());
			assertFalse(SystemConfig.START_UPDATE);
		} finally {
			SystemConfig.DEVICE_MODEL_FOR_UPDATE = model;
			SystemConfig.START_UPDATE = false;
			controller.pause().stop().destroy();
		}
	}

	/** The tools page: a tool not installed is downloaded through UpdateService and installed. */
	@Test
	public void toolsAreDownloadedAndInstalled() throws Exception {
		// ToolsActivity is opened without a login, so the stub server is started directly.
		AppTestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo wps = new PackageInfo();
		wps.packageName = "cn.wps.moffice";
		// Registering this package makes the page show that tool as installed, while the other
		// tool still offers a download.
		shadowOf(app.getPackageManager()).installPackage(wps);
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		assertEquals("已经安装", ((TextView) tools.findViewById(R.id.wps_btn)).getText().toString());
		assertEquals("下载安装", ((TextView) tools.findViewById(R.id.flash_btn)).getText().toString());

		tools.findViewById(R.id.flash_btn).performClick();
		Intent start = started(UpdateService.class);
		// The start intent names the clicked tool by its logo resource; the default 0 would mean
		// the extra was missing.
		assertEquals(R.drawable.toolsflash, start.getIntExtra("applogo", 0));

		storage();
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
		// The start id 7 is also the notification id, as both lookups below show.
		service.onStartCommand(start, 0, 7);
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the tool downloads, its notification has a custom content view.
		assertNotEquals(null, shadowOf(notes).getNotification(7).contentView);
		// The installer intent marks the end of the download; peek leaves it queued for
		// assertInstalls.
		AppTestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = new File(SystemConfig.ALBUM_PATH, "AdobeFlashPlayer.apk");
		assertInstalls(shadowOf(app).getNextStartedActivity(), apk);
		assertTrue(entry(apk, "assets/version.properties").contains("package=com.adobe.flashplayer"));
		// The notification is cancelled once the installer opens.
		assertEquals(null, shadowOf(notes).getNotification(7));
	}
}
