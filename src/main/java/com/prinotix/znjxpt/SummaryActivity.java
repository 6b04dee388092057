/*
 * Shows a per-subject summary page in a web view. The user taps one of four subject tiles, then
 * picks a start date and an end date, and the activity builds a query URL from the user name, both
 * dates and the subject code and loads it. All UI work is routed through one Handler by message
 * code, so date checks and background HEAD-request threads only post messages. The page's script
 * can call back through an object exposed as "android" to open a micro-lesson video, which is
 * first probed with a HEAD request, or to open a stored question in another activity. Neither date
 * field responds until a subject is chosen.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.znjxpt.util.StringCRCTransform;
import com.prinotix.znjxpt.util.time_dialog.DateTimePickerDialog;
import com.prinotix.znjxpt.util.time_dialog.DateTimePickerDialog.OnDateTimeSetListener;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 本类为作业总结栏
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "SetJavaScriptEnabled" })
public class SummaryActivity extends LftBaseActivity {
	// Message codes are only compared inside handleMessage, so their values only need to differ
	// from one another.
	private static final int MSG_TOAST = 16;//Toast
	private static final int MSG_RESET = 0;        //sendmessage to reset
	private static final int MSG_LOAD_URL = 17;    //sendmessage load url
	private static final int MSG_NOT_READY = 34;   //sendmessage 课程未准备好
	private static final int MSG_OPEN_WEIKE = 51;   //sendmessage 打开微课网址

	private SupportScrollEventWebView webview;        //答疑页面控件
	Handler handler;   //线程对象
	User user;         //存放用户信息

	TextView start_time;  //开始时间控件
	TextView end_time;    //终点时间控件

	LinearLayout radio_shuxue;    //科目一
	LinearLayout radio_wuli;      //科目二
	LinearLayout radio_huaxue;    //科目三
	LinearLayout radio_xiaoshu;   //科目四

	// These hold the last picked dates as yyyy-MM-dd strings. A reset restores only the labels,
	// not these fields.
	String startTime;   //答疑开始时间
	String endTime;     //答疑结束时间
	// A new dialog replaces this one at each page start, and it is dismissed when the page
	// finishes.
	ProgressDialog progressDialog;
	CustomAlertDialog alertDialog;
	String path;

	// Subject code set by the tiles. An empty value means no subject is chosen, which blocks the
	// date pickers. The codes 200, 201, 202 and 100 are among those that Check_Weike maps to
	// lesson folders.
	String kemu = "";   //科目

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_activity);


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();

		iniWebView();

		// The handler is built after init and iniWebView. Everything that posts to it runs later,
		// from clicks, dialogs or threads, so it is set before first use. It is created on the
		// main thread, so handleMessage runs there and may touch views even when a worker thread
		// sent the message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_TOAST :
						Toast.makeText(SummaryActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
						break;
					case MSG_RESET :   //复位关闭对话框之类
						String str = msg.obj.toString();
						Toast.makeText(SummaryActivity.this, str, Toast.LENGTH_LONG).show();   //输出reset原因
						// Only the labels go back to their placeholder text, so startTime and
						// endTime keep their old values.
						start_time.setText("起始时间");
						end_time.setText("截至时间");
						break;
					case MSG_NOT_READY:
						Toast.makeText(SummaryActivity.this, "微课正在制作中", Toast.LENGTH_LONG).show();
						break;
					case MSG_OPEN_WEIKE:
						// 启动微课
						Intent i = new Intent(SummaryActivity.this, WeikeActivity.class);
						i.putExtra("url", msg.obj.toString());
						startActivity(i);
						break;
					// When offline, the page is swapped for the error layout and a dialog offers
					// network settings. Both of that dialog's buttons finish this activity.
					case MSG_LOAD_URL:
						if (isConnectInternet()) {
							webview.loadUrl(msg.obj.toString());
						} else {
							setContentView(R.layout.error);
							configWifi();
						}
						break;
				}
			}
		};
	}

	// Must run after setContentView, because it looks up views in summary_activity. It also reads
	// the current user, whose name goes into the summary URL.
	public void init() {
		user = new UserConfig(SummaryActivity.this)
				.getCurrentUser();
		webview = (SupportScrollEventWebView) this.findViewById(R.id.answer_webview);

		radio_shuxue = (LinearLayout) this.findViewById(R.id.radio_shuxue);
		radio_shuxue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tile stores its subject code and then highlights itself through setBgById.
				kemu = "200";
				setBgById(R.id.radio_shuxue);
			}
		});
		radio_wuli = (LinearLayout) this.findViewById(R.id.radio_wuli);
		radio_wuli.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kemu = "201";
				setBgById(R.id.radio_wuli);
			}
		});
		radio_huaxue = (LinearLayout) this.findViewById(R.id.radio_huaxue);
		radio_huaxue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kemu = "202";
				setBgById(R.id.radio_huaxue);
			}
		});
		radio_xiaoshu = (LinearLayout) this.findViewById(R.id.radio_xiaoshu);
		radio_xiaoshu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kemu = "100";
				setBgById(R.id.radio_xiaoshu);
			}
		});

		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		// Both date labels start the same chain: the start-date picker, then the end-date picker,
		// then Check_time.
		start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kemu.equals("")) {
					Toast.makeText(SummaryActivity.this, "请选择科目", Toast.LENGTH_LONG).show();
				} else {
					Show_StartTime();
				}
			}
		});
		end_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (kemu.equals("")) {
					Toast.makeText(SummaryActivity.this, "请选择科目", Toast.LENGTH_LONG).show();
				} else {
					Show_StartTime();
				}
			}
		});

	}

	/**
	 * 显示开始时间
	 */
	public void Show_StartTime() {

		// The picker is seeded with the current time. On confirm it stores and shows the start
		// date, then immediately opens the end-date picker.
		DateTimePickerDialog dialog = new DateTimePickerDialog(
				SummaryActivity.this, System.currentTimeMillis(), "起始时间");
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				startTime = getStringDate(date);
				start_time.setText(getStringDate(date));
				Show_EndTime();
			}
		});
		dialog.show();

	}

	/**
	 * 显示结束时间
	 */
	public void Show_EndTime() {
		// On confirm the end date is stored and shown, then passed with the start date to
		// Check_time, which decides between a reset and a page load.
		DateTimePickerDialog dialog = new DateTimePickerDialog(
				SummaryActivity.this, System.currentTimeMillis(), "截止时间");
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				endTime = getStringDate(date);
				end_time.setText(getStringDate(date));
                //进一步检查时间的合法性
				Check_time(startTime, endTime);

			}
		});
		dialog.show();

	}

	/**
	 * 检查起始时间和结束时间的合法性
	 */
	public void Check_time(String start, String end) {
		// Both strings are parsed as calendar days, so the time of day is dropped. Picking 09:00
		// and 17:00 on the same day gives equal dates, compareTo returns 0, and that counts as
		// invalid.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		try {
			c1.setTime(df.parse(start));
			c2.setTime(df.parse(end));

		} catch (ParseException e) {
			Toast.makeText(SummaryActivity.this, "格式不正确", Toast.LENGTH_SHORT)
					.show();
		}
		// A negative result means start is before end, and only that case loads the page.
		int result = c1.compareTo(c2);
		if (result == 0) {
			Message msg = new Message();
			msg.what = MSG_RESET;
			msg.obj = "开始时间不能等于截至时间";
			handler.sendMessage(msg);
		} else if (result < 0) {
			Message msg = new Message();
			msg.what = MSG_LOAD_URL;
			// The URL is the server root plus
			// helpUserZongJie?userName=<name>&beginTime=<yyyy-MM-dd>&endTime=<yyyy-MM-dd>&subject=200&accessmode=Android
			// for the first subject tile.
			msg.obj = SystemConfig.PAPER_SERVER_URL + "helpUserZongJie?userName="
					+ user.getUserName() + "&beginTime=" + start
					+ "&endTime=" + end + "&subject=" + kemu + "&accessmode=Android";
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MSG_RESET;
			msg.obj = "开始时间不能大于截至时间";
			handler.sendMessage(msg);
		}


	}

	/**
	 * 把时间戳格式化为 yyyy-MM-dd 日期字符串
	 */
	public static String getStringDate(Long date) {
		// A new formatter is made per call. The long timestamp is boxed and rendered as a date in
		// the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}


	@SuppressLint("NewApi")
	public void iniWebView() {
		WebViewClient wvClient = new HelloWebViewClient();
		webview.setWebViewClient(wvClient);
		WebSettings websetting = webview.getSettings();
		// Pages are always fetched fresh, so a query with new dates is never served from the
		// cache.
		websetting.setCacheMode(websetting.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		websetting.setLoadWithOverviewMode(true);
		webview.setWebViewClient(new HelloWebViewClient());
		// The name "android" is how the page's script reaches openWeiKe and openQuestion.
		webview.addJavascriptInterface(new myJavaScript(), "android");
	}


	// Ties a progress dialog to each page load and decides which links this web view opens itself.
	private class HelloWebViewClient extends WebViewClient {
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			progressDialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Returning true cancels the load in this view, and returning false lets the view load it.
		 * The host comparison ignores case.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 页面可调用 android 接口，只在本页打开试卷服务器的页面，其他网站的链接不加载
			return !Uri.parse(SystemConfig.PAPER_SERVER_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog = new ProgressDialog(SummaryActivity.this);
			progressDialog.setMessage("正在拼命加载中");
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
			super.onPageFinished(view, url);
		}


	}

	// Returns true only when an active network exists and reports itself available.
	// getActiveNetworkInfo yields null when there is no active network.
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			return networkInfo.isAvailable();
		}
		return false;
	}

	// The dialog is not cancelable, so the user must press one of its two buttons, and either
	// choice finishes this activity.
	public void configWifi() {
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setMessage("没有可用的网络，是否设置网络？");
		alertDialog.setCancelable(false);
		alertDialog.setOnPositiveButton("设置", new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				SummaryActivity.this.finish();
				Intent mIntent;
				// Above API level 10 the Wi-Fi settings action is used. Older releases get an
				// explicit component for the wireless settings screen instead.
				if (Build.VERSION.SDK_INT > 10) {
					mIntent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					mIntent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
				}
				startActivityForResult(mIntent, 0);
			}
		});

		alertDialog.setOnNeutralButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				SummaryActivity.this.finish();
			}
		});
		alertDialog.show();

	}
	// Registered under the name android, so the loaded page's script calls these methods.
	class myJavaScript {
		public myJavaScript() {

		}


		/**
		 * The know value becomes the video file name and the subject picks the folder. The
		 * existence check then runs on its own thread.
		 */
		public void openWeiKe(String know, String subject) {
			Check_Weike(know, subject);
		}


		//打开原题，点击链接进入原题问答界面
		public void openQuestion(String id, String kemu) {
			// Hands the question id and subject to NewAnswerActivity with the command
			// loadDBAnswerHtml. Because id is appended to an empty string, a null id becomes the
			// text "null".
			Intent intent = new Intent();
			intent.setClass(SummaryActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", "" + id);
			intent.putExtra("subject", kemu);
			SummaryActivity.this.startActivity(intent);

		}

	}


	// Builds the URL as root + subject folder + file name + .mp4. The subject may be a Chinese
	// name, a numeric code or a letter code, so 201 and CZWULI both give PHYSICS/. An unmatched
	// subject adds no folder, and any exception, such as one from a null subject, is only printed.
	public void Check_Weike(String know, String subject) {
		String weikeUrl = SystemConfig.weikeUrl;   //微课根路径
		try {
			if (subject.equals("初中数学") || subject.equals("200") || subject.equals("CZSHUXUE")) {
				weikeUrl += "MATH/";
			} else if (subject.equals("初中化学") || subject.equals("202") || subject.equals("CZHUAXUE")) {
				weikeUrl += "CHEMISTRY/";
			} else if (subject.equals("初中物理") || subject.equals("201") || subject.equals("CZWULI")) {
				weikeUrl += "PHYSICS/";
			} else if (subject.equals("小学数学") || subject.equals("100")|| subject.equals("XXSHUXUE")) {
				weikeUrl += "math-prim/";
			}else if(subject.equals("小学奥数")||subject.equals("110")){
				weikeUrl += "math-olym/";
			}
			// The file name is whatever getCRCfilename returns for the knowledge-point text.
			weikeUrl += StringCRCTransform.getCRCfilename(know);
			weikeUrl += ".mp4";
			//在子线程中执行加载网络url
			WK_check_load check = new WK_check_load(weikeUrl);
			check.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//url地址检查，可用时在页面中加载
	class check_load extends Thread {
		String url;
		Message msg = null;

		check_load(String path) {
			this.url = path;
		}

		/**
		 * Only a 404 status is treated as missing; every other status leads to MSG_LOAD_URL.
		 * Network failures are printed and post nothing, so the user sees no message.
		 */
		public void run() {
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = "服务器出错";
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_LOAD_URL;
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

	//微课网址检查
	class WK_check_load extends Thread {
		String url;
		Message msg = null;

		WK_check_load(String path) {
			this.url = path;
		}

		/**
		 * Same HEAD probe as check_load. A 404 shows the not-ready toast, any other status opens
		 * WeikeActivity with the URL, and I/O failures are only printed.
		 */
		public void run() {
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = "微课正在制作中";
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

	//退出键控制
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按下不同的科目按键切换不同的科目
	 */
	public void setBgById(int id) {
		// All four tiles are reset to white first so that only the chosen one shows the checked
		// drawable. An unknown id leaves every tile white.
		radio_shuxue.setBackgroundColor(Color.parseColor("#ffffff"));
		radio_wuli.setBackgroundColor(Color.parseColor("#ffffff"));
		radio_huaxue.setBackgroundColor(Color.parseColor("#ffffff"));
		radio_xiaoshu.setBackgroundColor(Color.parseColor("#ffffff"));
		if (id == R.id.radio_shuxue) {
			radio_shuxue.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rg_check_true));
		} else if (id == R.id.radio_wuli) {
			radio_wuli.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rg_check_true));
		} else if (id == R.id.radio_huaxue) {
			radio_huaxue.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rg_check_true));
		} else if (id == R.id.radio_xiaoshu) {
			radio_xiaoshu.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rg_check_true));
		}
	}
}
