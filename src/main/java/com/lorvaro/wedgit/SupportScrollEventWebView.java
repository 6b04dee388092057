package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that keeps its own scroll gestures when it sits inside a scrolling parent (a
 * ScrollView or a list): once touched, the parent may not take the drag away from the page.
 */
public class SupportScrollEventWebView extends WebView {

	public SupportScrollEventWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
