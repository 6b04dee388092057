/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as hex.
 */
package com.lorvaro.Util;

import java.security.MessageDigest;

/**
 * MD5 of a string (UTF-8) as 32 lowercase hex digits; used for passwords.
 */
public class MD5 {

	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as "ff", and %02x pads
				// each byte to two digits, 32 chars in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always there
			throw new RuntimeException(e);
		}
	}
}
