/*
 * Presents three tabs of exam papers (ten-year exams, teacher stage exams, student stage exams)
 * and opens a chosen paper in WebActivity. InitThread downloads one tab's category lists into the
 * shared Vectors. LoadDataThread downloads the paper titles for a chosen pair of spinner values.
 * Both threads report only through handler messages; the handler refreshes the adapters and shows
 * or dismisses a progress dialog on the main thread. Every category and code list keeps a
 * placeholder at index 0, so a spinner position maps to the same index in its parallel code list,
 * and position 0 always means "nothing chosen".
 */
package com.prinotix.sjzx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.MD5forZhiShiDian;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.sjzx.utils.Escape;
import com.prinotix.sjzx.utils.MySpinnerAdapter;
import com.prinotix.sjzx.utils.NetUtil;
import com.prinotix.znjxpt.R;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * 十年中考主类
 */
@SuppressLint("HandlerLeak")
public class SJZXMainActivity extends BasicActivity {
	/**
	 * Holds the three tab specs; the loop in onCreate adds them in index order, so the index of a
	 * spec matches the index that getCurrentTab returns.
	 */
	private TabSpec[] ts = null;
	private TextView tiyan_text;
	/**
	 * Shared by both worker thread types; each send builds a new Message first, so a message
	 * already queued is never changed.
	 */
	private Message msg = null;
	/**
	 * Created in onCreate on the main thread; it is the only path by which the worker threads
	 * touch views or the progress dialog.
	 */
	private Handler handler = null;
	private Context context = this;

	/** 更多选项卡--定义相关控件 */
	private Spinner spClass1 = null;
	private Spinner spYear1 = null;
	private Spinner spTitle1 = null;
	private Spinner spClass2 = null;
	private Spinner spGrade2 = null;
	private Spinner spTitle2 = null;
	private Spinner spClass3 = null;
	private Spinner spGrade3 = null;
	private Spinner spTitle3 = null;
	private TextView btnOpen1 = null;
	private TextView btnOpen2 = null;
	private TextView btnOpen3 = null;
	private TextView btnAutoOpen1 = null;
	Button btn_back;
	/**
	 * Read from the launching intent; only the value "tiyan" makes the underlined text open the
	 * website.
	 */
	private String userType;
	/**
	 * Raised by one on every auto-paper click and sent as the sum/td query value, so each request
	 * for an auto-built paper has a different query string.
	 */
	private int intAutoNum = 0;
	private int intTabIndex = 0;

	/** 定义相关变量及适配器 */
	private Vector<String> strClass1 = new Vector<String>();
	/**
	 * Parallel to strClass1: the "" at index 0 matches the "请选择" placeholder, so spClass1 position
	 * i gives the subject code at index i.
	 */
	private Vector<String> strClassCode1 = new Vector<String>();
	private Vector<String> strYear1 = new Vector<String>();
	private Vector<String> strTitle1 = new Vector<String>();
	/**
	 * Full subject list for the teacher tab; strClass2 shows only a prefix of it, and
	 * strReClassCode2 holds codes at the same indices.
	 */
	private Vector<String> strReClass2 = new Vector<String>();
	private Vector<String> strReClassCode2 = new Vector<String>();
	/**
	 * Backs spClass2 and is rebuilt on every grade pick as entries 0..n of strReClass2, where n is
	 * the grade position.
	 */
	private Vector<String> strClass2 = new Vector<String>();
	private Vector<String> strGrade2 = new Vector<String>();
	private Vector<String> strGradeCode2 = new Vector<String>();
	private Vector<String> strTitle2 = new Vector<String>();
	private Vector<String> strReClass3 = new Vector<String>();
	private Vector<String> strReClassCode3 = new Vector<String>();
	private Vector<String> strClass3 = new Vector<String>();
	private Vector<String> strGrade3 = new Vector<String>();
	private Vector<String> strGradeCode3 = new Vector<String>();
	private Vector<String> strTitle3 = new Vector<String>();

