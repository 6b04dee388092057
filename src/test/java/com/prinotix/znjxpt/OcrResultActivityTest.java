/*
 * Tests OcrResultActivity, which reads a question from a photo, searches for it and shows the
 * answers in its web_search WebView, with a 90 s time-out held on its timer field. results()
 * builds it from an imagePath extra and waits for the first page. The tests cover the answer pages
 * and opening one answer, the time-out being cancelled when the screen is destroyed before any
 * result, and the teacher-request button. That button depends on the static SystemConfig.qiuzhu
 * flag and on the account type.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AskingTestSupport.answers;
import static com.prinotix.znjxpt.AskingTestSupport.nextPage;
import static com.prinotix.znjxpt.AskingTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.prinotix.znjxpt.util.CheckNewMessage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrResultActivityTest {

	/**
	 * OcrResultActivity as DrawImageActivity starts it, on a photo of a question's picture, once
	 * its first page of results has come (which also stops its 90 s time-out).
	 */
	static OcrResultActivity results(int color) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class)
				.putExtra("imagePath", photo(color, null));
		OcrResultActivity activity = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().get();
		// Passing null lets any first load count as the result page.
		nextPage((WebView) activity.findViewById(R.id.web_search), null);
		return activity;
	}

	@Test
	public void photoFindsAnswersAndMore() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		OcrResultActivity activity = results(Color.RED);
		WebView web = (WebView) activity.findViewById(R.id.web_search);
		// data is the HTML passed in the last loadDataWithBaseURL call.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("识别结果：求二次函数y=x²-4x+3的顶点坐标。"));
		assertEquals(5, answers(page));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scro_view).getVisibility());

		activity.findViewById(R.id.lay_more).performClick();
		// The more row hides as soon as it is clicked, before the next page has arrived.
		assertEquals(View.GONE, activity.findViewById(R.id.lay_more).getVisibility());
		// The first page held 5 answers, and this second one holds 7.
		assertEquals(7, answers(nextPage(web, shadowOf(web).getLastLoadDataWithBaseURL())));

		// openQuest opens the answer without a confirming dialog and sends source "3", where
		// MscSoundResultActivity's openAnswer sends "2".
		ScreenSupport.callBridge(activity, R.id.web_search, "android", "openQuest", "sx1001", "200");
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("soundAnswer", answer.getStringExtra("cmd"));
		assertEquals("sx1001", answer.getStringExtra("fileName"));
		assertEquals("3", answer.getStringExtra("source"));
	}

	/** Left before the result came (the server is slow to answer): its 90 s time-out is called off with it. */
	@Test
	public void leavingCallsOffTheTimeOut() throws Exception {
		AppTestSupport.login("student01", "666666");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class)
				.putExtra("imagePath", photo(Color.RED, null));
		String ocr = SystemConfig.ocrServer;
		// The socket is bound but never accepted or read, so the OCR request gets no answer and no
		// result can arrive; try-with-resources closes it.
		try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SystemConfig.ocrServer = "http://127.0.0.1:" + slow.getLocalPort() + "/OCR-Search/";
			// The whole lifecycle runs through destroy before any result can come.
			OcrResultActivity activity = Robolectric.buildActivity(OcrResultActivity.class, intent).setup().pause().stop().destroy().get();
			// java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
			// which the empty catch accepts. If it returns instead, the timer is still live and
			// the test fails.
			activity.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail("the time-out still runs");
		} catch (IllegalStateException cancelled) {
		} finally {
			SystemConfig.ocrServer = ocr;
		}
	}

	@Test
	public void askingATeacherNeedsMembership() throws Exception {
		AppTestSupport.pay("student01");
		User user = AppTestSupport.login("student01", "666666");
		// before the first poll of the server the membership is not known
		SystemConfig.qiuzhu = false;
		OcrResultActivity activity = results(Color.RED);
		activity.findViewById(R.id.btn_notFound).performClick();
		assertEquals("您还不是乐辅通会员，请充值", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// one poll (the menu's CheckNewMessage) tells the membership
		CheckNewMessage check = new CheckNewMessage(RuntimeEnvironment.getApplication(), user.getUserName(),
				user.getMacAddress(), user.getId());
		Field timer = CheckNewMessage.class.getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(check)).cancel();
		check.startGetPer();
		AppTestSupport.waitUntil(() -> SystemConfig.qiuzhu);
		activity.findViewById(R.id.btn_notFound).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendToAnswerActivity.class.getName(), send.getComponent().getClassName());
		// The request carries the same imagePath the activity holds.
		assertEquals(activity.imagePath, send.getStringExtra("imagePath"));

		// teachers answer questions, they do not send them
		AppTestSupport.login("teacher01", "666666");
		// For a teacher the button is gone altogether.
		assertEquals(View.GONE, results(Color.RED).findViewById(R.id.btn_notFound).getVisibility());
	}
}
