/*
 * A static shortcut that makes an MD5 object and returns its getMD5ofStr result unchanged.
 */
package com.lorvaro.Util;

/**
 * MD5 of a string as 32 lowercase hex digits; names the per-user prefs files and the
 * server's page files of knowledge points, books and exams.
 */
public class MD5forZhiShiDian {

	public static String md5(String str) {
		return new MD5().getMD5ofStr(str);
	}
}
