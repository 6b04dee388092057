/*
 * Checks that DateTimePicker keeps the day inside the chosen month: 31 January 2016 becomes 29
 * February, both in the listener's values and on the day spinner. pick drives each NumberPicker as
 * a swipe would, so the picker's own change handling runs.
 */
package com.prinotix.znjxpt.util.time_dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.NumberPicker;

import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {

	/** The 31st of January, then February: the day goes to February's last. */
	@Test
	public void dayFollowsTheMonthsLength() {
		DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication());
		// An array, so that the lambda can record the last reported year, month and day.
		final int[] date = new int[3];
		picker.setOnDateTimeChangedListener((view, year, month, day, hour, minute) -> {
			date[0] = year;
			date[1] = month;
			date[2] = day;
		});
		pick(picker, R.id.np_year, 2016);
		pick(picker, R.id.np_month, 1);
		pick(picker, R.id.np_day, 31);
		assertEquals(31, date[2]);
		pick(picker, R.id.np_month, 2);
		assertEquals(2016, date[0]);
		// The spinner shows February as 2 but the listener reports 1, so its months count from 0.
		assertEquals(1, date[1]);
		// 2016 is a leap year, so February's last day is 29.
		assertEquals(29, date[2]);
		assertEquals(29, ((NumberPicker) picker.findViewById(R.id.np_day)).getValue());
	}

	/** Turns the spinner to the value, as a user's swipe does. */
	private static void pick(DateTimePicker picker, int id, int value) {
		NumberPicker spinner = (NumberPicker) picker.findViewById(id);
		int old = spinner.getValue();
		// NumberPicker.setValue notifies no listener, so the listener kept by Robolectric's shadow
		// is called by hand with the old and new values.
		spinner.setValue(value);
		shadowOf(spinner).getOnValueChangeListener().onValueChange(spinner, old, value);
	}
}
