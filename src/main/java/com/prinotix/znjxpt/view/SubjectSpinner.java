/*
 * A Spinner whose items are the four subject names in DATA. They are bound through an ArrayAdapter
 * once the view is inflated from XML, and a position maps back to its name by its index in DATA.
 */
package com.prinotix.znjxpt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class SubjectSpinner extends Spinner {

	private static final String[] DATA = { "初中数学", "初中化学", "初中物理", "小学数学" };
	private Context mContext = null;

	public SubjectSpinner(Context context) {
		super(context);
		mContext = context;
	}

	public SubjectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SubjectSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// The adapter is set only here, so a spinner built with new instead of inflated from XML
		// has no items.
		init();
	}

	public void setDefalut(String subject) {
		// With no match the selection stays as it is. subject must not be null.
		int i = 0;
		// The comparison ignores case. Example: "初中物理" stops the loop at index 2.
		for (i = 0; i < DATA.length; i++)
			if (subject.equalsIgnoreCase(DATA[i]))
				break;
		// i equals DATA.length only when the loop ends without a match.
		if (i < DATA.length)
			setSelection(i, true);
	}

	public String getSubjectByPosition(int pos) {
		// pos must be from 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		return DATA[pos];
	}

	private void init() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, DATA);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

}
