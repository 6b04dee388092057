/*
 * Shared static constants for the storage root and the fixed subject and grade folder names.
 */
package com.prinotix.jcztc.config;

import android.os.Environment;

public class ZNCPConfig {
	public static String sdcard=Environment.getExternalStorageDirectory().getPath();
	/**
	 * Computed once when the class loads; the trailing slash means a name appended directly lands
	 * inside the fdw folder.
	 */
	public static String bookbus_root=sdcard+"/fdw/";
	
	public static String bookbus_subject_math="maths";//kemuName
	public static String bookbus_subject_physics="physics";//kemuName
	public static String bookbus_subject_chemistry="chemistry";//kemuName
	
	public static String bookbus_grade_6="grad6";//年级名
	public static String bookbus_grade_7="grad7";//年级名
	public static String bookbus_grade_8="grad8";//年级名
	public static String bookbus_grade_9="grad9";//年级名
}
