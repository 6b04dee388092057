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
	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			year = mDateSpinner.getValue();
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// mHourSpinner holds the month as 1 to 12. Calendar months start at 0, so spinner
			// value 3 stores 2.
			monthOfYear = mHourSpinner.getValue()-1;
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnMinuteChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			dayOfMonth = mMinuteSpinner.getValue();
			onDateTimeChanged();
		}
	};
	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;
	private final NumberPicker mMinuteSpinner;
	private Calendar mDate = Calendar.getInstance();
	/**
	 * Field initializers run before the constructor body, so these hold today's date when the
	 * spinners are set up.
	 */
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

		mDateSpinner = (NumberPicker) findViewById(R.id.np_year);
		// Years run from 2013 to the current year.
		mDateSpinner.setMinValue(2013);
		mDateSpinner.setMaxValue(year);
		mDateSpinner.setValue(year);
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);

		mHourSpinner = (NumberPicker) findViewById(R.id.np_month);
		mHourSpinner.setMaxValue(12);
		mHourSpinner.setMinValue(1);
		mHourSpinner.setValue(monthOfYear+1);
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);

		mMinuteSpinner = (NumberPicker) findViewById(R.id.np_day);
		// The day range is 1 to the last day of the chosen month; onDateTimeChanged keeps it so.
		mMinuteSpinner.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		mMinuteSpinner.setMinValue(1);
		mMinuteSpinner.setValue(dayOfMonth);
		mMinuteSpinner.setOnValueChangedListener(mOnMinuteChangedListener);
	}

	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	private void onDateTimeChanged() {
		// A day past the end of the newly chosen month moves to its last day.
		mDate.set(year, monthOfYear, 1);
		mMinuteSpinner.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayOfMonth = mMinuteSpinner.getValue();
		if (mOnDateTimeChangedListener != null) {
			// Hour and minute are always passed as 0.
			mOnDateTimeChangedListener.onDateTimeChanged(this, year, monthOfYear,
					dayOfMonth, 0, 0);
		}
	}
}
