/*
 * Checks New_WebviewActivity, which loads a question page at books_url plus the path extra. Its
 * buttons run the page's btnclick function through javascript: addresses, and the detailed answer
 * is gated by the user's role. A link on the page opens ImageActivity, and a missing page or an
 * unreachable server replaces the content with an error layout. The login decides whether the
 * guardian password is asked for.
 */
package com.prinotix.jcztc;

import static com.prinotix.znjxpt.ScreenSupport.guardianPassword;
import static com.prinotix.znjxpt.ScreenSupport.url;
import static com.prinotix.znjxpt.ScreenSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class New_WebviewActivityTest {

	/**
	 * A question page from books_url: the buttons show its parts, 详细解答 only after the student's
	 * guardian password, the last hint says so, and a link opens ImageActivity.
	 */
	@Test
	public void buttonsShowThePartsAndTheDetailedAnswerNeedsTheGuardianPassword() throws Exception {
		// A student is logged in, so the detailed answer asks for the guardian password.
		AppTestSupport.login("student01", "666666");
		String path = "jcztc/question.jsp?id=201";
		New_WebviewActivity a = Robolectric.buildActivity(New_WebviewActivity.class, new Intent().putExtra("path", path)).setup().get();
		ShadowWebView web = web(a, R.id.new_web);
		AppTestSupport.waitUntil(() -> web.getLastLoadedUrl() != null);
		// The page loads asynchronously; its address is books_url followed by the relative path.
		assertEquals(SystemConfig.books_url + path, web.getLastLoadedUrl());

		// Each button loads a javascript: address that calls btnclick with that part's code, so
		// the last loaded address shows which part ran.
		a.findViewById(R.id.zhubutishi).performClick();
		assertEquals("javascript:btnclick('zbts')", web.getLastLoadedUrl());
		a.findViewById(R.id.gonggulianxi).performClick();
		assertEquals("javascript:btnclick('gglx')", web.getLastLoadedUrl());
		a.findViewById(R.id.xiangxijieda).performClick();
		// Before the password, the detailed-answer button runs nothing, and the last address is
		// still the previous button's.
		assertEquals("javascript:btnclick('gglx')", web.getLastLoadedUrl());
		guardianPassword(a, 100, "123456");
		// After the right password, the detailed answer's call runs.
		assertEquals("javascript:btnclick('xxjd')", web.getLastLoadedUrl());

		((New_WebviewActivity.myJavaScript) web.getJavascriptInterface("zbtslast")).nextLast();
		// The bridge's nextLast is what the page calls on its last hint; it answers with a toast.
		assertEquals("当前已是最后一步", ShadowToast.getTextOfLatestToast());

		String figure = SystemConfig.books_url + "jcztc/figure.jsp?id=201";
		// The link is handed to the web view client as the web view would hand it, so the activity
		// starts ImageActivity instead of loading the link in place.
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.new_web), figure);
		Intent image = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
		ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
		// The viewer, built from that intent, loads the same address.
		assertEquals(figure, url(viewer, R.id.webview));
	}

	/** A teacher sees 详细解答 at once; a page the server lacks shows the error layout. */
	@Test
	public void teacherNeedsNoPasswordAndMissingPageShowsTheError() throws Exception {
		// A teacher logs in, so the detailed answer runs without any password.
		AppTestSupport.login("teacher01", "666666");
		New_WebviewActivity a = Robolectric.buildActivity(New_WebviewActivity.class, new Intent().putExtra("path", "jcztc/question.jsp?id=201"))
				.setup().get();
		a.findViewById(R.id.xiangxijieda).performClick();
		assertEquals("javascript:btnclick('xxjd')", url(a, R.id.new_web));
		New_WebviewActivity missing = Robolectric.buildActivity(New_WebviewActivity.class, new Intent().putExtra("path", "jcztc/question.jsp?id=999"))
				.setup().get();
		// The error layout has no new_web view, so its absence shows the page was replaced. This
		// happens asynchronously, hence the wait.
		AppTestSupport.waitUntil(() -> missing.findViewById(R.id.new_web) == null);

		// a key other than back leaves the page open
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(a.isFinishing());

		// a check the server does not answer shows the error layout too
		String books = SystemConfig.books_url;
		// books_url is static and shared by every later test in the process, so the finally block
		// restores it even if the wait fails.
		SystemConfig.books_url = "http://nosuch.example/RES/";
		try {
			New_WebviewActivity down = Robolectric.buildActivity(New_WebviewActivity.class, new Intent().putExtra("path", "jcztc/question.jsp?id=201"))
					.setup().get();
			AppTestSupport.waitUntil(() -> down.findViewById(R.id.new_web) == null);
		} finally {
			SystemConfig.books_url = books;
		}
	}
}
