/*
 * Keeps app-wide settings in static fields, most of them non-final so any code can read or replace
 * them at runtime. The static helpers use the given Context only during the call: two read version
 * data from the PackageManager and return a fallback on failure, and one reads the app name
 * resource.
 */
package com.lorvaro.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.prinotix.znjxpt.R;

import java.util.HashMap;

public class SystemConfig {
	private static final String TAG = "SystemConfig";

	/**
	 * Null until some code assigns it, unlike ERROR_MODEL_MSG, which starts as an empty string.
	 */
	public static String PAD_MODEL;
	/** 错误信息 */
	public static String ERROR_MODEL_MSG = "";
	/** 屏幕宽度 */
	public static int screenWidth;
	/** 屏幕高度 */
	public static int screenHeight;

	/**
	 * Starts at 1, not 0, so multiplying a size by it before it is set leaves the size unchanged
	 * instead of zeroing it.
	 */
	public static float screenDensity = 1;

	public static String WEB_SERVER_URL = "http://api.portal.example:9095/jcb/";

	public static String PAPER_SERVER_URL = "http://api.portal.example:9095/znjxpt/";

	public static String URL_LOGIN = "http://api.portal.example:9095/ResPlatform/";

	public static String webSiteUrl = "http://www.portal.example";

	public static String weikeUrl = "http://www.portal.example/weike/";

	public static String apiKey = "1234567890";

	public static String xmppPort = "5222";

	public static String xmppHost = "http://api.portal.example/";

	public static String ocrServer = "http://ocr.portal.example:9096/OCR-Search/";

	/**
	 * Starts with the same value as WEB_SERVER_URL but is a separate field, so reassigning one
	 * leaves the other as it was.
	 */
	public static String downAnswerServer = "http://api.portal.example:9095/jcb/";

	public static String WELESSON_PATH = "http://api.portal.example:9095/WeLesson/";

	public static String books_url = "http://www.portal.example:8080/RES/";
	// 外部存储根目录
	public static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "";
	// 根目录名
	public static final String dir_ROOT = "fdw";

	public static final String DIR_QUESTION = "question";

	public static final String DIR_ANSWER = "answer";

	public static final String DIR_DS = "ds";

	public static final String DIR_IMG = "img";

	public static final String DIR_JH = "jh";

	public static final String DIR_IMAGE_TEMP = "math/temp";

	public static final String DIR_SAVE = "保存的题目";

	public static final String DIR_SENED = "已发送题目";

	public static boolean START_UPDATE = false;

	public static final String DEFAULT_JHPASSWORD = "f31f1f26ecf8076a4ea79de4edaa0145";

	Context context;

	/**
	 * Raw, untyped map shared across the whole process; keys and values are plain Objects and
	 * nothing checks their types.
	 */
	public static HashMap knowledgeMap = new HashMap();

	/**
	 * 返回当前程序版本号
	 */
	public static int getVerCode(Context context) {
		// Stays -1 when the package lookup fails, since no real version code is read in that case.
		int verCode = -1;
		try {
			// Looks up a hard-coded package name rather than the Context's own, so if that package
			// is not installed, NameNotFoundException sends control to the catch.
			verCode = context.getPackageManager().getPackageInfo(
					"com.prinotix.znjxpt", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.prinotix.znjxpt", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return verName;
	}

	/**
	 * 获取应用名称
	 */
	public static String getAppName(Context context) {
		return context.getResources().getText(R.string.app_name)
				.toString();
	}

	/**
	 * SharedPreferences 文件名
	 */
	public static String SHARED_PROPERTIES_NAME = "fdwConfig";
	public static boolean qiuzhu = false;

	public static boolean zong_contra = false;
	
	public static boolean is_dou = false;

	// 升级相关变量

	public static String UPDATE_APK_NAME;
	public static String UPDATE_APK_SAVENAME;

	public static String UPDATE_ACTION;
	public static String DECIVE_ONLY_ONE;
	// 机型，用于检查更新
	public static String DEVICE_MODEL_FOR_UPDATE;

	public SystemConfig() {
	}

}
