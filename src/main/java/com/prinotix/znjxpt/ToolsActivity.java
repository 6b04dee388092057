/*
 * Lists two helper apps with an install-state label each and, on tap, starts UpdateService to
 * download the chosen app's package. Install state is checked only once, in initView during
 * onCreate, so the labels do not change while the activity stays open.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.prinotix.services.UpdateService;

public class ToolsActivity extends Activity {
	TextView flash_btn;
	TextView wps_btn;

	private void initView() {
		flash_btn = (TextView) findViewById(R.id.flash_btn);
		wps_btn = (TextView) findViewById(R.id.wps_btn);

		if (isInstalled("com.adobe.flashplayer")) {
			flash_btn.setText("已经安装");
		} else {
			flash_btn.setText("下载安装");
		}

		if (isInstalled("cn.wps.moffice")) {
			wps_btn.setText("已经安装");
		} else {
			wps_btn.setText("下载安装");
		}
	}

	/**
	 * True only when the package manager knows the package. NameNotFoundException is caught and
	 * maps to false.
	 */
	public boolean isInstalled(String packageName) {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
			e.printStackTrace();
		}
		return info != null;
	}

	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.flash_btn:
				// UpdateService gets the display name, a logo resource id and the download URL as
				// extras. The tap starts the service even when the label says the app is
				// installed.
				Intent intent = new Intent(ToolsActivity.this, UpdateService.class);
				intent.putExtra("appname", "AdobeFlashPlayer");
				intent.putExtra("applogo", R.drawable.toolsflash);
				intent.putExtra("url", "http://www.apphost.example/androidTools/AdobeFlashPlayer.apk");
				startService(intent);
				break;

			case R.id.wps_btn:
				// Reuses the intent variable declared in the previous case, since all cases of a
				// switch share one scope.
				intent = new Intent(ToolsActivity.this, UpdateService.class);
				intent.putExtra("appname", "wps office");
				intent.putExtra("applogo", R.drawable.toolswps);
				intent.putExtra("url", "http://www.apphost.example/androidTools/cn.wps.moffice.apk");
				startService(intent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
	}
}
