/*
 * Converts a Bitmap to a Base64 string of its JPEG bytes and back.
 */
package com.prinotix.jcztc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	
	public static String compressBitMapToString(Bitmap bitmap) {
		String editstr=null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting but is still lossy, so a round trip need not
			// give identical pixels.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			byte[] picBite = bos.toByteArray();
			editstr = Base64.encodeBytes(picBite);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return editstr;
	}

	public static Bitmap getBitMapFromString(String str) {
		byte[] picBytes = Base64.decode(str);
		return BitmapFactory.decodeByteArray(picBytes, 0,
				picBytes.length);
	}
}
