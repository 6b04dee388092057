/*
 * Checks the reviewed-feedback list and its detail screen under Robolectric. The list fills from
 * the server after login, and a row starts FeedBackInfoActivity, which formats the post, the reply
 * and the points and opens the answer in NewAnswerActivity. The second test holds the lock of the
 * class loaded by name as stubserver.StubServer to keep the load running while the screen is left,
 * then checks the load's end shows nothing. The third builds the detail screen straight from
 * extras to check a post without a reply.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * The reviewed feedback (selectFeedback) is listed; a row opens its detail with the post, the
	 * service's reply and the points, which opens the answer in NewAnswerActivity by its id.
	 */
	@Test
	public void listsTheReviewedFeedbackAndOpensItsAnswer() throws Exception {
		AppTestSupport.login("student01", "666666");
		FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.feed_list);
		// The adapter is only set when the load ends, so the test polls for it before counting
		// rows.
		AppTestSupport.waitUntil(() -> view.getAdapter() != null);
		assertEquals(1, view.getAdapter().getCount());
		View row = ScreenSupport.row(view, 0);
		assertEquals("2014-03-01 10:20:00", text(row, R.id.feed_date));
		assertEquals("第3题的答案少了一步推导", text(row, R.id.feed_context));

		view.performItemClick(row, 0, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(FeedBackInfoActivity.class.getName(), screen(next));
		FeedBackInfoActivity info = Robolectric.buildActivity(FeedBackInfoActivity.class, next).setup().get();
		View root = info.getWindow().getDecorView();
		// The poster line is the user name, a newline, then " 于 " and the send time followed by
		// 发表.
		assertEquals("student01\n 于 2014-03-01 10:20:00 发表", text(root, R.id.txt_ans));
		assertEquals("第3题的答案少了一步推导", text(root, R.id.edit_ans));
		assertEquals(View.VISIBLE, info.findViewById(R.id.kefu_ans).getVisibility());
		// The reply line puts 客服- before the replying user and ends with the reply time and 回复.
		assertEquals("客服-客服小李\n 于 2014-03-02 09:00:00 回复", text(root, R.id.txt_kefuans));
		assertEquals("已补充推导步骤，感谢指正", text(root, R.id.edit_kefuans));
		assertEquals("获得积分：5", text(root, R.id.txt_count));

		info.findViewById(R.id.open_ans).performClick();
		Intent answer = shadowOf(info).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), screen(answer));
		// The answer screen gets cmd userAnswer, the answer id 101 and from=feed.
		assertEquals("userAnswer", answer.getStringExtra("cmd"));
		assertEquals("101", answer.getStringExtra("id"));
		assertEquals("feed", answer.getStringExtra("from"));
	}

	/** Leaving while the list loads: the spinner goes with the screen, and the load's end shows nothing. */
	@Test
	public void leftWhileLoadingShowsNoDialogAfterwards() throws Exception {
		AppTestSupport.login("student01", "666666");
		// The controller is kept so the test can drive the screen through pause, stop and destroy
		// itself.
		ActivityController<FeedBackActivity> screen;
		// the server stand-in answers one call at a time under its class's lock: holding it keeps
		// the list loading while the user leaves
		synchronized (ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer")) {
			// Built inside the lock, so the list load blocks on its server call and the loading
			// dialog stays up.
			screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
			AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			screen.get().onBackPressed();
			// The screen is torn down while the load is still blocked, and its loading dialog must
			// already be dismissed.
			screen.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Counted after the lock is released, so any dialog the finished load shows would raise
		// this number.
		int shown = ShadowDialog.getShownDialogs().size();
		// Joins every FeedBackActivity.download thread so the load has surely ended before the
		// checks.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof FeedBackActivity.download)
				t.join();
		// Runs whatever the finished load posted to the main thread; neither a dialog nor an
		// adapter may appear.
		ShadowLooper.idleMainLooper();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertNull(((ListView) screen.get().findViewById(R.id.feed_list)).getAdapter());
	}

	/** A post without a reply shows no reply panel; a user without reviewed feedback gets an empty list. */
	@Test
	public void noReplyNoPanel() throws Exception {
		AppTestSupport.login("student03", "666666");
		FeedBackActivity list = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.feed_list);
		AppTestSupport.waitUntil(() -> view.getAdapter() != null);
		// student03 has no reviewed feedback, so the list gets an adapter with zero rows rather
		// than none.
		assertEquals(0, view.getAdapter().getCount());

		// Built from extras with the reply time, replier and reply text empty, which leaves the
		// reply panel hidden.
		Intent intent = new Intent(list, FeedBackInfoActivity.class).putExtra("username", "student01")
				.putExtra("answer_id", "102").putExtra("content", "图片看不清").putExtra("sendtime", "2014-03-05 19:40:00")
				.putExtra("censortime", "").putExtra("censoruser", "").putExtra("accept_reason", "").putExtra("integration", "0");
		FeedBackInfoActivity info = Robolectric.buildActivity(FeedBackInfoActivity.class, intent).setup().get();
		assertEquals(View.GONE, info.findViewById(R.id.kefu_ans).getVisibility());
	}
}
