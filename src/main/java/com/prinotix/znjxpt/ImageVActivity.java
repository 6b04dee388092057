/*
 * Shows the page at the URL from the "url" extra in a web view with zoom and JavaScript turned on.
 * onCreate first sends a HEAD request on a background thread. A 404 swaps in the error layout; any
 * other status, including the -1 used when the request fails, sets up and loads the web view.
 * HelloWebViewClient shows a progress dialog while each page loads and replaces the screen with
 * the error layout when loading fails.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageVActivity extends LftBaseActivity {
	SupportScrollEventWebView webview;//条目页面
	ProgressDialog progressDialog;
	TextView btn_weike;//获取微课TextView
	
	private String wei_Url;
	private String image_path;
	
	CustomAlertDialog c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcb_image);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		webview=(SupportScrollEventWebView)findViewById(R.id.image_web);
		//获取文件路径参数
		image_path=getIntent().getStringExtra("url");
		//判断页面是否正常
		// The check is a network call, so it runs off the main thread, and its result is shown
		// on the main thread unless the screen has been closed meanwhile.
		new Thread() {
			public void run() {
				final int status = getRespStatus(image_path);
				runOnUiThread(new Runnable() {
					public void run() {
						if(isFinishing()){
							return;
						}
						if(status==404){
							setContentView(R.layout.error);
						}else {
							iniWebView();
						}
					}
				});
			}
		}.start();

	}
	//初始化网页
	@SuppressLint("NewApi")
	public void iniWebView(){
		  webview.setWebViewClient(new HelloWebViewClient());
		  WebSettings websetting = webview.getSettings();
		  // Caching is off, so each visit fetches the page from the network again.
		  websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		  websetting.setPluginState(WebSettings.PluginState.ON);
		  websetting.setJavaScriptEnabled(true);
		  websetting.setPluginsEnabled(true);//是否支持插件
		  //使支持缩放
		  websetting.setSupportZoom(true);
		  websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		  websetting.setBuiltInZoomControls(true);
		  webview.setWebViewClient(new HelloWebViewClient());
		  // The same URL that passed the HEAD check is loaded here.
		  webview.loadUrl(image_path);

	}
	//获取服务器响应状态码
	private int getRespStatus(String url){
		int status=-1;
		try {
			HttpHead head=new HttpHead(url);
			HttpClient client=new DefaultHttpClient();
			HttpResponse resp=client.execute(head);
			status=resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
		}
		return status;
	}
	
	/**
	 * Each page start creates and shows a new ProgressDialog stored in progressDialog, and each
	 * page finish dismisses the one stored last.
	 */
	private class HelloWebViewClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Loading is stopped and the web view cleared before the whole content view is
			// replaced by the error layout.
			view.stopLoading();
			view.clearView();
			setContentView(R.layout.error);
			 super.onReceivedError(view, errorCode, description, failingUrl);
		}
		/**
		 * Links are loaded inside this same web view instead of being handed to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    view.loadUrl(url);
		    return super.shouldOverrideUrlLoading(view, url);
		   }
		public void onPageStarted(WebView view, java.lang.String url,
				android.graphics.Bitmap favicon) {
			progressDialog=new ProgressDialog(ImageVActivity.this);
			progressDialog.setMessage("正在拼命加载中");
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}
		
		public void onPageFinished(WebView view, java.lang.String url) {
			progressDialog.dismiss();
			super.onPageFinished(view, url);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
