package com.lorvaro.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.R;

public class UIUtil {

	/**
	 * True when there is an active network that is available.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Shows a message with the app name as title and a "确定" button that closes it.
	 */
	public static void showMsgDialog(Context context, String msg) {
		final CustomAlertDialog c = new CustomAlertDialog(context);
		c.setTitle(context.getString(R.string.app_name));
		c.setMessage(msg);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
}
