/*
 * Two shortcuts: a long Toast, and opening the recharge page for a user in an outside viewer.
 */
package com.prinotix.znjxpt.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorvaro.config.SystemConfig;

public class UIUtils {
	public static void Toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	};

	public static void Chongzhi(Context context, String username) {
		// The page address starts from SystemConfig.URL_LOGIN, so it follows whatever server that
		// constant names, with the user name appended as given.
		Uri uri2 = Uri.parse(SystemConfig.URL_LOGIN
				+ "alipay/pay.html?userName=" + username);
		Intent intent = new Intent("android.intent.action.VIEW", uri2);
		context.startActivity(intent);
	};

}
