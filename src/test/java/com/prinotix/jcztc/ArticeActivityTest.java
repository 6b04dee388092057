/*
 * Robolectric test of ArticeActivity against the test server: a lesson page loads after its HEAD
 * check, its micro-lesson link either opens WeikeActivity or shows a toast, and an unreachable
 * host shows the error layout.
 */
package com.prinotix.jcztc;

import static com.prinotix.jcztc.JcztcTestSupport.pageCall;
import static com.prinotix.znjxpt.ScreenSupport.url;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static com.prinotix.znjxpt.ScreenSupport.web;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.WeikeActivity;
import com.prinotix.znjxpt.util.StringCRCTransform;

@RunWith(RobolectricTestRunner.class)
public class ArticeActivityTest {

	private static final String LESSON = "http://www.portal.example:8080/RES/jcztc/2001/";

	/**
	 * A lesson page is loaded once its HEAD check passes; its micro-lesson link plays the video
	 * when the server has it, and otherwise says it is being made.
	 */
	@Test
	public void lessonPageAndItsMicroLesson() throws Exception {
		AppTestSupport.startServer();
		ArticeActivity a = Robolectric.buildActivity(ArticeActivity.class, new Intent().putExtra("path", LESSON + "2-1.htm")).setup().get();
		// The page loads only after the check answers, so the test waits for a URL.
		AppTestSupport.waitUntil(() -> url(a, R.id.artice_web) != null);
		assertEquals(LESSON + "2-1.htm", url(a, R.id.artice_web));
		ArticeActivity.myJavaScript bridge = (ArticeActivity.myJavaScript) web(a, R.id.artice_web).getJavascriptInterface("zbtslast");

		// pageCall reads the arguments that the lesson page passes to zbtslast.openWeiKe.
		String[] lesson = pageCall(LESSON + "2-1.htm", "zbtslast.openWeiKe");
		assertEquals("初中物理", lesson[1]);
		bridge.openWeiKe(lesson[0], lesson[1]);
		Intent video = waitForNext(a);
		assertEquals(WeikeActivity.class.getName(), video.getComponent().getClassName());
		// The video address is weikeUrl, then "PHYSICS/" for 初中物理, then the CRC file name of the
		// lesson title, then ".mp4".
		assertEquals(SystemConfig.weikeUrl + "PHYSICS/" + StringCRCTransform.getCRCfilename("声音的产生") + ".mp4", video.getStringExtra("url"));

		// Lesson 2-2's video is not on the server, so the toast shows instead of a video screen.
		String[] notYet = pageCall(LESSON + "2-2.htm", "zbtslast.openWeiKe");
		bridge.openWeiKe(notYet[0], notYet[1]);
		AppTestSupport.waitUntil(() -> "微课正在制作中".equals(ShadowToast.getTextOfLatestToast()));

		// a check that gets no answer shows the error layout
		ArticeActivity down = Robolectric.buildActivity(ArticeActivity.class, new Intent().putExtra("path", "http://nosuch.example/2-1.htm")).setup().get();
		// The error layout replaces the web view, so its id no longer resolves.
		AppTestSupport.waitUntil(() -> down.findViewById(R.id.artice_web) == null);
	}
}
