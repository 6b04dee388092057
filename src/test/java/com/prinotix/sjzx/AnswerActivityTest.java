/*
 * Opens AnswerActivity on a paper's answer page. It then calls the page's download bridge as the
 * page's button would, confirms the dialog, and checks that the saved .doc is opened and the
 * progress dialog closed.
 */
package com.prinotix.sjzx;

import static com.prinotix.znjxpt.AppTestSupport.startServer;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinotix.sjzx.config.SjzxConfig;
import com.prinotix.sjzx.utils.NetUtil;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.ScreenSupport;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

	@Test
	public void answerPageDownloadsItsDocThroughTheBridge() throws Exception {
		startServer();
		String title = "2013年上海市中考数学试卷";
		// The exam name is escaped with NetUtil into the answer address, the same way
		// SJZXMainActivity builds it.
		String url = "http://www.portal.example/bookmark/tenyears/anwser.asp?years=2013&examName=" + NetUtil.escape(title)
				+ "&kemu=shuxue&td=0.5";
		AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("url", url).putExtra("title", title))
				.setup().get();
		// The header shows the title given in the extra, with the answer suffix added after a
		// space.
		assertEquals(title + " 答案", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
		WebView web = a.findViewById(R.id.bookmarkview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// the page's button, as the stand-in's answer page has it
		((AnswerActivity.MyJavaScript) shadowOf(web).getJavascriptInterface("webactivity")).downLoadDoc("tenyears/answerdoc.asp?id=2",
				title + "答案.doc");
		// The confirmation quotes the file name passed as the bridge's second argument.
		assertEquals("是否下载《" + title + "答案.doc》该文件？", dialogText());
		clickInDialog(R.id.dialog_left_btn);
		// The download runs in the background, so the test waits for the next started activity,
		// the one that opens the document.
		Intent view = waitForNext(a);
		// The file is saved under SjzxConfig.bookbus_root with the name from the bridge call,
		// joined without a separator.
		File doc = new File(SjzxConfig.bookbus_root + title + "答案.doc");
		// openedDoc checks that the intent opens this file and returns its text, which must
		// contain the paper's formula.
		assertTrue(ScreenSupport.openedDoc(view, doc).contains("(x+3)(x-3)"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress
	}
}
