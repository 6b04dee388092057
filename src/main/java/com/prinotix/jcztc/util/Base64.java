package com.prinotix.jcztc.util;

import java.io.IOException;

/**
 * The shared com.lorvaro.Util.Base64, under the name ImageUtil uses.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return com.lorvaro.Util.Base64.encodeBytes(source);
	}

	/**
	 * Bad Base64 throws IllegalArgumentException (unchecked, as ImageUtil declares nothing).
	 */
	public static byte[] decode(String s) {
		try {
			return com.lorvaro.Util.Base64.decode(s);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
