/*
 * Follows the mind-quality path of the test area. ZNCPActivity opens ICActivity, whose topic
 * button starts WebActivity on a getMindExam url. That page's WebViewClient hands a mindResult
 * link to ResultActivity, started for a result with request code 100. ResultActivity sends links
 * on to an outside browser. A link to another site from the test page also goes to ResultActivity,
 * which opens it outside without loading it and finishes.
 */
package com.prinotix.zncp;

import static com.prinotix.znjxpt.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class ZNCPActivityTest {

	@Test
	public void mindTopicOpensItsTestWhoseLinksOpenTheResult() throws Exception {
		startServer();
		ZNCPActivity home = Robolectric.buildActivity(ZNCPActivity.class).setup().get();
		// btn_qingshang opens ICActivity, and btn_xlsz there starts the test for 心理素质.
		home.findViewById(R.id.btn_qingshang).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ICActivity.class.getName(), intent.getComponent().getClassName());

		ICActivity topics = Robolectric.buildActivity(ICActivity.class, intent).setup().get();
		topics.findViewById(R.id.btn_xlsz).performClick();
		intent = shadowOf(topics).getNextStartedActivity();
		String test = "http://www.portal.example:9095/papercheck/getMindExam.action?points=心理素质";
		assertEquals(test, intent.getStringExtra("url"));

		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.bookmarkview);
		assertEquals(test, shadowOf(web).getLastLoadedUrl());
		// the page's 提交 opens the result in ResultActivity
		String result = "http://www.portal.example:9095/papercheck/mindResult.action?points=心理素质&scores=4,3";
		// The page's WebViewClient is called as a submit would call it; true means the WebView
		// does not load the url itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, result));
		IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(ResultActivity.class.getName(), started.intent.getComponent().getClassName());
		// The result url travels in the intent, and ResultActivity then loads it.
		assertEquals(100, started.requestCode);

		ResultActivity resultPage = Robolectric.buildActivity(ResultActivity.class, started.intent).setup().get();
		web = resultPage.findViewById(R.id.bookmarkview);
		assertEquals(result, shadowOf(web).getLastLoadedUrl());
		// its links open outside the app
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.portal.example/"));
		intent = shadowOf(resultPage).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://www.portal.example/"), intent.getData());

		// a link of the test page to another site is not loaded in the result page, which has the bridge
		WebView testWeb = page.findViewById(R.id.bookmarkview);
		assertTrue(shadowOf(testWeb).getWebViewClient().shouldOverrideUrlLoading(testWeb, "http://other.example/ad.html"));
		started = shadowOf(page).getNextStartedActivityForResult();
		resultPage = Robolectric.buildActivity(ResultActivity.class, started.intent).setup().get();
		// Nothing was loaded into this result page's WebView; it only sends the link outside and
		// finishes.
		assertNull(shadowOf((WebView) resultPage.findViewById(R.id.bookmarkview)).getLastLoadedUrl());
		intent = shadowOf(resultPage).getNextStartedActivity();
		assertEquals(Uri.parse("http://other.example/ad.html"), intent.getData());
		assertTrue(resultPage.isFinishing());
	}
}
