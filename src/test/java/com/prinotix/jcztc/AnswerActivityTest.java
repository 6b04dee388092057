/*
 * Robolectric test of AnswerActivity: a logged-in student opens a question, and the test drives
 * the page's JavaScript bridges and the buttons, then checks each javascript: URL the web view
 * loads and the title shown.
 */
package com.prinotix.jcztc;

import static com.prinotix.znjxpt.ScreenSupport.callBridge;
import static com.prinotix.znjxpt.ScreenSupport.guardianPassword;
import static com.prinotix.znjxpt.ScreenSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

	/**
	 * The asset answer.html asks for its question and gets where it lies; the buttons open its
	 * parts; 详细解答 needs the student's guardian password; the last hint says so.
	 */
	@Test
	public void answerPageGetsItsQuestionAndTheDetailedAnswerNeedsTheGuardianPassword() throws Exception {
		// Logging in gives the student whose guardian password guards the detailed answer.
		AppTestSupport.login("student01", "666666");
		Intent intent = new Intent().putExtra("url", "question.asp?id=101").putExtra("title", "例题 有理数的加法");
		AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		ShadowWebView web = web(a, R.id.webview);
		TextView title = (TextView) a.findViewById(R.id.top_title);
		// The screen first loads the bundled page, not the question address.
		assertEquals("file:///android_asset/answer.html", web.getLastLoadedUrl());
		try (InputStream in = a.getAssets().open("answer.html")) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The page must define every function the buttons and bridges call.
			for (String f : new String[] { "iniQuestion(", "openzbts(", "openxxjd(", "openjhfs(", "opengglx(", "openxgzsd(" })
				assertTrue(f, page.contains("function " + f));
			assertTrue(page.contains("demo.openQuestion()") && page.contains("over.overNext()"));
		}

		// callBridge acts as the page calling demo.openQuestion; idling the main looper runs the
		// load it posts.
		callBridge(a, R.id.webview, "demo", "openQuestion");
		ShadowLooper.idleMainLooper();
		// iniQuestion receives the site address, the url extra and the title extra, in that order.
		assertEquals("javascript:iniQuestion('" + SystemConfig.webSiteUrl + "','question.asp?id=101','例题 有理数的加法')", web.getLastLoadedUrl());
		a.findViewById(R.id.jiehoufansi_button).performClick();
		assertEquals("javascript:openjhfs()", web.getLastLoadedUrl());
		assertEquals("解后反思", title.getText().toString());

		a.findViewById(R.id.xiangxijieda_button).performClick();
		// Until the password is given, the detailed answer loads nothing and the previous URL
		// stays.
		assertEquals("javascript:openjhfs()", web.getLastLoadedUrl());
		guardianPassword(a, 20, "123456");
		assertEquals("javascript:openxxjd()", web.getLastLoadedUrl());
		assertEquals("详细解答", title.getText().toString());

		callBridge(a, R.id.webview, "over", "overNext");
		ShadowLooper.idleMainLooper();
		// A next step asked for past the end shows this toast instead of loading.
		assertEquals("当前已经是最后一步", ShadowToast.getTextOfLatestToast());
	}
}
