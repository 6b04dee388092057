/*
 * Drives the knowledge-point picker through login, the server's point tree and the dialogs that
 * lead to the paper editor. A tap on a row opens its children and changes the top title, back
 * returns to the root, and only leaf rows carry a check box. The chosen-points button lists the
 * ticked points in an alert whose positive button continues. A student building a test is first
 * asked for a question count; a teacher setting homework is not. The started editor's extras carry
 * the ticked points, type, count and subject.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

@RunWith(RobolectricTestRunner.class)
public class ChoseKnowPaperActivityTest {

	@Test
	public void studentTestFromTickedPointsWithCount() throws Exception {
		AppTestSupport.login("student01", "666666");
		ChoseKnowPaperActivity know = start("test");
		ListView list = (ListView) know.findViewById(R.id.new_listView);
		// The root list loads from the server after setup, so every case waits for its three rows
		// before touching it.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("数与式", text(list, 0, R.id.textView));

		// Row 0 is a branch, so the click opens it; row 0 of the opened level is a leaf, as tick
		// asserts.
		list.performItemClick(null, 0, 0);
		assertEquals("数与式", text(know, R.id.new_top_title));
		assertEquals("整式的加减", text(list, 1, R.id.textView));
		tick(list, 0);
		know.findViewById(R.id.btn_chosed_knowledage).performClick();
		// The alert's list is built from the ticked points, here the single leaf ticked after
		// opening 数与式.
		AlertDialog chosen = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有理数", chosen.getListView().getAdapter().getItem(0));
		chosen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// a student's test asks for the number of questions
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cb_shi) != null);
		Dialog count = ShadowDialog.getLatestDialog();
		((CheckBox) count.findViewById(R.id.cb_shi)).setChecked(true);
		// With cb_shi checked, the left button yields questNum "10". The editor is started after
		// the dialog closes rather than in the click, hence waitForNext.
		count.findViewById(R.id.dialog_left_btn).performClick();
		Intent edit = ScreenSupport.waitForNext(know);
		assertEquals(Chose_Paper_TBPaperEdit_Activity.class.getName(), edit.getComponent().getClassName());
		// Each point is followed by a comma, the last one included, so a single point gives
		// "有理数,".
		assertEquals("有理数,", edit.getStringExtra("selectKnows"));
		assertEquals("test", edit.getStringExtra("type"));
		assertEquals("10", edit.getStringExtra("questNum"));
		assertEquals("初中数学", edit.getStringExtra("subject"));
	}

	@Test
	public void cancellingTheCountLeavesTheScreenFree() throws Exception {
		AppTestSupport.login("student01", "666666");
		ChoseKnowPaperActivity know = start("test");
		ListView list = (ListView) know.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		tick(list, 0);
		know.findViewById(R.id.btn_chosed_knowledage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cb_shi) != null);
		// Cancelling the count dialog must also close every dialog shown on the way, such as the
		// chosen-points alert, so the loop checks all of them and not only the latest.
		ShadowDialog.getLatestDialog().cancel();
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown.isShowing());
	}

	/** A subject saved from a list that has more subjects than this screen's four (高中数学) leaves the first one chosen. */
	@Test
	public void anotherSavedSubjectOpensTheFirst() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		new com.lorvaro.Util.UserConfig(RuntimeEnvironment.getApplication()).setChoseSubject("高中数学");
		ChoseKnowPaperActivity know = start("homework");
		ListView list = (ListView) know.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		// The spinner's selected item is the subject string itself.
		assertEquals("初中数学", ((Spinner) know.findViewById(R.id.spn_grade_subject)).getSelectedItem());
	}

	@Test
	public void teacherHomeworkUsesWholeTreeWithoutCount() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ChoseKnowPaperActivity know = start("homework");
		ListView list = (ListView) know.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		// Position 1 at the root is opened here, so this leaf belongs to a different branch than
		// the student's.
		list.performItemClick(null, 1, 0);
		// 二次函数 is not offered for tests
		assertEquals("二次函数", text(list, 1, R.id.textView));
		tick(list, 1);
		// Back from a child level returns to the root, whose title is 所有知识点, and the tick made
		// below survives the move.
		know.onBackPressed();
		assertEquals("所有知识点", text(know, R.id.new_top_title));

		// a teacher is not asked for a number of questions
		know.findViewById(R.id.btn_chosed_knowledage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent edit = ScreenSupport.waitForNext(know);
		assertEquals("二次函数,", edit.getStringExtra("selectKnows"));
		assertEquals("homework", edit.getStringExtra("type"));
		// Without the count step questNum is "0", and no dialog with cb_shi was ever shown.
		assertEquals("0", edit.getStringExtra("questNum"));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cb_shi) == null);

		// the other button takes the ticked points straight away, and then none are left
		know.findViewById(R.id.btn_createPaper).performClick();
		assertEquals("二次函数,", shadowOf(know).getNextStartedActivity().getStringExtra("selectKnows"));
		// The direct start clears the ticks, so a second press finds none and only shows the
		// toast.
		know.findViewById(R.id.btn_createPaper).performClick();
		assertEquals("没有选择章节，不能组卷!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedLoadShowsOnlyItsMessage() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ChoseKnowPaperActivity know = start("test");
		ListView list = (ListView) know.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		// the server holds no points of 小学数学
		((Spinner) know.findViewById(R.id.spn_grade_subject)).setSelection(3);
		AppTestSupport.waitUntil(() -> "列表加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must close on failure too, not only after a successful load.
		AppTestSupport.waitUntil(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		// A failed load must not also raise the no-selection toast, and it must leave the list
		// empty.
		assertFalse(ShadowToast.showedToast("没有选择章节，不能组卷!"));
		assertEquals(0, list.getAdapter().getCount());
		// The new subject is saved to UserConfig even though its list failed to load.
		assertEquals("小学数学", new com.lorvaro.Util.UserConfig(know).getChoseSubject());
	}

	/**
	 * Runs the whole setup with only the type extra, so the subject comes from UserConfig or from
	 * the spinner's first entry.
	 */
	static ChoseKnowPaperActivity start(String type) {
		return Robolectric.buildActivity(ChoseKnowPaperActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	/** Ticks the box of a leaf row, which only leaves show. */
	static void tick(ListView list, int i) {
		// The visibility assert fails at once if the row is a branch, before any tick is set.
		CheckBox box = (CheckBox) ScreenSupport.row(list, i).findViewById(R.id.checkbox);
		assertTrue(box.getVisibility() == View.VISIBLE);
		box.setChecked(true);
	}
}
