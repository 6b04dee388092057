/*
 * Shrinks bitmaps for upload by capping their longer side.
 */
package com.lorvaro.Util;

import android.graphics.Bitmap;

public class BitmapUtils {
	// longest side of a picture sent to the server
	private static final int MAX_SIDE = 1024;

	/**
	 * Scales the bitmap down, keeping its proportions, so that its longer side is at most
	 * MAX_SIDE; a smaller bitmap is returned as it is.
	 */
	public static Bitmap comp(Bitmap image) {
		int longer = Math.max(image.getWidth(), image.getHeight());
		if (longer <= MAX_SIDE) {
			return image;
		}
		// Example: a 3000×2000 image gives a scale of 1024/3000 ≈ 0.341, so it becomes 1024×683.
		float scale = (float) MAX_SIDE / longer;
		// true asks for filtered scaling, which smooths the result.
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}
}
