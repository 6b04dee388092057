/*
 * Five NumberPickers write into one Calendar: each value change rebuilds mDate from all the
 * pickers, and the positive button passes mDate's milliseconds to the listener. mDate starts at
 * the given time, cut to whole minutes, so the result is always on a minute boundary.
 */
package com.prinotix.znjxpt.util.new_time_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A dialog for picking a date and a time (year, month, day, hour, minute), starting at the
 * given time.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;
	private NumberPicker mYear;
	private NumberPicker mMonth;
	private NumberPicker mDay;
	private NumberPicker mHour;
	private NumberPicker mMinute;

	/**
	 * Receives the dialog and the chosen time in epoch milliseconds.
	 */
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date) {
		super(context);
		mDate.setTimeInMillis(date);
		// Clearing seconds and milliseconds makes the returned time a whole minute even when the
		// user changes nothing.
		mDate.set(Calendar.SECOND, 0);
		mDate.set(Calendar.MILLISECOND, 0);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int year = mDate.get(Calendar.YEAR);
		// Only the current year and the next one can be chosen.
		mYear = addPicker(context, layout, year, year + 1, year);
		// the year takes the width of its four digits, the others share the rest
		mYear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The picker shows months 1 to 12 while Calendar counts from 0, hence the +1 here and the
		// -1 in the listener.
		mMonth = addPicker(context, layout, 1, 12, mDate.get(Calendar.MONTH) + 1);
		// The day range starts from the given month, for example 1 to 28 for February in a
		// non-leap year.
		mDay = addPicker(context, layout, 1, mDate.getActualMaximum(Calendar.DAY_OF_MONTH),
				mDate.get(Calendar.DAY_OF_MONTH));
		mHour = addPicker(context, layout, 0, 23, mDate.get(Calendar.HOUR_OF_DAY));
		mMinute = addPicker(context, layout, 0, 59, mDate.get(Calendar.MINUTE));

		setView(layout);
		setTitle("请选择时间");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	private NumberPicker addPicker(Context context, LinearLayout layout, int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		// The listener field is already set here, because Java runs field initializers before the
		// constructor body that calls addPicker.
		picker.setOnValueChangedListener(mOnValueChangeListener);
		// Width 0 with weight 1 splits the row evenly among the pickers.
		layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private NumberPicker.OnValueChangeListener mOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The day is kept within the chosen month.
			mDate.set(Calendar.DAY_OF_MONTH, 1);
			mDate.set(Calendar.YEAR, mYear.getValue());
			mDate.set(Calendar.MONTH, mMonth.getValue() - 1);
			mDay.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
			mDate.set(Calendar.DAY_OF_MONTH, mDay.getValue());
			mDate.set(Calendar.HOUR_OF_DAY, mHour.getValue());
			mDate.set(Calendar.MINUTE, mMinute.getValue());
		}
	};

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button uses this listener, so which is not checked;
		// setOnDateTimeSetListener must be called before confirming, or this call fails.
		mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
	}
}
