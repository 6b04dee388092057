/*
 * Builds WebActivity from the intent SJZXMainActivity sends for a paper. For a ten-year paper the
 * answer button opens AnswerActivity, directly for a teacher and after the guardian password for a
 * student. For a stage exam the same button downloads and opens its .doc. When no app can open it,
 * UpdateService is started to fetch one.
 */
package com.prinotix.sjzx;

import static com.prinotix.znjxpt.AppTestSupport.login;
import static com.prinotix.znjxpt.AppTestSupport.waitUntil;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static com.prinotix.znjxpt.ScreenSupport.guardianPassword;
import static com.prinotix.znjxpt.ScreenSupport.url;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.prinotix.services.UpdateService;
import com.prinotix.sjzx.config.SjzxConfig;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.ScreenSupport;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * One answer address is shared by every paper built below, so the answer intent can be
	 * compared with it directly.
	 */
	static final String ANSWERS = "http://www.portal.example/bookmark/tenyears/anwser.asp?years=2013&td=1";

	/**
	 * The file extra always follows the stage-exam folder form, built from the title. It only
	 * matters for type 2.
	 */
	static Intent paper(int type, String title, String url) {
		return new Intent().putExtra("type", type).putExtra("title", title).putExtra("url", url).putExtra("answerurl", ANSWERS)
				.putExtra("file", "/ExamCenter/stexamname/8/wuli/" + Uri.encode(title) + ".doc");
	}

	@Test
	public void answersOpenForTeachersAndBehindTheGuardianPasswordForStudents() throws Exception {
		login("teacher01", "666666");
		String url = "http://www.portal.example/bookmark/tenyears/context.asp?years=2013";
		WebActivity a = Robolectric.buildActivity(WebActivity.class, paper(0, "2013年北京市中考数学试卷", url)).setup().get();
		assertEquals("2013年北京市中考数学试卷", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
		assertEquals(url, url(a, R.id.bookmarkview));
		// A teacher goes straight to the answers, with the answer address as the url extra.
		a.findViewById(R.id.btn_answer).performClick();
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(ANSWERS, answer.getStringExtra("url"));

		login("student01", "666666");
		// A new activity is built after the second login, so it reads the student's role.
		a = Robolectric.buildActivity(WebActivity.class, paper(0, "2013年北京市中考数学试卷", url)).setup().get();
		a.findViewById(R.id.btn_answer).performClick();
		// student01's guardian password is 123456
		guardianPassword(a, 20, "123456");
		answer = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(ANSWERS, answer.getStringExtra("url"));
		assertEquals("2013年北京市中考数学试卷", answer.getStringExtra("title"));
	}

	@Test
	public void stageExamDocIsDownloadedAndOpenedOrTheViewerOffered() throws Exception {
		login("student01", "666666");
		String title = "八年级物理期中考试";
		// Type 2 turns the answer button into a download button.
		WebActivity a = Robolectric.buildActivity(WebActivity.class, paper(2, title, "http://www.portal.example/52eftdochtml/x.htm"))
				.setup().get();
		TextView download = a.findViewById(R.id.btn_answer);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		assertEquals("是否下载此文档？", dialogText());
		clickInDialog(R.id.dialog_left_btn);
		// The download is asynchronous, so the test waits for the intent that opens the document.
		Intent view = waitForNext(a);
		File doc = new File(SjzxConfig.bookbus_root + title + ".doc");
		assertTrue(ScreenSupport.openedDoc(view, doc).contains("平面镜成像的特点"));
		// Once the document is opened, the app no longer holds the file open.
		assertFalse(isOpen(doc));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress

		// no app opens .doc: WPS is offered and fetched by UpdateService
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, an intent that no activity resolves is not delivered, so the
		// app falls back to its installer dialog.
		download.performClick();
		clickInDialog(R.id.dialog_left_btn);
		// The dialog appears after the background download, hence the wait on its text.
		waitUntil(() -> dialogText().startsWith("未安装打开word的相关软件"));
		clickInDialog(R.id.dialog_left_btn);
		Intent service = shadowOf(a).getNextStartedService();
		// The service gets the app's name and logo as extras.
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("wps office", service.getStringExtra("appname"));
		assertEquals(R.drawable.toolswps, service.getIntExtra("applogo", 0));
	}

	/** Whether this process still holds the file open (Linux lists a process's open files in /proc/self/fd). */
	private static boolean isOpen(File file) throws Exception {
		// toRealPath needs the file to exist, and it resolves symbolic links so the comparison
		// matches what each fd link points to.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				if (Files.isSymbolicLink(fd) && Files.readSymbolicLink(fd).equals(file.toPath().toRealPath()))
					return true;
		}
		return false;
	}
}
