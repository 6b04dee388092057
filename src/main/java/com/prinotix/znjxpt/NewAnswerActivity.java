/*
 * Shows the answer page for one question in a WebView and drives it through JavaScript calls such
 * as btnclick and next. It can also read answer text aloud through the speech synthesizer and send
 * error feedback about the answer. onCreate calls init_ifly, then init, then iniWebView, in that
 * order. init reads the intent extras and builds URLPATH, and iniWebView then loads URLPATH once a
 * network is available. The page calls back into myJavaScript to speak text, report the question
 * style or ask for a micro-lesson. Check_Weike checks on a background thread whether the lesson
 * video exists, and the result is posted to handler so the toast or WeikeActivity launch runs on
 * the UI thread.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.prinotix.znjxpt.util.ApkInstaller;
import com.prinotix.znjxpt.util.StringCRCTransform;
import com.prinotix.znjxpt.util.UIUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 新的展示答案界面
 */
@SuppressLint({ "ResourceAsColor", "ShowToast", "SetJavaScriptEnabled",
		"HandlerLeak" })
public class NewAnswerActivity extends LftBaseActivity {

	String sdcard = Environment.getExternalStorageDirectory().getPath();
	String imageTempPath = sdcard +"/fdw/math/temp/";

	// 当前用户
	User user;
	// Taken from the "source" extra and used only in the soundAnswer URL.
	String source;
	// Selects how URLPATH is built in init. Expected values are soundAnswer, userAnswer,
	// loadDBAnswerHtml and openhwAnswer.
	String cmd;
	// Answer id from the intent. It goes into the userAnswer URL and is sent as answer_id with
	// feedback from saveIdeaThread.
	String id;
	Button btn_zhu;
	Button btn_xiang;
	Button weike_button;
	Button btn_jie;
	Button btn_gong;
	Button btn_zhi;
	Button btn_send;
	// WebView显示内容
	SupportScrollEventWebView list_web;
	// Page address built by init or openHwAnswer and loaded into list_web.
	String URLPATH;
	// 对话框
	CustomAlertDialog c;
	// Shared by the page-load callbacks and the tab clicks, so each path dismisses it before
	// showing it again.
	ProgressDialog loadingDialog;
	// Filled from the intent and may later be replaced by the page through InputQuestStyle.
	String questTyle = "";
	String questId;
	// An empty tag makes openHwAnswer send writeLog=false, and any other value sends true.
	String tag;
	String fileName;
	String befrom;// 是否从反馈详情页面跳转过来

	String weike_Url;
	// Created in onCreate on the UI thread, so messages from check_load are handled there.
	Handler handler;

	// Message codes that check_load sends to handler: lesson missing, or lesson found with its URL
	// in msg.obj.
	private static final int MSG_NOT_READY = 11;
	private static final int MSG_OPEN_WEIKE = 12;

	// 科目
	private String mSubject = "";
	// 语音合成对象
	private SpeechSynthesizer mTts;

	// 默认发音人
	private String voicer = "xiaoyan";
	ApkInstaller mInstaller;

	// Preferences named after the package. They hold only the speed, pitch, volume and stream
	// settings that setParam reads.
	private SharedPreferences mSharedPreferences;
	private String mInitParams;

	// The current user's preferences. KEY_TTS_STATUS is read here for the read-aloud toggle.
	SharedPreferences share;
	ImageButton new_select_sound;
	// Re-read from UserConfig on every Get_ifly_str call, so a toggle change takes effect on the
	// next text the page sends.
	boolean isOpenTTS = false;
	// 是否检测
	boolean checkJhmm = true;

	/**
	 * 初始化监听。
	 */
	private InitListener mTtsInitListener = new InitListener() {
		// The init result code is ignored, and a failed engine init shows up only later in the
		// code returned by startSpeaking.
		@Override
		public void onInit(int code) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer);

