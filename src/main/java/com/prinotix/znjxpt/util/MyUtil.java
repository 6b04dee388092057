/*
 * Static helpers for screens: trimming time strings, opening a URI in an outside viewer, gating
 * access on the user's QQ binding, checking external storage, and producing a device identifier
 * through a chain of fallbacks.
 */
package com.prinotix.znjxpt.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorvaro.model.User;

public class MyUtil {

	/**
	 * 时间格式化,并在后面加上括号中的课程名
	 */
	public static String getFormatTime(String time, String subject) {
		String t = formatTime(time);
		// Example: "10:20:30.0" with "Math" gives "10:20:30(Math)"; a null or empty subject leaves
		// the trimmed time alone.
		if (subject != null && subject.length() != 0) {
			t += "(" + subject + ")";
		}
		return t;
	}

	/**
	 * 时间格式化,去掉第一个小数点及其后的部分
	 */
	public static String formatTime(String time) {
		// Only the first dot counts, so "1.2.3" becomes "1"; a time with no dot is returned
		// unchanged, and a null time throws.
		int pos = time.indexOf(".");
		if (pos != -1) {
			time = time.substring(0, pos);
		}
		return time;
	}

	/**
	 * 跳转到浏览器上
	 */
	public static void callExplorer(Context context, Uri uri) {
		Intent mIntent = new Intent("android.intent.action.VIEW");
		mIntent.setData(uri);
		context.startActivity(mIntent);
	}

	/**
	 * 判断用户是否有qq号或者绑定
	 */
	public static boolean checkLogin(Activity context, User user) {
		String qq = user.getQq();
		// A missing QQ, including the literal text "null", sends the user to the binding page and
		// closes the calling screen; the next check then returns false.
		if (qq == null || qq.length() == 0 || qq.equalsIgnoreCase("null")) {
			Uri uri = Uri.parse(user.getBindingQQ());
			callExplorer(context, uri);
			context.finish();
		}
		if (qq == null || qq.length() == 0 || qq.equalsIgnoreCase("null")) {
			return false;
		}
		String status = user.getStatus();
		// Status "0" redirects like a missing QQ and returns false; only "1" returns true, and any
		// other status returns false without redirecting.
		if (status.equalsIgnoreCase("0")) {
			Uri uri = Uri.parse(user.getBindingQQ());
			callExplorer(context, uri);
			context.finish();
		} else if (status.equalsIgnoreCase("1")) {
			return true;
		}
		return false;
	}

	/**
	 * 判断sd卡是否存在
	 */
	public static boolean isSDCardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取临时存储拍照的路径
	 */
	public static String getCamarePath() {
		return Environment.getExternalStorageDirectory() + "/fdw/fdwTemp.jpg";
	}

	/**
	 * 获取唯一标识码
	 */
	public static String getDeviceID(Context context) {
		// Each fallback below runs only when the step before it throws; a step that returns
		// normally ends the chain with whatever value it gave.
		String deviceId = "null";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId().toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e1) {
				e1.printStackTrace();
				try {
					WifiManager wm = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					deviceId = wm.getConnectionInfo().getMacAddress();
				} catch (Exception e2) {
					e2.printStackTrace();
					try {
						deviceId = BluetoothAdapter.getDefaultAdapter()
								.getAddress();
					} catch (Exception e3) {
						e3.printStackTrace();
						// 由各个硬件信息长度的末位数字拼接而成
						deviceId = "35"
								+ Build.BOARD.length() % 10
								+ Build.BRAND.length() % 10
								+ Build.CPU_ABI.length() % 10
								+ Build.DEVICE.length() % 10
								+ Build.DISPLAY.length() % 10
								+ Build.HOST.length() % 10
								+ Build.ID.length() % 10
								+ Build.MANUFACTURER.length() % 10
								+ Build.MODEL.length() % 10
								+ Build.PRODUCT.length() % 10
								+ Build.TAGS.length() % 10
								+ Build.TYPE.length() % 10 + Build.USER
									.length() % 10;
					}
				}
			}
		}
		return deviceId;
	}
}
