package com.prinotix.sjzx;

import static com.prinotix.znjxpt.AppTestSupport.login;
import static com.prinotix.znjxpt.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.prinotix.services.UpdateService;
import com.prinotix.sjzx.config.SjzxConfig;
import com.prinotix.znjxpt.JianHuMiMa_dialog;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	static final String ANSWERS = "http://www.portal.example/bookmark/tenyears/anwser.asp?years=2013&td=1";

	static Intent paper(int type, String title, String url) {
		return new Intent().putExtra("type", type).putExtra("title", title).putExtra("url", url).putExtra("answerurl", ANSWERS)
				.putExtra("file", "/ExamCenter/stexamname/8/wuli/" + Uri.encode(title) + ".doc");
	}

	/** The message of the latest CustomAlertDialog, or "" while another dialog is the latest. */
	static String dialogText() {
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
		return message == null ? "" : message.getText().toString();
	}

	@Test
	public void answersOpenForTeachersAndBehindTheGuardianPasswordForStudents() throws Exception {
		login("teacher01", "666666");
		String url = "http://www.portal.example/bookmark/tenyears/context.asp?years=2013";
		WebActivity a = Robolectric.buildActivity(WebActivity.class, paper(0, "2013年北京市中考数学试卷", url)).setup().get();
		assertEquals("2013年北京市中考数学试卷", ((TextView) a.findViewById(R.id.tv_head)).getText().toString());
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.bookmarkview)).getLastLoadedUrl());
		a.findViewById(R.id.btn_answer).performClick();
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(ANSWERS, answer.getStringExtra("url"));

		login("student01", "666666");
		a = Robolectric.buildActivity(WebActivity.class, paper(0, "2013年北京市中考数学试卷", url)).setup().get();
		a.findViewById(R.id.btn_answer).performClick();
		IntentForResult gate = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(JianHuMiMa_dialog.class.getName(), gate.intent.getComponent().getClassName());
		assertEquals(20, gate.requestCode);
		// student01's guardian password is 123456
		JianHuMiMa_dialog pass = Robolectric.buildActivity(JianHuMiMa_dialog.class, gate.intent).setup().get();
		for (int id : new int[] { R.id.jhmm_1, R.id.jhmm_2, R.id.jhmm_3, R.id.jhmm_4, R.id.jhmm_5, R.id.jhmm_6, R.id.sure_jhmm })
			pass.findViewById(id).performClick();
		shadowOf(a).receiveResult(gate.intent, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
		answer = shadowOf(a).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(ANSWERS, answer.getStringExtra("url"));
		assertEquals("2013年北京市中考数学试卷", answer.getStringExtra("title"));
	}

	@Test
	public void stageExamDocIsDownloadedAndOpenedOrTheViewerOffered() throws Exception {
		login("student01", "666666");
		String title = "八年级物理期中考试";
		WebActivity a = Robolectric.buildActivity(WebActivity.class, paper(2, title, "http://www.portal.example/52eftdochtml/x.htm"))
				.setup().get();
		TextView download = a.findViewById(R.id.btn_answer);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		assertEquals("是否下载此文档？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		File doc = new File(SjzxConfig.bookbus_root + title + ".doc");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		assertEquals(Uri.fromFile(doc), view.getData());
		assertTrue(FileUtils.readFileToString(doc, StandardCharsets.UTF_8).contains("平面镜成像的特点"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress

		// no app opens .doc: WPS is offered and fetched by UpdateService
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		download.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		waitUntil(() -> dialogText().startsWith("未安装打开word的相关软件"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("wps office", service.getStringExtra("appname"));
		assertEquals(R.drawable.toolswps, service.getIntExtra("applogo", 0));
	}
}