		// Runs first because the sound button and onPause both use mTts.
		init_ifly();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RadioButton rb_weike = (RadioButton) findViewById(R.id.radio_weike);
		rb_weike.setVisibility(View.GONE);
		// init must come before iniWebView, because it finds list_web and sets URLPATH, which
		// iniWebView then loads.
		init();
		// 初始化WebView
		iniWebView();
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.bottom_radiogroup);
		// Every child of the bottom group gets the same listener. The view id picks the JavaScript
		// action, and the Chinese text becomes the page title.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			radioGroup.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closes any loading dialog left open before the page is asked to
							// switch sections.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							switch (v.getId()) {
							case R.id.radio_zbts:
								onclickdown("zbts", "逐步提示");
								break;
							case R.id.radio_xxjd:
								onclickdown("xxjd", "详细解答");
								break;
							case R.id.radio_jhfs:
								onclickdown("jhfs", "解后反思");
								break;
							case R.id.radio_gglx:
								onclickdown("gglx", "巩固练习");
								break;
							case R.id.radio_zsd:
								onclickdown("zsd", "知识点");
								break;
							case R.id.radio_weike:
								list_web.loadUrl("javascript:weLesson_new();");
								break;
							}
						}
					});
		}
		// Turns check_load's result into UI work: a toast when the lesson is missing, otherwise
		// WeikeActivity opened with the video URL.
		handler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {

				case MSG_NOT_READY:
					Toast.makeText(NewAnswerActivity.this, "微课正在制作中", Toast.LENGTH_LONG).show();
					break;
				case MSG_OPEN_WEIKE:
					Intent intent = new Intent(NewAnswerActivity.this,
							WeikeActivity.class);
					intent.putExtra("url", msg.obj.toString());
					startActivity(intent);
					break;
				}
			}

		};
		UserConfig userConfig = new UserConfig(this);
		share = userConfig.getCurrectUserSharedPreferences();
		// Only switches the icon to the speaking image when the stored status is true. Otherwise
		// the layout's default icon stays.
		boolean TTSStatus = share.getBoolean("KEY_TTS_STATUS", false);
		if (TTSStatus) {
			new_select_sound.setImageDrawable(getResources().getDrawable(
					R.drawable.speking));
		}
		new_select_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored status. Example: stored true leads to the stop icon, speech is
				// halted, and false is saved through userConfig.
				boolean KEY_TTS_STATUS = share.getBoolean("KEY_TTS_STATUS",
						true);
				if (!KEY_TTS_STATUS) {
					new_select_sound.setImageDrawable(getResources()
							.getDrawable(R.drawable.speking));
					KEY_TTS_STATUS = true;
				} else if (KEY_TTS_STATUS) {
					new_select_sound.setImageDrawable(getResources()
							.getDrawable(R.drawable.stop_speking));
					KEY_TTS_STATUS = false;
					mTts.stopSpeaking();
				}
				userConfig.setTTSStatus(KEY_TTS_STATUS);
			}
		});
	}

	// 语音初始化
	public void init_ifly() {
		// 科大讯飞
		mInitParams = "appid=" + getString(R.string.app_id);
		// Creates the speech utility with this app's appid and the plus engine mode, before the
		// synthesizer is built.
		SpeechUtility.createUtility(NewAnswerActivity.this, "engine_mode=plus,"
				+ mInitParams);
		// 初始化合成对象
		mTts = SpeechSynthesizer.createSynthesizer(NewAnswerActivity.this,
				mTtsInitListener);
		// Speech parameters come from these package-named preferences, and each key defaults in
		// setParam when absent.
		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);
		// 安装工具
		mInstaller = new ApkInstaller(NewAnswerActivity.this);
	}

	// 语音播放
	public void ifly_play(String str) {
		// If the local speech service is missing, it installs it through mInstaller and speaks
		// nothing on this call.
		SpeechUtility speech = SpeechUtility.createUtility(
				NewAnswerActivity.this, "test");
		boolean check = speech.checkServiceInstalled();
		// 调用请确保本地服务已安装
		if (!check) {// 安装
			mInstaller.install();
		} else {
			// Parameters are applied on every call just before startSpeaking, so changed
			// preferences are used each time.
			setParam();
			int code = mTts.startSpeaking(str, mTtsListener);
			// 返回码 0 和 21001 不提示
			if (code != 0 && code != 21001) {
				UIUtils.Toast(this, "语音合成失败,错误码: " + code);
			}
		}
	}

	// 停止语音播放
	public void stop_ifly() {
		mTts.stopSpeaking();
	}

	/**
	 * 合成回调监听。
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		// All callbacks are empty, so progress, completion and errors after speaking starts are
		// not reported.
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 参数设置
	 */
	private void setParam() {

		// 根据合成引擎设置相应参数
		mTts.setParameter("engine_type", "local");
		// Uses the voicer field, which defaults to xiaoyan. Speed, pitch and volume fall back to
		// "50" when no preference is stored.
		mTts.setParameter("voice_name", voicer);
		// 设置合成语速
		mTts.setParameter("speed",
				mSharedPreferences.getString("speed_preference", "50"));
		// 设置合成音调
		mTts.setParameter("pitch",
				mSharedPreferences.getString("pitch_preference", "50"));
		// 设置合成音量
		mTts.setParameter("volume",
				mSharedPreferences.getString("volume_preference", "50"));
		// 设置播放器音频流类型
		mTts.setParameter("stream_type",
				mSharedPreferences.getString("stream_preference", "3"));
	}

	// Finds the views, reads the intent extras and builds URLPATH from cmd. The cmd extra must be
	// present, because equals is called on it directly.
	public void init() {
		loadingDialog = new ProgressDialog(NewAnswerActivity.this);
		new_select_sound = (ImageButton) findViewById(R.id.new_select_sound);

		user = new UserConfig(this).getCurrentUser();
		list_web = (SupportScrollEventWebView) findViewById(R.id.list_web);
		btn_zhu = (Button) findViewById(R.id.zhubutishi_button);
		btn_xiang = (Button) findViewById(R.id.xiangxijieda_button);
		weike_button = (Button)findViewById(R.id.weike_button);
		btn_jie = (Button) findViewById(R.id.jiehoufansi_button);
		btn_gong = (Button) findViewById(R.id.gonggulianxi_button);
		btn_zhi = (Button) findViewById(R.id.xiangguanzhishidain_button);

		// 正确答案详解界面发送按钮
		btn_send = (Button) findViewById(R.id.img_btn);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBuilder();

			}

		});
		// The subject is URL-encoded once here so it can be put straight into the homework URL
		// built by openHwAnswer.
		mSubject = getIntent().getStringExtra("subject");
		if (mSubject != null) {
			mSubject = URLEncoder.encode(mSubject);
		}
		cmd = getIntent().getStringExtra("cmd");
		checkJhmm = getIntent().getBooleanExtra("checkJhmm", true);
		befrom = getIntent().getStringExtra("from");
		// "feed" hides the send button and "error" shows the read-aloud button. Any other value
		// keeps the layout defaults.
		if (befrom != null && befrom.equals("feed")) {
			// 如果是从反馈界面过来不显示发送按钮
			btn_send.setVisibility(View.GONE);

		}
		// 从错题过来显示听读按钮
		else if (befrom != null && befrom.equals("error")){
			new_select_sound.setVisibility(View.VISIBLE);

		}
		// 读取题目类型
		questTyle = getIntent().getStringExtra("questTyle");
		source = getIntent().getStringExtra("source");
		id = getIntent().getStringExtra("id");

		// The answer is looked up by fileName as sid. The send button is hidden for this mode.
		if (cmd.equals("soundAnswer")) {
			btn_send.setVisibility(View.GONE);
			fileName = getIntent().getStringExtra("fileName");
			URLPATH = SystemConfig.WEB_SERVER_URL + "lftAnswer/"
					+ "searchNewAnswerBySid?sid=" + fileName + "&userName="
					+ user.getUserName() + "&questStyle=" + questTyle
					+ "&source=" + source + "&" + "accessmode =Android&"
					+ "productType=2&clientType=2";

		}
		// Loads a saved answer page by the id extra.
		if (cmd.equals("userAnswer")) {
			// 根据答案ID加载答案页面
			id = getIntent().getStringExtra("id");
			URLPATH = SystemConfig.WEB_SERVER_URL + "loadAnswerHtmlBySID" + "?"
					+ "id=" + id + "&accessmode=AndroidSound";
		}
		// Uses the subject extra as given, not the encoded mSubject.
		if (cmd.equals("loadDBAnswerHtml")) {
			// 根据题目ID获取答案详情
			questId = getIntent().getStringExtra("questId");
			tag = "";
			String subject = getIntent().getStringExtra("subject");
			URLPATH = SystemConfig.PAPER_SERVER_URL + "loadDBAnswerHtml"
					+ "?questId=" + questId + "&subject=" + subject;
		}
		// actionType 1 goes to the final else branch of openHwAnswer, which sets the title and
		// URLPATH and loads the page straight away.
		if (cmd.equals("openhwAnswer")) {
			// 作业中的题目：按作业标签和题目ID打开作业题目页
			questId = getIntent().getStringExtra("questId");
			tag = getIntent().getStringExtra("tag");
			openHwAnswer(1, "题目");
		}
		Log.d("url", URLPATH);
	}

	@SuppressLint("NewApi")
	public void iniWebView() {
		list_web.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = list_web.getSettings();
		// Cache is off, so every load fetches fresh content from the server.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		list_web.setWebViewClient(new HelloWebViewClient());
		// The same bridge object type is exposed under two names, so page scripts can reach its
		// methods as zbtslast or external.
		list_web.addJavascriptInterface(new myJavaScript(), "zbtslast");
		list_web.addJavascriptInterface(new myJavaScript(), "external");

		// Without a network, the layout is replaced by the error screen and only the settings
		// dialog is offered, so URLPATH is never loaded.
		boolean flag = isConnectInternet();
		if (!flag) {
			setContentView(R.layout.error);
			configWifi();
		} else {
			list_web.loadUrl(URLPATH);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	public boolean isConnectInternet() {
		// Counts as connected only when an active network exists and reports itself available. No
		// active network gives false.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * @Description : 显示对话框
	 */
	public void configWifi() {
		// Both buttons finish this activity, so after changing settings the user has to reopen the
		// answer.
		c = new CustomAlertDialog(NewAnswerActivity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("没有可用的网络，是否设置网络？");
		c.setCancelable(false);
		c.setOnPositiveButton("设置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
				Intent wifiSettingsIntent = null;
				// Newer SDKs open the Wi-Fi settings action. Older ones open the wireless settings
				// component directly.
				if (Build.VERSION.SDK_INT > 10) {
					wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					wifiSettingsIntent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					wifiSettingsIntent.setComponent(comp);
					wifiSettingsIntent.setAction("android.intent.action.VIEW");
				}
				startActivityForResult(wifiSettingsIntent, 0);

			}
		});
		c.setOnNeutralButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
			}
		});
		c.show();
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Clears the spinner and blanks the view so a failed page does not stay half drawn.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {

			return super.shouldOverrideUrlLoading(webview, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			try {
				// A page started while the dialog is already up first dismisses it, so only one
				// spinner is ever shown.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				loadingDialog.setMessage("正在拼命加载中...");
				loadingDialog.setCancelable(true);
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			try {
				// Exceptions from dismissing are caught and printed, so a closing window cannot
				// crash the page callback.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageFinished(view, url);
		}

	}

	// 显示编辑框准备发送请求
	public void showBuilder() {
		// Inflates the feedback form with three checkboxes and a text box, and sends on OK.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.send_answer, null);

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("纠错反馈");
		alert.setView(view);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@SuppressLint("ShowToast")
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						EditText context = (EditText) view
								.findViewById(R.id.edit_one);
						// 所对应的checkbox
						CheckBox cone = (CheckBox) view
								.findViewById(R.id.check_one);
						CheckBox ctow = (CheckBox) view
								.findViewById(R.id.check_tow);
						CheckBox cthree = (CheckBox) view
								.findViewById(R.id.check_three);
						// 存储checkbox上内容
						StringBuffer sb = new StringBuffer();
						// Each checked reason and the free text are joined with trailing commas.
						// For example, boxes one and three plus "abc" give "答案中存在错别字,解答内容出错,abc,".
						if (cone.isChecked()) {
							sb.append("答案中存在错别字,");
						}
						if (ctow.isChecked()) {
							sb.append("答案提示太简单,");
						}
						if (cthree.isChecked()) {
							sb.append("解答内容出错,");
						}
						if (!context.getText().toString().equals("")) {
							sb.append(context.getText().toString() + ",");
						}
						// With no network the settings dialog is shown instead, and the entered
						// feedback is discarded.
						boolean flag = isConnectInternet();

						if (!flag) {
							configWifi();
						} else {

							// Sends only when at least one box is checked or text is entered. The
							// thanks toast shows right away, without waiting for the request to
							// finish.
							if (cone.isChecked() || ctow.isChecked()
									|| cthree.isChecked()
									|| !context.getText().toString().equals("")) {
								// 发送一个请求，将数据存储
								saveIdeaThread sit = new saveIdeaThread();
								sit.setContent(sb.toString());
								sit.start();

								Toast.makeText(NewAnswerActivity.this,
										"谢谢您的意见，我们将会尽快处理！", 2000).show();
							} else {
								Toast.makeText(NewAnswerActivity.this,
										"您未提出任何意见", 2000).show();
							}
						}
					}
				});
		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	// Posts one feedback entry off the UI thread. setContent must be called before start.
	class saveIdeaThread extends Thread {
		private String content;

		public void setContent(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// Sends the current user, the answer id field and the joined text to the saveIdea
				// endpoint. The response is not read, and errors are only printed.
				nvps.add(new BasicNameValuePair("userName", user.getUserName()));
				nvps.add(new BasicNameValuePair("answer_id", id));
				nvps.add(new BasicNameValuePair("context", content));

				// 执行
				HttpJson.getJson("saveIdea", nvps); // 请求http获取Json对象
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 根据知识点进行搜索

	public void Check_Weike(String know, String subject) {
		// Builds the video URL from the base weikeUrl, a subject folder and a CRC file name of the
		// knowledge point, then checks it on a background thread.
		String weikeUrl = SystemConfig.weikeUrl;
		try {

			// Each subject matches by Chinese name, numeric code or pinyin code. For example,
			// "201" gives weikeUrl + "PHYSICS/" + CRC(know) + ".mp4". An unknown subject adds no
			// folder.
			if (subject.equals("初中数学") || subject.equals("200")
					|| subject.equals("CZSHUXUE")) {
				weikeUrl += "MATH/";
			} else if (subject.equals("初中化学") || subject.equals("202")
					|| subject.equals("CZHUAXUE")) {
				weikeUrl += "CHEMISTRY/";
			} else if (subject.equals("初中物理") || subject.equals("201")
					|| subject.equals("CZWULI")) {
				weikeUrl += "PHYSICS/";
			} else if (subject.equals("小学数学") || subject.equals("100")
					|| subject.equals("XXSHUXUE")) {
				weikeUrl += "math-prim/";
			} else if (subject.equals("小学奥数") || subject.equals("110")) {
				weikeUrl += "math-olym/";
			}
			// 拼接知识点
			weikeUrl = weikeUrl + StringCRCTransform.getCRCfilename(know)
					+ ".mp4";

			// 开始请求微课地址
			check_load cl = new check_load(weikeUrl);
			cl.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检查微课是否存在
	class check_load extends Thread {
		Message msg = null;
		String url = null;

		check_load(String path) {
			this.url = path;
		}

		@Override
		public void run() {

			// A HEAD request checks whether the file exists without downloading the video.
			HttpHead httpHead = new HttpHead(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			try {
				// Only a 404 status counts as not ready. Any other status opens the URL. On a
				// network exception neither message is sent, so the user sees nothing.
				httpResponse = httpClient.execute(httpHead);
				// 判断返回的状态码是不是404
				if (httpResponse.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_NOT_READY;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_OPEN_WEIKE;
					msg.obj = url;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 评估作业详情(拼接URL并刷新WebView)
	public void openHwAnswer(int actionType, String acitonName) {
		// Sets the title and rebuilds URLPATH from the homework tag, question id and action type.
		// Then it acts on actionType.
		TextView tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText(acitonName);
		// Example: an empty tag and actionType 1 give writeLog=false. A null mSubject becomes an
		// empty subject value.
		URLPATH = SystemConfig.PAPER_SERVER_URL + "loadHomeWorkQuestPage"
				+ "?accessmode=" + "Android" + "&studentId="
				+ user.getUserName() + "&homeWorktag=" + tag + "&questId="
				+ questId + "&actionType=" + actionType + "&writeLog="
				+ (!tag.equals("")) + "&subject="
				+ (mSubject == null ? "" : mSubject);
		System.out.println(".............." + URLPATH);
		// This branch asks the paper server for the question's knowledge point and subject, and
		// passes them to Check_Weike instead of loading the page.
		if (actionType == 7) {
			try {
				// 拼接请求参数
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("accessmode", "Android"));
				nvps.add(new BasicNameValuePair("studentId", user.getUserName()));
				nvps.add(new BasicNameValuePair("homeWorktag", tag));
				nvps.add(new BasicNameValuePair("questId", questId));
				nvps.add(new BasicNameValuePair("actionType", actionType + ""));
				nvps.add(new BasicNameValuePair("writeLog", tag.equals("") ? "false"
						: "true"));
				// 请求获取微课地址
				String result = HttpJson.getJsonStr(
						SystemConfig.PAPER_SERVER_URL, "loadHomeWorkQuestWeiKe",
						nvps);
				System.out.println(result);
				// A missing know_zj or subject key throws JSONException, which lands in the catch
				// below and shows the "being made" dialog.
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					String know_zj = jsonObject.getString("know_zj");
					String subject = jsonObject.getString("subject");
					Check_Weike(know_zj, subject);
				}

			} catch (Exception e) {
				e.printStackTrace();
				c = new CustomAlertDialog(NewAnswerActivity.this);
				c.setTitle(getString(R.string.app_name));
				c.setCancelable(true);
				c.setMessage("微课正在制作中!");
				c.setOnPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						c.dismiss();
					}
				});
				c.show();
			}

		} else if (actionType == 3) {
			// An empty jhmm loads the page directly. A power value of "1" skips the password
			// dialog. Otherwise JianHuMiMa_dialog decides, and onActivityResult handles what it
			// returns.
			if (user.getJhmm().equals("")) {
				list_web.loadUrl(URLPATH);
			} else {
				if (user.getPower().equals("1")) {
					openxxjd();
				} else {
					Intent intent = new Intent();
					intent.setClass(NewAnswerActivity.this,
							JianHuMiMa_dialog.class);
					startActivityForResult(intent, 100);
				}
			}
		} else {
			list_web.loadUrl(URLPATH);
		}
	}

	/**
	 * 功能：监听Button
	 * 
	 * @param v
	 */
	public void onclick(View v) {
		// The top bar buttons map to the same section actions as the radio group, except the
		// lesson button, which calls weLesson rather than weLesson_new.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.zhubutishi_button:
			onclickdown("zbts", "逐步提示");
			break;
		case R.id.xiangxijieda_button:
			onclickdown("xxjd", "详细解答");
			break;
		case R.id.jiehoufansi_button:
			onclickdown("jhfs", "解后反思");
			break;
		case R.id.gonggulianxi_button:
			onclickdown("gglx", "巩固练习");
			break;
		case R.id.xiangguanzhishidain_button:
			onclickdown("zsd", "知识点");
			break;
		case R.id.weike_button:
			list_web.loadUrl("javascript:weLesson();");
			break;
		}
	}

	/**
	 * @Description : 按的按钮
	 * @param type
	 */
	public void onclickdown(String type, String title) {
		// Every section except xxjd is switched by calling btnclick in the page. zbts first calls
		// next to step the hint forward.
		if (!type.equals("xxjd")) {
			if (type.equals("zbts")) {
				list_web.loadUrl("javascript:next();");
			}
			list_web.loadUrl("javascript:btnclick('" + type + "')");
			TextView tvTitle = (TextView) findViewById(R.id.text_title);
			tvTitle.setText(title);
		} else {
			// The detailed answer is gated: an empty jhmm or power "1" opens it directly.
			// Otherwise the password dialog is shown unless the checkJhmm extra was false.
			if (user.getJhmm().equals("")) {
				TextView tvTitle = (TextView) findViewById(R.id.text_title);
				tvTitle.setText("详细解答");
				list_web.loadUrl("javascript:btnclick('xxjd')");
			} else if (user.getPower().equals("1")) {
				openxxjd();
			} else {

				if (checkJhmm) {
					Intent intent = new Intent();
					intent.setClass(NewAnswerActivity.this,
							JianHuMiMa_dialog.class);
					startActivityForResult(intent, 100);
				} else {
					openxxjd();
				}

			}

		}
		// Any section switch stops speech that is still playing from the previous section.
		stop_ifly();
	}

	/**
	 * @Description : 打开详细解答
	 */
	public void openxxjd() {
		TextView tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText("详细解答");
		list_web.loadUrl("javascript:btnclick('xxjd')");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked. A result code of 20 from any started activity opens the
		// detailed answer.
		if (20 == resultCode) {
			openxxjd();
		}
	}

	class myJavaScript {
		/**
		 * Called by page script with text to read. Empty text or a disabled TTS status is ignored.
		 */
		public void Get_ifly_str(String ifly_text) {
			isOpenTTS = new UserConfig(NewAnswerActivity.this).getTTSStatus();
			if (isOpenTTS && !ifly_text.equals("")) {
				ifly_play(ifly_text);
			}
		}

		// 提示下一步已经是最后一步
		public void nextLast() {
			Toast.makeText(NewAnswerActivity.this, "当前已是最后一步", 2000).show();
		}

		// 获取题目类型
		public void InputQuestStyle(String QuestStyle) {
			// Lets the page replace the question style first read from the intent.
			questTyle = QuestStyle;
		}

		// 微课提醒
		public void openWeiKe(String zsdname, String kemu) {
			// Lets the page ask for a lesson by knowledge point name and subject. The subject goes
			// through the same folder mapping as homework lessons.
			Check_Weike(zsdname, kemu);
		}

	}

	@Override
	protected void onPause() {
		// Stops speech when leaving the screen, so audio does not keep playing in the background.
		stop_ifly();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The synthesizer is stopped and then destroyed. It must not be used after this.
		super.onDestroy();
		mTts.stopSpeaking();
		mTts.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
