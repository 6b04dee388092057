/*
 * Checks publishing a paper to students. The screen lists the teacher's classes as groups of
 * students with checkboxes. btn_ok sends at once, while set_time_save or the no_send route
 * schedules the sending through a date picker, and homework first asks whether students may see
 * answers. Results are checked on the server through PaperTestSupport.row, in the published,
 * unpublished and student lists.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.prinotix.znjxpt.util.UMengCountHelper;

@RunWith(RobolectricTestRunner.class)
public class Paper_SendHomeWork_ActivityTest {

	@Before
	public void teacher() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// set by MenuActivity, which the publishing screens are reached from
		MenuActivity.mUMengCountHelper = UMengCountHelper.getInstance(RuntimeEnvironment.getApplication(), "1");
	}

	@Test
	public void homeworkSentNowToTheTickedStudentsWithoutAnswers() throws Exception {
		// TYPE is static and outlives a test, so each test sets the kind it sends.
		TrainOnlineActivity.TYPE = "homework";
		String tag = PaperTestSupport.savePaper("期中复习作业", null);
		Paper_SendHomeWork_Activity send = start(tag, "homework", null);
		// With a type and no no_send extra, the scheduling button is shown.
		assertEquals(View.VISIBLE, send.findViewById(R.id.set_time_save).getVisibility());

		// Sending with nobody ticked is refused with a toast.
		send.findViewById(R.id.btn_ok).performClick();
		assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());

		tick(send, "陈刚(student03)");
		((EditText) send.findViewById(R.id.edittext)).setText("明天交");
		send.findViewById(R.id.btn_ok).performClick();
		// Homework asks about answers; the middle button answers no, which the student's row shows
		// as openAnswer 0.
		assertEquals("学生是否可查看答案", ScreenSupport.dialogText());
		ScreenSupport.clickInDialog(R.id.dialog_mid_btn);
		// On success the dialog's left button closes the screen.
		ScreenSupport.waitForDialog("作业发布成功!");
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertTrue(send.isFinishing());

		// now in the published list, out of the unpublished one, and in the student's list
		JSONObject sent = PaperTestSupport.row("loadTeacherHomeWorkList", "teacherId", "teacher01", "title", "期中复习作业");
		assertEquals(1, sent.getInt("homeWorkType"));
		assertEquals("明天交", sent.getString("msg"));
		assertNull(PaperTestSupport.row("loadNoSendWorkList", "username", "teacher01", "tag", tag));
		JSONObject mine = PaperTestSupport.row("loadStudentHomeWorkList", "studentId", "student03", "title", "期中复习作业");
		assertEquals(0, mine.getInt("openAnswer"));
		assertNull(PaperTestSupport.row("loadStudentHomeWorkList", "studentId", "student01", "title", "期中复习作业"));
	}

	@Test
	public void tickingAClassTicksItsStudentsAndAFailedSendStays() throws Exception {
		TrainOnlineActivity.TYPE = "test";
		// a paper the server does not hold
		Paper_SendHomeWork_Activity send = start("no-such-paper", "test", null);
		ExpandableListView list = (ExpandableListView) send.findViewById(R.id.parent_listView);
		// With the first group expanded, flat child 0 is its header and 1 and 2 are its students,
		// so the header's checkbox ticks the whole class.
		AppTestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.expandGroup(0);
		ShadowLooper.idleMainLooper();
		((ViewGroup) list.getChildAt(0)).findViewById(R.id.checkbox).performClick();
		ShadowLooper.idleMainLooper();
		// both students of the class are ticked
		for (int row = 1; row <= 2; row++)
			assertTrue(((CheckBox) list.getChildAt(row).findViewById(R.id.checkbox)).isChecked());
		// one of them unticked stays so when the list is drawn again
		list.getChildAt(1).findViewById(R.id.checkbox).performClick();
		// Expanding the second group redraws the rows; student01 stays unticked, leaving only
		// student02, comma-terminated.
		list.expandGroup(1);
		ShadowLooper.idleMainLooper();
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
		assertEquals("student02,", send.getSelectStudents());

		// a test is sent without the question about answers
		send.findViewById(R.id.btn_ok).performClick();
		// The server does not hold the paper, so the failure dialog shows, and closing it keeps
		// the screen open.
		ScreenSupport.waitForDialog("作业发布失败!");
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertFalse(send.isFinishing());
	}

	@Test
	public void aMembersRowReusedForAnotherStudentLosesTheMembersStyle() throws Exception {
		// pay makes student01 a member, which the list marks with a background on the head view.
		AppTestSupport.pay("student01");
		Paper_SendHomeWork_Activity send = start("no-such-paper", "test", null);
		ExpandableListView list = (ExpandableListView) send.findViewById(R.id.parent_listView);
		AppTestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A null convertView makes a fresh row, here student01's member row.
		View member = adapter.getChildView(0, 0, false, null, list);
		assertNotNull(member.findViewById(R.id.text_head).getBackground());
		// Passing the member row as convertView makes the adapter reuse it for student02, so its
		// background must be cleared and the plain content colour restored, or the member style
		// would carry over.
		View other = adapter.getChildView(0, 1, false, member, list);
		assertEquals("张小红(student02)", ScreenSupport.text(other, R.id.text_stuName));
		assertNull(other.findViewById(R.id.text_head).getBackground());
		assertEquals(send.getResources().getColor(R.color.content_color),
				((TextView) other.findViewById(R.id.text_head)).getCurrentTextColor());
	}

	@Test
	public void testScheduledForNextYearWaitsInTheUnpublishedList() throws Exception {
		TrainOnlineActivity.TYPE = "test";
		String tag = PaperTestSupport.savePaper("下学期摸底测试", "40");
		Paper_SendHomeWork_Activity send = start(tag, "test", null);
		tick(send, "陈刚(student03)");
		send.findViewById(R.id.set_time_save).performClick();

		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// pickers collects depth first in layout order, and the first one found here is the year
		// picker.
		NumberPicker year = pickers(picker.getWindow().getDecorView(), new ArrayList<NumberPicker>()).get(0);
		int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
		// setValue does not notify the change listener, so the change is passed to it by hand with
		// the old and new year.
		year.setValue(next);
		shadowOf(year).getOnValueChangeListener().onValueChange(year, next - 1, next);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ScreenSupport.waitForToast("定时发布设置成功");
		assertTrue(send.isFinishing());

		// The paper waits unpublished with haveTask 1 and a date in next year, and it is not yet
		// in the published test list.
		JSONObject waiting = PaperTestSupport.row("loadNoSendPaperList", "username", "teacher01", "tag", tag);
		assertEquals(1, waiting.getInt("haveTask"));
		assertTrue(waiting.getString("taskSendDate").startsWith(next + "-"));
		assertNull(PaperTestSupport.row("loadTeacherOnlineWorkList", "teacherId", "teacher01", "title", "下学期摸底测试"));
	}

	@Test
	public void fromAnUnpublishedPaperTheButtonSchedulesAfterAskingAboutAnswers() throws Exception {
		TrainOnlineActivity.TYPE = "homework";
		String tag = PaperTestSupport.savePaper("寒假作业", null);
		// No_SendActivity's 定时发布 passes the type as no_send
		Paper_SendHomeWork_Activity send = start(tag, null, "homework");
		assertEquals(View.GONE, send.findViewById(R.id.set_time_save).getVisibility());
		tick(send, "陈刚(student03)");
		send.findViewById(R.id.btn_ok).performClick();
		assertEquals("学生是否可查看答案", ScreenSupport.dialogText());
		// The left button answers yes, which the student's row later shows as openAnswer 1, and
		// the date picker then opens.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		Dialog picker = ShadowDialog.getLatestDialog();
		// get(4) throws when the dialog holds fewer than five pickers, so this needs at least
		// five.
		assertNotNull(pickers(picker.getWindow().getDecorView(), new ArrayList<NumberPicker>()).get(4));
		((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the time picked is this minute, so the server sends it at once
		ScreenSupport.waitForToast("定时发布设置成功");
		// Holds until the server has made the sending and the student's row appears.
		AppTestSupport.waitUntil(() -> PaperTestSupport.row("loadStudentHomeWorkList", "studentId", "student03", "title", "寒假作业") != null);
		assertEquals(1, PaperTestSupport.row("loadStudentHomeWorkList", "studentId", "student03", "title", "寒假作业")
				.getInt("openAnswer"));
	}

	/**
	 * Extras left null are not put at all, so the screen sees them as absent.
	 */
	static Paper_SendHomeWork_Activity start(String paperTag, String type, String noSend) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Paper_SendHomeWork_Activity.class)
				.putExtra("paperTag", paperTag).putExtra("teacherId", "teacher01");
		if (type != null)
			intent.putExtra("type", type);
		if (noSend != null)
			intent.putExtra("no_send", noSend);
		return Robolectric.buildActivity(Paper_SendHomeWork_Activity.class, intent).setup().get();
	}

	/** Opens the classes and ticks the student's row. */
	static void tick(Paper_SendHomeWork_Activity send, String name) throws Exception {
		ExpandableListView list = (ExpandableListView) send.findViewById(R.id.parent_listView);
		AppTestSupport.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
		list.expandGroup(0);
		list.expandGroup(1);
		ShadowLooper.idleMainLooper();
		// Group header rows have no text_stuName and are skipped; the first student with that name
		// is ticked, and a name not shown fails the test.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text_stuName);
			if (text != null && text.getText().toString().equals(name)) {
				list.getChildAt(i).findViewById(R.id.checkbox).performClick();
				return;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	/**
	 * Recurses through ViewGroups, adds each NumberPicker to found in depth-first order, and
	 * returns the same list.
	 */
	static List<NumberPicker> pickers(View view, List<NumberPicker> found) {
		if (view instanceof NumberPicker)
			found.add((NumberPicker) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				pickers(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
