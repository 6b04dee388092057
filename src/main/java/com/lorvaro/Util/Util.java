package com.lorvaro.Util;

public class Util {

	/**
	 * Encodes like JavaScript escape() for the server's ASP pages: ASCII letters and digits stay,
	 * other chars below 256 become %xx, the rest %uxxxx (lowercase hex).
	 */
	public static String escape(String src) {
		StringBuilder sb = new StringBuilder(src.length() * 6);
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02x", (int) c));
			} else {
				sb.append(String.format("%%u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
