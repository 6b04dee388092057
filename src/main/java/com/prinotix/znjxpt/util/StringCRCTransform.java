/*
 * Builds a short hex name from a string by joining its CRC32, its char sum and its last char, each
 * written in hex.
 */
package com.prinotix.znjxpt.util;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class StringCRCTransform {
	private static CRC32 crc = new CRC32();

	public static String CRCTransformToHex(String str) {
		String result = null;
		try {
			crc.reset();
			// The byte 36 is fed in before the text, so results differ from a plain CRC32 of the
			// string; the shared instance is reset first so earlier calls leave no trace.
			crc.update(36);
			crc.update(str.getBytes("UTF-8"));
			result = Long.toHexString(crc.getValue());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static char charSum(String str) {
		char sum = 0;
		for (char ch : str.toCharArray()) {
			// The sum wraps modulo 65536 because it is kept in a char.
			sum += ch;
		}
		return sum;
	}

	public static String charSumToHex(String str) {
		return Integer.toHexString(charSum(str));
	}

	public static String getLastcharToHex(String str) {
		// An empty string makes charAt(-1) throw.
		return Integer.toHexString((int) str.charAt(str.length() - 1));
	}

	public static String getCRCfilename(String str) {
		return String.format("%s%s%s", CRCTransformToHex(str),
				charSumToHex(str), getLastcharToHex(str));
	}
}
