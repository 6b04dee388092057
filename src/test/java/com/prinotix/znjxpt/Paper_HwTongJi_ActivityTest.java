/*
 * Checks the teacher's statistics screen for one sending. homeWorkType picks which tabs show (4
 * for a test, 1 for homework), and each tab loads its own server page into the WebView. The
 * per-student tab gets its student from ChoseClassStutentActivity through an activity result
 * handed back by hand, and an unknown sending ends on the error page.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class Paper_HwTongJi_ActivityTest {

	@Test
	public void testStatisticsTabsAndOneStudentsResult() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// Type 4 shows the score-analysis tab and hides the teacher's look tab.
		Paper_HwTongJi_Activity stats = start("hw0002", 4);
		String base = SystemConfig.PAPER_SERVER_URL;
		AppTestSupport.waitUntil(() -> (base + "loadPaperByHomeWorkTag?homeWorktag=hw0002&accessmode=Android").equals(url(stats)));
		assertEquals(View.VISIBLE, stats.findViewById(R.id.btn_chengji_anlys).getVisibility());
		assertEquals(View.GONE, stats.findViewById(R.id.btn_teacher_look_tongji).getVisibility());

		stats.findViewById(R.id.btn_chengji_anlys).performClick();
		AppTestSupport.waitUntil(() -> (base + "workOnlineTeacherTJForScoreByClass?teacherId=teacher01&workTag=hw0002&accessmode=Android").equals(url(stats)));
		stats.findViewById(R.id.btn_timu_anlys).performClick();
		AppTestSupport.waitUntil(() -> (base + "workOnlineTeacherTJForQuest?workTag=hw0002&accessmode=Android").equals(url(stats)));

		// one student's result: the student is picked from the teacher's classes
		stats.findViewById(R.id.btn_students_tongji).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(stats).getNextStartedActivityForResult();
		assertEquals(ChoseClassStutentActivity.class.getName(), ScreenSupport.screen(pick.intent));
		ChoseClassStutentActivity students = Robolectric.buildActivity(ChoseClassStutentActivity.class, pick.intent).setup().get();
		ExpandableListView list = (ExpandableListView) students.findViewById(R.id.parent_listView);
		// There are two class groups; expanding the second while the first stays collapsed puts
		// its first student at flat child index 2, after the two group headers.
		AppTestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.expandGroup(1);
		ShadowLooper.idleMainLooper();
		View student = list.getChildAt(2);
		assertEquals("陈刚(student03)", ((TextView) student.findViewById(R.id.text_stuName)).getText().toString());
		student.performClick();
		// Clicking a student sets RESULT_OK; receiveResult feeds that to the statistics screen,
		// which loads student03's result and colours the tab 0xffff0000, opaque red.
		assertEquals(Activity.RESULT_OK, shadowOf(students).getResultCode());
		shadowOf(stats).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(students).getResultIntent());
		assertEquals(base + "loadWorkOnlineOneStuTJ?workTag=hw0002&username=student03&accessmode=Android", url(stats));
		assertEquals(0xffff0000, ((TextView) stats.findViewById(R.id.btn_students_tongji)).getCurrentTextColor());
	}

	@Test
	public void homeworkStatisticsTabsAndAnUnknownOneShowsTheErrorPage() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Paper_HwTongJi_Activity stats = start("hw0001", 1);
		String base = SystemConfig.PAPER_SERVER_URL;
		AppTestSupport.waitUntil(() -> (base + "loadPaperByHomeWorkTag?homeWorktag=hw0001&accessmode=Android").equals(url(stats)));
		// Homework, type 1, has no per-student tab but does have the teacher's look tab.
		assertEquals(View.GONE, stats.findViewById(R.id.btn_students_tongji).getVisibility());
		stats.findViewById(R.id.btn_teacher_look_tongji).performClick();
		AppTestSupport.waitUntil(() -> (base + "HomeWorkNewTongJi?homeWorkTag=hw0001&accessmode=Android").equals(url(stats)));
		// the page opens a question's answer
		ScreenSupport.callBridge(stats, R.id.webview, "android", "openAnswer", "5006", "初中数学");
		// openAnswer on this screen starts NewAnswerActivity the same way it does from
		// PaperActivity.
		Intent answer = shadowOf(stats).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), ScreenSupport.screen(answer));
		assertEquals("loadDBAnswerHtml", answer.getStringExtra("cmd"));
		assertEquals("5006", answer.getStringExtra("questId"));

		// the server does not hold it: its HEAD check answers 404
		Paper_HwTongJi_Activity missing = start("no-such-homework", 1);
		AppTestSupport.waitUntil(() -> missing.findViewById(R.id.webview) == null);
	}

	/**
	 * Puts only the tag, the teacher and the type in the intent, then runs the screen through
	 * create, start and resume.
	 */
	static Paper_HwTongJi_Activity start(String tag, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Paper_HwTongJi_Activity.class)
				.putExtra("tag", tag).putExtra("userName", "teacher01").putExtra("homeWorkType", type);
		return Robolectric.buildActivity(Paper_HwTongJi_Activity.class, intent).setup().get();
	}

	static String url(Activity stats) {
		return ScreenSupport.url(stats, R.id.webview);
	}
}
