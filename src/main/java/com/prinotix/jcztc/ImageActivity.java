package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.lorvaro.Util.ExitApplication;
import com.prinotix.jcztc.util.Util;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.znjxpt.R;

/**
 * Shows a link opened from a book page (extra "url"), usually a picture, in a zoomable web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImageActivity extends Activity {

	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_imagewebview);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String url = getIntent().getStringExtra("url");
		if (!Util.isConnectInternet(this)) {
			setContentView(R.layout.error);
			return;
		}
		webview = (ProgressWebView) findViewById(R.id.webview);
		WebSettings websetting = webview.getSettings();
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setBuiltInZoomControls(true);
		// Fit a large picture to the screen width first.
		websetting.setUseWideViewPort(true);
		websetting.setLoadWithOverviewMode(true);
		// Further links open in this view.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
