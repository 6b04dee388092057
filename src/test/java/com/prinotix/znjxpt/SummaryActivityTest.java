/*
 * Drives SummaryActivity from choosing a subject through its two date dialogs to the summary page
 * it loads in a WebView, then calls the page's android bridge to open micro-lessons and questions.
 * pickDate works the latest AlertDialog, which the activity opens for the start date and then for
 * the end date, so consecutive calls fill the two fields in that order. The last part shows that a
 * start later than the end is refused and the start is cleared.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.NumberPicker;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

	/** Turns the date picker of the dialog on top to a day, as the user does, and confirms it. */
	static void pickDate(int year, int month, int day) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The year, month and day pickers are set in that order, pairing ids[i] with values[i].
		int[] ids = { R.id.np_year, R.id.np_month, R.id.np_day }, values = { year, month, day };
		for (int i = 0; i < ids.length; i++) {
			NumberPicker picker = (NumberPicker) dialog.findViewById(ids[i]);
			int old = picker.getValue();
			picker.setValue(values[i]);
			// setValue does not notify the listener, so the listener is read from NumberPicker's
			// private field and called as a user's scroll would call it.
			NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
			listener.onValueChange(picker, old, values[i]);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming may post the next dialog or the page load; idling runs them before the next
		// pickDate.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A subject, then the two dates open the summary page; its micro-lessons and questions open from the page. */
	@Test
	public void summaryOfAPeriod() throws Exception {
		AppTestSupport.login("student01", "666666");
		SummaryActivity a = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		a.findViewById(R.id.start_time).performClick();
		// Without a subject the date dialog does not open and only the toast shows.
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.radio_shuxue).performClick();
		a.findViewById(R.id.start_time).performClick();
		pickDate(2014, 3, 1);
		assertEquals("2014-03-01", text(a, R.id.start_time));
		pickDate(2014, 3, 31);
		assertEquals("2014-03-31", text(a, R.id.end_time));
		// The 数学 button gives subject=200, and the address is built from the login name and the
		// two dates.
		assertEquals(SystemConfig.PAPER_SERVER_URL + "helpUserZongJie?userName=student01&beginTime=2014-03-01&endTime=2014-03-31"
				+ "&subject=200&accessmode=Android", ScreenSupport.url(a, R.id.answer_webview));
		// the page (with its bridge) follows links on the paper server only
		WebView web = a.findViewById(R.id.answer_webview);
		WebViewClient client = ScreenSupport.web(a, R.id.answer_webview).getWebViewClient();
		// true keeps the WebView from loading a link off the paper server; false lets the paper
		// server's own page load.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page.html"));
		assertFalse(client.shouldOverrideUrlLoading(web, ScreenSupport.url(a, R.id.answer_webview)));

		ScreenSupport.callBridge(a, R.id.answer_webview, "android", "openWeiKe", "一元一次方程", "200");
		// 一元一次方程 has a micro-lesson and opens WeikeActivity; 全等三角形 has none and gives the toast.
		assertEquals(WeikeActivity.class.getName(), ScreenSupport.screen(ScreenSupport.waitForNext(a)));
		ScreenSupport.callBridge(a, R.id.answer_webview, "android", "openWeiKe", "全等三角形", "200");
		ScreenSupport.waitForToast("微课正在制作中");
		ScreenSupport.callBridge(a, R.id.answer_webview, "android", "openQuestion", "5007", "初中数学");
		// openQuestion starts the question screen at once, with cmd loadDBAnswerHtml and the
		// question id.
		Intent question = shadowOf(a).getNextStartedActivity();
		assertEquals("loadDBAnswerHtml", question.getStringExtra("cmd"));
		assertEquals("5007", question.getStringExtra("questId"));

		a.findViewById(R.id.start_time).performClick();
		pickDate(2014, 4, 1);
		// After the start dialog, this pick fills the end date; 03-01 before the start of 04-01
		// gives the toast and resets the start field to its label.
		pickDate(2014, 3, 1);
		assertEquals("开始时间不能大于截至时间", ShadowToast.getTextOfLatestToast());
		assertEquals("起始时间", text(a, R.id.start_time));
	}
}
