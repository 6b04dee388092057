/*
 * Checks ChoseFragmentHomeWorkList, the student's list of sent tests or homework, hosted in a
 * FragmentActivity by ScreenSupport.host. WorkTestSupport.send makes a teacher's sending on the
 * stub server and gives its tag. The list fills on a worker, so each check waits on
 * ScreenSupport.rows. A tap opens PaperActivity with extras saying what kind of sending it is and
 * whether it is answered, and the date column holds the time plus, for an unanswered test, a
 * marker after it.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lorvaro.wedgit.PullDownView;

@RunWith(RobolectricTestRunner.class)
public class ChoseFragmentHomeWorkListTest {

	/** A test just sent heads the student's test list, unanswered; a tap opens it; the menu's broadcast marks it answered. */
	@Test
	public void testListOpensTheTest() throws Exception {
		AppTestSupport.login("student01", "666666");
		String tag = WorkTestSupport.send("paper1001", "1", "student01,");
		ChoseFragmentHomeWorkList tests = new ChoseFragmentHomeWorkList("test");
		FragmentActivity host = ScreenSupport.host(tests);
		// The ListView sits inside the PullDownView with id listView.
		final ListView list = ((PullDownView) host.findViewById(R.id.listView)).getListView();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) > 0);

		assertEquals("二次函数小测", ScreenSupport.text(list, 0, R.id.text_context));
		String date = ScreenSupport.text(list, 0, R.id.text_date);
		// The date text is 19 characters of time followed by the unanswered marker, so
		// substring(19) is the marker alone and substring(0, 19) the time alone.
		assertEquals("(未作答)", date.substring(19));
		assertEquals("赵丽华老师", ScreenSupport.text(list, 0, R.id.hw_teacher_name));

		// A null view still reaches the item click listener with position 0.
		list.performItemClick(null, 0, 0);
		Intent paper = shadowOf(host).getNextStartedActivity();
		assertEquals(PaperActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("homeWork", paper.getStringExtra("type"));
		assertEquals("test", paper.getStringExtra("testType"));
		assertEquals(tag, paper.getStringExtra("tag"));
		assertEquals("student01", paper.getStringExtra("userName"));
		// A test opens with homeWorkType 4 and open 1; homework, further down, gives 1 and 0.
		assertEquals(4, paper.getIntExtra("homeWorkType", 0));
		assertEquals(0, paper.getIntExtra("havedAnswer", -1));
		assertEquals(1, paper.getIntExtra("open", -1));
		assertEquals("初中数学", paper.getStringExtra("subject"));

		// what MenuActivity does on PaperActivity's BROADCAST_FRESH_NOWANSWER
		tests.freshListByTag(tag);
		// After freshListByTag the marker is gone and the text is only the time.
		assertEquals(date.substring(0, 19), ScreenSupport.text(list, 0, R.id.text_date));
	}

	/** Pulling the homework list down shows homework sent since; offline, a tap asks for the network. */
	@Test
	public void homeworkListRefreshesOnPull() throws Exception {
		AppTestSupport.login("student02", "123456");
		ChoseFragmentHomeWorkList homework = new ChoseFragmentHomeWorkList("homework");
		FragmentActivity host = ScreenSupport.host(homework);
		PullDownView pull = (PullDownView) host.findViewById(R.id.listView);
		final ListView list = pull.getListView();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) > 0);
		// before is read after the first load, so the refresh must add exactly one row.
		final int before = ScreenSupport.rows(list);

		String tag = WorkTestSupport.send("paper1002", "0", "student02,");
		// The fragment is not created again, so the new homework can only arrive through the
		// refresh.
		pull.refresh();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) == before + 1);
		assertEquals("解一元一次方程", ScreenSupport.text(list, 0, R.id.text_context));
		// A length of 19 shows the homework row has the time and no marker.
		assertEquals(19, ScreenSupport.text(list, 0, R.id.text_date).length());

		list.performItemClick(null, 0, 0);
		Intent paper = shadowOf(host).getNextStartedActivity();
		assertEquals(tag, paper.getStringExtra("tag"));
		assertEquals("homework", paper.getStringExtra("testType"));
		assertEquals(1, paper.getIntExtra("homeWorkType", 0));
		assertEquals(0, paper.getIntExtra("open", -1));

		// With a null active network the same tap starts nothing and asks, in a dialog, to set up
		// the network.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals("没有可用的网络，是否设置网络？", ScreenSupport.dialogText());
	}
}
