/*
 * Hosts a WebView on a fixed portal page and lets its scripts drive the activity through a bridge
 * named "android". The bridge can close the page, show or hide the progress dialog, or open
 * WeikeActivity with a video url. Those calls go through mHandler, so the UI work runs on the main
 * thread. Links with the portal's scheme and host load in place, and all others go to an external
 * ACTION_VIEW. The back key is handed to the page's back() script unless a load error has been
 * seen.
 */
package com.prinotix.znjxpt.page;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.znjxpt.LftBaseActivity;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.WeikeActivity;

public class KQCCActivity extends LftBaseActivity {
	

	private static final String URL = "http://www.school-portal.example/new/chongci/index.asp";
	private SupportScrollEventWebView mWebView;
	/**
	 * Set on the first load error and never cleared; after that, back presses use the default
	 * activity handling.
	 */
	private boolean mIsLoadError = false;
	private ProgressDialog mProgressDialog = null;
	
	private static final int MSG_SHOW_PROGRESS = 1;
	private static final int MSG_DISMISS_PROGRESS = 2;
	private static final int MSM_SHOWVEDIO = 3;
	/**
	 * Created during field setup on the main thread, so its messages are handled there; the JS
	 * bridge methods only post messages here and leave the dialog and activity work to this
	 * handler.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOW_PROGRESS:
				// Messages arrive only after onCreate has returned, by which time initView has
				// created the dialog; the isShowing checks keep repeated show or dismiss requests
				// harmless.
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
				break;
			case MSG_DISMISS_PROGRESS:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case MSM_SHOWVEDIO:
				Intent intent = new Intent();
				intent.setClass(KQCCActivity.this, WeikeActivity.class);
				intent.putExtra("url", (String) msg.obj);
				startActivity(intent);
				break;
				
			default:
				break;
			}
		};
	};
	
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_chong);
		initView();
	}
	
	public void initView(){
		mWebView = (SupportScrollEventWebView) findViewById(R.id.kc_webView);
		
		WebSettings websetting = mWebView.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginsEnabled(true);
		
		//支持放大缩小
        websetting.setSupportZoom(true);          //设置可以支持缩放
        websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//设置默认缩放级别
        websetting.setBuiltInZoomControls(true);  //设置出现缩放工具
		
		// The load runs asynchronously, and its callbacks come on the main thread after initView
		// returns, so the bridge and client set on the next lines are in place for this first
		// page.
		mWebView.loadUrl(URL);
		// Page scripts call these as android.exit(), android.progressShow(),
		// android.progressDissmiss() and android.showVedio(url).
		mWebView.addJavascriptInterface(new JS(), "android");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() { });
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("请稍后...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsLoadError) {
			// The page's own back() script decides what back means, for example stepping back
			// inside the page or calling android.exit().
			mWebView.loadUrl("javascript:back()");
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Example: a link on the portal's http scheme and host loads in this view, while the
            // same host over https differs by scheme and goes outside; both paths return true, so
            // the WebView never loads the link by itself.
            Uri uri = Uri.parse(url);
            if (isPortalUrl(uri)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // With no app able to open the link, the trace is printed and the click does
                // nothing.
                e.printStackTrace();
            }
            return true;
        }

		private boolean isPortalUrl(Uri uri) {
			Uri base = Uri.parse(URL);
			// URIs without a host, such as mailto: links, count as not part of the portal and are
			// opened outside.
			return uri != null && uri.getHost() != null
					&& base.getScheme().equalsIgnoreCase(uri.getScheme())
					&& base.getHost().equalsIgnoreCase(uri.getHost());
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only the flag changes here; the error code and description are not used.
			mIsLoadError = true;
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}
	
	class JS {
		public void exit () {
			finish();
		}
		
		public void progressShow () {
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
		public void progressDissmiss () {
			mHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
		}
		
		public void showVedio(String url) {
			// Takes a pooled message instead of allocating one; the url travels in obj to the
			// MSM_SHOWVEDIO case.
			Message msg = Message.obtain();
			msg.what = MSM_SHOWVEDIO;
			msg.obj = url;
			mHandler.sendMessage(msg);	
		}
	}
}
