/*
 * Shows a server page for a file named in the launching intent inside a ProgressWebView, with the
 * intent's title in the header. When there is no connection, or a page load reports an error, the
 * web view is hidden and a no-network layout is shown in its place. onCreate builds the URL once,
 * wires the views and the web settings, and then calls checkNet, which either loads the page or
 * shows the error layout. The inner downFile task downloads a document under a progress dialog and
 * then asks the system to open it.
 */
package com.prinotix.syzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.prinotix.syzx.utils.NetUtil;
import com.prinotix.syzx.widget.ProgressWebView;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebActivity extends BasicActivity {
	private ProgressWebView webview;
	TextView tv_head;
	LinearLayout lay_nonet;
	// Built once in onCreate from the "file" extra; checkNet reloads this same URL on every call.
	String strUrl;
	String strFileUrl;
	String strTitle;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syzx_activity_web);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		strFileUrl = intent.getStringExtra("file");
		strTitle = intent.getStringExtra("title");
		// The file name is passed through NetUtil.escape before it goes into the query string
		// after filename=.
		strUrl = SystemConfig.webSiteUrl + "/experiment/"
				+ "android_flash.asp?filename=" + NetUtil.escape(strFileUrl);

		// iniView must run first, because iniWebView, setText and checkNet all use the view fields
		// it assigns.
		iniView();
		iniWebView();
		tv_head.setText(strTitle);
		checkNet();
	}

	// Can be called again to retry. Each call switches the visibility of both views and, when a
	// connection exists, loads strUrl again.
	public void checkNet() {
		if (NetUtil.isConnectInternet(this) == false) {
			showErrorPage();
		} else {
			closeErrorPage();
			webview.loadUrl(strUrl);
		}
	}

	// Writes into the header view, so it only works after iniView has assigned tv_head.
	public void setTitle(String title) {
		tv_head.setText(title);
	}

	/**
	 * 初始化界面
	 */
	public void iniView() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
	}

	/**
	 * 展示错误页面
	 */
	public void showErrorPage() {
		lay_nonet.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}

	/**
	 * 关闭错误页面
	 */
	public void closeErrorPage() {
		lay_nonet.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化WebView
	 */
	public void iniWebView() {
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// 设置不用缓存
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 启用支持javascript
		websetting.setJavaScriptEnabled(true);
		// 支持文件
		websetting.setAllowFileAccess(true);
		// 支持插件
		websetting.setPluginsEnabled(true);
		// 设置可以支持缩放
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(ZoomDensity.FAR);// 设置默认放大倍数
		websetting.setBuiltInZoomControls(true);// 设置触摸放大缩小
		webview.setWebViewClient(new HelloWebViewClient());
	}

	/**
	 * 控件点击事件响应
	 * 
	 * @param v 按键View
	 */
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 自定义HelloWebViewClient
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView instead of being handed to another app.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	// params[0] is a path under /experiment/ on the site, and params[1] is the local file name.
	// The task returns the saved file's name when the copy finishes and null on any exception.
	class downFile extends AsyncTask<String, Integer, String> {

		/**
		 * Created and shown in onPreExecute; onCancelled, onPostExecute and onProgressUpdate at
		 * 100 percent all dismiss it.
		 */
		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			URL myURL = null;
			String docUrl = params[0];
			String docname = params[1];
			InputStream is = null;
			FileOutputStream bos = null;
			try {
				// params[0] is appended as-is after /experiment/, with no escaping here, unlike
				// the URL built in onCreate.
				myURL = new URL(SystemConfig.webSiteUrl + "/experiment/" + docUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				// getContentLength returns -1 when the server sends no length; onProgressUpdate
				// guards against that.
				int fileSize = conn.getContentLength();
				File bookDir = new File("");
				if (bookDir.exists() == false)
					bookDir.mkdirs();
				bos = new FileOutputStream(new File(docname));

				byte[] buf = new byte[1024];
				int numread = 0;
				int downLoadFileSize = 0;
				// Posts an initial update before the first read, so the dialog gets a maximum of
				// 100 and a progress of 0 at once.
				publishProgress(fileSize, downLoadFileSize);

				while ((numread = is.read(buf)) != -1) {
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					publishProgress(fileSize, downLoadFileSize);
				}

				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				// The finally block still runs after this return and closes both streams. Closing
				// is st들 on is again after the explicit close above is harmless with closeQuietly.
				return docname;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			} finally {
				// closeQuietly accepts null and swallows close errors, so this cleanup works even
				// when the failure came before either stream was opened.
				IOUtils.closeQuietly(bos);
				IOUtils.closeQuietly(is);
			}
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// A null result means the download failed. The dialog is dismissed and no viewer is
			// launched.
			if (result != null) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.DEFAULT");
				// The flag starts the viewer in a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromFile(new File(result));
				// The MIME type is always application/msword, whatever the downloaded file
				// actually holds.
				intent.setDataAndType(uri, "application/msword");
				startActivity(intent);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(WebActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The order matches publishProgress(fileSize, downLoadFileSize) in doInBackground.
			int fileSize = values[0];
			int downLoadFileSize = values[1];
			// Integer percentage: 1024 of 2048 bytes gives 1024 * 100 / 2048 = 50. With no length
			// (-1 or 0) the bar stays at 0 and onPostExecute closes the dialog.
			int progress = fileSize > 0 ? downLoadFileSize * 100 / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			// At 100 percent the dialog closes here, before onPostExecute dismisses it a second
			// time.
			if (progress >= 100)
				pd.dismiss();
			super.onProgressUpdate(values);
		}

	}
}
