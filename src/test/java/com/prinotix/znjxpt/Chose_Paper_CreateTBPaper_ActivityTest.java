/*
 * Covers the chapter picker that builds a paper from a textbook. A book is chosen, either directly
 * or through the book list and its grade/subject picker. Its chapters and sections load as a tree,
 * the ticks are confirmed, and a count dialog sets how many questions of each kind and which
 * difficulty. The confirmed choice starts the paper editor with section ids, book id, counts,
 * difficulty, type, train type and subject as extras. TrainOnlineActivity.ChoiceType is a static
 * set before each start, and it decides where the book comes from.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class Chose_Paper_CreateTBPaper_ActivityTest {

	@Test
	public void anotherBooksChaptersWithCountAndDifficulty() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// ChoiceType is static, so each test sets it before the activity starts rather than
		// relying on a value left by another test.
		TrainOnlineActivity.ChoiceType = TrainOnlineActivity.CHOICE_TYPE_ZIDONG_BOOK;
		Chose_Paper_CreateTBPaper_Activity create = start("test", "初中数学");
		ListView list = (ListView) create.findViewById(R.id.new_listView);
		// With no book chosen yet, the chapter list starts empty.
		assertEquals(0, list.getAdapter().getCount());

		// another book: the list of books for the chosen grade and subject, and a tap on one
		create.findViewById(R.id.btn_books).performClick();
		ShadowActivity.IntentForResult other = shadowOf(create).getNextStartedActivityForResult();
		// The book list is built from the intent this screen started for a result and driven as a
		// separate activity, with its own picker result fed back by hand.
		Activity books = Robolectric.buildActivity(Paper_SelectTBBook_Activity.class, other.intent).setup().get();
		books.findViewById(R.id.btn_grade_subject).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(books).getNextStartedActivityForResult();
		shadowOf(books).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("grade", "7").putExtra("subject", "初中数学"));
		ListView bookList = (ListView) books.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> bookList.getAdapter().getCount() == 1);
		bookList.performItemClick(null, 0, 0);
		// A tap on a book ends the book list with result code 20, and that code and intent are
		// passed back to the chapter screen as its result.
		assertEquals(20, shadowOf(books).getResultCode());
		shadowOf(create).receiveResult(other.intent, 20, shadowOf(books).getResultIntent());
		// (the started screens are listed for the whole application)
		while (shadowOf(create).getNextStartedActivity() != null)
			;

		// The chapters of the returned book load from the server, so the test waits for the three
		// rows.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("数学七年级上册", ScreenSupport.text(create, R.id.new_top_title));
		list.performItemClick(null, 0, 0);
		assertEquals("1.2 有理数的加减法", ScreenSupport.text(list, 1, R.id.textView));
		// Back leaves the opened chapter for the book's top level, where row 0 is the chapter
		// itself.
		create.onBackPressed();
		// ticking a chapter ticks its sections
		((CheckBox) ScreenSupport.row(list, 0).findViewById(R.id.checkbox)).setChecked(true);

		create.findViewById(R.id.btn_chosed_knowledage).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		// The auto-book test dialog hides the tian row, and tian is then returned as 0.
		assertEquals(View.GONE, setting.findViewById(R.id.lay_tian).getVisibility());
		// Each press of xuan_jia adds one to the xuan count, giving 3 after three presses.
		for (int i = 0; i < 3; i++)
			setting.findViewById(R.id.xuan_jia).performClick();
		((CheckBox) setting.findViewById(R.id.paper_san)).setChecked(true);
		setting.findViewById(R.id.dialog_ok).performClick();
		AlertDialog chosen = ShadowAlertDialog.getLatestAlertDialog();
		// The two entries are the sections ticked through their chapter.
		assertEquals(2, chosen.getListView().getAdapter().getCount());
		chosen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent edit = ScreenSupport.waitForNext(create);
		assertEquals(Chose_Paper_TBPaperEdit_Activity.class.getName(), edit.getComponent().getClassName());
		// Section ids, each followed by a comma, go into selectKnows.
		assertEquals("10111,10112,", edit.getStringExtra("selectKnows"));
		assertEquals("101", edit.getStringExtra("bookId"));
		assertEquals(3, edit.getIntExtra("xuan", -1));
		assertEquals(0, edit.getIntExtra("tian", -1));
		assertEquals("难", edit.getStringExtra("diff"));
		assertEquals("test", edit.getStringExtra("type"));
		// trainType and subject come through unchanged from the extras start supplies.
		assertEquals("100", edit.getStringExtra("trainType"));
		assertEquals("初中数学", edit.getStringExtra("subject"));
	}

	@Test
	public void countDialogRules() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		TrainOnlineActivity.ChoiceType = TrainOnlineActivity.CHOICE_TYPE_BOOK;
		// what a tap on the book's cover on the shelf saves before it opens this screen
		ChoseBookActivityTest.shelf("homework").saveBook("201");
		Chose_Paper_CreateTBPaper_Activity create = start("homework", "初中物理");
		ListView list = (ListView) create.findViewById(R.id.new_listView);
		// With CHOICE_TYPE_BOOK the book is the one saveBook stored, so its two chapters load
		// without going through the book list.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		((CheckBox) ScreenSupport.row(list, 1).findViewById(R.id.checkbox)).setChecked(true);

		// homework by hand: all three kinds of question, at most 30 in all, some needed
		create.findViewById(R.id.btn_chosed_knowledage).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		// For homework the jie row shows as well.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.lay_jie).getVisibility());
		setting.findViewById(R.id.dialog_ok).performClick();
		// OK with every count empty is refused with a toast.
		assertEquals("您还未选择题目数", ShadowToast.getTextOfLatestToast());
		((EditText) setting.findViewById(R.id.xuan_num)).setText("20");
		((EditText) setting.findViewById(R.id.jie_num)).setText("10");
		setting.findViewById(R.id.tian_jia).performClick();
		// At 20 + 10 the total is already 30, so the plus button leaves tian at 0 and shows the
		// limit toast instead.
		assertEquals("0", ((EditText) setting.findViewById(R.id.tian_num)).getText().toString());
		assertEquals("试卷总题数不能超过30道", ShadowToast.getTextOfLatestToast());
		((EditText) setting.findViewById(R.id.jie_num)).setText("11");
		setting.findViewById(R.id.dialog_ok).performClick();
		// A typed total past the limit is caught on OK as well: 20 + 11 = 31.
		assertEquals("试卷总题数不能超过30道", ShadowToast.getTextOfLatestToast());
		((CheckBox) setting.findViewById(R.id.paper_er)).setChecked(false);
		((EditText) setting.findViewById(R.id.jie_num)).setText("2");
		setting.findViewById(R.id.dialog_ok).performClick();
		// With paper_er unticked and no other difficulty ticked, OK asks for a difficulty, even
		// though 22 questions are within the limit.
		assertEquals("请选择试卷难度", ShadowToast.getTextOfLatestToast());
		((CheckBox) setting.findViewById(R.id.paper_yi)).setChecked(true);
		setting.findViewById(R.id.dialog_ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent edit = ScreenSupport.waitForNext(create);
		assertEquals("20121,", edit.getStringExtra("selectKnows"));
		assertEquals(2, edit.getIntExtra("jie", -1));
		// jie comes back as the typed 2, and paper_yi gives 易.
		assertEquals("易", edit.getStringExtra("diff"));
	}

	/** The chapters as the shelf opens them for a self-assigned paper. */
	static Chose_Paper_CreateTBPaper_Activity start(String type, String subject) {
		// The title is empty and trainType is 100; only the subject and type vary between the
		// tests.
		Intent intent = new Intent().putExtra("title", "").putExtra("subject", subject).putExtra("trainType", "100")
				.putExtra("type", type);
		return Robolectric.buildActivity(Chose_Paper_CreateTBPaper_Activity.class, intent).setup().get();
	}
}
