/*
 * Adds nothing to the shared progress web view; its Context-and-AttributeSet constructor is the
 * one that inflating from XML needs.
 */
package com.prinotix.zncp.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared progress web view, under the name this part's layouts use.
 */
public class ProgressWebView extends com.prinotix.jcztc.widget.ProgressWebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
