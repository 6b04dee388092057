/*
 * Drives the app's connectivity receiver by changing the shadow ConnectivityManager's active
 * network and sending CONNECTIVITY_ACTION, as the platform does when the network changes. A
 * running MenuActivity gives the receiver a screen for its dialog. Each change is followed by
 * idling the main looper, so the dialog or toast is in place before the assertions run.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.shownDialog;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

/** The connectivity receiver (util.myBroadCast), reached as the system reaches it. */
@RunWith(RobolectricTestRunner.class)
public class myBroadCastTest {
	static final String NO_NETWORK = "没有可用的网络，是否设置网络？";

	/** The network becomes the given one (null: none) and the system tells the app. */
	static void network(NetworkInfo info) {
		Application app = RuntimeEnvironment.getApplication();
		// A null value leaves no active network, which the receiver reads as no network at all.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued broadcast and anything it posts, so the effects are visible when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NetworkInfo connected(int type) {
		// A connected, available network of the given type.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	/** Lost: the menu offers the network settings; Wi-Fi back closes that; mobile data is advised against. */
	@Test
	public void connectivityChanges() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		try {
			network(null);
			Dialog settings = waitForDialog(NO_NETWORK);
			network(connected(ConnectivityManager.TYPE_WIFI));
			// Wi-Fi coming back dismisses that same dialog.
			assertFalse(settings.isShowing());
			assertNull(shownDialog(NO_NETWORK));

			// Switching to mobile data shows a toast advising Wi-Fi.
			network(connected(ConnectivityManager.TYPE_MOBILE));
			assertEquals("当前连接为手机网络，建议更换wifi环境", ShadowToast.getTextOfLatestToast());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
