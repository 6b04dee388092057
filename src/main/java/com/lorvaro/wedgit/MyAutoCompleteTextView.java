/*
 * An AutoCompleteTextView whose filter threshold is always met, so the drop-down can show while
 * the field is empty.
 */
package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The login name field: its suggestions (the names already used on this device) are offered
 * even when nothing has been typed.
 */
public class MyAutoCompleteTextView extends AutoCompleteTextView {

	public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
		// The two-argument constructor, used when the view is inflated from XML.
		super(context, attrs);
	}

	@Override
	public boolean enoughToFilter() {
		// setThreshold(0) is raised to 1 by AutoCompleteTextView; an empty field filters too
		return true;
	}
}
