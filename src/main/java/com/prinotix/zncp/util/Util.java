/*
 * Forwards the network check unchanged to UIUtil.isConnectInternet with the same context.
 */
package com.prinotix.zncp.util;

import android.content.Context;

import com.lorvaro.Util.UIUtil;

public class Util {

	public static boolean isConnectInternet(Context context) {
		return UIUtil.isConnectInternet(context);
	}
}
