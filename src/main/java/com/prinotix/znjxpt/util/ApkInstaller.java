/*
 * install() builds a confirmation dialog each time it is called. Its download button starts
 * UpdateService with the app name, icon resource and APK address; its cancel button only closes
 * the dialog.
 */
package com.prinotix.znjxpt.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.services.UpdateService;
import com.prinotix.znjxpt.R;

/**
 * Installs the iFlytek speech service that reading aloud needs: after the user agrees, its APK
 * is downloaded from the site's tools folder by UpdateService, which then opens the installer.
 */
public class ApkInstaller {
	private Activity mActivity;
	/**
	 * Holds the latest dialog so that both button listeners can dismiss it.
	 */
	private CustomAlertDialog dialog;

	public ApkInstaller(Activity activity) {
		mActivity = activity;
	}

	public void install() {
		dialog = new CustomAlertDialog(mActivity);
		dialog.setTitle(mActivity.getString(R.string.app_name));
		dialog.setMessage("朗读需要安装讯飞语音服务，是否立即下载安装？");
		dialog.setCancelable(true);
		dialog.setOnPositiveButton("立即下载", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the service starts, so it never stays on screen
				// during the download.
				dialog.dismiss();
				Intent intent = new Intent(mActivity, UpdateService.class);
				intent.putExtra("appname", "讯飞语音");
				intent.putExtra("applogo", R.drawable.application);
				intent.putExtra("url", SystemConfig.webSiteUrl + "/androidTools/SpeechService.apk");
				mActivity.startService(intent);
			}
		});
		dialog.setOnNeutralButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
