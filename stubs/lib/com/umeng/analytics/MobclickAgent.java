/*
 * Stand-in for the UMeng analytics SDK: usage statistics are not sent anywhere, so every call
 * does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
