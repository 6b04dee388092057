/*
 * Handles connectivity-change broadcasts by asking UIConnect for the connection type. With no
 * network it sends a further broadcast; with a connection it dismisses UIConnect's shared
 * exitDialog if that dialog is showing.
 */
package com.prinotix.znjxpt.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 网络连接变化广播
 */
public class myBroadCast extends BroadcastReceiver {
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(CONNECTIVITY_CHANGE_ACTION)) {// 当前连接已发生变化。
			int type = UIConnect.isConnect_Type(context);
			try {
				if (type == 0) {// 没有连接网络
					// Only a new broadcast is sent here; the dialog is left as it is, and any
					// receiver of "BROADCAST_CHECK_CONNECTION" decides what to do.
					Intent in = new Intent("BROADCAST_CHECK_CONNECTION");
					context.sendBroadcast(in);
				} else if (type == 1) {// 连接的是WIFI
					if (UIConnect.exitDialog != null && UIConnect.exitDialog.isShowing()) { // 进度条对话框还在显示状态
						UIConnect.exitDialog.dismiss();// 停止进度条显示.
					}
				} else if (type == 2) {// 连接是手机网络
					// The mobile case adds this warning, then clears the dialog just like the WIFI
					// case. Any other type value does nothing.
					Toast.makeText(context, "当前连接为手机网络，建议更换wifi环境", Toast.LENGTH_LONG).show();
					if (UIConnect.exitDialog != null && UIConnect.exitDialog.isShowing()) { // 进度条对话框还在显示状态
						UIConnect.exitDialog.dismiss();// 停止进度条显示.
					}
				}
			} catch (Exception e) {
				// Errors from the toast or the dismissal are printed, not rethrown, so onReceive
				// still returns normally.
				e.printStackTrace();
			}
		}
	}
}
