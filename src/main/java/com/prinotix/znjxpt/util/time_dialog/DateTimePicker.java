/*
 * A FrameLayout with year, month and day NumberPickers inflated from a layout. Each picker's
 * listener copies its value into the year, monthOfYear or dayOfMonth field and calls
 * onDateTimeChanged. That method uses the shared mDate Calendar to reset the day range for the
 * chosen month, then reports the date to an optional listener. Hour and minute are always reported
 * as 0.
 */
package com.prinotix.znjxpt.util.time_dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.prinotix.znjxpt.R;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DateTimePicker extends FrameLayout {

	private OnDateTimeChangedListener mOnDateTimeChangedListener;
	private NumberPicker.OnValueChangeListener mOnYearChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			year = mYearSpinner.getValue();
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnMonthChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// mMonthSpinner holds the month as 1 to 12. Calendar months start at 0, so spinner
			// value 3 stores 2.
			monthOfYear = mMonthSpinner.getValue()-1;
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnDayChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			dayOfMonth = mDaySpinner.getValue();
			onDateTimeChanged();
		}
	};
	private final NumberPicker mYearSpinner;
	private final NumberPicker mMonthSpinner;
	private final NumberPicker mDaySpinner;
	/**
	 * These initializers run before the constructor body, so the pickers start on today's date.
	 */
	private Calendar mDate = Calendar.getInstance();
	int year = mDate.get(Calendar.YEAR);
	int monthOfYear = mDate.get(Calendar.MONTH);
	int dayOfMonth = mDate.get(Calendar.DAY_OF_MONTH);

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear,
				int dayOfMonth, int hourOfDay, int minute);
	}

	public DateTimePicker(Context context) {
		super(context);
		inflate(context, R.layout.datedialog, this);

		mYearSpinner = (NumberPicker) findViewById(R.id.np_year);
		// The range runs from 2013 to the current year, so no later year can be picked.
		mYearSpinner.setMinValue(2013);
		mYearSpinner.setMaxValue(year);
		mYearSpinner.setValue(year);
		mYearSpinner.setOnValueChangedListener(mOnYearChangedListener);

		mMonthSpinner = (NumberPicker) findViewById(R.id.np_month);
		mMonthSpinner.setMaxValue(12);
		mMonthSpinner.setMinValue(1);
		// The picker shows the Calendar month plus one, for example 0 shows as 1.
		mMonthSpinner.setValue(monthOfYear+1);
		mMonthSpinner.setOnValueChangedListener(mOnMonthChangedListener);

		mDaySpinner = (NumberPicker) findViewById(R.id.np_day);
		// The day range is 1 to the last day of the chosen month; onDateTimeChanged keeps it so.
		mDaySpinner.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDaySpinner.setMinValue(1);
		mDaySpinner.setValue(dayOfMonth);
		mDaySpinner.setOnValueChangedListener(mOnDayChangedListener);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	private void onDateTimeChanged() {
		// A day past the end of the newly chosen month moves to its last day.
		mDate.set(year, monthOfYear, 1);
		mDaySpinner.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The day is read back after the range change, so the field matches the picker. Example:
		// day 31 and a switch to April gives a maximum of 30, and dayOfMonth becomes 30.
		dayOfMonth = mDaySpinner.getValue();
		// With no listener set, changes only update the fields.
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, year, monthOfYear,
					dayOfMonth, 0, 0);
		}
	}
}
