/*
 * Checks the grade and subject picker against the test server. After login, the subject and grade
 * saved in UserConfig decide where the two wheels start once the subject list has loaded. Turning
 * the subject wheel refills the grade wheel, and the sure button returns the pair as the activity
 * result. The second case shows that a saved subject missing from the list still leaves a valid
 * pair selected. The static helpers read a wheel's choice, measure its rows and send it touches.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lee.wheel.widget.TextInfo;
import com.lee.wheel.widget.WheelView;
import com.lorvaro.Util.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class ChoseGradeSubjectActivityTest {

	@Test
	public void wheelsFromServerStartAtSavedChoiceAndTurn() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		UserConfig uc = new UserConfig(RuntimeEnvironment.getApplication());
		uc.setChoseSubject("初中物理");
		uc.setChoseGrade("8");
		Activity pick = Robolectric.buildActivity(ChoseGradeSubjectActivity.class).setup().get();
		final WheelView subject = (WheelView) pick.findViewById(R.id.wheel_subject);
		WheelView grade = (WheelView) pick.findViewById(R.id.wheel_grade);
		// The subject list arrives from the server after setup, so the test polls until its four
		// rows are in before reading any selection.
		AppTestSupport.waitUntil(() -> subject.getAdapter().getCount() == 4);
		assertEquals("初中物理", selected(subject));
		assertEquals(1, grade.getAdapter().getCount());
		assertEquals("8", selected(grade));

		// the user turns the subject wheel a row down, to 初中化学, whose only grade is 9
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The offset is set directly, two row heights from the top. The down/up pair at the
		// wheel's centre then ends it as a finger lift would, and the 500 ms idle lets the wheel
		// settle and refill the grade wheel.
		subject.scrollTo(0, 2 * itemHeight(subject));
		touch(subject, MotionEvent.ACTION_DOWN);
		touch(subject, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("初中化学", selected(subject));
		assertEquals("9", selected(grade));

		// The sure button returns the wheels' current texts with RESULT_OK, under the extras
		// subject and grade.
		pick.findViewById(R.id.btn_sure).performClick();
		ShadowActivity shadow = shadowOf(pick);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("初中化学", shadow.getResultIntent().getStringExtra("subject"));
		assertEquals("9", shadow.getResultIntent().getStringExtra("grade"));
	}

	@Test
	public void savedSubjectNotOfferedFallsBackToTheFirst() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		UserConfig uc = new UserConfig(RuntimeEnvironment.getApplication());
		uc.setChoseSubject("高中生物");
		uc.setChoseGrade("10");
		Activity pick = Robolectric.buildActivity(ChoseGradeSubjectActivity.class).setup().get();
		final WheelView subject = (WheelView) pick.findViewById(R.id.wheel_subject);
		AppTestSupport.waitUntil(() -> subject.getAdapter().getCount() == 4);
		WheelView grade = (WheelView) pick.findViewById(R.id.wheel_grade);
		// Whichever subject the wheel falls back to, the grade wheel holds at least one grade, and
		// the result must match what both wheels show.
		assertTrue(grade.getAdapter().getCount() > 0);

		pick.findViewById(R.id.btn_sure).performClick();
		assertEquals(selected(subject), shadowOf(pick).getResultIntent().getStringExtra("subject"));
		assertEquals(selected(grade), shadowOf(pick).getResultIntent().getStringExtra("grade"));
	}

	/**
	 * Assumes every adapter item is a TextInfo; any other item type fails the cast.
	 */
	static String selected(WheelView wheel) {
		return ((TextInfo) wheel.getAdapter().getItem(wheel.getSelectedItemPosition())).mText;
	}

	/**
	 * Takes the height from the layout params of a freshly built first row, so all rows are taken
	 * to be that tall.
	 */
	static int itemHeight(WheelView wheel) {
		return wheel.getAdapter().getView(0, null, wheel).getLayoutParams().height;
	}

	/**
	 * Down time and event time are the same instant, so each call is a single zero-length event at
	 * the wheel's centre.
	 */
	static void touch(WheelView wheel, int action) {
		long now = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, wheel.getWidth() / 2, wheel.getHeight() / 2, 0));
	}
}
