package com.prinotix.jcztc;

import static com.prinotix.jcztc.JcztcTestSupport.guardianPassword;
import static com.prinotix.jcztc.JcztcTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Method;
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

	/** Calls a method of a bridge object as the page does. */
	private static void call(ShadowWebView web, String bridge, String method) throws Exception {
		Object o = web.getJavascriptInterface(bridge);
		Method m = o.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(o);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The asset answer.html asks for its question and gets where it lies; the buttons open its
	 * parts; 详细解答 needs the student's guardian password; the last hint says so.
	 */
	@Test
	public void answerPageGetsItsQuestionAndTheDetailedAnswerNeedsTheGuardianPassword() throws Exception {
		AppTestSupport.login("student01", "666666");
		Intent intent = new Intent().putExtra("url", "question.asp?id=101").putExtra("title", "例题 有理数的加法");
		AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
		ShadowWebView web = web(a, R.id.webview);
		TextView title = (TextView) a.findViewById(R.id.top_title);
		assertEquals("file:///android_asset/answer.html", web.getLastLoadedUrl());
		try (InputStream in = a.getAssets().open("answer.html")) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			for (String f : new String[] { "iniQuestion(", "openzbts(", "openxxjd(", "openjhfs(", "opengglx(", "openxgzsd(" })
				assertTrue(f, page.contains("function " + f));
			assertTrue(page.contains("demo.openQuestion()") && page.contains("over.overNext()"));
		}

		call(web, "demo", "openQuestion");
		assertEquals("javascript:iniQuestion('" + SystemConfig.webSiteUrl + "','question.asp?id=101','例题 有理数的加法')", web.getLastLoadedUrl());
		a.findViewById(R.id.jiehoufansi_button).performClick();
		assertEquals("javascript:openjhfs()", web.getLastLoadedUrl());
		assertEquals("解后反思", title.getText().toString());

		a.findViewById(R.id.xiangxijieda_button).performClick();
		assertEquals("javascript:openjhfs()", web.getLastLoadedUrl());
		guardianPassword(a, 20, "123456");
		assertEquals("javascript:openxxjd()", web.getLastLoadedUrl());
		assertEquals("详细解答", title.getText().toString());

		call(web, "over", "overNext");
		assertEquals("当前已经是最后一步", ShadowToast.getTextOfLatestToast());
	}
}
