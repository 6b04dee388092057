/*
 * Shows homework statistics pages from the paper server in a WebView, with a row of tab buttons
 * that pick which report to show. onCreate reads the homework tag, the user name and homeWorkType
 * from the launching Intent. It shows the tabs only when the current user's power is "1", then
 * builds the first page URL. Every tab switch goes through focusBtn, which recolours the tabs,
 * rebuilds the shared url field and hands it to check_load. That thread sends a HEAD request and
 * posts back to handler, which either loads the page or swaps the whole screen for the error
 * layout, while a student picked in ChoseClassStutentActivity returns through onActivityResult and
 * is loaded directly.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.SupportScrollEventWebView;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 作业统计
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "HandlerLeak" })
public class Paper_HwTongJi_Activity extends LftBaseActivity implements
		View.OnClickListener {
	// Request codes for ChoseClassStutentActivity: 100 is used when homeWorkType is 4 and 101
	// otherwise, and onActivityResult treats both results the same way.
	private static final int REQUESTCODE_STUDENT_NAME = 100;
	private static final int REQUESTCODE_TEACHER_STUDENT_NAME = 101;
	private SupportScrollEventWebView webview;
	String type = "";
	String tag = "";
	String userName = "";
	User user = null;
	ProgressDialog loadingDialog;
	// Read from the "homeWorkType" extra with default 0; the value 4 selects the four-tab layout,
	// and any other value selects the two teacher tabs.
	int homeWorkType = 0;
	// The only message kinds handler acts on: check_load sends MSG_SHOW_ERROR after a 404 or a
	// failed request, and MSG_LOAD_URL with the URL in obj otherwise.
	private static final int MSG_SHOW_ERROR = 17;
	private static final int MSG_LOAD_URL = 18;
	// The page URL most recently chosen, overwritten by onCreate and by each focusBtn call before
	// it is checked.
	String url;
	Handler handler;
	// A background thread that probes one URL with an HTTP HEAD request before the WebView is told
	// to load it, keeping the network call off the main thread. It reaches the UI only through
	// handler, which must already be assigned when start is called.
	class check_load extends Thread {
		Message msg = null;
		String url;

		check_load(String path) {
			url = path;
		}
		public void run() {
			HttpHead head = new HttpHead(url); // 设置获取的地址
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(head); // 执行获取网络操作
				// Only status 404 counts as missing; any other status, 500 included, still sends
				// MSG_LOAD_URL and the WebView loads the page.
				if (resp.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_LOAD_URL;
					msg.obj = url;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	// Must run after setContentView, since it looks up the WebView in the inflated layout; it also
	// creates the loading dialog that HelloWebViewClient shows and hides.
	private void initView() {
		loadingDialog = new ProgressDialog(this);
		// 初始化WebView
		webview = (SupportScrollEventWebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// Every page is fetched again from the server, so switching tabs always shows the server's
		// current statistics.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置webview保持最新的内容，不使用缓存
		websetting.setJavaScriptEnabled(true); // 设置支持JavaScript
		websetting.setPluginsEnabled(true); // 设置加载flash
		// 支持缩放
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		webview.setWebChromeClient(new WebChromeClient() {
			// Grants every geolocation request from the page; the false third argument means the
			// grant is not remembered, so the page is asked again next time.
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {

				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			// 设置显示进度条(Progress)
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports progress from 0 to 100 while the window progress bar runs from 0
				// to 10000, hence the factor: 45 percent becomes 4500.
				Paper_HwTongJi_Activity.this.getWindow().setFeatureInt(
						Window.FEATURE_PROGRESS, newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			// 设置当前Activity显示范围窗口的标题（Title）
			public void onReceivedTitle(WebView view, String title) {
				Paper_HwTongJi_Activity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});
		// Exposes AndroidBridge to the page's scripts as the object named android.
		webview.addJavascriptInterface(new AndroidBridge(), "android");
	}

	// Methods called from the page's JavaScript; both open NewAnswerActivity with identical
	// extras, so opening a question and opening its answer lead to the same screen for the given
	// id and subject.
	private class AndroidBridge {
		public void openQuestion(String id, String kemu) {
			Intent intent = new Intent();
			intent.setClass(Paper_HwTongJi_Activity.this,
					NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", id);
			intent.putExtra("subject", kemu);
			startActivity(intent);
		}

		public void openAnswer(String id, String kemu) {
			Intent intent = new Intent();
			intent.setClass(Paper_HwTongJi_Activity.this,
					NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", id);
			intent.putExtra("subject", kemu);
			startActivity(intent);
		}
	};

	// Reacts only to the back button id by calling onBackPressed; every other view id is ignored.
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	// The layout must be set before initView looks up the WebView. Tabs appear only for power "1":
	// homeWorkType 4 gets the student, score, question-analysis and view-paper tabs, and any other
	// type gets the two teacher tabs. In both cases the focusBtn call also starts the first check.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		setContentView(R.layout.activity_hwtongji);
		ExitApplication.getInstance().addActivity(Paper_HwTongJi_Activity.this);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		// Assigned before focusBtn below starts the first check, whose thread posts to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ERROR:
					// Replaces the whole content view, so the WebView and tab buttons are no
					// longer on screen after an error.
					setContentView(R.layout.error);
					break;
				case MSG_LOAD_URL:
					webview.loadUrl(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
		// Either extra may be absent and so null; tag is concatenated into every report URL, where
		// a null shows up as the text "null".
		tag = getIntent().getStringExtra("tag");
		userName = getIntent().getStringExtra("userName");

		TextView btn_students_top = (TextView) findViewById(R.id.btn_students_tongji);
		btn_students_top.setOnClickListener(this);

		TextView btn_chengji = (TextView) findViewById(R.id.btn_chengji_anlys);
		btn_chengji.setOnClickListener(this);

		TextView btn_timu = (TextView) findViewById(R.id.btn_timu_anlys);
		btn_timu.setOnClickListener(this);
		TextView text_title = (TextView) findViewById(R.id.text_title);
		TextView btn_look_quest = (TextView) findViewById(R.id.btn_look_quest);
		btn_look_quest.setOnClickListener(this);
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();
		homeWorkType = getIntent().getIntExtra("homeWorkType", 0);
		// getPower is called on the stored user without a null check, so a current user must exist
		// when this screen opens.
		if (user.getPower().equals("1") && homeWorkType == 4) {
			btn_students_top.setVisibility(View.VISIBLE);
			btn_chengji.setVisibility(View.VISIBLE);
			btn_timu.setVisibility(View.VISIBLE);
			btn_look_quest.setVisibility(View.VISIBLE);
			focusBtn(R.id.btn_look_quest);
			text_title.setVisibility(View.GONE);
		}
		TextView txt_title = (TextView) findViewById(R.id.text_title);
		txt_title.setText("作业统计");
		// Both branches build the same view-paper URL, so the first page is the paper itself
		// whatever homeWorkType is.
		if(homeWorkType==4){
			url = SystemConfig.PAPER_SERVER_URL
					+ "loadPaperByHomeWorkTag?homeWorktag=" + tag
					+ "&accessmode=Android";
		}
		else{
			url = SystemConfig.PAPER_SERVER_URL
					+ "loadPaperByHomeWorkTag?homeWorktag=" + tag
					+ "&accessmode=Android";
		}
		
		TextView btn_teacher_look_quest = (TextView) findViewById(R.id.btn_teacher_look_quest);
		btn_teacher_look_quest.setOnClickListener(this);
		TextView btn_teacher_look_tongji = (TextView) findViewById(R.id.btn_teacher_look_tongji);
		btn_teacher_look_tongji.setOnClickListener(this);
		if (user.getPower().equals("1") && homeWorkType != 4) {
			btn_teacher_look_quest.setVisibility(View.VISIBLE);
			btn_teacher_look_tongji.setVisibility(View.VISIBLE);
			focusBtn(R.id.btn_teacher_look_quest);
			text_title.setVisibility(View.GONE);
		}

		// Runs for every user; for power "1" focusBtn above has already started a check of this
		// same view-paper URL, so two HEAD requests are made and each one that succeeds posts its
		// own load.
		Chech_Url(url);
	}

	// Resets all six tabs to white, marks the chosen one red, sets url to that tab's report and
	// starts a check. For example, btn_chengji_anlys gives workOnlineTeacherTJForScoreByClass with
	// the current user's name as teacherId and tag as workTag. An id with no branch, such as
	// btn_students_tongji, leaves every tab white and re-checks the previous url.
	private void focusBtn(int id) {

		TextView btn_timu = (TextView) findViewById(R.id.btn_timu_anlys);
		btn_timu.setTextColor(Color.WHITE);
		TextView btn_chenji = (TextView) findViewById(R.id.btn_chengji_anlys);
		btn_chenji.setTextColor(Color.WHITE);
		TextView btn_look_quest = (TextView) findViewById(R.id.btn_look_quest);
		btn_look_quest.setTextColor(Color.WHITE);
		TextView btn_teacher_look_quest = (TextView) findViewById(R.id.btn_teacher_look_quest);
		btn_teacher_look_quest.setTextColor(Color.WHITE);
		TextView btn_teacher_look_tongji = (TextView) findViewById(R.id.btn_teacher_look_tongji);
		btn_teacher_look_tongji.setTextColor(Color.WHITE);
		TextView btn_students_top = (TextView) findViewById(R.id.btn_students_tongji);
		btn_students_top.setTextColor(Color.WHITE);
		if (id == R.id.btn_timu_anlys) {
			btn_timu.setTextColor(Color.RED);
			url = SystemConfig.PAPER_SERVER_URL
					+ "workOnlineTeacherTJForQuest?workTag=" + tag
					+ "&accessmode=Android";
		} else if (id == R.id.btn_chengji_anlys) {
		
			btn_chenji.setTextColor(Color.RED);
			url = SystemConfig.PAPER_SERVER_URL
					+ "workOnlineTeacherTJForScoreByClass?teacherId="
					+ user.getUserName() + "&workTag=" + tag
					+ "&accessmode=Android";
		} else if (id == R.id.btn_look_quest) {
			btn_look_quest.setTextColor(Color.RED);
			url = SystemConfig.PAPER_SERVER_URL +
			"loadPaperByHomeWorkTag?homeWorktag=" + tag
					+ "&accessmode=Android";
		} else if (id == R.id.btn_teacher_look_tongji) {
			btn_teacher_look_tongji.setTextColor(Color.RED);
			url = SystemConfig.PAPER_SERVER_URL
					+ "HomeWorkNewTongJi?homeWorkTag=" + tag
					+ "&accessmode=Android";
		} else if (id == R.id.btn_teacher_look_quest) {
			btn_teacher_look_quest.setTextColor(Color.RED);
			url = SystemConfig.PAPER_SERVER_URL
					+ "loadPaperByHomeWorkTag?homeWorktag=" + tag
					+ "&accessmode=Android";
		}
		Chech_Url(url);
	}

	// Clears the highlight from all six tabs; onActivityResult uses it before marking the student
	// tab, which focusBtn has no branch for.
	public void change_color() {
		TextView btn_timu = (TextView) findViewById(R.id.btn_timu_anlys);
		btn_timu.setTextColor(Color.WHITE);
		TextView btn_chenji = (TextView) findViewById(R.id.btn_chengji_anlys);
		btn_chenji.setTextColor(Color.WHITE);
		TextView btn_look_quest = (TextView) findViewById(R.id.btn_look_quest);
		btn_look_quest.setTextColor(Color.WHITE);
		TextView btn_teacher_look_quest = (TextView) findViewById(R.id.btn_teacher_look_quest);
		btn_teacher_look_quest.setTextColor(Color.WHITE);
		TextView btn_teacher_look_tongji = (TextView) findViewById(R.id.btn_teacher_look_tongji);
		btn_teacher_look_tongji.setTextColor(Color.WHITE);
		TextView btn_students_top = (TextView) findViewById(R.id.btn_students_tongji);
		btn_students_top.setTextColor(Color.WHITE);
	}
	// Starts a new thread on every call and never stops earlier ones, so after quick tab switches
	// the WebView shows whichever page's MSG_LOAD_URL arrives last.
	public void Chech_Url(String url){
		
		check_load check = new check_load(url);
		check.start();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The request code is chosen by homeWorkType, and a user whose power is not "1" gets no
		// chooser at all.
		case R.id.btn_students_tongji:
			Intent intent = new Intent();
			intent.putExtra("paperTag", tag);
			intent.putExtra("teacherId", userName);
			intent.setClass(Paper_HwTongJi_Activity.this,
					ChoseClassStutentActivity.class);
			if (user.getPower().equals("1") && homeWorkType == 4) {
				startActivityForResult(intent, REQUESTCODE_STUDENT_NAME);
			}
			if (user.getPower().equals("1") && homeWorkType != 4) {
				startActivityForResult(intent, REQUESTCODE_TEACHER_STUDENT_NAME);
			}
			break;
		// The remaining tabs all delegate to focusBtn with their own id.
		case R.id.btn_chengji_anlys:
			focusBtn(R.id.btn_chengji_anlys);
			break;
		case R.id.btn_timu_anlys:
			focusBtn(R.id.btn_timu_anlys);
			break;
		case R.id.btn_look_quest:
			focusBtn(v.getId());
			break;
		case R.id.btn_teacher_look_tongji:
			focusBtn(v.getId());
			break;
		case R.id.btn_teacher_look_quest:
			focusBtn(v.getId());
			break;
		default:
			break;
		}
	}

	// A picked student's report goes straight into the WebView without the HEAD check, and the url
	// field keeps the previous tab's address. The tag and userName read from the result shadow the
	// fields of the same name for this call only. A result other than RESULT_OK, or one with no
	// data, changes nothing.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_STUDENT_NAME && resultCode == RESULT_OK
				&& data != null) {
			String tag = data.getStringExtra("tag");
			String userName = data.getStringExtra("userName");
			String url = SystemConfig.PAPER_SERVER_URL
					+ "loadWorkOnlineOneStuTJ?workTag=" + tag + "&username="
					+ userName + "&accessmode=Android";
			webview.loadUrl(url);
			change_color();
			TextView btn_students_top = (TextView) findViewById(R.id.btn_students_tongji);
			btn_students_top.setTextColor(Color.RED);
		}
		if (requestCode == REQUESTCODE_TEACHER_STUDENT_NAME
				&& resultCode == RESULT_OK && data != null) {
			String tag = data.getStringExtra("tag");
			String userName = data.getStringExtra("userName");
			String url = SystemConfig.PAPER_SERVER_URL
					+ "loadWorkOnlineOneStuTJ?workTag=" + tag + "&username="
					+ userName + "&accessmode=Android";
			webview.loadUrl(url);
			change_color();
			TextView btn_students_top = (TextView) findViewById(R.id.btn_students_tongji);
			btn_students_top.setTextColor(Color.RED);
		}
	}

	// Keeps every link inside this WebView and ties the loading dialog to each page load.
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in the same WebView, whatever its host; returning true stops the
			// system from opening it elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Dismissing first leaves a single dialog on screen when a new load starts before the
			// previous page finished; any exception from the dialog is swallowed so the load goes
			// on.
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

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			view.stopLoading();
			// Blanks the WebView so a half-loaded page is not left on screen.
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// Back always closes the activity rather than moving back through the WebView history.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

}
