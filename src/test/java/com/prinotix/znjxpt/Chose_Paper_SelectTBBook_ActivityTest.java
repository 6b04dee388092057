/*
 * Covers the textbook list reached from the shelf's market button. Either the grade/subject
 * picker's result or a saved choice decides which books the server lists. A tap on a book writes
 * it as a file under ZNCPConfig.bookbus_root and adds it to the shelf, and the search box lists
 * books by name. market opens this screen the way the shelf does, and search and loading wait out
 * the progress dialog that each fetch shows.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvaro.Util.UserConfig;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;

@RunWith(RobolectricTestRunner.class)
public class Chose_Paper_SelectTBBook_ActivityTest {

	@Test
	public void booksOfChosenGradeAndSubjectGoToTheShelf() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ChoseBookActivity shelf = ChoseBookActivityTest.shelf("test");
		Chose_Paper_SelectTBBook_Activity books = market(shelf);
		books.findViewById(R.id.btn_grade_subject).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(books).getNextStartedActivityForResult();
		// The grade/subject button starts ChoseGradeSubjectActivity for a result, which the test
		// answers by hand with grade 7 and 初中数学.
		assertEquals(ChoseGradeSubjectActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(books).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("grade", "7").putExtra("subject", "初中数学"));
		ListView list = (ListView) books.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		// The title joins the subject, the grade and 年级.
		assertEquals("初中数学7年级", text(books, R.id.new_top_title));
		View row = ScreenSupport.row(list, 0);
		assertEquals("数学七年级上册", text(row, R.id.textView));
		assertEquals("人教版", text(row, R.id.text_publish));
		assertEquals(View.GONE, row.findViewById(R.id.text_isAdded).getVisibility());

		list.performItemClick(row, 0, 0);
		// The tap shows the added mark on the same row view.
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_isAdded).getVisibility());
		// The file name joins subject, grade and book name with underscores.
		final File file = new File(ZNCPConfig.bookbus_root, "初中数学_7_数学七年级上册.book");
		final LinearLayout first = (LinearLayout) shelf.findViewById(R.id.lay_shuxue);
		// Writing the file and adding the cover to the shelf's lay_shuxue row both finish after
		// the click, so the test waits for both.
		AppTestSupport.waitUntil(() -> file.exists() && first.getChildCount() == 1);
		LocalBook book = BookUtil.readBookFromFile(file);
		assertEquals("101", book.getId());
		assertNotNull(book.getBookimg());
		assertEquals("数学七年级上册", text(first.getChildAt(0), R.id.imageView1));
		// ScreenSupport.dialogText reads the message shown once the book is on the shelf.
		assertEquals("添加到书架成功！", ScreenSupport.dialogText());

		// the choice is kept: the next time the list comes at once, the book marked as added
		assertEquals("7", new UserConfig(books).getChoseGrade());
		Chose_Paper_SelectTBBook_Activity again = market(shelf);
		ListView list2 = (ListView) again.findViewById(R.id.new_listView);
		AppTestSupport.waitUntil(() -> list2.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, ScreenSupport.row(list2, 0).findViewById(R.id.text_isAdded).getVisibility());
	}

	@Test
	public void searchFindsBooksByName() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Chose_Paper_SelectTBBook_Activity books = search(market(ChoseBookActivityTest.shelf("test")), "八年级");
		ListView list = (ListView) books.findViewById(R.id.new_listView);
		// The search result replaces the list, and only the eighth-grade book matches.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("数学八年级上册", text(list, 0, R.id.textView));
	}

	@Test
	public void searchWithNoBooksEmptiesTheList() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Chose_Paper_SelectTBBook_Activity books = search(market(ChoseBookActivityTest.shelf("test")), "数学");
		ListView list = (ListView) books.findViewById(R.id.new_listView);
		assertTrue(list.getChildCount() > 0);
		search(books, "十年级");
		// A search with no hits shows 没有数据 instead of leaving the earlier rows.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// the earlier search's rows go, none is left to tap
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void knowledgeListClosesEverySpinner() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ChoseBookActivity shelf = ChoseBookActivityTest.shelf("test");
		new UserConfig(shelf).setChoseGrade("7");
		new UserConfig(shelf).setChoseSubject("初中数学");
		// the saved grade and subject fetch a list, and the subject spinner's first pick another
		Chose_Paper_SelectTBBook_Activity books = Robolectric.buildActivity(Chose_Paper_SelectTBBook_Activity.class,
				new Intent().putExtra("type", "knowledge")).create().get();
		Spinner subjects = (Spinner) books.findViewById(R.id.spn_grade_subject);
		subjects.getOnItemSelectedListener().onItemSelected(subjects, null, 0, 0);
		// Two fetches are in flight, each with its own spinner, so the wait lasts until no
		// progress dialog is showing at all.
		AppTestSupport.waitUntil(() -> !loading());
		assertTrue(((ListView) books.findViewById(R.id.new_listView)).getAdapter().getCount() > 0);
	}

	/** Whether a list fetch's spinner still shows. */
	private static boolean loading() {
		// Every shown dialog is scanned, not only the latest, because an older spinner may still
		// be up beneath a newer one.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	/** The book list as the shelf's market button opens it. */
	static Chose_Paper_SelectTBBook_Activity market(ChoseBookActivity shelf) {
		shelf.findViewById(R.id.btn_market).performClick();
		// The market button uses a plain start, so its intent is read back from the shelf's queue
		// of started screens.
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Chose_Paper_SelectTBBook_Activity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Chose_Paper_SelectTBBook_Activity.class, intent).setup().get();
	}

	/** Searches and waits for the spinner to go. */
	static Chose_Paper_SelectTBBook_Activity search(final Chose_Paper_SelectTBBook_Activity books, String text) throws Exception {
		((EditText) books.findViewById(R.id.edittext)).setText(text);
		// The text is typed before the button is pressed, and the same activity is returned so
		// calls can be chained.
		books.findViewById(R.id.btn_search).performClick();
		AppTestSupport.waitUntil(() -> !loading());
		return books;
	}
}
