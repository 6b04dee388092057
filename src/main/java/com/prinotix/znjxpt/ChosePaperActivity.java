/*
 * Shows a paper, a homework or a teacher's homework page from the paper server in a WebView,
 * picking the first URL from the "type", "tag" and "userName" intent extras. The tab buttons
 * reload the WebView with other server pages for the same tag and user, and focusBtn marks the
 * chosen tab red. The page's JavaScript calls back through AndroidBridge, which opens
 * NewAnswerActivity or posts to mHandler so the score view is switched in on the UI thread.
 * HelloWebViewClient keeps links to the paper server's scheme, host and port inside the WebView
 * and hands other links to an ACTION_VIEW intent, with a progress dialog while pages load. tag and
 * userName are set in onCreate after initView runs, and every URL built later reads them.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.SupportScrollEventWebView;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class ChosePaperActivity extends LftBaseActivity {
	private SupportScrollEventWebView webview;
	TextView btn_open;
	/** 保存作业按钮 **/
	private Button btn_saveHw = null;
	User user;
	String url;
	ProgressDialog pa;
	// Created on the main thread, so its messages run there. Any message, whatever its what value,
	// switches to the score view: it shows the three score tabs, clears the title, marks the score
	// tab red, loads the per-student statistics page and broadcasts "BROADCAST_ONLINE_ANSWER"
	// carrying only the tag.
	private Handler mHandler = new Handler() {

		@Override

		public void handleMessage(Message msg) {
			TextView tmalys = (TextView) findViewById(R.id.btn_look_tm_anlyse);
			tmalys.setVisibility(View.VISIBLE);
			TextView  lktj = (TextView) findViewById(R.id.btn_look_chengji_anlyse);
			lktj.setVisibility(View.VISIBLE);
			TextView  error = (TextView) findViewById(R.id.btn_look_errors);
			error.setVisibility(View.VISIBLE);
			TextView text_title = (TextView)findViewById(R.id.text_title);
			text_title.setText("");
			focusBtn(R.id.btn_look_chengji_anlyse);
			// Kept in url so it matches what btn_look_chengji_anlyse later loads.
			url = SystemConfig.PAPER_SERVER_URL+ "loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
			webview.loadUrl(url);
			Intent mIntent = new Intent("BROADCAST_ONLINE_ANSWER");
			mIntent.putExtra("tag", tag);   
			ChosePaperActivity.this.sendBroadcast(mIntent);
		};

	};
	// Runs before onCreate reads the extras, so tag is still "" here; the save listener reads tag
	// when clicked and so sees the value set later.
	private void initView() {
		pa= new ProgressDialog(this);
		btn_open = (TextView) findViewById(R.id.btn_open);
		webview = (SupportScrollEventWebView) findViewById(R.id.webview);
		btn_saveHw = (Button) findViewById(R.id.btn_saveHw);
		// Only users whose power is "1" keep the save button visible, and the click handler checks
		// the current user again at click time.
		User user = new UserConfig(this).getCurrentUser();
		if (!user.getPower().equals("1")) {
			btn_saveHw.setVisibility(View.GONE);
		}
		btn_saveHw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = new UserConfig(ChosePaperActivity.this).getCurrentUser();
				if (user.getPower().equals("1")) {
					Intent intent = new Intent(ChosePaperActivity.this, Paper_SendHomeWork_Activity.class);
					intent.putExtra("paperTag", tag);
					intent.putExtra("teacherId", user.getUserName());
					// "from" is forwarded only when non-empty; finish() drops this screen so
					// leaving the send screen does not come back here.
					String from = getIntent().getStringExtra("from");
					if (from != null && from.length() > 0) {
						intent.putExtra("from", from);
					}
					startActivity(intent);
					finish();
				}
			}
		});
		
		webview.getSettings().setJavaScriptEnabled(true);// 可用JS
		webview.setWebViewClient(new HelloWebViewClient());

		WebSettings websetting = webview.getSettings();
		// No cache, so each tab reload fetches the server's current results.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);// 允许运行javascript
		websetting.setSupportZoom(true);//允许缩放
		websetting.setBuiltInZoomControls(true);

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Allows geolocation for this origin without retaining the grant, so later pages
				// are asked again.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);

			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// newProgress runs 0 to 100 while the window progress scale runs 0 to 10000, so 45
				// becomes 4500.
				ChosePaperActivity.this
						.getWindow()
						.setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);

				super.onProgressChanged(view, newProgress);

			}
			@Override
			public void onReceivedTitle(WebView view, String title) {

				ChosePaperActivity.this.setTitle(title);

				super.onReceivedTitle(view, title);

			}

		});

		// Page scripts reach AndroidBridge as "android"; its methods run on a WebView background
		// thread, not the UI thread, which is why openScore goes through mHandler.
		webview.addJavascriptInterface(new AndroidBridge(), "android");

	}
	private void setBtnColorById(int id,int color){
		TextView txView = (TextView)findViewById(id);
		// findViewById gives null for an id missing from the current layout, and then the colour
		// change is skipped.
		if(txView != null){
			txView.setTextColor(color);
		}
	}
	/**
	 * foucsid为被点中的按钮 其它按钮为白色，被点中按钮为红色
	 * @param id
	 */
	private void focusBtn(int id){
		setBtnColorById(R.id.btn_look_tm_anlyse, Color.WHITE);
		setBtnColorById(R.id.btn_look_chengji_anlyse, Color.WHITE);
		setBtnColorById(R.id.btn_look_quest, Color.WHITE);
		setBtnColorById(R.id.btn_look_tongji, Color.WHITE);
		setBtnColorById(R.id.btn_look_errors, Color.WHITE);
		// An id that is not one of these five leaves all five white.
		if(id == R.id.btn_look_tm_anlyse){
			setBtnColorById(id, Color.RED);
		}
		if(id == R.id.btn_look_chengji_anlyse){
			setBtnColorById(id, Color.RED);
		}
		if(id == R.id.btn_look_quest){
			setBtnColorById(id, Color.RED);
		}
		if(id == R.id.btn_look_tongji){
			setBtnColorById(id, Color.RED);
		}
		if(id == R.id.btn_look_errors){
			setBtnColorById(id, Color.RED);
		}
	}
	// Handles back, open and the five tabs; each tab branch marks itself red, then rebuilds url
	// from tag and userName. btn_look_quest and btn_look_tm_anlyse load the same page, and so do
	// btn_look_tongji and btn_look_chengji_anlyse; the first of each pair is shown by
	// dealHomeWork, the second by mHandler.
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_look_quest:
			focusBtn(v.getId());
			url = SystemConfig.PAPER_SERVER_URL+ "loadOnlineWorkByworkTag?homeworkTag="+tag+"&studentId="+userName+"&accessmode=ForAndroid";
			webview.loadUrl(url);
			break;
		case R.id.btn_open:// 打开作业
			Intent intent = new Intent(ChosePaperActivity.this, Paper_HwTongJi_Activity.class);
			intent.putExtra("tag", tag);
			intent.putExtra("userName", userName);
			// Always sends homework type 0 to the statistics screen.
			intent.putExtra("homeWorkType", 0);
			startActivity(intent);
			break;
		case R.id.btn_look_errors:
			focusBtn(v.getId());
			url = SystemConfig.PAPER_SERVER_URL+ "loadOnlineWorkQuestError?homeworkTag="+tag+"&studentId="+userName+"&accessmode=Android";
			webview.loadUrl(url);
			break;
		case R.id.btn_look_tongji:
			focusBtn(v.getId());
			url = SystemConfig.PAPER_SERVER_URL+ "loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
			webview.loadUrl(url);
			break;
		case R.id.btn_look_tm_anlyse:
			focusBtn(v.getId());
			url = SystemConfig.PAPER_SERVER_URL+ "loadOnlineWorkByworkTag?homeworkTag="+tag+"&studentId="+userName+"&accessmode=ForAndroid";
			webview.loadUrl(url);
			break;
		case R.id.btn_look_chengji_anlyse:
			focusBtn(v.getId());
			url = SystemConfig.PAPER_SERVER_URL+ "loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
			webview.loadUrl(url);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}
	// Replaced in onCreate by the intent extras; getStringExtra gives null when an extra is
	// absent.
	String type = "";
	String tag = "";
	String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = this.getWindowManager();

		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		setContentView(R.layout.activity_paper);
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();
		type = getIntent().getStringExtra("type");
		tag = getIntent().getStringExtra("tag");
		userName = getIntent().getStringExtra("userName");
		// "homeWork" is handled by dealHomeWork, while "paper" and "homeWorkOfTeacher" set url
		// here; any other type leaves url at its earlier value, null on a first create.
		if(type.equals("homeWork")){
			dealHomeWork();
		}else if(type.equals("paper")){
			TextView text_title = (TextView)findViewById(R.id.text_title);
			text_title.setText("试卷");
			url = SystemConfig.PAPER_SERVER_URL+ "loadPaperByPaperTag?paperTags="+tag+"&accessmode=Android";
			// The save layout is shown only for papers opened by a user whose power is "1".
			if (user.getPower().equals("1")) {
				View view = findViewById(R.id.lay_saveHw);
				view.setVisibility(View.VISIBLE);
			}
		}else if(type.equals("homeWorkOfTeacher")){
			btn_open.setVisibility(View.VISIBLE);
			TextView text_title = (TextView)findViewById(R.id.text_title);
			text_title.setText("在线作业");
			url = SystemConfig.PAPER_SERVER_URL+ "loadPaperByHomeWorkTag?homeWorktag="+tag+"&accessmode=Android";
		}
		System.out.println("------>"+url);
		webview.loadUrl(url);
	}
	// Starts from the loadHomeWorkPage URL; only homeWorkType 4 changes it. With type 4 and
	// havedAnswer 1 the title is cleared, the tongji tab turns red and the statistics page loads;
	// with type 4 and havedAnswer 0 the question page loads. Type 4 with havedAnswer 2 keeps
	// loadHomeWorkPage under the "在线作业" title, and any other type keeps it under "作业".
	private void dealHomeWork(){
		
		TextView text_title = (TextView)findViewById(R.id.text_title);
		text_title.setText("作业");
		url = SystemConfig.PAPER_SERVER_URL+ "loadHomeWorkPage?homeWorktag="+tag+"&studentId="+userName+"&accessmode=Android";
		int havedAnswer = getIntent().getIntExtra("havedAnswer", 0);
		int homeWorkType = getIntent().getIntExtra("homeWorkType", 0);
		if(homeWorkType == 4){
			text_title.setText("在线作业");
		}
		// 如果是是在线作业
		if (homeWorkType == 4 &&havedAnswer == 1)// 已经做过作业///已经答过作业了
		{
			text_title.setText("");
			/** 自己的做的作业情况 **/
			TextView  lyTextView = (TextView) findViewById(R.id.btn_look_quest);
			lyTextView.setVisibility(View.VISIBLE);
			TextView  tj = (TextView) findViewById(R.id.btn_look_tongji);
			tj.setVisibility(View.VISIBLE);
			TextView  errors = (TextView) findViewById(R.id.btn_look_errors);
			errors.setVisibility(View.VISIBLE);
			focusBtn(R.id.btn_look_tongji);
			url = SystemConfig.PAPER_SERVER_URL+ "loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
		}
		if (homeWorkType == 4 &&havedAnswer == 0)// 还没做过作业///还没答过作业
		{
			url = SystemConfig.PAPER_SERVER_URL+ "loadOnlineWorkByworkTag?homeworkTag="+tag+"&studentId="+userName+"&accessmode=ForAndroid";
		}
		
	}
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Both branches return true, so the WebView never navigates by itself; server links
			// are reloaded here explicitly.
			if (isPaperServerUrl(url)) {
				view.loadUrl(url);
				return true;
			}
			try {
				// With no app able to open the link, the exception is only logged and the click
				// does nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		private boolean isPaperServerUrl(String target) {
			if (target == null) {
				return false;
			}
			Uri server = Uri.parse(SystemConfig.PAPER_SERVER_URL);
			Uri uri = Uri.parse(target);
			String scheme = uri.getScheme();
			return scheme != null && scheme.equalsIgnoreCase(server.getScheme())
					&& uri.getHost() != null && uri.getHost().equalsIgnoreCase(server.getHost())
					&& uri.getPort() == server.getPort();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown at the start of every page load; cancelable so back can close it without
			// stopping the load.
			pa.setMessage("正在拼命加载中...");
			pa.setCancelable(true);
			pa.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pa.dismiss();
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The view is stopped and blanked so a failed page is not left half drawn.
			if (pa.isShowing()) {
				pa.dismiss();
			}
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Exposed to the page's javascript as "android".
	 */
	private class AndroidBridge {
		/**
		 * Opens NewAnswerActivity with cmd "openhwAnswer", the current tag and userName, and the
		 * question id sent by the page.
		 */
		public void openAnswer(String questId) {
			Intent intent = new Intent(ChosePaperActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "openhwAnswer");
			intent.putExtra("tag", tag);
			intent.putExtra("questId", questId);////题目的编号
			intent.putExtra("userName", userName);
			startActivity(intent);
		}
		/**
		 * Opens the same screen with the same extras as openAnswer.
		 */
		public void openWrongQuestion(String questId, String timu) {
			Intent intent = new Intent(ChosePaperActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "openhwAnswer");
			intent.putExtra("tag", tag);
			intent.putExtra("questId", questId);////题目的编号
			intent.putExtra("userName", userName);
			startActivity(intent);
		}

		public void openScore() {// 显示成绩统计
			mHandler.sendEmptyMessage(0);
		}
	}
}
