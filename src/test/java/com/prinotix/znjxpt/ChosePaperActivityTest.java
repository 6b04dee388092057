/*
 * Opens the paper viewer with a type, tag and user name, and checks how the type picks the page
 * loaded in the web view and the buttons shown. An unsent paper ("paper") offers a publish button
 * that hands the tag and teacher to the send screen and closes. Sent homework
 * ("homeWorkOfTeacher") offers statistics, and calls on the page's bridge object named android
 * switch it to the score and error tabs and open single wrong questions. Every URL is
 * SystemConfig.PAPER_SERVER_URL plus a path carrying the tag.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class ChosePaperActivityTest {

	@Test
	public void teacherPublishesAnUnsentPaper() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ChosePaperActivity paper = start("paper", "paper0004");
		// For a paper, the tag goes into the paperTags query parameter.
		assertEquals(SystemConfig.PAPER_SERVER_URL + "loadPaperByPaperTag?paperTags=paper0004&accessmode=Android",
				ScreenSupport.url(paper, R.id.webview));
		assertEquals("试卷", ((TextView) paper.findViewById(R.id.text_title)).getText().toString());
		assertEquals(View.VISIBLE, paper.findViewById(R.id.lay_saveHw).getVisibility());

		paper.findViewById(R.id.btn_saveHw).performClick();
		Intent send = shadowOf(paper).getNextStartedActivity();
		assertEquals(Paper_SendHomeWork_Activity.class.getName(), ScreenSupport.screen(send));
		assertEquals("paper0004", send.getStringExtra("paperTag"));
		assertEquals("teacher01", send.getStringExtra("teacherId"));
		// Publishing starts the send screen and finishes this one in the same click.
		assertTrue(paper.isFinishing());
	}

	@Test
	public void sentHomeworkTabsAndBridge() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ChosePaperActivity paper = start("homeWorkOfTeacher", "hw0001");
		String base = SystemConfig.PAPER_SERVER_URL;
		// For homework the tag goes into homeWorktag instead, with the same accessmode flag.
		assertEquals(base + "loadPaperByHomeWorkTag?homeWorktag=hw0001&accessmode=Android", ScreenSupport.url(paper, R.id.webview));

		paper.findViewById(R.id.btn_open).performClick();
		Intent stats = shadowOf(paper).getNextStartedActivity();
		assertEquals(Paper_HwTongJi_Activity.class.getName(), ScreenSupport.screen(stats));
		assertEquals("hw0001", stats.getStringExtra("tag"));
		// The -1 default would only come back if the homeWorkType extra were missing, so 0 proves
		// it was set.
		assertEquals(0, stats.getIntExtra("homeWorkType", -1));

		// the page reports the score: the result tabs show, the score page loads, and the lists hear of it
		ScreenSupport.callBridge(paper, R.id.webview, "android", "openScore");
		// The effect of the bridge call is awaited rather than assumed immediate, and the URL is
		// read only after the error tab shows.
		AppTestSupport.waitUntil(() -> paper.findViewById(R.id.btn_look_errors).getVisibility() == View.VISIBLE);
		// The score page takes the userName extra, teacher01, as username and carries no
		// accessmode flag.
		assertEquals(base + "loadWorkOnlineOneStuTJ?workTag=hw0001&username=teacher01", ScreenSupport.url(paper, R.id.webview));
		// Reads the first broadcast the application sent, which in this test can only be the one
		// openScore triggered.
		Intent heard = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("BROADCAST_ONLINE_ANSWER", heard.getAction());
		assertEquals("hw0001", heard.getStringExtra("tag"));

		paper.findViewById(R.id.btn_look_errors).performClick();
		assertEquals(base + "loadOnlineWorkQuestError?homeworkTag=hw0001&studentId=teacher01&accessmode=Android",
				ScreenSupport.url(paper, R.id.webview));
		// The tapped tab's text switches to this ARGB colour.
		assertEquals(0xffff0000, ((TextView) paper.findViewById(R.id.btn_look_errors)).getCurrentTextColor());

		// The bridge's two string arguments are a question id and a second value; only the id and
		// the homework tag are checked on the answer screen.
		ScreenSupport.callBridge(paper, R.id.webview, "android", "openWrongQuestion", "5006", "1");
		Intent answer = shadowOf(paper).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), ScreenSupport.screen(answer));
		assertEquals("5006", answer.getStringExtra("questId"));
		assertEquals("hw0001", answer.getStringExtra("tag"));
	}

	static ChosePaperActivity start(String type, String tag) {
		// Built with the application context, with teacher01 as both the logged-in user and the
		// userName extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChosePaperActivity.class)
				.putExtra("type", type).putExtra("tag", tag).putExtra("userName", "teacher01");
		return Robolectric.buildActivity(ChosePaperActivity.class, intent).setup().get();
	}
}
