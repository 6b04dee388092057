/*
 * Checks network status and shows the dialogs used when no network is available. isConnectInternet
 * and isConnect_Type ask ConnectivityManager about the active network. The configWifi variants
 * offer the Wi-Fi settings screen and differ only in what cancel does. configWifi_eixt and
 * show_eixt hand off to each other, so the user moves between "set up network" and "exit app"
 * until picking settings or exit. Each dialog is kept in a static field that the button listeners
 * read when clicked, and the passed Context must be an Activity because settings open through
 * startActivityForResult.
 */
package com.prinotix.znjxpt.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.MenuActivity;
import com.prinotix.znjxpt.R;

public class UIConnect {
	/**
	 * Each call replaces the stored dialog, so listeners always act on the most recently created
	 * one.
	 */
	public static CustomAlertDialog settingsDialog = null;
	public static CustomAlertDialog exitDialog = null;

	/**
	 * 判断网络是否可用
	 */
	public static boolean IsConnect(Context context) {
		return isConnectInternet(context);
	}

	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network at all counts as not connected.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	public static void configWifi(final Context context) {
		settingsDialog = new CustomAlertDialog(context);
		settingsDialog.setTitle(context.getString(R.string.app_name));
		settingsDialog.setMessage("没有可用的网络，是否设置网络？");
		// Not cancelable, so the back key cannot dismiss it; the user must pick one of the two
		// buttons.
		settingsDialog.setCancelable(false);
		settingsDialog.setOnPositiveButton("设置", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
				Intent wifiSettingsIntent;
				// Above API 10 the public Wi-Fi settings action is used; older systems open the
				// settings app's wireless screen by component name.
				if (android.os.Build.VERSION.SDK_INT > 10) {

					wifiSettingsIntent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					wifiSettingsIntent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					wifiSettingsIntent.setComponent(comp);
					wifiSettingsIntent
							.setAction("android.intent.action.VIEW");
				}
				((Activity) context).startActivityForResult(wifiSettingsIntent,
						0);
			}
		});
		settingsDialog.setOnNeutralButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
			}
		});
		// Failures while showing are logged instead of thrown, leaving the dialog unshown.
		try {
			settingsDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void configWifi_finish(final Context context) {

		settingsDialog = new CustomAlertDialog(context);
		settingsDialog.setTitle(context.getString(R.string.app_name));
		settingsDialog.setMessage("没有可用的网络，是否设置网络？");
		settingsDialog.setCancelable(false);
		settingsDialog.setOnPositiveButton("设置", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
				Intent wifiSettingsIntent;
				if (android.os.Build.VERSION.SDK_INT > 10) {

					wifiSettingsIntent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					wifiSettingsIntent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					wifiSettingsIntent.setComponent(comp);
					wifiSettingsIntent
							.setAction("android.intent.action.VIEW");
				}
				((Activity) context).startActivityForResult(wifiSettingsIntent,
						0);

			}
		});
		settingsDialog.setOnNeutralButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike configWifi, cancel here also closes the calling Activity.
				settingsDialog.dismiss();
				((Activity) context).finish();
			}
		});
		try {
			settingsDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void configWifi_eixt(final Context context) {
		exitDialog = new CustomAlertDialog(context);
		exitDialog.setTitle(context.getString(R.string.app_name));
		exitDialog.setMessage("没有可用的网络，是否设置网络？");
		exitDialog.setCancelable(false);
		exitDialog.setOnPositiveButton("设置", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// This dialog is not dismissed before opening settings, so it is still showing
				// when the user returns.
				Intent wifiSettingsIntent;
				if (android.os.Build.VERSION.SDK_INT > 10) {

					wifiSettingsIntent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					wifiSettingsIntent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					wifiSettingsIntent.setComponent(comp);
					wifiSettingsIntent
							.setAction("android.intent.action.VIEW");
				}
				((Activity) context).startActivityForResult(wifiSettingsIntent,
						0);

			}
		});
		exitDialog.setOnNeutralButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				// Cancel moves on to the exit prompt, which shares exitDialog and so replaces this
				// dialog in the field.
				show_eixt(context);

			}
		});
		try {
			exitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void show_eixt(final Context context) {
		exitDialog = new CustomAlertDialog(context);
		exitDialog.setTitle(context.getString(R.string.app_name));
		exitDialog.setMessage("当前无网络，是否退出应用？");
		exitDialog.setCancelable(false);
		exitDialog.setOnPositiveButton("退出", new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The app notification with MenuActivity.NOTI_ID is cleared before exiting so it
				// does not stay behind.
				manager.cancel(MenuActivity.NOTI_ID);
				ExitApplication.getInstance().exit();
			}
		});
		exitDialog.setOnNeutralButton("设置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				// Choosing settings goes back to configWifi_eixt, whose cancel returns here again.
				configWifi_eixt(context);
			}
		});
		try {
			exitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data, and 0 for no active network or any other type.
	 */
	public static int isConnect_Type(Context context) {
		int type = 0;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			type = 1;
		} else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			type = 2;
		} else {
			type = 0;
		}
		return type;
	}

}
