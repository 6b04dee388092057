/*
 * Covers the first-run guide. LogoActivity sends a fresh install to WelcomeActivity, whose pager
 * shows four pages and a row of dots. The button on the last page stores the first run in Start_Db
 * and sends the app back through LogoActivity. That stored row is what lets the next LogoActivity
 * skip the guide. The second test checks the two-press back exit.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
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
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvaro.Util.Start_Db;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/** The resource of the page dot's picture. */
	static int dot(WelcomeActivity welcome, int page) {
		// The dots are the children of the ll layout in page order, so page n's dot is child n.
		ImageView dot = (ImageView) ((LinearLayout) welcome.findViewById(R.id.ll)).getChildAt(page);
		// getCreatedFromResId tells which drawable resource the dot's picture was set from.
		return shadowOf(dot.getDrawable()).getCreatedFromResId();
	}

	/**
	 * The first start shows the guide: four pages with their dots; the last one's button records
	 * the first run and opens the app again, which now goes on.
	 */
	@Test
	public void firstStartShowsTheGuideWhichRecordsTheFirstRun() throws Exception {
		// On a fresh database LogoActivity starts the guide; that same intent is then used to open
		// it.
		Intent guide = shadowOf(Robolectric.buildActivity(LogoActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), screen(guide));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.ViewPager);
		View start = welcome.findViewById(R.id.btn_wel);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(R.drawable.select_yes, dot(welcome, 0));
		assertEquals(R.drawable.select_no, dot(welcome, 3));
		assertEquals(View.GONE, start.getVisibility());

		// Moving to the last page moves the selected dot there and shows the start button; leaving
		// that page hides the button again.
		pager.setCurrentItem(3);
		assertEquals(R.drawable.select_no, dot(welcome, 0));
		assertEquals(R.drawable.select_yes, dot(welcome, 3));
		assertEquals(View.VISIBLE, start.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(3);

		start.performClick();
		assertEquals(LogoActivity.class.getName(), screen(shadowOf(welcome).getNextStartedActivity()));
		assertTrue(welcome.isFinishing());
		Start_Db db = new Start_Db(welcome);
		// Reads the First table directly to prove the click stored "1"; the cursor and the helper
		// are closed whatever the outcome.
		try (Cursor first = db.getReadableDatabase().rawQuery("SELECT first FROM First", null)) {
			assertTrue(first.moveToFirst());
			assertEquals("1", first.getString(0));
		} finally {
			db.close();
		}
		// the next start goes on (with no saved user: the login screen)
		assertEquals(LoginActivity.class.getName(), screen(waitForNext(Robolectric.buildActivity(LogoActivity.class).setup().get())));
	}

	/** Back asks to press again; a second back within two seconds leaves. */
	@Test
	public void backTwiceLeaves() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows the toast and keeps the screen open.
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(welcome.isFinishing());
		// Sent at once, well within two seconds, so this back finishes the screen.
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(welcome.isFinishing());
	}
}
