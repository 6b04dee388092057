/*
 * Shows an answer page in a WebView, with the title and URL taken from the launching intent, and
 * swaps to a no-network panel when offline or on a load error. Page script can call downLoadDoc
 * through the "webactivity" bridge. After the user confirms, downFile fetches the document in the
 * background with a progress dialog, saves it under SjzxConfig.bookbus_root and asks another app
 * to open it as a Word file.
 */
package com.prinotix.sjzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.sjzx.config.SjzxConfig;
import com.prinotix.sjzx.utils.NetUtil;
import com.prinotix.sjzx.widget.ProgressWebView;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class AnswerActivity extends BasicActivity{
	private ProgressWebView webview;
	LinearLayout lay_nonet;
	String strTitle,strUrl,strClass,strYear;
	TextView tv_head;
	
	CustomAlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjzx_activity_answer);
		
		ExitApplication.getInstance().addActivity(this);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent=this.getIntent();
		strTitle=intent.getStringExtra("title");
		strUrl=intent.getStringExtra("url");
		// iniView must run first, because iniWebView, the setText call and the bridge below all
		// use the views it looks up.
		iniView();
		iniWebView();
		tv_head.setText(strTitle+" 答案");
		webview.addJavascriptInterface(new MyJavaScript(), "webactivity");
		checkNet();
	}
	@Override
	public void setTitle(String title) {
		tv_head.setText(title);
	}
	/**
	 * Called from onCreate and from the retry button. It loads strUrl only when NetUtil reports a
	 * connection; otherwise the page stays unloaded behind the no-network panel.
	 */
	public void checkNet(){
		if(!NetUtil.isConnectInternet(this)){
			showErrorPage();
		}else{
			closeErrorPage();
			webview.loadUrl(strUrl);
		}
	}
	public void iniView(){
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
	}
	public void showErrorPage(){
		lay_nonet.setVisibility(LinearLayout.VISIBLE);
		webview.setVisibility(WebView.GONE);
	}
	public void closeErrorPage(){
		lay_nonet.setVisibility(LinearLayout.GONE);
		webview.setVisibility(WebView.VISIBLE);
	}
	
	@SuppressLint("NewApi") 
	public void iniWebView(){
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// Loads skip the WebView cache, so an offline reload fails and reaches onReceivedError.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setAllowFileAccess(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websetting.setBuiltInZoomControls(true);
		webview.setWebViewClient(new HelloWebViewClient());
	}
	public void onclick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			AnswerActivity.this.finish();
			break;
		case R.id.btn_retry:
			checkNet();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		AnswerActivity.this.finish();
	}
	class MyJavaScript{
        /**
         * Runs when page script calls webactivity.downLoadDoc. It asks for confirmation through
         * the shared dialog field, and only the "是" button starts downFile with the relative
         * docUrl and the file name.
         */
        public void downLoadDoc(final String docUrl,final String docname){
			dialog =new CustomAlertDialog(AnswerActivity.this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setMessage("是否下载《"+docname+"》该文件？");

			dialog.setOnPositiveButton( "是",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							downFile task=new downFile();
							task.execute(docUrl,docname);
						}
					});
			dialog.setOnNeutralButton( "否",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						} 
					});
			dialog.show();
		}
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops and blanks the page before showing the offline panel, so a partial or error
			// page is not left behind it.
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	class downFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;

		@Override
		protected String doInBackground(String... params) {
			String docUrl=params[0];
			String docname=params[1];
			InputStream is = null;
			FileOutputStream bos = null;
			// As WebActivity's download: the file goes to SjzxConfig.bookbus_root under docname.
			try {
				// The page passes a path relative to SystemConfig.webSiteUrl plus "/bookmark/".
				URLConnection conn = new URL(SystemConfig.webSiteUrl + "/bookmark/" + docUrl).openConnection();
				conn.connect();
				is = conn.getInputStream();
				// getContentLength gives -1 when the server sends no length; onProgressUpdate then
				// shows 0.
				int fileSize = conn.getContentLength();
				File bookDir = new File(SjzxConfig.bookbus_root);
				bookDir.mkdirs();
				File docFile = new File(SjzxConfig.bookbus_root + docname);
				// Canonical paths resolve .. and links. A docname that lands outside bookDir, such
				// as ../x.doc, returns null with nothing written, so onPostExecute opens nothing.
				if (!docFile.getCanonicalPath().startsWith(bookDir.getCanonicalPath() + File.separator)) {
					is.close();
					return null;
				}
				bos = new FileOutputStream(docFile);
				byte[] buf = new byte[1024];
				int downLoadFileSize = 0;
				// The first update reports 0 before any bytes arrive, so the dialog starts empty.
				publishProgress(fileSize, downLoadFileSize);
				for (int numread; (numread = is.read(buf)) != -1;) {
					bos.write(buf, 0, numread);
					downLoadFileSize += numread;
					publishProgress(fileSize, downLoadFileSize);
				}
				bos.close();
				is.close();
				// onPostExecute opens this path; a null from any branch means failure.
				return docFile.getPath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// The second close in finally releases the streams on exceptions too;
				// IOUtils.closeQuietly ignores null and already-closed streams.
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
			if (result != null) {
				Intent intent =new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri=Uri.fromFile(new File(result));
				// The type is always application/msword whatever the file's extension, so the
				// chosen viewer must accept Word documents.
				intent.setDataAndType(uri, "application/msword");
				startActivity(intent);
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AnswerActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载");
			pd.show();
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			int fileSize=values[0];
			int downLoadFileSize=values[1];
			// For example, fileSize 2048 with 1024 bytes read gives 1024*100/2048 = 50; a size of
			// 0 or -1 gives 0.
			int progress=fileSize>0?downLoadFileSize*100/fileSize:0;
			pd.setMax(100);
			pd.setProgress(progress);
			// At 100 the dialog is dismissed early; onPostExecute dismisses it again.
			if(progress>=100){
				pd.dismiss();
			}
			super.onProgressUpdate(values);
		}
	}
}
