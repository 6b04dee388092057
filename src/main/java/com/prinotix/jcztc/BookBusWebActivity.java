/*
 * Shows a server page in a WebView whose path comes from the launching intent, but only after a
 * background HEAD request finds it is not missing, and lets that page trigger document downloads.
 * onCreate reads the extras, builds the handler, then starts check_load, which posts
 * MSG_SHOW_ERROR or MSG_INIT_WEB back to the main thread; only MSG_INIT_WEB sets up and loads the
 * WebView. Page script reaches MyJavaScript under the name "webactivity", and its downLoadDoc asks
 * for confirmation before running downFile. downFile checks that the target stays under
 * ZNCPConfig.bookbus_root, streams the file there and hands it to an external viewer.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.util.Util;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.services.UpdateService;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class BookBusWebActivity extends BookBusBasicActivity {

	// Message codes sent by check_load; handleMessage switches on them.
	private static final int MSG_SHOW_ERROR = 0x00;
	private static final int MSG_INIT_WEB = 0x01;

	private ProgressWebView webview;
	TextView tv_head;

	CustomAlertDialog dialog;
	String url, title, docPath;
	Handler handler;
	
	// Holds the intent url with spaces escaped; both the HEAD check and loadUrl append it to
	// SystemConfig.webSiteUrl, so they hit the same address.
	String str_url="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_web_activity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		docPath = intent.getStringExtra("docPath");
		// Only spaces are escaped, e.g. "/doc/a b.html" becomes "/doc/a%20b.html"; other reserved
		// characters pass through unchanged.
		str_url=url.replace(" ", "%20");
		iniView();
		tv_head.setText(title);

		// Created on the main thread, so messages from check_load run here on the UI thread where
		// views may be changed; it must exist before load.start() below, because the thread sends
		// to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ERROR:
					// Replaces the whole layout, so webview and tv_head are no longer on screen
					// after this.
					setContentView(R.layout.error);
					break;
				case MSG_INIT_WEB:
					iniWebView();
					break;
				}
			}

		};

		// Without a connection the error layout is shown at once and no request is made.
		if (!Util.isConnectInternet(BookBusWebActivity.this)) {
			setContentView(R.layout.error);
		} else {
			check_load load = new check_load(SystemConfig.webSiteUrl + str_url);
			load.start();
		}

	}

	// The empty body means setTitle changes nothing, and the header keeps the title extra set in
	// onCreate.
	@Override
	public void setTitle(String title) {
	}

	// Compares canonical paths, so ".." segments and symbolic links are resolved first: with root
	// "/sdcard/books", "/sdcard/books/../x.doc" becomes "/sdcard/x.doc" and fails. The appended
	// separator stops "/sdcard/booksX/a.doc" from matching, and an IOException while resolving
	// counts as outside.
	private static boolean isInBookRoot(File file) {
		try {
			String base = new File(ZNCPConfig.bookbus_root).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public void iniView() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
	}

	@SuppressLint("NewApi")
	public void iniWebView() {
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setPluginState(WebSettings.PluginState.ON);
		// JavaScript is enabled so the page can call MyJavaScript through the "webactivity" name
		// added below.
		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websetting.setBuiltInZoomControls(true);
		webview.addJavascriptInterface(new MyJavaScript(), "webactivity");
		webview.setWebViewClient(new HelloWebViewClient());
		// Loads the same address that check_load probed.
		webview.loadUrl(SystemConfig.webSiteUrl + str_url);
	}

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

	private class HelloWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On a load error the view is stopped and cleared, leaving a blank page instead of the
			// error text.
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every followed link is loaded in this same WebView instead of being handed to
			// another app.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	class MyJavaScript {
		public MyJavaScript() {
		}

		/**
		 * Called from page script with a server-relative path and a file name; shows a yes/no
		 * dialog naming the file, and only "yes" starts downFile with both values in that order.
		 */
		public void downLoadDoc(String docUrl, String docname) {
			dialog = new CustomAlertDialog(BookBusWebActivity.this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setMessage("是否下载《" + docname + "》该文件？");
			dialog.setOnPositiveButton("是", new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					downFile d = new downFile();
					d.execute(docUrl, docname);

				}
			});
			dialog.setOnNeutralButton("否", new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			dialog.show();

		}
	}

	// Sends a HEAD request and loads the page only if it is not missing.
	class check_load extends Thread {
		String url;
		Message msg = null;

		check_load(String path) {
			url = path;
		}

		@Override
		public void run() {
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(head);
				// Only a 404 shows the error layout; any other status, including 500 or a
				// redirect, goes on to MSG_INIT_WEB, while protocol or network exceptions also
				// show the error layout.
				if (resp.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_INIT_WEB;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			}
		}

	}

	class downFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			// params must be (docUrl, docname), matching the execute call in downLoadDoc.
			String docUrl = params[0];
			String docname = params[1];
			InputStream is = null;
			FileOutputStream bos = null;
			try {
				// docname is appended directly to the root, so the check below rejects names such
				// as "../x" that resolve outside it; a rejected name returns null, and nothing is
				// written or opened.
				File target = new File(ZNCPConfig.bookbus_root + docname);
				if (!isInBookRoot(target)) {
					return null;
				}
				// URLEncoder turns spaces into "+", which become "%20", and the encoded "/" is
				// restored so the path keeps its segments: "docs/a b.doc" becomes
				// "docs/a%20b.doc".
				docUrl = URLEncoder.encode(docUrl).replace("+", "%20").replace("%2F", "/");
				URL myURL = new URL(SystemConfig.webSiteUrl + "/" + docUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				// getContentLength gives -1 when the server sends no length, and onProgressUpdate
				// then shows 0.
				int fileSize = conn.getContentLength();
				bos = new FileOutputStream(target);
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
				// Progress is published as (total, done) pairs: once before the first read, then
				// after every chunk of up to 1024 bytes.
				publishProgress(fileSize, downLoadFileSize);
				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					publishProgress(fileSize, downLoadFileSize);
				}
				try {
					is.close();
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				// Returning the absolute path tells onPostExecute the download finished; every
				// failure path yields null.
				return ZNCPConfig.bookbus_root + docname;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the output stream is closed even when reading or writing
				// throws.
				IOUtils.closeQuietly(bos);
				IOUtils.closeQuietly(is);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; a null result means the path check or the download failed, so
			// nothing is opened.
			pd.dismiss();
			if (result != null) {
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(result));
					// The file is offered to any activity that accepts "application/msword"; if
					// none exists, startActivity throws and the catch offers to fetch a viewer
					// app.
					intent.setDataAndType(uri, "application/msword");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					dialog = new CustomAlertDialog(BookBusWebActivity.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setCancelable(true);
					dialog.setMessage("未安装打开word的相关软件，是否立即下载安装？");
					dialog.setOnPositiveButton("立即下载",
							new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									// UpdateService is handed a display name, an icon resource and
									// an APK address on the configured server.
									Intent intent = new Intent(
											BookBusWebActivity.this,
											UpdateService.class);
									intent.putExtra("appname", "wps office");
									intent.putExtra("applogo",
											R.drawable.toolswps);
									intent.putExtra("url",
											SystemConfig.webSiteUrl
													+ "/androidTools/cn.wps.moffice.apk");
									startService(intent);
								}
							});
					dialog.setOnNeutralButton("暂不下载",
							new OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The user can't cancel this dialog, so it stays until a 100% progress update or
			// onPostExecute closes it.
			pd = new ProgressDialog(BookBusWebActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize = values[0];
			int downLoadFileSize = values[1];
			// Integer percentage: 1024 of 4096 bytes gives 25, while an unknown size (-1) or zero
			// gives 0 instead of dividing by zero.
			int progress = fileSize > 0 ? downLoadFileSize * 100 / fileSize : 0;
			pd.setMax(100);
			pd.setProgress(progress);
			// Reaching 100 closes the dialog early; onPostExecute dismisses it again afterwards.
			if (progress >= 100) {
				pd.dismiss();
			}
			super.onProgressUpdate(values);
		}
	}

}
