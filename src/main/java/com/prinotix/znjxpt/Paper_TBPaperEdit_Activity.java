/*
 * Loads a paper-building page from the paper server in a WebView and lets the page report back
 * through the JavaScript object fdw. The Intent's type chooses between the question-selection page
 * and the page that builds a paper from the given knowledge points for the current user. Pressing
 * save shows a progress dialog and calls the page's savePaper script. The page then calls saveOk,
 * which either sends a teacher on to publishing the homework or tells other users the paper was
 * saved.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;

@SuppressLint( { "ShowToast", "SetJavaScriptEnabled" })
public class Paper_TBPaperEdit_Activity extends LftBaseActivity {

	SupportScrollEventWebView web_paper;
	String title = null;
	String currectKey = "";
	String selectKnows = "";
	String type;
	// Created anew by each showProcessDialog call and dismissed in saveOk when the page reports
	// back.
	ProgressDialog saveDialog;// 保存对话框
	String paperTag;
	User user;
	Button btn_sendHw;// 发布作业
	CustomAlertDialog alertDialog;
	TextView top_title;
	String rootTitle;
	// 加载页面
	ProgressDialog loadingDialog;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookpaperedit_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadingDialog = new ProgressDialog(this);
		btn_sendHw = (Button) findViewById(R.id.btn_saveHw);
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();
		title = getIntent().getStringExtra("title");
		top_title = (TextView) this.findViewById(R.id.new_top_title);
		web_paper = (SupportScrollEventWebView) this.findViewById(R.id.web_paper);
		selectKnows = getIntent().getStringExtra("selectKnows");
		type = getIntent().getStringExtra("type");
		String url = "";
		// type comes from the "type" extra and is compared without a null check, so the launcher
		// must always supply it; "TrainOnline" and every other value except "sdzj" load the same
		// createBookPaperToPage URL with username and knows.
		if (type.equals("sdzj")) {
			url = SystemConfig.PAPER_SERVER_URL + "SelectQuestAndroid.jsp";
			System.out.println("url:" + url);
		} else if (type.equals("TrainOnline")) {// 在线实训
			url = SystemConfig.PAPER_SERVER_URL
					+ "createBookPaperToPage?username=" + user.getUserName()
					+ "&accessmode=Android" + "&knows=" + selectKnows;
			System.out.println("url:" + url);

		} else {// 其他
			url = SystemConfig.PAPER_SERVER_URL
					+ "createBookPaperToPage?username=" + user.getUserName()
					+ "&accessmode=Android" + "&knows=" + selectKnows;
			System.out.println("url:" + url);
		}
		web_paper.loadUrl(url);
		// Power "1" gets the publish label and "2" the save-to-list label; any other value keeps
		// the label from the layout.
		if (user.getPower().equals("1")) {
			btn_sendHw.setText("保存并发布作业");
		} else if (user.getPower().equals("2")) {
			btn_sendHw.setText("保存到试卷列表");
		}
		iniWebView();
	}

	@SuppressLint( { "NewApi", "SetJavaScriptEnabled" })
	public void iniWebView() {
		WebSettings websetting = web_paper.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置webview保持最新的内容，不使用缓存
		websetting.setJavaScriptEnabled(true); // 设置支持JavaScript
		websetting.setPluginsEnabled(true); // 设置加载flash
		// 支持缩放
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		web_paper.setWebViewClient(new HelloWebViewClient());
		// Exposes myJavaScript to the page under the name fdw, through which the page's save and
		// open calls arrive.
		web_paper.addJavascriptInterface(new myJavaScript(), "fdw");
	}

	class myJavaScript {
		public void loadQuest() {

		}

		/**
		 * Opens the question in NewAnswerActivity with an empty tag and the current user's name.
		 */
		public void openQuest(String questId) {
			Intent intent = new Intent(Paper_TBPaperEdit_Activity.this,
					NewAnswerActivity.class);
			intent.putExtra("cmd", "openhwAnswer");
			intent.putExtra("tag", "");
			intent.putExtra("questId", questId);
			intent.putExtra("userName", user.getUserName());
			startActivity(intent);
		}

		/**
		 * Called by the page after savePaper finishes, with papertag naming the saved paper. A
		 * teacher (power "1") is sent with that tag to Paper_SendHomeWork_Activity and this screen
		 * closes. Anyone else sees a dialog and stays here, with the save button still hidden.
		 */
		public void saveOk(String success, String papertag) {
			paperTag = papertag;
			if (saveDialog != null) {
				saveDialog.dismiss();
			}
			if (user.getPower().equals("1")) {
				Intent intent = new Intent(Paper_TBPaperEdit_Activity.this,
						Paper_SendHomeWork_Activity.class);
				intent.putExtra("paperTag", paperTag);
				intent.putExtra("teacherId", user.getUserName());
				startActivity(intent);
				Paper_TBPaperEdit_Activity.this.finish();
			} else {
				// 页面在 WebView 的接口线程上调用本方法，对话框放到 UI 线程创建和显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alertDialog = new CustomAlertDialog(
								Paper_TBPaperEdit_Activity.this);
						alertDialog.setTitle(getString(R.string.app_name));
						alertDialog.setMessage("保存成功!");
						alertDialog.setCancelable(false);
						alertDialog.setOnPositiveButton("确定",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										alertDialog.dismiss();
									}
								});
						alertDialog.show();
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For request 1222 with result 12, an empty student selection shows a dialog saying
		// homework cannot be published without students; a non-empty selection needs no action
		// here.
		case 1222:
			if (resultCode == 12) {
				String selectStudents = data.getStringExtra("selectStudents");
				if (selectStudents.equals("")) {
					alertDialog = new CustomAlertDialog(
							Paper_TBPaperEdit_Activity.this);
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setMessage("没有选择学生，不能发布作业");
					alertDialog.setCancelable(false);
					alertDialog.setOnPositiveButton("确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
					alertDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	// Runs the same steps as the save button in onclick, but leaves the button visible.
	public void sendHw() {
		showProcessDialog();
		web_paper.loadUrl("javascript:savePaper()");
	}

	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		// Hiding the button stops a second save from being started, and nothing in this class
		// shows it again.
		case R.id.btn_saveHw:
			btn_sendHw = (Button) findViewById(R.id.btn_saveHw);
			btn_sendHw.setVisibility(View.GONE);
			showProcessDialog();
			web_paper.loadUrl("javascript:savePaper()");
			break;
		default:
			break;
		}
	}

	// Each call makes a fresh dialog and replaces the saveDialog reference, so saveOk dismisses
	// only the latest one.
	public void showProcessDialog() {
		saveDialog = new ProgressDialog(this);
		saveDialog.setMessage("正在保存!");
		saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		saveDialog.setIndeterminate(false);
		saveDialog.setCancelable(true);
		saveDialog.show();
	}

	// Back always closes the activity rather than moving back through the WebView history.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 页面可调用 fdw 接口，只在本页打开试卷服务器的页面，其他网站的链接不加载
			if (Uri.parse(SystemConfig.PAPER_SERVER_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			}
			// Returning true in both cases means the WebView never handles navigation itself, so a
			// link to another host simply does nothing.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loadingDialog.setMessage("正在拼命加载中...");
			loadingDialog.setCancelable(true);
			loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Dismisses without checking isShowing, pairing with the show in onPageStarted.
			loadingDialog.dismiss();
			super.onPageFinished(view, url);
		}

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
