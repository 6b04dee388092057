/*
 * Checks the book shelf ChoseBookActivity, which shows the .book files in ZNCPConfig.bookbus_root,
 * the folder that the shelf and the store share. Books reach the shelf by tapping them in
 * Chose_Paper_SelectTBBook_Activity's market list, which writes a file named
 * subject_grade_name.book. The shelf builds its rows from those files when it is created, newest
 * file first. Tapping a cover saves the book id in UserConfig and opens chapter choosing; holding
 * a finger on it only asks, in a dialog, to delete the file.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvaro.Util.UserConfig;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;

@RunWith(RobolectricTestRunner.class)
public class ChoseBookActivityTest {

	@Test
	public void shelfListsNewestFirstOpensAndDeletes() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Chose_Paper_SelectTBBook_Activity books = Chose_Paper_SelectTBBook_ActivityTest.search(
				Chose_Paper_SelectTBBook_ActivityTest.market(shelf("test")), "数学");
		ListView list = (ListView) books.findViewById(R.id.new_listView);
		// Tapping rows 0 and 1 saves the seventh and eighth grade books; add waits for each file
		// to appear.
		File seven = add(list, 0, "初中数学_7_数学七年级上册.book");
		File eight = add(list, 1, "初中数学_8_数学八年级上册.book");
		// The seventh grade file is set one minute older than the eighth, so newest first puts the
		// eighth grade book at child 0 even when both were written within the same second.
		seven.setLastModified(eight.lastModified() - 60000);

		ChoseBookActivity shelf = shelf("test");
		LinearLayout row = (LinearLayout) shelf.findViewById(R.id.lay_shuxue);
		assertEquals(2, row.getChildCount());
		// ScreenSupport.text reads a child view's text by id; the name is in the view with id
		// imageView1.
		assertEquals("数学八年级上册", ScreenSupport.text(row.getChildAt(0), R.id.imageView1));
		assertEquals("八年级", ScreenSupport.text(row.getChildAt(0), R.id.text_grade));

		row.getChildAt(0).findViewById(R.id.bookimg).performClick();
		assertEquals("102", new UserConfig(shelf).getString("selectBookId"));
		Intent chapters = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Chose_Paper_CreateTBPaper_Activity.class.getName(), chapters.getComponent().getClassName());
		assertEquals("数学八年级上册", chapters.getStringExtra("title"));
		assertEquals("初中数学", chapters.getStringExtra("subject"));
		// trainType and type are the ones the shelf was opened with in shelf().
		assertEquals("100", chapters.getStringExtra("trainType"));
		assertEquals("test", chapters.getStringExtra("type"));

		// Child 1 is the older seventh grade book; a long press on it starts nothing and only
		// asks.
		longPress(row.getChildAt(1).findViewById(R.id.bookimg));
		assertEquals("是否删除《数学七年级上册》该图书？", ScreenSupport.dialogText());
		assertNull(shadowOf(shelf).getNextStartedActivity());
		// The dialog's left button confirms: the file goes and its row is removed without the
		// shelf being built again.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertFalse(seven.exists());
		assertEquals(1, row.getChildCount());
	}

	@Test
	public void longPressOnABookWithoutCoverOnlyAsksToDelete() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		shelf("test");
		// a book saved without its cover shows its name in the cover's place
		LocalBook book = new LocalBook();
		book.setId("101");
		book.setBookName("数学七年级上册");
		book.setNianji("7");
		book.setKemu("初中数学");
		try (ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(ZNCPConfig.bookbus_root, "初中数学_7_数学七年级上册.book")))) {
			out.writeObject(book);
		}
		ChoseBookActivity shelf = shelf("test");
		LinearLayout row = (LinearLayout) shelf.findViewById(R.id.lay_shuxue);
		// text_jiaocai holds the name in the cover's place; a long press there must also only ask.
		longPress(row.getChildAt(0).findViewById(R.id.text_jiaocai));
		assertEquals("是否删除《数学七年级上册》该图书？", ScreenSupport.dialogText());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void marketClosedToExpiredAccount() throws Exception {
		// The stub server holds student02 as expired, so the market button shows the dialog and
		// starts nothing.
		AppTestSupport.login("student02", "123456");
		ChoseBookActivity shelf = shelf("test");
		shelf.findViewById(R.id.btn_market).performClick();
		assertEquals("您的账号已经过期，请到用户中心充值", ScreenSupport.dialogText());
		assertNull(shadowOf(shelf).getNextStartedActivity());

		// After pay and a new login, the homework shelf opens the market, and the shelf folder is
		// then named for homework books, the role and the user.
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		Chose_Paper_SelectTBBook_ActivityTest.market(shelf("homework"));
		assertEquals("books_zuoye_student_student01", new File(ZNCPConfig.bookbus_root).getName());
	}

	/** Holds a finger on the view past the long-press time and lifts it, as a user does. */
	private static void longPress(View view) {
		long down = SystemClock.uptimeMillis();
		// Down and up share one down time, so together they make one gesture at (1, 1) inside the
		// view.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling 1.5 seconds of looper time passes the long-press timeout posted on ACTION_DOWN,
		// so the long-press handler runs before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shelf as TrainOnlineActivity opens it for a self-assigned paper. */
	static ChoseBookActivity shelf(String type) {
		// trainType 100 is what the chapter screen receives unchanged when a cover is tapped.
		Intent intent = new Intent().putExtra("type", type).putExtra("trainType", "100");
		return Robolectric.buildActivity(ChoseBookActivity.class, intent).setup().get();
	}

	/** Taps a book of the list and waits until it is on the shelf. */
	static File add(ListView list, int i, String name) throws Exception {
		// The click gets the shown row, its position and id 0; the file is awaited because it
		// appears only after the tap's handling ends.
		list.performItemClick(ScreenSupport.row(list, i), i, 0);
		final File file = new File(ZNCPConfig.bookbus_root, name);
		AppTestSupport.waitUntil(() -> file.exists());
		return file;
	}
}
