/*
 * Shows a paper, chosen by the "paperTags" extra, in a WebView loaded from the paper server, and
 * lets the teacher send it again, set a timed send, or cancel a timed send already set. init reads
 * the intent and wires the buttons, initView sets up the WebView, and onCreate then loads the page
 * and builds the Handler. A cancel runs on a delete_task thread, which posts progress and then
 * exactly one outcome message to the Handler, so all view changes happen on the main thread. The
 * buttons start in either the "set time" or the "cancel" state, depending on the "have" extra.
 */
package com.prinotix.znjxpt.page;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.znjxpt.LftBaseActivity;
import com.prinotix.znjxpt.NewAnswerActivity;
import com.prinotix.znjxpt.Paper_SendHomeWork_Activity;
import com.prinotix.znjxpt.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class No_SendActivity extends LftBaseActivity {
	String paperTags;
	String task = "";
	int have = 0;
	TextView btn_retsave;
	TextView btn_set_time_save;
	TextView btn_delete_time_save;
	TextView set_datatime;
	Handler handler;
	User user;
	ProgressDialog loadingDialog;
	private SupportScrollEventWebView webview;
	String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nosend);
		init();
		initView();
		webview.loadUrl(SystemConfig.PAPER_SERVER_URL
				+ "loadPaperByPaperTag?paperTags=" + paperTags
				+ "&accessmode=Android");
		// The Handler is created after init has wired the cancel button, but a click can only
		// arrive after onCreate returns, so delete_task always finds it set.
		handler = new Handler() {
			ProgressDialog progressDialog;
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The dialog is a field of this Handler so DONE and FAILED can dismiss the one
				// SHOW_PROGRESS created; delete_task always posts SHOW_PROGRESS first and messages
				// are handled in order.
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(No_SendActivity.this);
					progressDialog.setMessage("正在取消定时发布!");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case MSG_CANCEL_DONE:
					progressDialog.dismiss();
					Toast.makeText(No_SendActivity.this, "取消定时成功!",
							Toast.LENGTH_SHORT).show();
					// Puts the buttons back into the state used when "have" is not 1, so a new
					// time can be set without reopening the screen.
					btn_delete_time_save.setVisibility(View.GONE);
					btn_set_time_save.setVisibility(View.VISIBLE);
					set_datatime.setText("");
					set_datatime.setVisibility(View.GONE);
					break;
				case MSG_CANCEL_FAILED:
					progressDialog.dismiss();
					Toast.makeText(No_SendActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

	}

	// Only the distinct values matter; they tag messages between delete_task and the Handler in
	// onCreate.
	private final int MSG_SHOW_PROGRESS = 0x11;
	private final int MSG_CANCEL_DONE = 0x22;
	private final int MSG_CANCEL_FAILED = 0x33;

	// Posts SHOW_PROGRESS, asks the server's deleteTaskSendHomeWork action to drop the timed send
	// for paperTags, then posts DONE when the reply's "success" is true. Otherwise it posts FAILED
	// with a text for the toast. A false flag, a null reply and every caught exception all end in
	// FAILED, so the progress dialog is always dismissed.
	class delete_task extends Thread {
		Message msg = null;

		public void run() {
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("paperTag", paperTags));
			JSONObject json;
			try {
				json = HttpJson.getJson(SystemConfig.PAPER_SERVER_URL,
						"deleteTaskSendHomeWork", nvps);
				if (json!=null) {
					// A reply with no "success" key makes getBoolean throw JSONException, which is
					// caught below and reported as a failed request.
					if (json.getBoolean("success")) {
						msg = new Message();
						msg.what = MSG_CANCEL_DONE;
						handler.sendMessage(msg);
					} else {
						msg = new Message();
						msg.what = MSG_CANCEL_FAILED;
						msg.obj = "取消定时发送失败";
						handler.sendMessage(msg);
					}
				}else{
					msg = new Message();
					msg.what = MSG_CANCEL_FAILED;
					msg.obj = "请求失败";
					handler.sendMessage(msg);
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// obtainMessage(what, obj) builds the same kind of message as the manual
				// construction above, with the text in obj.
				handler.sendMessage(handler.obtainMessage(MSG_CANCEL_FAILED, "请求失败"));
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_CANCEL_FAILED, "请求失败"));
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_CANCEL_FAILED, "请求失败"));
			}
		}

	}

	// Must run after setContentView, since it looks up views in the layout. A missing "have" extra
	// gives 0, and only 1 switches the screen to the cancel state, showing the stored "task" text
	// as the send time.
	public void init() {
		user = new UserConfig(this).getCurrentUser();
		paperTags = getIntent().getStringExtra("paperTags");
		mType = getIntent().getStringExtra("type");
		have = getIntent().getIntExtra("have", 0);
		task = getIntent().getStringExtra("task");
		set_datatime = (TextView) this.findViewById(R.id.set_datatime);
		btn_retsave = (TextView) this.findViewById(R.id.btn_retsave);
		btn_set_time_save = (TextView) this
				.findViewById(R.id.btn_set_time_save);
		btn_delete_time_save = (TextView) this
				.findViewById(R.id.btn_delete_time_save);
		if (have == 1) {
			btn_delete_time_save.setVisibility(View.VISIBLE);
			btn_set_time_save.setVisibility(View.GONE);
			set_datatime.setVisibility(View.VISIBLE);
			set_datatime.setText("定时发送时间：" + task);
		}
		btn_delete_time_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new thread per click, so the network call never runs on the main thread.
				delete_task delete = new delete_task();
				delete.start();
			}
		});
		// Sends the paper again with an empty "no_send" and the type extra, then finishes, so Back
		// from the send screen skips this page.
		btn_retsave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(No_SendActivity.this,
						Paper_SendHomeWork_Activity.class);
				intent.putExtra("paperTag", paperTags);
				intent.putExtra("no_send", "");
				intent.putExtra("type", mType);
				intent.putExtra("teacherId", user.getUserName());
				startActivity(intent);
				finish();
			}
		});
		// Unlike resend, this passes the type under "no_send", sends no "type" extra, and keeps
		// this activity on the back stack.
		btn_set_time_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(No_SendActivity.this,
						Paper_SendHomeWork_Activity.class);
				intent.putExtra("paperTag", paperTags);
				intent.putExtra("no_send", mType);
				intent.putExtra("teacherId", user.getUserName());
				startActivity(intent);
			}
		});
	}

	private void initView() {
		loadingDialog = new ProgressDialog(this);
		webview = (SupportScrollEventWebView) this.findViewById(R.id.webview);
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// LOAD_NO_CACHE makes every load fetch the server's current copy of the paper.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);//开启缩放与缩小
		webview.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Grants geolocation to the requesting origin for this request only; the false
				// argument means the choice is not retained.
				callback.invoke(origin, true, false); // 启用地理定位
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// Window progress runs from 0 to 10000 while newProgress runs from 0 to 100, so
				// for example 50 becomes 5000.
				No_SendActivity.this.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS, newProgress * 100); // 设置进度值
				super.onProgressChanged(view, newProgress);
			}

			public void onReceivedTitle(WebView view, String title) {
				No_SendActivity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});
		// 与js交互
		webview.addJavascriptInterface(new AndroidBridge(), "android");
	}

	// Exposed to page scripts as "android". Both methods open NewAnswerActivity with the same
	// extras, so they behave identically.
	private class AndroidBridge {

		public void openQuestion(String id, String kemu) {
			Intent intent = new Intent();
			intent.setClass(No_SendActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", id);
			intent.putExtra("subject", kemu);
			startActivity(intent);
		}

		public void openAnswer(String id, String kemu) {
			Intent intent = new Intent();
			intent.setClass(No_SendActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", id);
			intent.putExtra("subject", kemu);
			startActivity(intent);
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isPaperServerUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		/**
		 * Matches scheme, host and port against PAPER_SERVER_URL; the path is ignored and the case
		 * of scheme and host does not matter. A target that writes the default port explicitly
		 * does not match a base without a port, because getPort gives -1 when no port is written.
		 */
		private boolean isPaperServerUrl(String url) {
			if (url == null) {
				return false;
			}
			Uri base = Uri.parse(SystemConfig.PAPER_SERVER_URL);
			Uri target = Uri.parse(url);
			return base.getScheme() != null && base.getHost() != null
					&& base.getScheme().equalsIgnoreCase(target.getScheme())
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& base.getPort() == target.getPort();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reuses the single loadingDialog from initView: it is dismissed and shown again for
			// each redirect or new page. It is cancelable, so the user can close it during a slow
			// load.
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog.setMessage("正在拼命加载中...");
				loadingDialog.setCancelable(true);
				loadingDialog.show();
			} catch (Exception e) {
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

		/**
		 * stopLoading and clearView blank the view, so no half-loaded error page stays on screen
		 * under the dismissed dialog.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
