/*
 * Checks the minutes wheel. It opens scrolled nine rows down and snaps to a whole row after a
 * drag. Its sure button returns the chosen row's number as the time extra, while cancel returns
 * RESULT_CANCELED; both buttons finish the screen.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lee.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ChoseTitleTimeActivityTest {

	@Test
	public void theWheelStopsOnTheMinutesReturned() {
		ChoseTitleTimeActivity time = Robolectric.buildActivity(ChoseTitleTimeActivity.class).setup().get();
		WheelView wheel = (WheelView) time.findViewById(R.id.wheel_time);
		// The row height is read from the first row inside the wheel's first child, and every
		// scroll offset below is counted in these rows.
		int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
		assertEquals(9 * row, wheel.getScrollY());

		// dragged to the 45th row and let go: the wheel settles there
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
		// Leaving the wheel a third of a row past row 44 checks that the release snaps back to the
		// nearest whole row, 44 * row, once the looper has run 500 ms.
		wheel.scrollTo(0, 44 * row + row / 3);
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 100, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(44 * row, wheel.getScrollY());

		time.findViewById(R.id.btn_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(time).getResultCode());
		// Row index 44 is the 45th row, and it is returned as "45".
		assertEquals("45", shadowOf(time).getResultIntent().getStringExtra("time"));
		assertTrue(time.isFinishing());

		ChoseTitleTimeActivity cancelled = Robolectric.buildActivity(ChoseTitleTimeActivity.class).setup().get();
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
	}
}
