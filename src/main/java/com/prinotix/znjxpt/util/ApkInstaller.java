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
	private CustomAlertDialog c;

	public ApkInstaller(Activity activity) {
		mActivity = activity;
	}

	public void install() {
		c = new CustomAlertDialog(mActivity);
		c.setTitle(mActivity.getString(R.string.app_name));
		c.setMessage("朗读需要安装讯飞语音服务，是否立即下载安装？");
		c.setCancelable(true);
		c.setOnPositiveButton("立即下载", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				Intent intent = new Intent(mActivity, UpdateService.class);
				intent.putExtra("appname", "讯飞语音");
				intent.putExtra("applogo", R.drawable.application);
				intent.putExtra("url", SystemConfig.webSiteUrl + "/androidTools/SpeechService.apk");
				mActivity.startService(intent);
			}
		});
		c.setOnNeutralButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
}
