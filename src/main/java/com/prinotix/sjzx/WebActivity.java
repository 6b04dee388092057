/*
 * Shows a web page named in the launching Intent and gives it one action button whose role depends
 * on the "type" extra. onCreate reads the extras, binds the views and sets up the WebView, then
 * checkNet either shows the no-network layout or loads the page. In read mode the button opens
 * AnswerActivity: directly when the user's power is "1", otherwise after JianHuMiMa_dialog returns
 * result code 20. In download mode a confirm dialog starts downFile, which saves the document
 * under SjzxConfig.bookbus_root with a progress dialog and then asks the system to open it as a
 * Word file.
 */
package com.prinotix.sjzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.services.UpdateService;
import com.prinotix.sjzx.config.SjzxConfig;
import com.prinotix.sjzx.utils.NetUtil;
import com.prinotix.sjzx.widget.ProgressWebView;
import com.prinotix.znjxpt.JianHuMiMa_dialog;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * The lint suppression covers iniWebView, which turns on JavaScript.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BasicActivity {
	TextView tv_head;
	private ProgressWebView webview;
	/**
	 * Kept as a field so that anonymous listeners and the inner task can reach the activity,
	 * because inside them "this" is the listener.
	 */
	private Context context = this;
	LinearLayout lay_nonet;
	String strUrl;
	String strAnswerUrl;
	String strFileUrl;
	String strTitle;
	String strYear;
	String strClass;
	User user;
	/**
	 * onclick treats 0 as read mode and any other value as download mode, but onCreate relabels
	 * the button only when the value is above 0.
	 */
	private int intType;// 0阅读 ，1下载
	/**
	 * Shared by the download confirm dialog and the missing-viewer dialog; each listener dismisses
	 * through this field, so it always refers to the dialog created last.
	 */
	CustomAlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjzx_activity_web);

		// Read once here; onclick calls getPower on it in read mode, so a current user must exist
		// by then.
		user = new UserConfig(this).getCurrentUser();

		ExitApplication.getInstance().addActivity(this);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持亮屏
		Intent intent = getIntent();
		intType = intent.getIntExtra("type", 0);
		strTitle = intent.getStringExtra("title");
		strUrl = intent.getStringExtra("url");
		strAnswerUrl = intent.getStringExtra("answerurl");
		strFileUrl = intent.getStringExtra("file");
		TextView btn = (TextView) findViewById(R.id.btn_answer);

		// iniView must run first, because iniWebView and the title line below use the views it
		// binds.
		iniView();
		iniWebView();// 初始化webView配置；
		if (intType > 0)
			btn.setText("下载");
		tv_head.setText(strTitle);
		// Runs last so the WebView client and settings are in place before any loadUrl.
		checkNet();
	}

	public void checkNet() {
		// NetUtil reports false when there is no active network, so the page is not requested at
		// all in that case.
		if (!NetUtil.isConnectInternet(this)) {
			showErrorPage();
		} else {
			closeErrorPage();
			webview.loadUrl(strUrl);// 加载网页 ;
		}
	}

	@Override
	public void setTitle(String title) {
		tv_head.setText(strTitle);
	}

	public void iniView() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
	}

	/**
	 * This method and closeErrorPage toggle the two views so that exactly one of them is visible.
	 */
	public void showErrorPage() {
		lay_nonet.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}

	public void closeErrorPage() {
		lay_nonet.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化webView的基本配置和 点击网页部分
	 */
	@SuppressLint("NewApi")
	public void iniWebView() {
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		websetting.setJavaScriptEnabled(true);// 支持js脚本
		websetting.setAllowFileAccess(true);
		websetting.setPluginsEnabled(true);

		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		websetting.setBuiltInZoomControls(true);

		webview.setWebViewClient(new HelloWebViewClient());

	}

	/**
	 * WebView跳转页面的 控制器
	 * 
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Stops and blanks the WebView before hiding it, so a half-loaded failing page is not
			// left behind the error layout.
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 拦截所有链接跳转
			// Returning true with no other handling means a tapped link goes nowhere, and the
			// WebView stays on strUrl.
			return true;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("jh", "onActivityResult()");
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code; 20 is both the request code sent in
		// onclick and the result that opens the answers.
		switch (resultCode) {
		case 20: {
			// Builds the same extras as the direct path in onclick, so both routes reach
			// AnswerActivity identically.
			Intent intent = new Intent();
			intent.setClass(context, AnswerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", strAnswerUrl);
			bundle.putString("title", strTitle);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finish();
			break;
		case R.id.btn_answer: // 答案及解析
			if (intType == 0) {
				// Power "1" skips the JianHuMiMa_dialog step and opens the answers at once.
				if (user.getPower().equals("1")) {
					Intent intent = new Intent();
					intent.setClass(context, AnswerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", strAnswerUrl);
					bundle.putString("title", strTitle);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(this, JianHuMiMa_dialog.class);
					// Request code 20; the answers open later only if onActivityResult receives
					// result code 20.
					startActivityForResult(intent, 20);
				}
			} else {
				dialog = new CustomAlertDialog(context);
				dialog.setTitle(getString(R.string.app_name));
				dialog.setMessage("是否下载此文档？");
				dialog.setCancelable(true);
				dialog.setOnPositiveButton("是", new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						downFile task = new downFile();
						// The argument order (file URL, then the name built from title plus
						// ".doc") must match params[0] and params[1] in doInBackground.
						task.execute(strFileUrl, strTitle + ".doc");
					}
				});
				dialog.setOnNeutralButton("否", new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		}
	}

	/**
	 * 响应系统的返回键
	 */
	@Override
	public void onBackPressed() {
		// Closes the activity instead of stepping back in the WebView; since link navigation is
		// blocked, there is no page history to return to.
		finish();
	}

	/**
	 * Takes a server-relative file path and a file name, and returns the saved absolute path, or
	 * null when the download failed or was refused.
	 */
	class downFile extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			String docUrl = params[0];
			String docname = params[1];
			InputStream is = null;
			FileOutputStream bos = null;
			try {
				// strFileUrl is resolved against SystemConfig.webSiteUrl plus "/bookmark/".
				URL myURL = new URL(SystemConfig.webSiteUrl + "/bookmark/" + docUrl);
				URLConnection conn = myURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				// The value is -1 when the server sends no length; onProgressUpdate then shows 0
				// throughout.
				int fileSize = conn.getContentLength();// 根据响应获取文件大小
				File bookDir = new File(SjzxConfig.bookbus_root);
				if (!bookDir.exists()) {

					// The result of mkdirs is not checked; if the folder can't be created,
					// FileOutputStream throws, and the catch below returns null.
					bookDir.mkdirs();

				}
				File docFile = new File(SjzxConfig.bookbus_root + docname);
				// The trailing separator makes the prefix test exact; a title such as "../x"
				// resolves to ".../fdw/x.doc", which does not start with ".../fdw/exam/", so
				// nothing is written and null is returned.
				String dirPath = bookDir.getCanonicalPath() + File.separator;
				if (!docFile.getCanonicalPath().startsWith(dirPath)) {
					is.close();
					return null;
				}
				bos = new FileOutputStream(docFile);
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
				// Publishes 0 bytes first, so the bar appears before the first read completes.
				this.publishProgress(fileSize, downLoadFileSize);
				while (true) {
					int numread = is.read(buf);
					if (numread == -1) {
						break;
					}
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					// Progress is published once per read, and each read is at most 1024 bytes.
					this.publishProgress(fileSize, downLoadFileSize);
				}
				try {
					is.close();
				} catch (Exception ex) {
					Log.e("tag", "error: " + ex.getMessage(), ex);
				}
				// The same path string that was written is passed to onPostExecute, which opens
				// it.
				return SjzxConfig.bookbus_root + docname;
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes onPostExecute only close the progress dialog, with no
				// message shown to the user.
				return null;
			} finally {
				// Runs on every exit path; both streams may be null here, or already closed on the
				// success path.
				IOUtils.closeQuietly(bos);
				IOUtils.closeQuietly(is);
			}
		}

		@Override
		protected void onCancelled() {
			// pd is created in onPreExecute, which always runs before this callback or
			// onPostExecute.
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Closed whether or not the download succeeded.
			pd.dismiss();
			if (result != null) {
				try {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri uri = Uri.fromFile(new File(result));
					intent.setDataAndType(uri, "application/msword"); // 设置Uri地址和数据类型属性
					// When no installed app handles this type, startActivity throws; the catch
					// then offers to download a document viewer.
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					dialog = new CustomAlertDialog(context);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage("未安装打开word的相关软件，是否立即下载安装？");
					dialog.setCancelable(true);
					dialog.setOnPositiveButton("立即下载", new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							// 新启动一个服务
							Intent intent = new Intent(WebActivity.this, UpdateService.class);
							// UpdateService receives the app's display name, its icon resource and
							// the installer URL as extras.
							intent.putExtra("appname", "wps office");
							intent.putExtra("applogo", R.drawable.toolswps);
							intent.putExtra("url", "http://www.app-tools.example/androidTools/cn.wps.moffice.apk");
							startService(intent);
						}
					});
					dialog.setOnNeutralButton("暂不下载", new android.view.View.OnClickListener() {

						@Override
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
			pd = new ProgressDialog(WebActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize = values[0];
			int downLoadFileSize = values[1];

			// Example: 512 of 2048 bytes gives 512*100/2048 = 25; with fileSize -1 the result is
			// 0.
			int progress = fileSize > 0 ? (downLoadFileSize * 100) / fileSize : 0;// 计算进度
			pd.setMax(100); // 设置进度条的总长度
			pd.setProgress(progress);
			// Closes the bar as soon as every byte is counted, before onPostExecute runs.
			if (progress >= 100)
				pd.dismiss();
			super.onProgressUpdate(values);
		}

	}
}
