/*
 * Loads New_Error_AnswerListActivity for a paid student and checks its rows and what tapping one
 * starts. The list inside the PullDownView fills from the server ten rows per page, so the tests
 * wait for ten rows before looking. Rows are found by their date text rather than by position.
 */
package com.prinotix.znjxpt.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListView;

import com.lorvaro.wedgit.PullDownView;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.NewAnswerActivity;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.ScreenSupport;

@RunWith(RobolectricTestRunner.class)
public class New_Error_AnswerListActivityTest {

	/** The error book lists the user's questions; an answer opens with read aloud and the question's password rule. */
	@Test
	public void errorBookOpensAnswers() throws Exception {
		// Payment is recorded before the login, so the logged-in user already has it.
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		New_Error_AnswerListActivity a = Robolectric.buildActivity(New_Error_AnswerListActivity.class).setup().get();
		final ListView list = ((PullDownView) a.findViewById(R.id.listView)).getListView();
		// Ten rows is one full page; the wait ends once the first page has arrived.
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) == 10);

		int row = ScreenSupport.find(list, R.id.text_date, "2014-03-07 19:00:00");
		assertEquals("小数", ScreenSupport.text(list, row, R.id.text_questtype));
		assertEquals("[已解答]", ScreenSupport.text(list, row, R.id.text_state));
		assertEquals("浏览次数:0", ScreenSupport.text(list, row, R.id.text_browsecount));
		// The list's item listener needs only the row position, so no row view is passed.
		list.performItemClick(null, row, 0);
		Intent answer = shadowOf(a).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("userAnswer", answer.getStringExtra("cmd"));
		assertEquals("108", answer.getStringExtra("id"));
		assertEquals("error", answer.getStringExtra("from"));
		// The default passed is true, so a false result proves the extra was set to false for this
		// question.
		assertEquals(false, answer.getBooleanExtra("checkJhmm", true));

		// The 2014-03-06 question does carry the password rule; the default false here makes true
		// a real result.
		list.performItemClick(null, ScreenSupport.find(list, R.id.text_date, "2014-03-06 19:00:00"), 0);
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("checkJhmm", false));
	}

	/** A next page that does not come ends the loading, and the same page is asked for again. */
	@Test
	public void aFailedNextPageIsAskedForAgain() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		New_Error_AnswerListActivity a = Robolectric.buildActivity(New_Error_AnswerListActivity.class).setup().get();
		final ListView list = ((PullDownView) a.findViewById(R.id.listView)).getListView();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) == 10);
		// ScreenSupport makes one next-page request fail and the retry succeed, checking that
		// loading ends and the same page is asked for again.
		ScreenSupport.nextPageFailsThenLoads(list);
	}
}
