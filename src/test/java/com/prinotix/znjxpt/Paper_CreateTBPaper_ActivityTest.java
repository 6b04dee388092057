/*
 * Checks the textbook paper builder. The teacher picks a book through Paper_SelectTBBook_Activity,
 * ticks chapters or sections in a two-level list shown on the same ListView, and the create button
 * passes the ticked section names to Paper_TBPaperEdit_Activity. The picker's result is handed
 * back by hand, since activities built separately under Robolectric are not linked. The row
 * helpers idle the main looper so the list is laid out before its children are read.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class Paper_CreateTBPaper_ActivityTest {

	@Test
	public void chaptersOfTheChosenBookMakeThePaper() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// the grade and subject last chosen for the book list
		UserConfig config = new UserConfig(RuntimeEnvironment.getApplication());
		config.setChoseSubject("初中数学");
		config.setChoseGrade("7");
		Paper_CreateTBPaper_Activity tree = Robolectric.buildActivity(Paper_CreateTBPaper_Activity.class).setup().get();
		ListView list = (ListView) tree.findViewById(R.id.new_listView);
		assertEquals(0, list.getAdapter().getCount());

		tree.findViewById(R.id.btn_books).performClick();
		ShadowActivity.IntentForResult forBook = shadowOf(tree).getNextStartedActivityForResult();
		// 12 is the request code for the book picker; receiveResult below reuses the same intent
		// so the result is matched to that request.
		assertEquals(12, forBook.requestCode);
		Paper_SelectTBBook_Activity books = Robolectric.buildActivity(Paper_SelectTBBook_Activity.class, forBook.intent).setup().get();
		ListView bookList = (ListView) books.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> bookList.getAdapter().getCount() == 1);
		// Choosing the first book sets the picker's result, after which the tree loads that book's
		// three chapters and shows its title.
		bookList.performItemClick(null, 0, 0);
		shadowOf(tree).receiveResult(forBook.intent, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("数学七年级上册", ((TextView) tree.findViewById(R.id.new_top_title)).getText().toString());

		tree.findViewById(R.id.btn_createPaper).performClick();
		assertEquals("没有选择章节，不能组卷!", ShadowToast.getTextOfLatestToast());

		// a section inside the first chapter, then the whole second chapter
		list.performItemClick(null, 0, 0);
		assertEquals("1.2 有理数的加减法", name(list, 1));
		row(list, 1).findViewById(R.id.checkbox).performClick();
		// Back from the sections returns to the chapters instead of closing the screen.
		tree.findViewById(R.id.new_btn_back).performClick();
		assertFalse(tree.isFinishing());
		assertEquals("第二章 整式的加减", name(list, 1));
		row(list, 1).findViewById(R.id.checkbox).performClick();

		tree.findViewById(R.id.btn_createPaper).performClick();
		Intent edit = shadowOf(tree).getNextStartedActivity();
		assertEquals(Paper_TBPaperEdit_Activity.class.getName(), ScreenSupport.screen(edit));
		assertEquals("zbtj", edit.getStringExtra("type"));
		// The ticked section is passed by name and the ticked second chapter as its section 2.1,
		// each name followed by a comma.
		assertEquals("1.2 有理数的加减法,2.1 整式,", edit.getStringExtra("selectKnows"));
		assertTrue(tree.isFinishing());
	}

	@Test
	public void aSectionUntickedInATickedChapterStaysOut() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// A stored selectBookId makes the screen load book 101's chapters at start, without the
		// picker.
		new UserConfig(RuntimeEnvironment.getApplication()).getCurrectUserSharedPreferences().edit()
				.putString("selectBookId", "101").commit();
		Paper_CreateTBPaper_Activity tree = Robolectric.buildActivity(Paper_CreateTBPaper_Activity.class).setup().get();
		ListView list = (ListView) tree.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);

		// the whole first chapter, then inside it one section unticked, then back up
		row(list, 0).findViewById(R.id.checkbox).performClick();
		list.performItemClick(null, 0, 0);
		assertEquals("1.2 有理数的加减法", name(list, 1));
		// Unticking 1.2 inside the ticked first chapter keeps the chapter ticked but drops that
		// section, so only 1.1 reaches the editor.
		row(list, 1).findViewById(R.id.checkbox).performClick();
		tree.findViewById(R.id.new_btn_back).performClick();
		// the chapters are drawn again, the first one ticked
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());

		tree.findViewById(R.id.btn_createPaper).performClick();
		Intent edit = shadowOf(tree).getNextStartedActivity();
		assertEquals("1.1 正数和负数,", edit.getStringExtra("selectKnows"));
	}

	/**
	 * getChildAt counts visible rows, which match positions only while the list is at its top;
	 * idling first runs the pending layout so rows exist and reflect the last click.
	 */
	static View row(ListView list, int position) {
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position);
	}

	static String name(ListView list, int position) {
		return ScreenSupport.text(row(list, position), R.id.textView);
	}
}
