/*
 * Decodes text escaped in the JavaScript escape() style: unescape walks the string once, left to
 * right, and calls isHex to check that a full group of hex digits follows each percent sign before
 * it decodes that group.
 */
package com.prinotix.sjzx.utils;

public class Escape {

	/**
	 * Decodes like JavaScript unescape() (the reverse of NetUtil.escape): %uXXXX and %XX become
	 * their chars; everything else, a malformed % too, is kept as it is.
	 */
	public static String unescape(String src) {
		StringBuffer tmp = new StringBuffer();
		tmp.ensureCapacity(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// The %uXXXX case is tested first, because in the two-digit case "%u0041" would fail
			// on 'u' and come out as literal text; "a%20b" gives "a b", while "100%" and "%zz"
			// come out unchanged.
			if (c == '%' && i + 1 < src.length() && src.charAt(i + 1) == 'u'
					&& isHex(src, i + 2, 4)) {
				tmp.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && isHex(src, i + 1, 2)) {
				tmp.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				tmp.append(c);
				i++;
			}
		}
		return tmp.toString();
	}

	// Whether src holds count ASCII hex digits from start on.
	private static boolean isHex(String src, int start, int count) {
		// Checking the length first keeps charAt in range, so a percent sign near the end of the
		// string is kept rather than throwing.
		if (start + count > src.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if ("0123456789abcdefABCDEF".indexOf(src.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}
}