	/**
	 * Holds whichever dialog configWifi or showDialogs built last; the button listeners dismiss it
	 * through this field.
	 */
	CustomAlertDialog c;
	/**
	 * Each adapter wraps one Vector directly, so the threads refill the lists in place and the
	 * handler only has to call notifyDataSetChanged.
	 */
	private MySpinnerAdapter adpClass1 = null;
	private MySpinnerAdapter adpYear1 = null;
	private MySpinnerAdapter adpTitle1 = null;
	private MySpinnerAdapter adpClass2 = null;
	private MySpinnerAdapter adpGrade2 = null;
	private MySpinnerAdapter adpTitle2 = null;
	private MySpinnerAdapter adpClass3 = null;
	private MySpinnerAdapter adpGrade3 = null;
	private MySpinnerAdapter adpTitle3 = null;

	/** 定义选项卡 */
	private TabHost mTabHost = null;

	/**
	 * Values for msg.what: the 10x codes belong to category loading and the 20x codes to title
	 * loading, and LoadDataThread reports its failures with INIT_FAIL_SERVER as well.
	 */
	private final int INIT_START = 100;
	private final int INIT_FAIL_DISNET = 101;
	private final int INIT_FAIL_SERVER = 102;
	private final int INIT_OK = 109;
	private final int LOADDATA_START = 200;
	private final int LOADDATA_OK = 209;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sjzx_activity_main);
		// 防止锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The network dialog does not stop onCreate: the views are still built and the first
		// InitThread still starts.
		if (!isConnectInternet()) {
			configWifi();
		}
		ExitApplication.getInstance().addActivity(this);
		// 得到用户信息
		UserConfig user_config = new UserConfig(SJZXMainActivity.this);
		// Its popedom value decides, further down, whether the teacher tab shows the upgrade
		// dialog.
		User user = user_config.getCurrentUser();
		// 获得传递过来的参数
		userType = getIntent().getStringExtra("userType");
		tiyan_text = (TextView) findViewById(R.id.tiyan_text);
		tiyan_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if ("tiyan".equals(userType)) {
			tiyan_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.exam-portal.example");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}
		/** 构造线程处理器 */
		handler = new Handler() {
			// A single dialog field for every message: each START code creates and shows a new
			// dialog, and the failure or OK message that follows from the same thread dismisses
			// it.
			ProgressDialog progressDialog;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT_START:
					progressDialog = new ProgressDialog(context);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条风格，风格为圆形，旋转的
					progressDialog.setMessage("正在载入分类...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;

				case INIT_FAIL_DISNET:
					progressDialog.dismiss();
					Toast.makeText(context, "网络无法连接，请重试！", Toast.LENGTH_SHORT)
							.show();
					break;

				// Both threads send this code on a null or blank response, so it also closes the
				// "正在载入题库..." dialog.
				case INIT_FAIL_SERVER:
					progressDialog.dismiss();
					Toast.makeText(context, "服务器出错，请重试！", Toast.LENGTH_SHORT)
							.show();
					break;

				case INIT_OK:
					// The tab is read when the message arrives, not when the thread started;
					// InitThread loads the tab that was current when it was created.
					switch (mTabHost.getCurrentTab()) {
					case 0:
						adpClass1.notifyDataSetChanged();
						adpYear1.notifyDataSetChanged();
						// Moves both spinners back to the placeholder; through their listeners
						// this clears the title list of the tab.
						spClass1.setSelection(0);
						spYear1.setSelection(0);
						break;
					case 1:
						adpClass2.notifyDataSetChanged();
						adpGrade2.notifyDataSetChanged();
						spClass2.setSelection(0);
						spGrade2.setSelection(0);
						break;
					case 2:
						adpClass3.notifyDataSetChanged();
						adpGrade3.notifyDataSetChanged();
						spClass3.setSelection(0);
						spGrade3.setSelection(0);
						break;
					}

					progressDialog.dismiss();
					break;

				case LOADDATA_START:
					progressDialog = new ProgressDialog(context);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条风格，风格为圆形，旋转的
					progressDialog.setMessage("正在载入题库...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;

				case LOADDATA_OK:
					// Title lists are refreshed the same way, for whichever tab is current when
					// the message is handled.
					switch (mTabHost.getCurrentTab()) {
					case 0:
						adpTitle1.notifyDataSetChanged();
						spTitle1.setSelection(0);
						break;
					case 1:
						adpTitle2.notifyDataSetChanged();
						spTitle2.setSelection(0);
						break;
					case 2:
						adpTitle3.notifyDataSetChanged();
						spTitle3.setSelection(0);
						break;
					}

					progressDialog.dismiss();
					break;

				}
			}
		};

		// The adapters exist before any thread starts, because the handler calls
		// notifyDataSetChanged on them.
		adpClass1 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strClass1);
		adpYear1 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strYear1);
		adpTitle1 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strTitle1);
		adpClass2 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strClass2);
		adpGrade2 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strGrade2);
		adpTitle2 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strTitle2);
		adpClass3 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strClass3);
		adpGrade3 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strGrade3);
		adpTitle3 = new MySpinnerAdapter(context,
				R.layout.simple_spinner_item, strTitle3);

		/** 通过反射去掉选项卡底部的左右分割线 */
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// Reflection swaps TabWidget's left and right strip drawables for R.drawable.none; the
		// field names differ on SDK 7 and below, and any exception, such as a missing field, is
		// printed and leaves the default strips.
		try {
			Field mBottomLeftStrip;
			Field mBottomRightStrip;

			// Build.VERSION.SDK is a String, so it is parsed to an Integer before the comparison.
			if (Integer.valueOf(Build.VERSION.SDK) <= 7) {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mBottomLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mBottomRightStrip");
			} else {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mRightStrip");
			}
			if (!mBottomLeftStrip.isAccessible()) {
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible()) {
				mBottomRightStrip.setAccessible(true);
			}
			mBottomLeftStrip.set(tabWidget, getResources().getDrawable(
					R.drawable.none));
			mBottomRightStrip.set(tabWidget, getResources().getDrawable(
					R.drawable.none));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Needed before addTab because this TabHost is found with findViewById rather than set up
		// by a TabActivity.
		mTabHost.setup();

		ts = new TabSpec[3];

		// 获取选项卡1
		ts[0] = mTabHost.newTabSpec("tab1");
		ts[0].setContent(R.id.tab1);
		ts[0].setIndicator("十年中考",
				getResources().getDrawable(R.drawable.sjzx_snzk));

		// 获取选项卡2
		ts[1] = mTabHost.newTabSpec("tab2");
		ts[1].setContent(R.id.tab2);
		ts[1].setIndicator("阶段考试(教师)",
				getResources().getDrawable(R.drawable.icn_exam_teacher));

		// 获取选项卡3
		ts[2] = mTabHost.newTabSpec("tab3");
		ts[2].setContent(R.id.tab3);
		ts[2].setIndicator("阶段考试(学生)",
				getResources().getDrawable(R.drawable.icn_exam_stu));

		// 添加选项卡
		for (int i = 0; i < ts.length; i++) {
			// The indicator view for index i exists only after addTab, so it is styled right after
			// being added.
			mTabHost.addTab(ts[i]);
			// 设置选项卡
			View v = mTabHost.getTabWidget().getChildAt(i);
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.sjzx_tab_bg));
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setShadowLayer(2, 0, 0, Color.BLACK);
			// For users whose popedom is not 1, this replaces the click listener that TabWidget
			// set on the teacher tab indicator, so a tap shows the upgrade dialog instead of
			// switching tabs.
			if (i == 1 && user.getPopedom() != 1) {
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialogs();
					}
				});
			}
		}

		// 设置切换事件监听
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// A tab whose lists are all filled returns at once; a tab with any list still
				// empty falls through and starts a new InitThread for that tab. Tab 0 is normally
				// filled by the InitThread started at the end of onCreate.
				switch (mTabHost.getCurrentTab()) {
				case 0:
					if (strClass1.size() <= 0 || strClassCode1.size() <= 0
							|| strYear1.size() <= 0) {
						break;
					} else {
						return;
					}
				case 1:
					if (strReClass2.size() <= 0 || strReClassCode2.size() <= 0
							|| strGrade2.size() <= 0
							|| strGradeCode2.size() <= 0) {
						break;
					} else {
						return;
					}
				case 2:
					if (strReClass3.size() <= 0 || strReClassCode3.size() <= 0
							|| strGrade3.size() <= 0
							|| strGradeCode3.size() <= 0) {
						break;
					} else {
						return;
					}
				default:
					break;
				}

				// setParams must come before start, because run reads _params.
				InitThread initThread = new InitThread();
				initThread.setParams(mTabHost.getCurrentTab());
				initThread.start();
			}
		});

		// 获取分类1控件
		spClass1 = (Spinner) findViewById(R.id.spClass1);
		spClass1.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Position 0 clears the title list. Any other position loads titles only if a year is
			// also chosen; the year spinner listener does the same check the other way round, so
			// whichever is picked second starts the load.
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 == 0) {
					strTitle1.clear();
					adpTitle1.notifyDataSetChanged();
				} else {
					if (spYear1.getSelectedItemPosition() != 0 && arg2 != 0) {
						LoadDataThread ldThread = new LoadDataThread();
						// The year label is also the value sent, because strYear1 has no separate
						// code list; the tab index travels as a String ("0").
						ldThread.setParams(new String[] { strClassCode1
								.get(arg2),
								strYear1.get(spYear1.getSelectedItemPosition()),
								mTabHost.getCurrentTab() + "" });
						ldThread.start();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The listener is set before the adapter, so the selection that happens when the adapter
		// is attached already goes through it.
		spClass1.setAdapter(adpClass1);

		// 获取年份控件
		spYear1 = (Spinner) findViewById(R.id.spYear1);
		spYear1.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 == 0) {
					strTitle1.clear();
					adpTitle1.notifyDataSetChanged();
				} else {
					// Same rule as the subject spinner: a load starts only when both the subject
					// and the year are past the placeholder.
					if (spClass1.getSelectedItemPosition() != 0 && arg2 != 0) {
						LoadDataThread ldThread = new LoadDataThread();
						ldThread.setParams(new String[] {
								strClassCode1.get(spClass1
										.getSelectedItemPosition()),
								strYear1.get(arg2),
								mTabHost.getCurrentTab() + "" });
						ldThread.start();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spYear1.setAdapter(adpYear1);

		// 获取标题控件
		spTitle1 = (Spinner) findViewById(R.id.spTitle1);
		spTitle1.setAdapter(adpTitle1);

		// 获取打开按钮控件
		btnOpen1 = (TextView) findViewById(R.id.btnOpen1);
		btnOpen1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Subject, year and paper are checked in that order; the first one still at
				// position 0 gets a toast and nothing opens.
				if (spClass1.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一个科目", Toast.LENGTH_SHORT)
							.show();
				} else if (spYear1.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择年份", Toast.LENGTH_SHORT)
							.show();
				} else if (spTitle1.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一份试卷", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SJZXMainActivity.this, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", mTabHost.getCurrentTab());
					// The year, the escaped paper title and the subject code from the current
					// selections form the query string of the paper page.
					bundle.putString("url", SystemConfig.webSiteUrl
							+ "/bookmark/tenyears/context.asp?years="
							+ strYear1.get(spYear1.getSelectedItemPosition())
							+ "&examName="
							+ NetUtil.escape(strTitle1.get(spTitle1
									.getSelectedItemPosition()))
							+ "&kemu="
							+ strClassCode1.get(spClass1
									.getSelectedItemPosition()));

					// The answer page uses the same query plus td set to Math.random(), so each
					// opening asks for a different URL.
					bundle.putString("answerurl", SystemConfig.webSiteUrl
							+ "/bookmark/tenyears/anwser.asp?years="
							+ strYear1.get(spYear1.getSelectedItemPosition())
							+ "&examName="
							+ NetUtil.escape(strTitle1.get(spTitle1
									.getSelectedItemPosition()))
							+ "&kemu="
							+ strClassCode1.get(spClass1
									.getSelectedItemPosition()) + "&td="
							+ Math.random());

					bundle.putString("title",
							strTitle1.get(spTitle1.getSelectedItemPosition()));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// 获取自动组卷按钮控件
		btnAutoOpen1 = (TextView) findViewById(R.id.btnAutoOpen1);
		btnAutoOpen1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (spClass1.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一个科目", Toast.LENGTH_SHORT)
							.show();
				} else {
					intAutoNum++;

					String strUrl = "";
					String strAnswerUrl = "";
					String strTitle = "";

					// Subject position 1 uses the androidAutoExam pages and the title "数学自动组卷";
					// any other chosen subject uses the LH pages and the title "理化自动组卷".
					if (spClass1.getSelectedItemPosition() == 1) {
						strUrl = SystemConfig.webSiteUrl + "/bookmark/"
								+ "tenyears/androidAutoExam.asp?sum="
								+ intAutoNum;
						strAnswerUrl = SystemConfig.webSiteUrl + "/bookmark/"
								+ "tenyears/autoExamAnwser.asp?td=" + intAutoNum;
						strTitle = "数学自动组卷";
					} else {
						strUrl = SystemConfig.webSiteUrl + "/bookmark/"
								+ "tenyears/androidAutoExamLH.asp?sum="
								+ intAutoNum;
						strAnswerUrl = SystemConfig.webSiteUrl + "/bookmark/"
								+ "tenyears/autoExamAnwserLH.asp?td="
								+ intAutoNum;
						strTitle = "理化自动组卷";
					}

					Intent intent = new Intent();
					intent.setClass(SJZXMainActivity.this, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", strUrl);
					bundle.putString("answerurl", strAnswerUrl);
					bundle.putString("title", strTitle);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// 获取分类2控件
		spClass2 = (Spinner) findViewById(R.id.spClass2);
		spClass2.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 == 0) {
					strTitle2.clear();
					adpTitle2.notifyDataSetChanged();
				} else {
					if (spGrade2.getSelectedItemPosition() != 0 && arg2 != 0) {
						LoadDataThread ldThread = new LoadDataThread();
						// The subject code is read from strReClassCode2 at the spinner position;
						// this holds because strClass2 is always a prefix of strReClass2, so their
						// indices match.
						ldThread.setParams(new String[] {
								strReClassCode2.get(arg2),
								strGradeCode2.get(spGrade2
										.getSelectedItemPosition()),
								mTabHost.getCurrentTab() + "" });
						ldThread.start();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spClass2.setAdapter(adpClass2);

		// 获取年级控件
		spGrade2 = (Spinner) findViewById(R.id.spGrade2);
		spGrade2.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Grade position n shows subjects 0..n. Example: with strReClass2 = [请选择, A, B,
				// C], picking grade 2 gives [请选择, A, B]. strReClass2 needs at least n+1 entries,
				// or Vector.get throws.
				if (arg2 != 0) {
					strClass2.clear();
					for (int i = 0; i <= arg2; i++) {
						strClass2.add(strReClass2.get(i));
					}
					adpClass2.notifyDataSetChanged();
					// Puts the subject back on the placeholder, so the titles load only after a
					// new subject pick for this grade.
					spClass2.setSelection(0);
				} else {
					strTitle2.clear();
					adpTitle2.notifyDataSetChanged();

					strClass2.clear();
					adpClass2.notifyDataSetChanged();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spGrade2.setAdapter(adpGrade2);

		// 获取标题控件
		spTitle2 = (Spinner) findViewById(R.id.spTitle2);
		spTitle2.setAdapter(adpTitle2);

		// 获取打开按钮控件
		btnOpen2 = (TextView) findViewById(R.id.btnOpen2);
		btnOpen2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The grade is checked first, then the subject, then the paper.
				if (spGrade2.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择年级", Toast.LENGTH_SHORT).show();
				} else if (spClass2.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一个科目", Toast.LENGTH_SHORT)
							.show();
				} else if (spTitle2.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一份试卷", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SJZXMainActivity.this, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", mTabHost.getCurrentTab());
					// Page path is grade code/subject code/MD5 of the paper title with ".htm"; it
					// is built from the same three selections as the file path below.
					bundle.putString(
							"url",
							SystemConfig.webSiteUrl
									+ "/52eftdochtml/bookmark/ExamCenter/examname/"
									+ strGradeCode2.get(spGrade2
											.getSelectedItemPosition())
									+ "/"
									+ strReClassCode2.get(spClass2
											.getSelectedItemPosition())
									+ "/"
									+ MD5forZhiShiDian.md5(strTitle2
											.get(spTitle2
													.getSelectedItemPosition()))
									+ ".htm");
					// The document path has the same grade and subject folders, but it uses the
					// Uri-encoded title with ".doc" instead of its MD5.
					bundle.putString(
							"file",
							"/ExamCenter/examname/"
									+ strGradeCode2.get(spGrade2
											.getSelectedItemPosition())
									+ "/"
									+ strReClassCode2.get(spClass2
											.getSelectedItemPosition())
									+ "/"
									+ Uri.encode(strTitle2.get(spTitle2
											.getSelectedItemPosition()))
									+ ".doc");
					bundle.putString("title",
							strTitle2.get(spTitle2.getSelectedItemPosition()));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// 获取分类3控件
		spClass3 = (Spinner) findViewById(R.id.spClass3);
		// The student tab repeats the teacher tab's logic on its own lists; only the server paths
		// differ (stexamList, stexamname).
		spClass3.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 == 0) {
					strTitle3.clear();
					adpTitle3.notifyDataSetChanged();
				} else {
					if (spGrade3.getSelectedItemPosition() != 0 && arg2 != 0) {
						LoadDataThread ldThread = new LoadDataThread();
						ldThread.setParams(new String[] {
								strReClassCode3.get(arg2),
								strGradeCode3.get(spGrade3
										.getSelectedItemPosition()),
								mTabHost.getCurrentTab() + "" });
						ldThread.start();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spClass3.setAdapter(adpClass3);

		// 获取年级控件
		spGrade3 = (Spinner) findViewById(R.id.spGrade3);
		spGrade3.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same prefix rule as spGrade2: grade position n shows entries 0..n of
				// strReClass3.
				if (arg2 != 0) {
					strClass3.clear();
					for (int i = 0; i <= arg2; i++) {
						strClass3.add(strReClass3.get(i));
					}
					adpClass3.notifyDataSetChanged();
					spClass3.setSelection(0);
				} else {
					strTitle3.clear();
					adpTitle3.notifyDataSetChanged();

					strClass3.clear();
					adpClass3.notifyDataSetChanged();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spGrade3.setAdapter(adpGrade3);

		// 获取标题控件
		spTitle3 = (Spinner) findViewById(R.id.spTitle3);
		spTitle3.setAdapter(adpTitle3);

		// 获取打开按钮控件
		btnOpen3 = (TextView) findViewById(R.id.btnOpen3);
		btnOpen3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (spGrade3.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择年级", Toast.LENGTH_SHORT).show();
				} else if (spClass3.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一个科目", Toast.LENGTH_SHORT)
							.show();
				} else if (spTitle3.getSelectedItemPosition() == 0) {
					Toast.makeText(context, "- 请选择一份试卷", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent();
					intent.setClass(SJZXMainActivity.this, WebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", mTabHost.getCurrentTab());
					// Same layout as the teacher tab's URL, under the stexamname folder.
					bundle.putString(
							"url",
							SystemConfig.webSiteUrl
									+ "/52eftdochtml/bookmark/ExamCenter/stexamname/"
									+ strGradeCode3.get(spGrade3
											.getSelectedItemPosition())
									+ "/"
									+ strReClassCode3.get(spClass3
											.getSelectedItemPosition())
									+ "/"
									+ MD5forZhiShiDian.md5(strTitle3
											.get(spTitle3
													.getSelectedItemPosition()))
									+ ".htm");
					bundle.putString(
							"file",
							"/ExamCenter/stexamname/"
									+ strGradeCode3.get(spGrade3
											.getSelectedItemPosition())
									+ "/"
									+ strReClassCode3.get(spClass3
											.getSelectedItemPosition())
									+ "/"
									+ Uri.encode(strTitle3.get(spTitle3
											.getSelectedItemPosition()))
									+ ".doc");
					bundle.putString("title",
							strTitle3.get(spTitle3.getSelectedItemPosition()));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// No setParams call, so _params keeps its default 0 and the ten-year tab is loaded first.
		InitThread initThread = new InitThread();
		initThread.start();
	}

	// 如果没有网络，则弹出网络设置对话框
	public void configWifi() {
		// Both buttons finish this activity. "设置" also opens the Wi-Fi settings screen on SDK
		// levels above 10 and the WirelessSettings component on older ones.
		c = new CustomAlertDialog(SJZXMainActivity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("没有可用的网络，是否设置网络？");
		c.setCancelable(false);
		c.setOnPositiveButton("设置", new OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
				Intent intent = null;
				// ACTION_WIFI_SETTINGS is used above SDK 10; older devices are sent to the
				// settings component by its explicit class name.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivityForResult(intent, 0);
			}
		});
		c.setOnNeutralButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
			}
		});
		c.show();
	}

	/**
	 * Back only finishes this activity.
	 */
	public void onBackPressed() {
		finish();
	}

	/**
	 * 判断是否联上Internet
	 */
	public boolean isConnectInternet() {
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = con.getActiveNetworkInfo();
		return networkinfo == null ? false : networkinfo.isAvailable();
	}

	/**
	 * Empty body, so calls to setTitle(String) have no effect in this activity.
	 */
	@Override
	public void setTitle(String title) {
	}

	/**
	 * Loads the category lists for one tab (0, 1 or 2) and posts INIT_START, then either INIT_OK
	 * or INIT_FAIL_SERVER.
	 */
	private class InitThread extends Thread {
		private int _params;

		@Override
		public void run() {
			msg = new Message();
			msg.what = INIT_START;
			handler.sendMessage(msg);
			// The tab index goes in t, and a random number is appended so repeated requests are
			// not served the same cached answer.
			String strHttp = NetUtil.getHttpResponse(SystemConfig.webSiteUrl + "/bookmark/" + "android/", "getInit&t=" + _params
					+ "&" + Math.random(), "UTF-8");
			// A null body and an all-whitespace body are both reported as a server error, and the
			// lists are left as they were.
			if (strHttp == null) {
				msg = new Message();
				msg.what = INIT_FAIL_SERVER;
				handler.sendMessage(msg);
			} else if (strHttp.trim().length() == 0) {
				msg = new Message();
				msg.what = INIT_FAIL_SERVER;
				handler.sendMessage(msg);
			} else {
				// The decoded body is split on '$' into sections and each section on '|'. Example
				// for tab 0: "A|B$a|b$2010|2011" gives strClass1 [请选择, A, B], strClassCode1 ["",
				// a, b] and strYear1 [请选择, 2010, 2011].
				String[] strSplit = Uri.decode(strHttp).split("\\$");

				switch (_params) {
				case 0:
					// Fewer sections than expected sends the failure message and returns before
					// INIT_OK, so the adapters are not refreshed.
					if (strSplit.length < 3) {
						msg = new Message();
						msg.what = INIT_FAIL_SERVER;
						handler.sendMessage(msg);
						return;
					}

					String[] strSplitClass1 = strSplit[0].split("\\|");
					strClass1.clear();
					strClass1.add("请选择");
					for (int i = 0; i < strSplitClass1.length; i++) {
						strClass1.add(strSplitClass1[i]);
					}

					strSplitClass1 = strSplit[1].split("\\|");
					strClassCode1.clear();
					strClassCode1.add("");
					for (int i = 0; i < strSplitClass1.length; i++) {
						strClassCode1.add(strSplitClass1[i]);
					}

					strSplitClass1 = strSplit[2].split("\\|");
					strYear1.clear();
					strYear1.add("请选择");
					for (int i = 0; i < strSplitClass1.length; i++) {
						strYear1.add(strSplitClass1[i]);
					}
					break;
				case 1:
					// Tabs 1 and 2 need four sections: grade names, grade codes, subject names and
					// subject codes.
					if (strSplit.length < 4) {
						msg = new Message();
						msg.what = INIT_FAIL_SERVER;
						handler.sendMessage(msg);
						return;
					}

					String[] strSplitClass2 = strSplit[0].split("\\|");
					strGrade2.clear();
					strGrade2.add("请选择");
					for (int i = 0; i < strSplitClass2.length; i++) {
						strGrade2.add(strSplitClass2[i]);
					}

					strSplitClass2 = strSplit[1].split("\\|");
					strGradeCode2.clear();
					strGradeCode2.add("");
					for (int i = 0; i < strSplitClass2.length; i++) {
						strGradeCode2.add(strSplitClass2[i]);
					}

					strSplitClass2 = strSplit[2].split("\\|");
					strReClass2.clear();
					strReClass2.add("请选择");
					for (int i = 0; i < strSplitClass2.length; i++) {
						strReClass2.add(strSplitClass2[i]);
					}

					strSplitClass2 = strSplit[3].split("\\|");
					strReClassCode2.clear();
					strReClassCode2.add("");
					for (int i = 0; i < strSplitClass2.length; i++) {
						strReClassCode2.add(strSplitClass2[i]);
					}
					break;
				case 2:
					if (strSplit.length < 4) {
						msg = new Message();
						msg.what = INIT_FAIL_SERVER;
						handler.sendMessage(msg);
						return;
					}

					String[] strSplitClass3 = strSplit[0].split("\\|");
					strGrade3.clear();
					strGrade3.add("请选择");
					for (int i = 0; i < strSplitClass3.length; i++) {
						strGrade3.add(strSplitClass3[i]);
					}

					strSplitClass3 = strSplit[1].split("\\|");
					strGradeCode3.clear();
					strGradeCode3.add("");
					for (int i = 0; i < strSplitClass3.length; i++) {
						strGradeCode3.add(strSplitClass3[i]);
					}

					strSplitClass3 = strSplit[2].split("\\|");
					strReClass3.clear();
					strReClass3.add("请选择");
					for (int i = 0; i < strSplitClass3.length; i++) {
						strReClass3.add(strSplitClass3[i]);
					}

					strSplitClass3 = strSplit[3].split("\\|");
					strReClassCode3.clear();
					strReClassCode3.add("");
					for (int i = 0; i < strSplitClass3.length; i++) {
						strReClassCode3.add(strSplitClass3[i]);
					}
					break;
				}

				msg = new Message();
				msg.what = INIT_OK;
				handler.sendMessage(msg);
			}
		}

		/**
		 * Must be called before start; otherwise tab 0 is loaded.
		 */
		public void setParams(int currentTab) {
			_params = currentTab;
		}
	}

	/**
	 * Loads paper titles. _params is [subject code, year or grade code, tab index as a String],
	 * and the tab index picks both the server page and the title list to fill.
	 */
	private class LoadDataThread extends Thread {
		private String[] _params;

		public void setParams(String[] strings) {
			_params = strings;
		}

		@Override
		public void run() {
			msg = new Message();
			msg.what = LOADDATA_START;
			handler.sendMessage(msg);

			String strHttp = "";

			// Tab "0" queries by year; "1" and "2" query by grade, from the teacher and student
			// list pages.
			if (_params[2].equals("0")) {
				strHttp = NetUtil.getHttpResponse(SystemConfig.webSiteUrl + "/bookmark/" + "tenyears/examList.asp",
						"&kemu=" + _params[0] + "&years=" + _params[1]);
			} else if (_params[2].equals("1")) {
				strHttp = NetUtil.getHttpResponse(SystemConfig.webSiteUrl + "/bookmark/" + "examcenter/examList.asp",
						"&kemu=" + _params[0] + "&grade=" + _params[1]);
			} else {
				strHttp = NetUtil.getHttpResponse(SystemConfig.webSiteUrl + "/bookmark/" + "examcenter/stexamList.asp",
						"&kemu=" + _params[0] + "&grade=" + _params[1]);
			}

			if (strHttp == null) {
				msg = new Message();
				msg.what = INIT_FAIL_SERVER;
				handler.sendMessage(msg);
			} else if (strHttp.trim().length() == 0) {
				msg = new Message();
				msg.what = INIT_FAIL_SERVER;
				handler.sendMessage(msg);
			} else {
				// The body is unescaped, split on "scsplit", and each piece is trimmed. No
				// placeholder is added, so position 0 holds the first piece, which the open
				// buttons treat as "no paper chosen".
				String[] strSplit = Escape.unescape(strHttp).split("scsplit");

				if (_params[2].equals("0")) {
					strTitle1.clear();
					for (int i = 0; i < strSplit.length; i++) {
						strTitle1.add(strSplit[i].trim());
					}
				} else if (_params[2].equals("1")) {
					strTitle2.clear();
					for (int i = 0; i < strSplit.length; i++) {
						strTitle2.add(strSplit[i].trim());
					}
				} else {
					strTitle3.clear();
					for (int i = 0; i < strSplit.length; i++) {
						strTitle3.add(strSplit[i].trim());
					}
				}

				msg = new Message();
				msg.what = LOADDATA_OK;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Upgrade prompt for the teacher tab: "立即充值" opens the website in a browser, while "稍后再说" only
	 * closes the dialog and leaves the activity open.
	 */
	private void showDialogs() {
		c = new CustomAlertDialog(SJZXMainActivity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("当前为体验用户，即刻成为正式用户学习全部内容吧！");
		c.setCancelable(false);
		c.setOnPositiveButton("立即充值", new OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				Uri uri = Uri.parse("http://www.exam-portal.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		c.setOnNeutralButton("稍后再说", new OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}
}
