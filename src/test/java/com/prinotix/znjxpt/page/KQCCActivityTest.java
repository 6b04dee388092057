/*
 * Checks the JavaScript bridge of KQCCActivity's WebView. Calls on the page's "android" object
 * show and dismiss a progress dialog, open WeikeActivity with a video URL and finish the screen.
 * ScreenSupport.callBridge invokes the named method as page script would. The main looper is idled
 * after each call because the effects appear only after that.
 */
package com.prinotix.znjxpt.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.ScreenSupport;
import com.prinotix.znjxpt.WeikeActivity;

@RunWith(RobolectricTestRunner.class)
public class KQCCActivityTest {

	/** The exam sprint page: its calls show and hide the wait, play a video and leave; back goes back in the page. */
	@Test
	public void pageBridge() throws Exception {
		AppTestSupport.login("student01", "666666");
		KQCCActivity a = Robolectric.buildActivity(KQCCActivity.class).setup().get();
		// After setup the WebView has loaded the sprint index page.
		assertEquals("http://www.school-portal.example/new/chongci/index.asp", ScreenSupport.url(a, R.id.kc_webView));

		ScreenSupport.callBridge(a, R.id.kc_webView, "android", "progressShow");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ScreenSupport.callBridge(a, R.id.kc_webView, "android", "progressDissmiss");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ScreenSupport.callBridge(a, R.id.kc_webView, "android", "showVedio", "http://www.portal.example/weike/MATH/a.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		Intent video = shadowOf(a).getNextStartedActivity();
		assertEquals(WeikeActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://www.portal.example/weike/MATH/a.mp4", video.getStringExtra("url"));

		// Back is passed to the page as a javascript:back() load, and the screen does not finish.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:back()", ScreenSupport.url(a, R.id.kc_webView));
		// The page's exit call is what finishes the activity.
		ScreenSupport.callBridge(a, R.id.kc_webView, "android", "exit");
		assertTrue(a.isFinishing());
	}
}
