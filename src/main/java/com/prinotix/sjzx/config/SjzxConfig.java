/*
 * External storage root and the folder that receives downloaded documents; that path ends with a
 * slash, so file names are appended directly.
 */
package com.prinotix.sjzx.config;

import android.os.Environment;

public class SjzxConfig {
	 
	public static String sdcard =Environment.getExternalStorageDirectory().getPath();

	public static String bookbus_root =sdcard+"/fdw/exam/";
}
