/*
 * Runs a search against the OCR server using the "key" extra and shows the HTML the server returns
 * in a WebView. onCreate builds the views in init, creates the Handler, and only then calls
 * startOPEN, because each SearchTask posts to that Handler. A SearchTask posts a progress message
 * from its background thread, fetches the result string, and in onPostExecute either posts the
 * HTML for display or shows a dialog that closes the screen. Page scripts call android.openQuest
 * to open an answer screen for a chosen item.
 */
package com.prinotix.znjxpt.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.znjxpt.NewAnswerActivity;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.util.UIConnect;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class SoundActivity extends Activity {

	SupportScrollEventWebView web_search;
	String key;
	CustomAlertDialog alertDialog;
	EditText text_soundResult;
	private ProgressDialog pd;
	private static final int MSG_SHOW_PROGRESS = 0x00000;
	private static final int MSG_SHOW_RESULT = 0x00011;
	User user;
	Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sound);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		init();
		// Must exist before startOPEN, since SearchTask.doInBackground posts to it right away.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS: {
					// Each search makes a new dialog. SHOW_RESULT dismisses the latest one, which
					// relies on SHOW_PROGRESS always being posted before the matching result.
					pd = new ProgressDialog(SoundActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("玩命加载中...");
					pd.setCancelable(false);
					pd.show();
				}
					break;
				case MSG_SHOW_RESULT: {
					pd.dismiss();
					web_search.setVisibility(View.VISIBLE);
					// The base URL lets relative links and resources in the returned HTML resolve
					// against the OCR server; the empty history URL adds no entry of its own.
					web_search.loadDataWithBaseURL("http://ocr.example:9096/OCR-Search", msg.obj.toString(), "text/html", "utf-8", "");

				}
					break;
				}
			};
		};
		startOPEN();
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	public void init() {
		user = new UserConfig(SoundActivity.this).getCurrentUser();
		web_search = (SupportScrollEventWebView) (findViewById(R.id.sound_web_search));
		text_soundResult = (EditText) findViewById(R.id.sound_text_soundResult);
		web_search.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置onlongclick监听屏蔽长按事件
		web_search.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own selection and
				// context menu never start.
				return true;
			}
		});
		// 启用支持JavaScript
		WebSettings webSettings = web_search.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 开启放大
		webSettings.setBuiltInZoomControls(true);
		// 支持缩放
		webSettings.setSupportZoom(true);

		web_search.addJavascriptInterface(new AndroidBridge(), "android");
		web_search.loadUrl("");
		web_search.setWebChromeClient(new WebChromeClient() {// 对WebView进一步的处理
					public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
						callback.invoke(origin, true, false); // 启用地理定位
						super.onGeolocationPermissionsShowPrompt(origin, callback);
					}

					public void onProgressChanged(WebView view, int newProgress) {
						SoundActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100); // 设置进度值
						super.onProgressChanged(view, newProgress);
					}

					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
					}
				});
	}

	// Reads "key" once into the field, and every later search reuses it. The first search asks for
	// num "5"; onclick repeats it with "2" or "10".
	public void startOPEN() {

		key = getIntent().getStringExtra("key");
		Log.d("url", "sound:" + key);

		SearchTask search = new SearchTask("2", "search", "5", key);
		search.execute();

		LinearLayout lay_more = (LinearLayout) findViewById(R.id.sound_lay_more);
		web_search.setVisibility(View.VISIBLE);
		lay_more.setVisibility(View.GONE);
	}

	// Hiding the "more" row before searching means it can start only one larger search per visit.
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.sound_btn_search:
			SearchTask search = new SearchTask("2", "search", "2", key);
			search.execute();
			break;
		case R.id.sound_lay_more:
			LinearLayout lay_more = (LinearLayout) findViewById(R.id.sound_lay_more);
			lay_more.setVisibility(View.GONE);
			SearchTask search2 = new SearchTask("2", "search", "10", key);
			search2.execute();
			break;
		}
	}

	// The dialog cannot be dismissed by touching outside it, and confirming finishes the activity,
	// so a failed search always ends the screen.
	public void showMessageDialog(String message) {
		alertDialog = new CustomAlertDialog(SoundActivity.this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setCancelable(false);// 令dialog在点击外不能消失
		alertDialog.setMessage(message);
		alertDialog.setOnPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundActivity.this.finish();
				alertDialog.dismiss();
			}
		});
		alertDialog.show();

	}

	// Finishes directly, without letting the WebView go back through its own history first.
	public void onBackPressed() {
		this.finish();
	}

	private class AndroidBridge {

		/**
		 * Opens the answer screen only when UIConnect reports a connection; otherwise it hands off
		 * to UIConnect.configWifi_eixt.
		 */
		public void openQuest(String fileName, String questTyle) {

			if (UIConnect.IsConnect(SoundActivity.this)) {// 有网络

				Intent intent = new Intent(SoundActivity.this, NewAnswerActivity.class);
				intent.putExtra("cmd", "soundAnswer");
				intent.putExtra("fileName", fileName);
				intent.putExtra("questTyle", questTyle);
				intent.putExtra("from", "");
				intent.putExtra("source", "2");
				startActivity(intent);

			} else {
				UIConnect.configWifi_eixt(SoundActivity.this);
			}

		}
	}

	// All inputs come through the constructor; the execute() parameters are never read.
	class SearchTask extends AsyncTask<String, Integer, String> {

		String stype;
		String action;
		String number;
		String key;

		public SearchTask(String stype, String action, String number, String key) {
			super();
			this.stype = stype;
			this.action = action;
			this.number = number;
			this.key = key;
		}

		Message msg = null;

		protected void onCancelled() {// 任务被取消时

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if any exception occurs, and onPostExecute treats null as "no result".
			String jsonStr = null;
			try {

				msg = new Message();
				msg.what = MSG_SHOW_PROGRESS;
				// Posted from the background thread; the Handler was created on the main thread,
				// so the dialog is built there.
				handler.sendMessage(msg);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("stype", stype));
				param.add(new BasicNameValuePair("num", number));
				param.add(new BasicNameValuePair("key", key));
				param.add(new BasicNameValuePair("sbj", "11111"));
				param.add(new BasicNameValuePair("checkErr ", "0"));
				jsonStr = HttpJson.getJsonStr(SystemConfig.ocrServer, action, param);
				Log.d("sound", "==================" + jsonStr);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// A non-null result goes through the Handler like the progress message; a null result,
			// from any failure, shows the closing dialog instead.
			if (result != null) {
				msg = new Message();
				msg.what = MSG_SHOW_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);

			} else {
				showMessageDialog("未找到搜索结果，请检查网络。");
			}
		}
	}

}
