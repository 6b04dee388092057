/*
 * Drives PaperActivity end to end under Robolectric against the paper server. Each test logs a
 * user in, builds the intent a homework list row would send, starts the activity and waits for its
 * WebView to reach an expected URL. The page's JavaScript is played by calling the "android"
 * bridge methods directly. Dialogs, broadcasts, started activities and toasts are then checked.
 * Tests that hand in answers first create a fresh sending through WorkTestSupport and use the tag
 * it returns, while fixed tags such as hw0002 rely on data already on the server.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class PaperActivityTest {
	/**
	 * Prefix of every page URL the activity is expected to load; the expected strings append the
	 * server action and its query to it.
	 */
	static final String P = SystemConfig.PAPER_SERVER_URL;

	/** The intent ChoseFragmentHomeWorkList sends for a student's row. */
	static Intent work(String tag, String student, String testType, int homeWorkType, int havedAnswer, int open) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperActivity.class);
		intent.putExtra("testType", testType);
		intent.putExtra("type", "homeWork");
		intent.putExtra("homeWorkType", homeWorkType);
		intent.putExtra("havedAnswer", havedAnswer);
		intent.putExtra("errorNum", 0);
		intent.putExtra("subject", "初中数学");
		intent.putExtra("tag", tag);
		intent.putExtra("userName", student);
		intent.putExtra("open", open);
		return intent;
	}

	/**
	 * setup() runs the activity through create, start and resume; the wait then holds until the
	 * WebView reports exactly the given URL, so everything after it runs against that page.
	 */
	static PaperActivity open(Intent intent, final String url) throws Exception {
		final PaperActivity a = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
		AppTestSupport.waitUntil(() -> url.equals(ScreenSupport.url(a, R.id.webview)));
		return a;
	}

	/**
	 * Throws a NullPointerException when the id is not in the activity's current views.
	 */
	static int visibility(PaperActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The page asks to start, the student hands in, the result tabs show and the lists are told. */
	@Test
	public void startSubmitAndSeeResults() throws Exception {
		AppTestSupport.login("student01", "666666");
		// "1" opens answers to the listed students; the list is comma-terminated, one name per
		// entry.
		String tag = WorkTestSupport.send("paper1001", "1", "student01,");
		PaperActivity a = open(work(tag, "student01", "test", 4, 0, 1),
				P + "loadOnlineWorkByworkTag?homeworkTag=" + tag + "&studentId=student01&accessmode=ForAndroid");
		assertEquals("在线测试", ((TextView) a.findViewById(R.id.text_title)).getText().toString());

		// Calls startAnswer on the bridge's own thread rather than the main one, the way WebView
		// invokes JavaScript interfaces, so the confirm dialog must come through the UI thread.
		ScreenSupport.callOnBridgeThread(a, R.id.webview, "android", "startAnswer");
		assertEquals("立即开始答卷？", ScreenSupport.dialogText());
		// The left button confirms; the activity then runs the page's startAns(), which shows up
		// as a javascript: URL loaded into the WebView.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("javascript:startAns();", ScreenSupport.url(a, R.id.webview));
		// submitPaper passes the confirm text the page wants shown; confirming runs the page's
		// savePaper().
		ScreenSupport.callOnBridgeThread(a, R.id.webview, "android", "submitPaper", "确定交卷吗？");
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("javascript:savePaper();", ScreenSupport.url(a, R.id.webview));

		// the page's savePaper hands the answers in, then tells the app the result
		JSONObject result = new JSONObject(AppTestSupport.post(P + "saveOnlineWork", "homeworkTag", tag, "studentId", "student01",
				"a5009", "A", "a5010", "(1,0)"));
		assertEquals("交卷成功！得分：50分，答错1题", result.getString("message"));
		// The page hands the server's message to alertDialog; closing that dialog is what switches
		// the screen to its result tabs.
		ScreenSupport.callOnBridgeThread(a, R.id.webview, "android", "alertDialog", result.getString("message"));
		assertEquals(result.getString("message"), ScreenSupport.dialogText());
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		AppTestSupport.waitUntil(() -> true);
		// After hand-in both result tabs show, the score tab is drawn red, and the WebView holds
		// this student's statistics for the sending.
		assertEquals(View.VISIBLE, visibility(a, R.id.btn_look_tm_anlyse));
		assertEquals(View.VISIBLE, visibility(a, R.id.btn_look_chengji_anlyse));
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.btn_look_chengji_anlyse)).getCurrentTextColor());
		assertEquals(P + "loadWorkOnlineOneStuTJ?workTag=" + tag + "&username=student01", ScreenSupport.url(a, R.id.webview));
		Intent online = null, fresh = null;
		// Keeps the last broadcast of each action; one never sent stays null, and the
		// getStringExtra calls below then fail with a NullPointerException.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			online = "BROADCAST_ONLINE_ANSWER".equals(sent.getAction()) ? sent : online;
			fresh = "BROADCAST_FRESH_NOWANSWER".equals(sent.getAction()) ? sent : fresh;
		}
		assertEquals(tag, online.getStringExtra("tag"));
		assertEquals("test", fresh.getStringExtra("type"));
		assertEquals(tag, fresh.getStringExtra("tag"));

		// The question-analysis tab goes back to the answered paper page, so the wait looks only
		// for that action in the URL.
		a.findViewById(R.id.btn_look_tm_anlyse).performClick();
		final PaperActivity shown = a;
		AppTestSupport.waitUntil(() -> ScreenSupport.url(shown, R.id.webview).contains("loadOnlineWorkByworkTag"));

		// a page asking for the location gets it only from the paper server
		boolean[] granted = new boolean[1];
		// Prompts go to the activity's WebChromeClient; the callback records the allow flag in a
		// one-element array because a lambda may only capture effectively final locals.
		WebChromeClient chrome = ScreenSupport.web(a, R.id.webview).getWebChromeClient();
		chrome.onGeolocationPermissionsShowPrompt("http://maps.example/", (origin, allow, retain) -> granted[0] = allow);
		assertFalse(granted[0]);
		chrome.onGeolocationPermissionsShowPrompt("http://api.portal.example:9095/", (origin, allow, retain) -> granted[0] = allow);
		assertTrue(granted[0]);
	}

	/** An answered test opens on its statistics; a sending the server does not hold shows the error page; 取消 leaves. */
	@Test
	public void pageCheckAndAnsweredTest() throws Exception {
		AppTestSupport.login("student01", "666666");
		// havedAnswer 1 with open 0 opens straight on the statistics page, showing the question
		// and statistics tabs and hiding the analysis tab.
		PaperActivity a = open(work("hw0002", "student01", "test", 4, 1, 0), P + "loadWorkOnlineOneStuTJ?workTag=hw0002&username=student01");
		assertEquals(View.VISIBLE, visibility(a, R.id.btn_look_quest));
		assertEquals(View.VISIBLE, visibility(a, R.id.btn_look_tongji));
		assertEquals(View.GONE, visibility(a, R.id.btn_look_tm_anlyse));
		// The question tab loads this sending's paper page.
		a.findViewById(R.id.btn_look_quest).performClick();
		final PaperActivity answered = a;
		AppTestSupport.waitUntil(() -> ScreenSupport.url(answered, R.id.webview)
				.equals(P + "loadOnlineWorkByworkTag?homeworkTag=hw0002&studentId=student01&accessmode=ForAndroid"));

		// An unknown tag leads to the error page; the wait ends once the WebView is no longer
		// among the activity's views.
		final PaperActivity missing = Robolectric.buildActivity(PaperActivity.class, work("no-such-work", "student01", "test", 4, 0, 1))
				.setup().get();
		AppTestSupport.waitUntil(() -> missing.findViewById(R.id.webview) == null);

		String tag = WorkTestSupport.send("paper1001", "1", "student01,");
		a = open(work(tag, "student01", "test", 4, 0, 1),
				P + "loadOnlineWorkByworkTag?homeworkTag=" + tag + "&studentId=student01&accessmode=ForAndroid");
		// Declining the start dialog with its middle button finishes the activity, and the test is
		// never started.
		ScreenSupport.callBridge(a, R.id.webview, "android", "startAnswer");
		ScreenSupport.clickInDialog(R.id.dialog_mid_btn);
		assertTrue(a.isFinishing());
	}

	/**
	 * A question's answer opens and the look is counted; a plan-001 student is refused answers the
	 * teacher did not allow, and gets them when allowed.
	 */
	@Test
	public void openAnswerAndItsBlock() throws Exception {
		AppTestSupport.login("student01", "666666");
		// "0" keeps answers closed; the sending goes to both students so each can open the same
		// page.
		String closed = WorkTestSupport.send("paper1002", "0", "student01,student02,");
		// Homework pages use loadHomeWorkPage with accessmode=Android, while tests use
		// loadOnlineWorkByworkTag with ForAndroid.
		String page = P + "loadHomeWorkPage?homeWorktag=" + closed + "&studentId=student01&accessmode=Android";
		PaperActivity a = open(work(closed, "student01", "homework", 1, 0, 0), page);
		assertEquals("作业", ((TextView) a.findViewById(R.id.text_title)).getText().toString());
		// openAnswer takes the question id and the subject and starts NewAnswerActivity with the
		// loadDBAnswerHtml command.
		ScreenSupport.callBridge(a, R.id.webview, "android", "openAnswer", "5006", "初中数学");
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("loadDBAnswerHtml", answer.getStringExtra("cmd"));
		assertEquals("5006", answer.getStringExtra("questId"));
		assertEquals("初中数学", answer.getStringExtra("subject"));
		// The look is recorded on the server: the wait fetches the page again until it shows the
		// 已看解答 marker.
		AppTestSupport.waitUntil(() -> AppTestSupport.page(page).contains("（已看解答）"));

		AppTestSupport.login("student02", "123456");
		a = open(work(closed, "student02", "homework", 1, 0, 0), page.replace("student01", "student02"));
		// student02 on the same closed sending gets a toast and nothing is started, though
		// student01 was let through above.
		ScreenSupport.callBridge(a, R.id.webview, "android", "openAnswer", "5006", "初中数学");
		assertEquals("您不是会员或老师未允许该功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// A second sending of the same paper with answers open ("1") lets student02 open question
		// 5008.
		String allowed = WorkTestSupport.send("paper1002", "1", "student02,");
		a = open(work(allowed, "student02", "homework", 1, 0, 1), page.replace("student01", "student02").replace(closed, allowed));
		ScreenSupport.callBridge(a, R.id.webview, "android", "openAnswer", "5008", "初中数学");
		assertEquals("5008", shadowOf(a).getNextStartedActivity().getStringExtra("questId"));
	}
}
