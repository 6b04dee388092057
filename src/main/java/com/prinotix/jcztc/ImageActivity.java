package com.prinotix.jcztc;

import android.app.Activity;
import android.os.Bundle;

import com.lorvaro.Util.ExitApplication;
import com.prinotix.jcztc.util.Util;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.znjxpt.R;

/**
 * Shows a link opened from a book page (extra "url"), usually a picture, in a zoomable web view.
 */
public class ImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_imagewebview);
		ExitApplication.getInstance().addActivity(this);
		if (!Util.isConnectInternet(this)) {
			setContentView(R.layout.error);
			return;
		}
		ProgressWebView webview = (ProgressWebView) findViewById(R.id.webview);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
