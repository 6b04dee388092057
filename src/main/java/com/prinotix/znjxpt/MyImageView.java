/*
 * Defines how TouchView fits a new bitmap: the picture's width is scaled to the view's width, and
 * the height keeps the same ratio.
 */
package com.prinotix.znjxpt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lorvaro.Util.TouchView;

/**
 * A screen-sized image view: the picture is fitted to the screen width and can be dragged with
 * one finger and zoomed with two.
 */
public class MyImageView extends TouchView {

	public MyImageView(Context context, int widthOfScreen, int heightOfScreen) {
		super(context, widthOfScreen, heightOfScreen);
	}

	@Override
	protected void fit(Bitmap bm, Matrix matrix) {
		// The float cast avoids integer division: a 720-wide bitmap in a 1080-wide view gets scale
		// 1.5, where int division would give 1.
		float scale = (float) viewWidth / bm.getWidth();
		matrix.setScale(scale, scale);
	}
}
