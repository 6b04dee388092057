/*
 * Stand-in for the wheel library's WheelView: a TosGallery that marks the middle row, where the
 * selected item comes to rest, with a line above and below it.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class WheelView extends TosGallery {
	private Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xFF3A9BDC);
		mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (getAdapter() == null || getAdapter().getCount() == 0)
			return;
		// The canvas is scrolled with the content, so the middle is offset by the scroll.
		int top = getScrollY() + (getHeight() - itemHeight()) / 2;
		int bottom = top + itemHeight();
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
	}
}
