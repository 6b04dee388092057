/*
 * Lets a user search for questions by speaking, by typing, or by photographing a question that is
 * uploaded for text recognition. Every path ends in a SearchTask that sends the search text and an
 * action name to the server and shows the returned list as HTML in the web view. Each list item's
 * button calls back through the "android" JavaScript bridge to open the answer screen. The shared
 * fields key and source hold the current search text and how it was obtained, and the "more"
 * button reuses both. The photo path runs startCamare, then the camera, then DrawImageActivity,
 * then onActivityResult, then HttpORCPost, then SearchTask.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.camera.LftCamera;
import com.camera.snap.DrawImageActivity;
import com.lorvaro.Util.Base64;
import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpUtil;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.ElasticInterpolator;
import com.lorvaro.wedgit.Panel;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.prinotix.znjxpt.util.JsonParser;
import com.prinotix.znjxpt.util.MyUtil;
import com.prinotix.znjxpt.util.UIUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the two home-layout buttons arrive in onClick, while onclick handles the result
 * screen's buttons with a switch on the view id.
 */
public class MscSoundResultActivity extends Activity implements Panel.OnPanelListener, View.OnClickListener {
	/**
	 * A RESULT_OK for this request opens the crop screen, which is started with request code 20.
	 */
	private static final int REQUEST_CODE_GET_SYSTEM_CAMRARA = 256;
	/**
	 * A RESULT_OK from SendToAnswerActivity for this request starts a new capture through
	 * startCamare.
	 */
	private static final int REQUEST_CODE_SENDTOANSWER = 257;
	ImageButton imgbtn_camera;
	ImageButton imgbtn_speech;
	TextView week;
	TextView date;
	LinearLayout line;
	LinearLayout fudaoLayout;
	LinearLayout previewLayout;
	ScrollView scro;
	Button btn_camera;
	TextView btn_notFound;
	TextView btn_recapture;
	TextView btn_recapture_teahcer;
	SupportScrollEventWebView web_search;
	EditText text_soundResult;
	private Panel topPanel;
	ImageView ocr_imageview;
	private SpeechRecognizer mIat;
	private RecognizerDialog iatDialog;
	CustomAlertDialog alertDialog;
	private String mInitParams;
	private SharedPreferences mSharedPreferences;
	public static final int EDITDIALOG = 1;
	ProgressDialog progressDialog;
	/**
	 * Client version read in onCreate; each task sends it to the server as the clientVersion
	 * parameter.
	 */
	int verCode;
	/**
	 * Forwarded to SendToAnswerActivity together with imagePath when the user taps btn_notFound.
	 */
	public String questPath;
	Handler handler = new Handler();
	Handler hanlder = new Handler();
	/**
	 * Current search text. Dictation appends to it piece by piece, OCR and typed search replace
	 * it, and the lay_more action sends it again.
	 */
	String key = "";
	/**
	 * Records how key was obtained ("input", "sound" or "ocr"), and the lay_more case turns it
	 * into an action name.
	 */
	String source = "";
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
		}
	};
	int ret = 0;
	/**
	 * Dictation results arrive in several callbacks. Each piece is appended to key, and only the
	 * callback with isLast true starts a search, so one utterance gives exactly one request.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// showIatDialog clears key before the dialog opens, so text from an earlier session is
			// not carried into this one.
			key += text;
			if (isLast) {
				//友盟统计声音搜索次数
				MenuActivity.mUMengCountHelper.soundSearch();
				// The task runs asynchronously, so the layout switches below take effect before
				// the server answers.
				SearchTask search = new SearchTask(
						MscSoundResultActivity.this, "sidSearchSound", key,
						verCode, 0);
				search.execute();
				LinearLayout lay_more = (LinearLayout) findViewById(R.id.lay_more);
				lay_more.setVisibility(View.VISIBLE);
				fudaoLayout.setVisibility(View.GONE);
				previewLayout.setVisibility(View.VISIBLE);
			}
		}

		public void onError(SpeechError error) {
		}

	};
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {

			String text = JsonParser.parseIatResult(results.getResultString());

		}

		@Override
		public void onVolumeChanged(int volume) {

		}

		@Override
		public void onError(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soundresultactivity);
		ExitApplication.getInstance().addActivity(this);
		this.getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The speech utility is set up from the app id before the recognizer and the dialog are
		// created from this activity.
		mInitParams = "appid=" + getString(R.string.app_id);
		SpeechUtility.createUtility(this, mInitParams);
		mIat = SpeechRecognizer.createRecognizer(MscSoundResultActivity.this,
				mInitListener);

		iatDialog = new RecognizerDialog(MscSoundResultActivity.this,
				mInitListener);

		// This preference file supplies both the dialog on/off switch and every recognition
		// parameter read in setParam.
		mSharedPreferences = this.getSharedPreferences(this.getPackageName(),
				Activity.MODE_PRIVATE);
		// initView assigns edittext, so it must run before the text watcher is attached below, or
		// the next statements would dereference null.
		initView();
		verCode = SystemConfig.getVerCode(this);
		// The user loaded here later decides the role-based buttons in onActivityResult and the
		// bridge, and supplies userName for the OCR upload.
		save = new UserConfig(this);
		user = save.getCurrentUser();
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {			
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The onclick handler branches on the tag, not the drawable. Text such as " a "
				// makes btn_camera a search button, and whitespace-only or empty text makes it a
				// camera button again.
				if(edittext.getText().toString().trim().length()>0){
					btn_camera.setTag("search");
					btn_camera.setBackgroundResource(R.drawable.zndy_search);
				} else{
					btn_camera.setTag("camera");
					btn_camera.setBackgroundResource(R.drawable.zndy_camera);
				}
			}
		});
			MenuActivity.setCheckNewMessage(1);
	}

	/**
	 * 语音识别加载窗口。
	 */

	public void showIatDialog() {
		// Parameters are applied to mIat first. The preference defaults to true, so the dialog
		// path runs unless the user turned it off.
		setParam();
		// 设置参数

		boolean isShowDialog = mSharedPreferences.getBoolean(
				getString(R.string.pref_key_iat_show), true);
		if (isShowDialog) {
			// 显示听写对话框
			key = "";
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.show();

		} else {
			// 不显示听写对话框
			ret = mIat.startListening(recognizerListener);
		}
	}

	/**
	 * 参数设置。
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// The language preference defaults to "mandarin". Any value other than "en_us" is sent as
		// the accent with language zh_cn, so the default gives language zh_cn with accent
		// mandarin.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {

			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString(
				"iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString(
				"iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", mSharedPreferences.getString(
				"iat_punc_preference", "1"));
	}

	public String imagePath;

	public void onPanelClosed(Panel panel) {
		@SuppressWarnings("unused")
		String tag = getResources().getResourceEntryName(panel.getId());
	}

	public void onPanelOpened(Panel panel) {
		@SuppressWarnings("unused")
		String tag = getResources().getResourceEntryName(panel.getId());
	}

	/**
	 * The three checks are separate ifs, not else-ifs, so each is tested on every result.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 is matched whatever the request code was. Any screen returning 20 must
		// put an imagePath extra in data, or the lookup below fails.
		if (resultCode == 20) {
			fudaoLayout.setVisibility(View.GONE);
			previewLayout.setVisibility(View.VISIBLE);
			// Power "1" is the teacher role, as in AndroidBridge. Teachers get only the teacher
			// recapture button, while everyone else gets both "not found" and recapture.
			if (!user.getPower().equals("1")) {
				btn_notFound.setVisibility(View.VISIBLE);
				btn_recapture.setVisibility(View.VISIBLE);
			} else {
				btn_recapture_teahcer.setVisibility(View.VISIBLE);
			}
			imagePath = data.getExtras().getString("imagePath");
			System.out.println("imagePath:" + imagePath);
			topPanel.setVisibility(View.VISIBLE);
			topPanel.setOpen(true, true);
			ocr_imageview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			ocr_imageview.setVisibility(View.VISIBLE);
			// Setting source to "ocr" makes a later lay_more tap use searchMoreForAndroid.
			source = "ocr";
			HttpORCPost post = new HttpORCPost(MscSoundResultActivity.this,
					imagePath, verCode);
			post.execute();
		}
		if (requestCode == REQUEST_CODE_GET_SYSTEM_CAMRARA
				&& resultCode == RESULT_OK) {
			// 启动自定义的拍照裁剪工具
			Intent intent = new Intent(MscSoundResultActivity.this,
					DrawImageActivity.class);
			// The system camera wrote its photo to this same path in startCamare, so the crop
			// screen reads the file that was just captured.
			intent.putExtra("imagepath", MyUtil.getCamarePath());
			intent.putExtra("type", "onlyCaptureForOcr");
			startActivityForResult(intent, 20);

		}
		if (requestCode == REQUEST_CODE_SENDTOANSWER && resultCode == RESULT_OK) {
			startCamare();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 退出时释放连接
		mIat.cancel();
		mIat.destroy();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initView() {
		// This dialog is shared by HelloWebViewClient, which shows it on page start and dismisses
		// it on finish or error.
		progressDialog = new ProgressDialog(this);
		fudaoLayout = (LinearLayout) findViewById(R.id.new_layout);// 识别拍照框开始的时候显示
		previewLayout = (LinearLayout) findViewById(R.id.preview);// 结果框开始的时候隐藏
		scro = (ScrollView) findViewById(R.id.scro_view);
		line = (LinearLayout) findViewById(R.id.error_show);
		btn_notFound = (TextView) findViewById(R.id.btn_notFound);// 未找到答案
		btn_recapture = (TextView) findViewById(R.id.btn_recapture);// 未找到答案-重新拍照
		btn_recapture_teahcer = (TextView) findViewById(R.id.btn_recapture_teacher);// 老师未找到答案-重新拍照
		edittext = (EditText) findViewById(R.id.edittext);
		ocr_imageview = (ImageView) findViewById(R.id.ocr_imageview);
		web_search = (SupportScrollEventWebView) findViewById(R.id.web_search);
		topPanel = (Panel) findViewById(R.id.topPanel);
		topPanel.setOnPanelListener(this);
		topPanel.setInterpolator(new ElasticInterpolator(1, 1f, 0.3f));
		// The panel starts closed and is opened with the OCR image in onActivityResult.
		topPanel.setOpen(false, true);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		imgbtn_camera = (ImageButton) fudaoLayout.findViewById(R.id.btn_photo);

		imgbtn_camera.setOnClickListener(this);
		imgbtn_speech = (ImageButton) fudaoLayout.findViewById(R.id.btn_yuyin);
		imgbtn_speech.setOnClickListener(this);

		week = (TextView) fudaoLayout.findViewById(R.id.week_day);
		date = (TextView) fudaoLayout.findViewById(R.id.new_time);

		Date d = new Date();
		// Both formats use the default locale, so the weekday name and the date follow the device
		// language.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		String weekStr = sdf.format(d);

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		String dateStr = sdf1.format(d);
		System.out.println(date);
		week.setText(weekStr);
		date.setText(dateStr);
		// Both tags are set here so the tag comparisons in the click handlers never run on a null
		// tag.
		imgbtn_camera.setTag("camera");
		btn_camera.setTag("camera");

		text_soundResult = (EditText) findViewById(R.id.text_soundResult);
		web_search.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web_search.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		WebSettings webSettings = web_search.getSettings();
		// JavaScript is required both for the result buttons that call window.android.openAnswer
		// and for MathJax to render formulas.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		web_search.setWebViewClient(new HelloWebViewClient());
		// The name "android" must match the window.android calls written into the HTML by
		// SearchTask.
		web_search.addJavascriptInterface(new AndroidBridge(), "android");
		web_search.loadUrl("");
		web_search.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// 设置进度
				MscSoundResultActivity.this
						.getWindow()
						.setFeatureInt(Window.FEATURE_PROGRESS,
								newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 设置标题
				MscSoundResultActivity.this.setTitle(title);
				super.onReceivedTitle(view, title);
			}
		});
	}

	// 查看详细解答(教师用户)
	private void openAnswerTeacher(String fileName, String questTyle) {
		// Teachers open the answer screen at once. The extras are identical to the student path,
		// and only the confirmation step differs.
		Intent intent = new Intent(this, NewAnswerActivity.class);
		intent.putExtra("cmd", "soundAnswer");
		intent.putExtra("fileName", fileName);
		intent.putExtra("questTyle", questTyle);
		intent.putExtra("from", "");
		intent.putExtra("source", "2");
		startActivity(intent);
	}

	// 查看详细解答(学生用户)
	private void openAnswerStudent(String fileName, String questTyle) {
		// Students must confirm before the answer screen opens, and cancelling only closes the
		// dialog.
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setCancelable(true);
		alertDialog.setMessage("查看答案后，此题将进入纠错本。");
		alertDialog.setOnPositiveButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						Intent intent = new Intent(MscSoundResultActivity.this,
								NewAnswerActivity.class);
						intent.putExtra("cmd", "soundAnswer");
						intent.putExtra("fileName", fileName);
						intent.putExtra("questTyle", questTyle);
						intent.putExtra("from", "");
						intent.putExtra("source", "2");
						startActivity(intent);
					}
				});
		alertDialog.setOnNeutralButton("取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	private void startCamare() {
		// Without an SD card only a toast is shown. Otherwise the system camera is tried first
		// when the user config prefers it. If starting it throws, for example because no camera
		// app handles the intent, control falls through to the in-app LftCamera with request 1024.
		if (!MyUtil.isSDCardExist()) {
			UIUtils.Toast(this, "未检测到SD卡");
		} else {
			// 友盟统计拍照搜索次数
			MenuActivity.mUMengCountHelper.photoSearch();
			boolean isCallSystemCamara = new UserConfig(this).getCamreaDefault();
			if (isCallSystemCamara) {
				try {
					Intent intentSystem = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					intentSystem.putExtra(MediaStore.EXTRA_OUTPUT, Uri
							.fromFile(new File(MyUtil.getCamarePath())));
					startActivityForResult(intentSystem,
							REQUEST_CODE_GET_SYSTEM_CAMRARA);
					web_search.setVisibility(View.VISIBLE);
					line.setVisibility(View.GONE);
					// The return keeps the in-app camera from also starting once the system camera
					// intent has launched.
					return;
				} catch (Exception e) {
				}
			}
			web_search.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);

			Intent intent = new Intent(MscSoundResultActivity.this,
					LftCamera.class);
			intent.putExtra("type", "onlyCaptureForOcr");
			startActivityForResult(intent, 1024);
		}
	}

	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btn_photo) {
			// Both home buttons clear the old list, image and panel before new input starts.
			clearResult();
			if (imgbtn_camera.getTag().equals("search")) {
				web_search.setVisibility(View.VISIBLE);
				key = text_soundResult.getText().toString().trim();
				source = "input";
				LinearLayout lay_more = (LinearLayout) findViewById(R.id.lay_more);
				lay_more.setVisibility(View.VISIBLE);

			} else {// 拍照
				startCamare();

			}

		}
		if (id == R.id.btn_yuyin) {

			clearResult();
			line.setVisibility(View.GONE);
			btn_notFound.setVisibility(View.GONE);
			btn_recapture.setVisibility(View.GONE);
			btn_recapture_teahcer.setVisibility(View.GONE);
			ocr_imageview.setVisibility(View.GONE);
			// Marks the search as spoken, so a later lay_more tap uses sidSearchSoundMore.
			source = "sound";
			showIatDialog();

		}

	}

	public void onclick(View v) {
		UserConfig save = new UserConfig(this);
		save.getCurrentUser();
		// This local verCode hides the field, but both come from SystemConfig.getVerCode, so the
		// value is the same.
		int verCode = SystemConfig.getVerCode(this);
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			// 返回键
			MscSoundResultActivity.this.finish();
			break;
		case R.id.btn_startSound:

			showIatDialog();
			break;
		case R.id.btn_search:
			btn_notFound.setVisibility(View.GONE);
			btn_recapture.setVisibility(View.GONE);
			btn_recapture_teahcer.setVisibility(View.GONE);

			// Searches whatever is now in the result box, for example after the user edits the
			// recognised text, using searchForAndroid with checkErr 0.
			String key1 = text_soundResult.getText().toString().trim();
			SearchTask searchTwo = new SearchTask(this, "searchForAndroid",
					key1, verCode, 0);

			searchTwo.execute();

			break;
		case R.id.btn_notFound:
			// 未找到答案转到回答
			Intent intent = new Intent(MscSoundResultActivity.this,
					SendToAnswerActivity.class);
			intent.putExtra("imagePath", imagePath);
			intent.putExtra("questPath", questPath);
			startActivityForResult(intent, REQUEST_CODE_SENDTOANSWER);
			break;
		case R.id.lay_more:
			String action = "";
			// The mapping is input to searchMoreForAndroid, sound to sidSearchSoundMore and ocr to
			// searchMoreForAndroid. An unrecognised source leaves action empty.
			if (source.equals("input")) {
				action = "searchMoreForAndroid";
			} else if (source.equals("sound")) {
				action = "sidSearchSoundMore";
			} else if (source.equals("ocr")) {
				action = "searchMoreForAndroid";
			}
			LinearLayout lay_more = (LinearLayout) findViewById(R.id.lay_more);
			// The button hides itself before requesting, so one tap sends one request. It shows
			// again only when a new search path makes it visible.
			lay_more.setVisibility(View.GONE);
			SearchTask search = new SearchTask(MscSoundResultActivity.this,
					action, key, verCode, 0);
			search.execute();
			break;
		case R.id.btn_camera:
			clearResult();
			if (btn_camera.getTag().equals("search")) {
				web_search.setVisibility(View.VISIBLE);
				// The typed text is copied into the result box and key, so btn_search and lay_more
				// later act on the same text.
				text_soundResult.setText(edittext.getText());
				key = text_soundResult.getText().toString().trim();
				source = "input";
				LinearLayout lay_mores = (LinearLayout) findViewById(R.id.lay_more);
				lay_mores.setVisibility(View.VISIBLE);
				SearchTask searchs = new SearchTask(MscSoundResultActivity.this,
						"searchForAndroid", key, verCode, 0);
				searchs.execute();

			} else {// 拍照
				startCamare();
			}

			break;
		case R.id.btn_recapture:
			// 重新拍摄
			startCamare();

			break;
		case R.id.btn_recapture_teacher:
			startCamare();

			break;
		default:
			break;
		}
	}

	/**
	 * 清除数据
	 */
	public void clearResult() {
		// The scroll view is made visible again because an OCR failure or a status of -1 hides it.
		// Loading an empty document removes the previous list.
		scro.setVisibility(View.VISIBLE);
		line.setVisibility(View.GONE);
		topPanel.setVisibility(View.GONE);
		text_soundResult.setText("");
		ocr_imageview.setVisibility(View.GONE);
		web_search.loadData("", "text/html", "UTF-8");
	}

	EditText edittext;
	UserConfig save;
	User user;

	/**
	 * 显示提示对话框
	 * 
	 * @param message
	 *            提示的消息
	 */
	public void showMessageDialog(String message) {
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setOnPositiveButton("确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	ProgressDialog prodialog;

	public void showProgressDialog() {
		// The dialog is created lazily and reused on later calls.
		if (prodialog == null) {
			prodialog = new ProgressDialog(this);
		}
		prodialog.show();

	}

	public void closeProgressdialog() {
		// Call this only after showProgressDialog, because prodialog is null until the first show.
		prodialog.dismiss();
	}

	public String getProperties(String key) {
		return new UserConfig(this).getString(key);
	}

	private static String toJsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '.' || c == '_'
					|| c == '-' || c == '/') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Power "1" opens the answer directly and "2" asks for confirmation first. Any other power
	 * value does nothing.
	 */
	private class AndroidBridge {
		/**
		 * 搜索后查看详细解答
		 */
		public void openAnswer(String fileName, String questTyle) {
			if (user.getPower().equalsIgnoreCase("1")) {//教师
				openAnswerTeacher(fileName, questTyle);
			}
			if (user.getPower().equalsIgnoreCase("2")) {//学生
				openAnswerStudent(fileName, questTyle);
			}
		}
	}

	/**
	 * Sends a GET to WEB_SERVER_URL plus action with searchKey, clientVersion and checkErr. Its
	 * own key and verCode fields hide the activity's, so the task uses the values it was given.
	 */
	class SearchTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private ProgressDialog pd;
		private long totalSize;
		String key;
		String action;
		int verCode;
		/**
		 * Only the OCR path passes 1 here. That turns on the status -1 check that shows the error
		 * layout instead of a list.
		 */
		int checkErr;

		public SearchTask(Context context, String action, String key,
				int VerCode, int checkErr) {
			this.context = context;
			this.key = key;
			this.action = action;
			verCode = VerCode;
			this.checkErr = checkErr;
		}

		/**
		 * Any exception leaves the response null, which onPostExecute reports with the network
		 * error dialog.
		 */
		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			try {
				Map<String, String> paramsmap = new HashMap<String, String>();
				paramsmap.put("searchKey", key);
				paramsmap.put("clientVersion", verCode + "");
				paramsmap.put("checkErr", checkErr + "");
				serverResponse = HttpUtil.submitGetData(SystemConfig.WEB_SERVER_URL
						+ action, paramsmap, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Shifts a reported value down by 10 and caps it at 90, so only onPostExecute sets
			// 100. For example 50 gives 40 and 105 gives 90.
			int process = progress[0] - 10;
			if (process >= 90)
				process = 90;
			pd.setProgress(process);
		}

		/**
		 * The spinner is dismissed before parsing. A missing status or list, or a missing field in
		 * any item, throws JSONException and shows the same network message as a null response.
		 */
		@Override
		protected void onPostExecute(String result) {
			pd.setProgress(100);
			pd.dismiss();
			if (result != null) {
				try {
					System.out.println("搜索结果:" + result);
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");

					if (checkErr == 1 && status.equals("-1")) {
						line.setVisibility(View.VISIBLE);
						scro.setVisibility(View.GONE);
						LinearLayout lay_more = (LinearLayout) findViewById(R.id.lay_more);
						lay_more.setVisibility(View.GONE);
					} else {
						line.setVisibility(View.GONE);
						JSONArray array = json.getJSONArray("list");
						StringBuffer resultStr = new StringBuffer();
						resultStr
								.append("<ul style=\"padding:0px; margin:0px;\" type=\"none\">");
						// questContext and questImage are inserted as markup. filePath and
						// filesystyle go through toJsStringContent because they sit inside the
						// quoted arguments of the onclick call.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsons = array.getJSONObject(i);
							String filePath = jsons.getString("filePath");
							String lighterStr = jsons.getString("questContext");
							String imag = jsons.getString("questImage");
							String filesystyle = jsons.getString("filesystyle");				
							resultStr
									.append("<li style='padding:0px; margin:0px;border:1px solid #666;border-top:0px;border-left:0px;border-right:0px;' >"
											+ lighterStr
											+ imag
											+ " <br/><button type=\"button\" style=\"background:#B6EEFC; border:1px solid #97FFFF\" onclick=\"window.android.openAnswer('"
											+ toJsStringContent(filePath)
											+ "','"
											+ toJsStringContent(filesystyle)
											+ "')\">查看解答</button></li>");
						}
						resultStr.append("</ul>");

						
						// The inline config tells MathJax to treat $...$ and \(...\) as inline TeX
						// and to render SVG, so formulas in the questions display. An empty list
						// still loads, showing an empty ul.
						web_search
								.loadDataWithBaseURL(
										"http://bar",
										"<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" /></head>"
												+ "<script type='text/x-mathjax-config'>MathJax.Hub.Config({jax: ['input/TeX','output/SVG'],tex2jax: {inlineMath: [['$','$'],['\\\\(','\\\\)']]}});</script>"
												+ "<script type='text/javascript' src='"
												+ SystemConfig.WEB_SERVER_URL
												+ "MathJax/MathJax.js?config=TeX-AMS-MML_SVG-full'></script>"
												+ "<script type='text/javascript' src='file:///android_asset/MathJax/lftFile.js'></script>"
												+ "<div id='math' style=\" font-style: normal;color: #000000;font-size:13px; \">"
												+ resultStr.toString()
												+ "</div>", "text/html",
										"utf-8", "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showMessageDialog("网络异常！请检查网络。");
				}
			} else {
				showMessageDialog("网络异常！请检查网络。");
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	private class HelloWebViewClient extends WebViewClient {

		/**
		 * Every link is loaded in this same view instead of being handed to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// webview开始加载的时候显示ProgressDialog
			progressDialog.setMessage("正在拼命加载中...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The isShowing check avoids dismissing a dialog that onPageFinished may already have
			// closed.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	// 上传图片到后台进行识别
	class HttpORCPost extends AsyncTask<String, Integer, String> {
		/**
		 * Decodes the cropped image, posts it as base64 with userName to ocrServer's ocrRecognize
		 * endpoint, and puts the recognised text in key and the result box. On success it starts a
		 * SearchTask with checkErr 1.
		 */
		private Context context;
		String imagePath;
		private ProgressDialog pd;
		int verCode;

		public HttpORCPost(Context context, String imagePath, int VerCode) {
			this.context = context;
			this.imagePath = imagePath;
			verCode = VerCode;
		}

		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				try {
					// The bitmap is recycled right after encoding so its pixels are freed before
					// the upload. If encoding throws, the error is logged and the post still goes
					// out with the pairs added so far.
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					nvps.add(new BasicNameValuePair("imgBase64", Base64
							.bitMapToString(bitmap)));

					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					System.gc();
					nvps.add(new BasicNameValuePair("userName", user
							.getUserName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				serverResponse = HttpUtil.submitPost(
						SystemConfig.ocrServer + "/ocrRecognize", nvps);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return serverResponse;
		}

		@Override
		protected void onPreExecute() {
			// The old list is cleared before the upload so stale results are not shown while
			// recognition runs.
			web_search.loadDataWithBaseURL("http://bar", "", "text/html",
					"utf-8", "");
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在努力识别中....");
			pd.setCancelable(true);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			pd.setProgress(100);
			pd.dismiss();
			if (result != null) {
				try {
					System.out.println("----->" + result);
					JSONObject json = new JSONObject(result);
					// All three fields are read before success is checked, so a missing message or
					// result throws and shows the network dialog even when success is false.
					boolean success = json.getBoolean("success");
					String detail = json.getString("message");
					String ocrResult = json.getString("result");

					// key and the box are filled even on failure, so the user sees what was
					// recognised and can edit it and search with btn_search.
					key = ocrResult;
					text_soundResult.setText(ocrResult);
					if (success) {
						LinearLayout lay_more = (LinearLayout) findViewById(R.id.lay_more);
						lay_more.setVisibility(View.VISIBLE);
						SearchTask search = new SearchTask(
								MscSoundResultActivity.this,
								"searchForAndroid", ocrResult, verCode, 1);
						search.execute();
					} else {
						// A failed recognition shows the error layout and hides both the list and
						// the "more" button.
						line.setVisibility(View.VISIBLE);
						scro.setVisibility(View.GONE);
						LinearLayout lay_more = (LinearLayout) findViewById(R.id.lay_more);
						lay_more.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessageDialog("网络异常！请检查网络。");
				}
			} else {
				showMessageDialog("网络异常！请检查网络。");
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

}
