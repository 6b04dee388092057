/*
 * Stand-in for the ShareSDK framework: there are no share platforms to connect, so starting and
 * stopping it does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
