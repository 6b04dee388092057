/*
 * Checks the teacher's ChoseFragmentPublishList in its two tabs: 已发布 lists sendings from the stub
 * server, keyed by homework tag, and 未发布 lists the papers not sent, keyed by title.
 * PaperTestSupport saves a paper and schedules it before the fragment is hosted, so it shows among
 * the unpublished. row and view deal with the ListView having views only for the rows on screen:
 * row scrolls the match into view, and view turns a list position into the child shown. A
 * published row opens the statistics screen, and an unpublished one opens No_SendActivity with its
 * schedule.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.lorvaro.model.HomeWork;
import com.lorvaro.model.Paper;
import com.prinotix.znjxpt.page.No_SendActivity;

@RunWith(RobolectricTestRunner.class)
public class ChoseFragmentPublishListTest {

	@Test
	public void publishedTestsLeadToStatisticsAndUnpublishedOnesToThePaper() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// savePaper gives the tag that a tap on the unpublished row passes as paperTags.
		String tag = PaperTestSupport.savePaper("期末模拟测试", "60");
		PaperTestSupport.schedule(tag, "2099-06-01 08:00:00");

		FragmentActivity host = ScreenSupport.host(new ChoseFragmentPublishList("test"));
		// lay_loadtype is visible in the test list.
		assertEquals(View.VISIBLE, host.findViewById(R.id.lay_loadtype).getVisibility());

		// 已发布: the teacher's online tests
		ListView published = ((com.lorvaro.wedgit.PullDownView) host.findViewById(R.id.listView)).getListView();
		// hw0002 is a test the stub server already holds for teacher01.
		AppTestSupport.waitUntil(() -> row(published, "hw0002") >= 0);
		int at = row(published, "hw0002");
		assertEquals("有理数单元测试", text(view(published, at), R.id.text_context));
		assertEquals("2014-03-13 08:00:00", text(view(published, at), R.id.text_date));
		// The tap is given the row's shown view, which row made visible.
		published.performItemClick(view(published, at), at, 0);
		Intent stats = shadowOf(host).getNextStartedActivity();
		assertEquals(Paper_HwTongJi_Activity.class.getName(), ScreenSupport.screen(stats));
		assertEquals("hw0002", stats.getStringExtra("tag"));
		assertEquals("teacher01", stats.getStringExtra("userName"));
		assertEquals(4, stats.getIntExtra("homeWorkType", 0));

		// 未发布: the papers not sent, the scheduled one with its clock
		host.findViewById(R.id.weifabu).performClick();
		ListView unpublished = ((com.lorvaro.wedgit.PullDownView) host.findViewById(R.id.no_listView)).getListView();
		AppTestSupport.waitUntil(() -> row(unpublished, "期末模拟测试") >= 0);
		assertEquals(View.GONE, host.findViewById(R.id.listView).getVisibility());
		at = row(unpublished, "全等三角形测验");
		// A paper without a schedule hides img_timedate; the scheduled paper shows it and passes
		// its time as task, with have 1.
		assertEquals(View.GONE, view(unpublished, at).findViewById(R.id.img_timedate).getVisibility());
		at = row(unpublished, "期末模拟测试");
		assertEquals("期末模拟测试", text(view(unpublished, at), R.id.text_context));
		assertEquals(View.VISIBLE, view(unpublished, at).findViewById(R.id.img_timedate).getVisibility());
		unpublished.performItemClick(view(unpublished, at), at, 0);
		Intent paper = shadowOf(host).getNextStartedActivity();
		assertEquals(No_SendActivity.class.getName(), ScreenSupport.screen(paper));
		assertEquals(tag, paper.getStringExtra("paperTags"));
		assertEquals("test", paper.getStringExtra("type"));
		assertEquals(1, paper.getIntExtra("have", 0));
		assertEquals("2099-06-01 08:00:00", paper.getStringExtra("task"));
	}

	@Test
	public void homeworkListShowsThePublishedHomework() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		FragmentActivity host = ScreenSupport.host(new ChoseFragmentPublishList("homework"));
		ListView published = ((com.lorvaro.wedgit.PullDownView) host.findViewById(R.id.listView)).getListView();
		AppTestSupport.waitUntil(() -> row(published, "hw0001") >= 0);
		// hw0002 is a test, so it is absent from the homework list: the fragment's type decides
		// which sendings are listed.
		assertEquals(-1, row(published, "hw0002"));
		int at = row(published, "hw0001");
		assertEquals("一元一次方程练习", text(view(published, at), R.id.text_context));
		published.performItemClick(view(published, at), at, 0);
		assertEquals(1, shadowOf(host).getNextStartedActivity().getIntExtra("homeWorkType", 0));
	}

	/**
	 * The position of the row of that sending (homework tag) or unpublished paper (title), scrolled
	 * into view, or -1 (also while the list is being filled).
	 */
	static int row(ListView list, String key) {
		// Idling first lets posted adapter updates land before the count is read.
		ShadowLooper.idleMainLooper();
		try {
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				// && binds tighter than ||, so each instanceof guards only its own comparison: a
				// HomeWork matches by tag, a Paper by title.
				if (item instanceof HomeWork && key.equals(((HomeWork) item).getHomeworktag())
						|| item instanceof Paper && key.equals(((Paper) item).getTitle())) {
					// setSelection scrolls to the row, and the looper must run for layout to give
					// it a child view; if it still has none, -1 comes back.
					list.setSelection(i);
					ShadowLooper.idleMainLooper();
					return view(list, i) == null ? -1 : i;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// the fragment fills its list on a worker thread
		}
		return -1;
	}

	/** The shown view of the row at that position. */
	static View view(ListView list, int position) {
		// Children are counted from the first row shown, e.g. position 7 with first visible
		// position 5 is child 2; a row off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
