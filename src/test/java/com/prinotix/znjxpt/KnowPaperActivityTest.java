/*
 * Walks a teacher through KnowPaperActivity, which builds a paper from knowledge points. The top
 * level lists the points of every subject without checkboxes, and tapping one opens its children,
 * whose checkboxes mark them chosen. btn_createPaper then starts Paper_TBPaperEdit_Activity with
 * the chosen names. The row helpers row and name are borrowed from
 * Paper_CreateTBPaper_ActivityTest.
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
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class KnowPaperActivityTest {

	@Test
	public void tickedPointsMakeThePaper() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		KnowPaperActivity know = Robolectric.buildActivity(KnowPaperActivity.class).setup().get();
		ListView list = (ListView) know.findViewById(R.id.new_listView);
		// the top points of every subject
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 6);
		TextView title = (TextView) know.findViewById(R.id.new_top_title);
		assertEquals("所有知识点", title.getText().toString());
		// Top-level rows have their checkbox gone, so they can only be opened, not chosen.
		assertEquals(View.GONE, Paper_CreateTBPaper_ActivityTest.row(list, 0).findViewById(R.id.checkbox).getVisibility());

		know.findViewById(R.id.btn_createPaper).performClick();
		// With nothing ticked the button shows only this toast and starts nothing.
		assertEquals("没有选择章节，不能组卷!", ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 0, 0);
		assertEquals("数与式", title.getText().toString());
		assertEquals("有理数", Paper_CreateTBPaper_ActivityTest.name(list, 0));
		Paper_CreateTBPaper_ActivityTest.row(list, 0).findViewById(R.id.checkbox).performClick();
		// Inside a point, new_btn_back goes up a level instead of closing the screen, and the tick
		// made below survives, as selectKnows shows.
		know.findViewById(R.id.new_btn_back).performClick();
		assertFalse(know.isFinishing());
		assertEquals("所有知识点", title.getText().toString());

		know.findViewById(R.id.btn_createPaper).performClick();
		Intent edit = shadowOf(know).getNextStartedActivity();
		assertEquals(Paper_TBPaperEdit_Activity.class.getName(), ScreenSupport.screen(edit));
		assertEquals("zbtj", edit.getStringExtra("type"));
		// The chosen names are joined with a comma after each one, so a single tick gives "有理数,".
		assertEquals("有理数,", edit.getStringExtra("selectKnows"));
		// Starting the editor also finishes this screen.
		assertTrue(know.isFinishing());
	}
}
