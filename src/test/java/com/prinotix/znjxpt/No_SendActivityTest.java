/*
 * Tests No_SendActivity, the screen for a homework paper that has not been published, driven only
 * by its extras. With have 1 and a task time it shows a scheduled sending that can be cancelled;
 * with have 0 it offers publishing now or setting a time. start() builds the screen the way the
 * unpublished list opens it. After a cancel, the tests check both the buttons and the paper's
 * loadNoSendWorkList row on the server.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.page.No_SendActivity;

@RunWith(RobolectricTestRunner.class)
public class No_SendActivityTest {

	@Test
	public void aScheduledSendingIsCancelled() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// savePaper returns the new paper's tag, so each run schedules a paper of its own.
		String tag = PaperTestSupport.savePaper("单元复习作业", null);
		// The time lies well in the future, so the paper is still unsent while the test runs.
		PaperTestSupport.schedule(tag, "2099-09-01 07:30:00");
		// as the unpublished list opens it
		No_SendActivity paper = start(tag, 1, "2099-09-01 07:30:00");
		assertEquals(SystemConfig.PAPER_SERVER_URL + "loadPaperByPaperTag?paperTags=" + tag + "&accessmode=Android",
				ScreenSupport.url(paper, R.id.webview));
		TextView when = (TextView) paper.findViewById(R.id.set_datatime);
		assertEquals("定时发送时间：2099-09-01 07:30:00", when.getText().toString());
		// While a schedule is shown, the set-time button is hidden.
		assertEquals(View.GONE, paper.findViewById(R.id.btn_set_time_save).getVisibility());

		// A successful cancel swaps the two buttons, hides the time line and leaves haveTask at 0
		// on the server.
		paper.findViewById(R.id.btn_delete_time_save).performClick();
		ScreenSupport.waitForToast("取消定时成功!");
		assertEquals(View.GONE, paper.findViewById(R.id.btn_delete_time_save).getVisibility());
		assertEquals(View.VISIBLE, paper.findViewById(R.id.btn_set_time_save).getVisibility());
		assertEquals(View.GONE, when.getVisibility());
		JSONObject row = PaperTestSupport.row("loadNoSendWorkList", "username", "teacher01", "tag", tag);
		assertEquals(0, row.getInt("haveTask"));

		// cancelled again: the server has no schedule left for it
		paper.findViewById(R.id.btn_delete_time_save).performClick();
		ScreenSupport.waitForToast("取消定时发送失败");
	}

	@Test
	public void aFailedCancelClosesTheSpinner() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// Any tag will do here, since the request fails before a server sees it.
		No_SendActivity paper = start("paper0003", 1, "2099-09-01 07:30:00");
		String url = SystemConfig.PAPER_SERVER_URL;
		try {
			// the server cannot be reached
			SystemConfig.PAPER_SERVER_URL = "http://127.0.0.1:1/znjxpt/";
			paper.findViewById(R.id.btn_delete_time_save).performClick();
			ScreenSupport.waitForToast("请求失败");
		} finally {
			SystemConfig.PAPER_SERVER_URL = url;
		}
		// After the failure the progress dialog is closed, and the cancel button stays so the
		// teacher can try again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, paper.findViewById(R.id.btn_delete_time_save).getVisibility());
	}

	@Test
	public void publishNowOrAtATime() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		No_SendActivity paper = start("paper0003", 0, "");
		assertEquals(View.GONE, paper.findViewById(R.id.btn_delete_time_save).getVisibility());

		// Setting a time opens Paper_SendHomeWork_Activity with no_send "homework" and the paper
		// and teacher, and this screen stays open.
		paper.findViewById(R.id.btn_set_time_save).performClick();
		Intent later = shadowOf(paper).getNextStartedActivity();
		assertEquals(Paper_SendHomeWork_Activity.class.getName(), ScreenSupport.screen(later));
		assertEquals("paper0003", later.getStringExtra("paperTag"));
		assertEquals("homework", later.getStringExtra("no_send"));
		assertEquals("teacher01", later.getStringExtra("teacherId"));

		// btn_retsave publishes now: no_send is empty, type is homework, and this screen finishes.
		paper.findViewById(R.id.btn_retsave).performClick();
		Intent now = shadowOf(paper).getNextStartedActivity();
		assertEquals(Paper_SendHomeWork_Activity.class.getName(), ScreenSupport.screen(now));
		assertEquals("", now.getStringExtra("no_send"));
		assertEquals("homework", now.getStringExtra("type"));
		assertTrue(paper.isFinishing());
	}

	static No_SendActivity start(String tag, int have, String task) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), No_SendActivity.class)
				.putExtra("paperTags", tag).putExtra("type", "homework").putExtra("have", have).putExtra("task", task);
		return Robolectric.buildActivity(No_SendActivity.class, intent).setup().get();
	}
}
