/*
 * Drives the shelf screen under Robolectric. A paid, logged-in account fills the shelf from the
 * market screen, and the test checks the rows per subject, the intent each book's cover starts,
 * and deletion by long press. A second test checks that an expired account is refused at both the
 * market and its books. The shelf is built before the downloads, so its rows come from the reload
 * each download triggers, not from its own setup.
 */
package com.prinotix.jcztc;

import static com.prinotix.jcztc.JcztcTestSupport.download;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

	/**
	 * The user's books from the market stand in their subjects' rows; a book with a number before
	 * the '.' of its head title opens New_BookTreeActivity, another BookTreeActivity with its
	 * outline's path; a long press deletes the book after asking.
	 */
	@Test
	public void booksBySubjectOpenTheirOutlinesAndLongPressDeletes() throws Exception {
		// The account is paid before it logs in; the second test, where an unpaid expired account
		// is refused, shows why this order matters.
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/fdw/student01/books/", ZNCPConfig.bookbus_root);
		BookMarketActivity market = Robolectric.buildActivity(BookMarketActivity.class).setup().get();
		// Each download puts the first book of that store tab on the shelf and waits for the
		// shelf's reload, so the row counts below are already final.
		download(market, R.id.btn_shuxue);
		download(market, R.id.btn_wuli);
		LinearLayout maths = (LinearLayout) shelf.findViewById(R.id.lay_shuxue);
		LinearLayout physics = (LinearLayout) shelf.findViewById(R.id.lay_wuli);
		assertEquals(1, maths.getChildCount());
		assertEquals(1, physics.getChildCount());
		// A subject that got no download keeps an empty row rather than a placeholder.
		assertEquals(0, ((LinearLayout) shelf.findViewById(R.id.lay_huaxue)).getChildCount());

		// getNextStartedActivity pops the recorded intent, so each check below sees only the start
		// caused by the click just before it.
		maths.getChildAt(0).findViewById(R.id.bookimg).performClick();
		Intent tree = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookTreeActivity.class.getName(), tree.getComponent().getClassName());
		// The head title "sx7a.add" has no number before its '.', so the old tree opens and
		// receives the outline's path under class1.
		assertEquals("/bookmark/bookmark/class1/sx7a.js", tree.getStringExtra("downpath"));
		assertEquals("sx7a.add", tree.getStringExtra("Headtitle"));
		physics.getChildAt(0).findViewById(R.id.bookimg).performClick();
		tree = shadowOf(shelf).getNextStartedActivity();
		// The physics book's head title has a number before the '.', so New_BookTreeActivity opens
		// and gets that number as its title extra.
		assertEquals(New_BookTreeActivity.class.getName(), tree.getComponent().getClassName());
		assertEquals("2001", tree.getStringExtra("title"));

		longPress(maths.getChildAt(0).findViewById(R.id.bookimg));
		assertEquals("是否删除《七年级数学上册》该图书？", dialogText());
		// the press ends without a click: the book does not open too
		assertNull(shadowOf(shelf).getNextStartedActivity());
		// Confirming with the left button removes only the maths row and deletes its .book file,
		// named subject_grade_title, from the books root.
		clickInDialog(R.id.dialog_left_btn);
		assertEquals(0, maths.getChildCount());
		assertEquals(1, physics.getChildCount());
		assertFalse(new File(ZNCPConfig.bookbus_root, "shuxue_7_七年级数学上册.book").exists());
	}

	/** A finger held on the view until the long press fires, then lifted. */
	private static void longPress(View view) {
		// Both events carry the same down time, as one real gesture does.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idling a tap timeout past the long-press timeout makes sure the long press has fired
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An expired account (student02) may neither open the market nor a book already on its shelf. */
	@Test
	public void expiredAccountIsBlockedFromTheMarketAndTheBooks() throws Exception {
		// student02 logs in without being paid and is treated as expired.
		AppTestSupport.login("student02", "123456");
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		// The market button starts nothing and shows the expiry dialog instead.
		shelf.findViewById(R.id.btn_market).performClick();
		assertNull(shadowOf(shelf).getNextStartedActivity());
		assertEquals("您的账号已经过期，请到用户中心充值", dialogText());

		// a book the market (reached by its intent) put on the shelf
		download(Robolectric.buildActivity(BookMarketActivity.class).setup().get(), R.id.btn_shuxue);
		LinearLayout maths = (LinearLayout) shelf.findViewById(R.id.lay_shuxue);
		assertEquals(1, maths.getChildCount());
		// A book already on the shelf is refused with the same dialog, and no tree screen starts.
		maths.getChildAt(0).findViewById(R.id.bookimg).performClick();
		assertNull(shadowOf(shelf).getNextStartedActivity());
		assertEquals("您的账号已经过期，请到用户中心充值", dialogText());
	}
}
