/*
 * Reads the installed versionName from PackageManager and shows it after the app name; the back
 * button closes the screen.
 */
package com.prinotix.znjxpt;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 关于乐辅通: the app's name and installed version.
 */
public class AboutActivity extends LftBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView text_version = (TextView) findViewById(R.id.text_version);
		// If the lookup fails the version stays empty, so the label then reads the app name and "
		// V" with nothing after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		text_version.setText(getString(R.string.app_name) + " V" + version);
	}

	/**
	 * Only btn_back is handled; any other view id is ignored.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
