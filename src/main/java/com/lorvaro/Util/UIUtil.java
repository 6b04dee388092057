/*
 * Wraps the connectivity check and builds the app's standard one-button message dialog on
 * CustomAlertDialog.
 */
package com.lorvaro.Util;

import android.content.Context;
import android.view.View;

import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.util.UIConnect;

public class UIUtil {

	/**
	 * True when there is an active network that is available (UIConnect's check).
	 */
	public static boolean isConnectInternet(Context context) {
		return UIConnect.isConnectInternet(context);
	}

	/**
	 * Shows a message with the app name as title and a "确定" button that closes it.
	 */
	public static void showMsgDialog(Context context, String msg) {
		// final so that the button's listener can dismiss this same dialog.
		final CustomAlertDialog c = new CustomAlertDialog(context);
		c.setTitle(context.getString(R.string.app_name));
		c.setMessage(msg);
		// The back key closes it too.
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		// Called last; the setters only fill views that already exist, so their order before
		// show() makes no difference.
		c.show();
	}
}
