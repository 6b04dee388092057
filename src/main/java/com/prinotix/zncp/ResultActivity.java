/*
 * Shows one page from the app server in a WebView and sends every other address to the system
 * browser. onCreate reads the url extra, sets up the views and WebView, registers the webactivity
 * script interface, then calls checkNet. checkNet picks one of three outcomes: the no-network
 * layout, hand-off to the browser, or loading the page. Load errors swap in the no-network layout,
 * and the retry button runs checkNet again.
 */
package com.prinotix.zncp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.prinotix.zncp.util.Util;
import com.prinotix.zncp.widget.ProgressWebView;
import com.prinotix.znjxpt.R;

@SuppressLint("NewApi")
public class ResultActivity extends BasicActivity {

	TextView tv_head;
	LinearLayout lay_nonet;

	private ProgressWebView webview;
 
	String url, title;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zncp_result_activity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		// The url extra is sent by WebActivity when a link on its page is followed.
		url = getIntent().getStringExtra("url");

		iniView();
		iniWebView();
		webview.addJavascriptInterface(new MyJavaScript(), "webactivity");
		checkNet();

	}
	@Override
	public void setTitle(String title) {
		// Writes the title into the header text view, so iniView must have run first.
		tv_head.setText(title);
	}
	public void checkNet() {
		if (!Util.isConnectInternet(this)) {
			// With no connection the error layout is shown and nothing is loaded until retry.
			showErrorPage();
		} else if (!Uri.parse(SystemConfig.webSiteUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
			// 本页带 webactivity 接口，只加载应用服务器的页面；其他网站的地址与页内链接一样交给浏览器
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			// Finishing here means a URL with a different host never stays on this screen; a URL
			// with no host gives null from getHost, which equalsIgnoreCase treats as different.
			finish();
		} else {
			closeErrorPage();
			webview.loadUrl(url);
		}
	}

	public void iniView() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
	}

	public void showErrorPage() {
		lay_nonet.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}

	public void closeErrorPage() {
		lay_nonet.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	public void iniWebView() {

		 // Page errors and link taps both go through HelloWebViewClient.
		 webview.setWebViewClient(new HelloWebViewClient());
	        WebSettings websetting = webview.getSettings();
	        // LOAD_NO_CACHE makes every load, including a retry, fetch from the network.
	        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	        websetting.setJavaScriptEnabled(true);
	        websetting.setAllowFileAccess(false);
	        websetting.setPluginsEnabled(true);
	        websetting.setSupportZoom(true);
	        websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	        websetting.setBuiltInZoomControls(true);
	        webview.setWebViewClient(new HelloWebViewClient());
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_retry:
			checkNet();
			break; 
		default:
			break;
		}
	}

	/**
	 * Exposed to page scripts under the name webactivity; downLoadDoc has an empty body, so calls
	 * from the page do nothing.
	 */
	class MyJavaScript {
		public void downLoadDoc(String docUrl, String docname) {

		}

	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops loading and clears the view before swapping in the error layout, so a
			// half-drawn page is not left behind it.
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		 
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link tapped in the page opens in the browser; returning true keeps the WebView
			// on the current page.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}

	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
