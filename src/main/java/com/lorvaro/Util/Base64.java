/*
 * Converts bytes or bitmaps to Base64 text and back by delegating to android.util.Base64, and
 * turns decode errors into IOException.
 */
package com.lorvaro.Util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 (no line breaks) over android.util.Base64.
 */
public class Base64 {

	/**
	 * The bitmap as a JPEG (quality 100) in Base64.
	 */
	public static String bitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail at the cost of size.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return encodeBytes(bos.toByteArray());
	}

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Chars outside the Base64 alphabet (line breaks too) are skipped; broken padding throws
	 * IOException.
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// android.util.Base64 reports bad input with IllegalArgumentException; wrapping it
			// lets callers handle it together with their other IO failures.
			throw new IOException(e);
		}
	}
}
