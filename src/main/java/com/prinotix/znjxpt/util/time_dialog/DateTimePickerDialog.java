/*
 * A DateTimePicker reports every change, the listener copies the year, month and day into mDate,
 * and the positive button passes mDate's milliseconds to the registered listener.
 */
package com.prinotix.znjxpt.util.time_dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * A dialog for picking a date (year, month, day) with DateTimePicker.
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private Calendar mDate = Calendar.getInstance();
	private OnDateTimeSetListener mOnDateTimeSetListener;

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date, String title) {
		super(context);
		// The time of day comes only from this starting value, because the change listener below
		// ignores hourOfDay and minute.
		mDate.setTimeInMillis(date);
		DateTimePicker picker = new DateTimePicker(context);
		picker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
			public void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear,
					int dayOfMonth, int hourOfDay, int minute) {
				mDate.set(Calendar.YEAR, year);
				// The month goes into Calendar unchanged, so monthOfYear must be 0-based as
				// Calendar.MONTH is.
				mDate.set(Calendar.MONTH, monthOfYear);
				mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		});
		setView(picker);
		setTitle(title);
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The listener must be set before confirming, or this call fails.
		mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
	}
}
