/*
 * Checks the edit screen that builds a paper from chosen knowledge points. The "zbtj" intent leads
 * to a createBookPaperToPage URL. The save button's text and its outcome depend on whether a
 * teacher or a student is logged in, and the page reports back through the "fdw" bridge. Link
 * handling is checked by calling the WebViewClient directly.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class Paper_TBPaperEdit_ActivityTest {

	@Test
	public void teacherSavesThePageAndGoesOnToPublish() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Paper_TBPaperEdit_Activity edit = start();
		// The selectKnows value is passed on unchanged as knows, trailing comma included.
		assertEquals(SystemConfig.PAPER_SERVER_URL + "createBookPaperToPage?username=teacher01&accessmode=Android&knows=有理数,",
				ScreenSupport.url(edit, R.id.web_paper));
		Button save = (Button) edit.findViewById(R.id.btn_saveHw);
		assertEquals("保存并发布作业", save.getText().toString());
		// a link to another site is not opened under the page's bridge; the paper server's are
		WebView web = edit.findViewById(R.id.web_paper);
		WebViewClient client = ScreenSupport.web(edit, R.id.web_paper).getWebViewClient();
		String page = ScreenSupport.url(edit, R.id.web_paper);
		// A link to another site leaves the WebView on its page, while a paper server link is
		// loaded into it.
		client.shouldOverrideUrlLoading(web, "http://other.example/page.html");
		assertEquals(page, ScreenSupport.url(edit, R.id.web_paper));
		client.shouldOverrideUrlLoading(web, SystemConfig.PAPER_SERVER_URL + "SelectQuestAndroid.jsp");
		assertEquals(SystemConfig.PAPER_SERVER_URL + "SelectQuestAndroid.jsp", ScreenSupport.url(edit, R.id.web_paper));

		save.performClick();
		// Saving runs the page's savePaper() and hides the button.
		assertEquals("javascript:savePaper()", ScreenSupport.url(edit, R.id.web_paper));
		assertEquals(View.GONE, save.getVisibility());
		// saveOk with "true" and the paper tag sends the teacher on to publishing with that tag
		// and closes the editor.
		ScreenSupport.callBridge(edit, R.id.web_paper, "fdw", "saveOk", "true", "paper0001");
		Intent send = shadowOf(edit).getNextStartedActivity();
		assertEquals(Paper_SendHomeWork_Activity.class.getName(), ScreenSupport.screen(send));
		assertEquals("paper0001", send.getStringExtra("paperTag"));
		assertEquals("teacher01", send.getStringExtra("teacherId"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void studentSavesToTheOwnPapers() throws Exception {
		AppTestSupport.login("student01", "666666");
		Paper_TBPaperEdit_Activity edit = start();
		assertEquals("保存到试卷列表", ((Button) edit.findViewById(R.id.btn_saveHw)).getText().toString());
		// For a student a successful save only shows a dialog; openQuest starts NewAnswerActivity
		// for the question id.
		ScreenSupport.callOnBridgeThread(edit, R.id.web_paper, "fdw", "saveOk", "true", "p1");
		assertEquals("保存成功!", ScreenSupport.dialogText());
		ScreenSupport.callBridge(edit, R.id.web_paper, "fdw", "openQuest", "5001");
		Intent answer = shadowOf(edit).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), ScreenSupport.screen(answer));
		assertEquals("5001", answer.getStringExtra("questId"));
	}

	static Paper_TBPaperEdit_Activity start() {
		// as KnowPaperActivity and Paper_CreateTBPaper_Activity send it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Paper_TBPaperEdit_Activity.class)
				.putExtra("type", "zbtj").putExtra("selectKnows", "有理数,");
		return Robolectric.buildActivity(Paper_TBPaperEdit_Activity.class, intent).setup().get();
	}
}
