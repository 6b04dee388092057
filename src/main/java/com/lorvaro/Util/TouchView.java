/*
 * Displays a bitmap in a fixed-size ImageView that draws through one Matrix. setImageBitmap resets
 * that matrix to a fit-and-centre transform. At each gesture start onTouchEvent copies the matrix
 * into savedMatrix, and on every move it rebuilds matrix from savedMatrix plus the gesture's total
 * translation or scale, so rounding errors don't pile up over moves. mode tracks whether a drag, a
 * pinch or nothing is under way.
 */
package com.lorvaro.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted into a view of the given size; one finger drags it, two fingers zoom.
 */
public class TouchView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Fixed at construction; onMeasure reports this size whatever the parent allows.
	 */
	protected int viewWidth;
	protected int viewHeight;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;

	public TouchView(Context context, int width, int height) {
		super(context);
		viewWidth = width;
		viewHeight = height;
		// The MATRIX scale type makes the view draw with setImageMatrix instead of fitting the
		// image itself.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit(bm, matrix);
		setImageMatrix(matrix);
	}

	/**
	 * Scales the bitmap to fit the view and centres it.
	 */
	protected void fit(Bitmap bm, Matrix matrix) {
		// Example: a 2000×1000 bitmap in an 800×600 view gives min(0.4, 0.6) = 0.4, so it is drawn
		// 800×400 and shifted down by (600-400)/2 = 100.
		float scale = Math.min((float) viewWidth / bm.getWidth(), (float) viewHeight / bm.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - bm.getWidth() * scale) / 2, (viewHeight - bm.getHeight() * scale) / 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px start no zoom, which also keeps the later division by
			// oldDist away from zero.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				// Ratio to the starting spacing: fingers that move from 100 px to 150 px apart
				// give 1.5, applied around the starting midpoint.
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; the finger left down does nothing until all are
			// lifted and one is put down again.
			mode = NONE;
			break;
		}
		setImageMatrix(matrix);
		// Returning true claims the gesture, so the later move and up events reach this view.
		return true;
	}

	// distance between the first two fingers
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
