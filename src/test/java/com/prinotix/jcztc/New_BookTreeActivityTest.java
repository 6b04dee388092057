/*
 * Opens New_BookTreeActivity for book 2001, whose outline comes from the local test server, and
 * walks it. A lesson and a question each start their own screen, and a leaf without a link only
 * shows a toast. The back key is fed through onKeyDown, first going up and then, at the top,
 * finishing the activity.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class New_BookTreeActivityTest {

	/**
	 * The outline of book 2001 from jcztc/bookExperss: a lesson (.htm) opens ArticeActivity, a
	 * question New_WebviewActivity, a leaf without a link says so; the back key goes up, and at
	 * the top closes the screen.
	 */
	@Test
	public void outlineOpensLessonsAndQuestions() throws Exception {
		// The server must be up before setup, because the outline starts loading while the
		// activity is created.
		AppTestSupport.startServer();
		New_BookTreeActivity a = Robolectric.buildActivity(New_BookTreeActivity.class, new Intent().putExtra("title", "2001")).setup().get();
		ListView list = (ListView) a.findViewById(R.id.new_listView);
		TextView title = (TextView) a.findViewById(R.id.new_top_title);
		// The outline loads asynchronously, so the test waits for the adapter before reading the
		// title or the items.
		AppTestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals("八年级物理上册", title.getText().toString());
		assertEquals(2, list.getAdapter().getCount());

		// Item 0 at the top is a chapter: it opens in place and extends the title with "-".
		list.performItemClick(null, 0, 0);
		assertEquals("八年级物理上册-第二章 声现象", title.getText().toString());
		list.performItemClick(null, 0, 0);
		Intent lesson = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticeActivity.class.getName(), lesson.getComponent().getClassName());
		// A lesson's path is an absolute address built from the book number 2001 and the lesson's
		// file.
		assertEquals("http://www.portal.example:8080/RES/jcztc/2001/2-1.htm", lesson.getStringExtra("path"));
		list.performItemClick(null, 1, 0);
		Intent question = shadowOf(a).getNextStartedActivity();
		assertEquals(New_WebviewActivity.class.getName(), question.getComponent().getClassName());
		// A question's path stays relative, to be joined to the books address by
		// New_WebviewActivity.
		assertEquals("jcztc/question.jsp?id=201", question.getStringExtra("path"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown returns true when back was taken to go up a level.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("八年级物理上册", title.getText().toString());
		// The second top item has no link, so nothing starts and a toast says so.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("链接不存在", ShadowToast.getTextOfLatestToast());
		// Back at the top level finishes the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}
}
