/*
 * Builds and saves a question paper on one screen, with the questions shown in a WebView that
 * loads pages from the paper server. onCreate reads the choice parameters from the Intent, and
 * loadQuestsByKonwladges picks a server page from the user's power, the type and
 * TrainOnlineActivity.ChoiceType. The page calls back into myJavaScript to add or remove question
 * ids in mQuestIds, and those calls refresh the preview label through mHandler. The preview toggle
 * and the save and publish buttons then either post the ids through SaveOnlinePaperTask or ask the
 * page's own script to save. A successful save hands the paper tag to Paper_SendHomeWork_Activity.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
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
import com.prinotix.znjxpt.data.GradeSubjectTable;
import com.prinotix.znjxpt.util.UIUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "ShowToast", "SetJavaScriptEnabled", "SimpleDateFormat" })
public class Chose_Paper_TBPaperEdit_Activity extends LftBaseActivity {

	// WebView holding the question pages; its history is also used to return from preview to
	// selection.
	SupportScrollEventWebView web_paper;
	String title = null;

	Button btn_sendHw, btn_send;
	TextView tvHadStow, tvToStow, btn_source, btn_difficulty_number;

	ProgressDialog pd;
	ProgressDialog progressDialog;

	CustomAlertDialog c;

	// Source and difficulty filters below start empty, so the first load asks for questions with
	// no source or difficulty limit.
	String currectKey = "";
	// Knowledge ids from the Intent; encoded for the knowledge-based endpoints but appended raw
	// for the book-based ones.
	String selectKnows = "";
	String bookId;
	// Tag of the last paper saved by SaveOnlinePaperTask; empty until a save succeeds.
	String paperTag = "";
	String rootTitle;
	private boolean mIsWebViewError = false;
	// Question ids picked in the page, in the order they were added, with duplicates refused by
	// addQuest.
	private ArrayList<String> mQuestIds = new ArrayList<String>();

	private String mSubject = "";

	// What values for mHandler: both messages rewrite the preview label with the current count of
	// mQuestIds.
	private static final int MSG_ADD_QUEST = 16;
	private static final int MSG_REMOVE_QUEST = 17;
	User user;
	String type;
	ProgressDialog pa;
	private String quesclass = "";// 题目来源
	private String quesclass_name = "";//来源名称
	private String diff_name = "";//难度名称
	// Already URL-encoded when set by the difficulty dialog, while quesclass holds the plain radio
	// text.
	private String diff = "";// 难度

	// True while picking questions and false while the preview page is shown; the preview button
	// and MSG_REMOVE_QUEST both branch on it.
	private boolean send_bool=true;
	String trainType;
	// Reads the Intent extras, sets which buttons show from type, ChoiceType and user power, then
	// loads the first page. The handler is made last and lives on the main thread, so the label
	// updates posted from the JavaScript callbacks are applied there.
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_bookpaperedit_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		btn_sendHw = (Button) findViewById(R.id.btn_saveHw);
		btn_send = (Button) findViewById(R.id.btn_save);
        user = new UserConfig(this).getCurrentUser();
		title = getIntent().getStringExtra("title");
		bookId=getIntent().getStringExtra("bookId");
		xuan = getIntent().getIntExtra("xuan", 0);
		tian = getIntent().getIntExtra("tian", 0);
		jie = getIntent().getIntExtra("jie", 0);
		from_diff = getIntent().getStringExtra("diff");
		web_paper = (SupportScrollEventWebView) findViewById(R.id.web_paper);
		selectKnows = getIntent().getStringExtra("selectKnows");
        type = getIntent().getStringExtra("type");
		trainType=getIntent().getStringExtra("trainType");
		mSubject = getIntent().getStringExtra("subject");
		tvHadStow = (TextView) findViewById(R.id.btn_hadstow);
		tvToStow = (TextView) findViewById(R.id.btn_tostow);
		btn_source = (TextView) findViewById(R.id.btn_source);
		btn_difficulty_number=(TextView) findViewById(R.id.btn_difficulty_number);
		//按章节布置作业或自动组卷测试时，隐藏选题、来源和难度按钮
		if((type.equalsIgnoreCase("homework") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK")||(type.equalsIgnoreCase("test") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_ZIDONG_BOOK")){
			tvHadStow.setVisibility(View.GONE);
			tvToStow.setVisibility(View.GONE);
			btn_source.setVisibility(View.GONE);
			btn_difficulty_number.setVisibility(View.GONE);
			//显示发布和保存按钮
			btn_sendHw.setVisibility(View.VISIBLE);
			btn_send.setVisibility(View.VISIBLE);
		}
		//如果是学生登录
		if (user.getPower().equalsIgnoreCase("2")) {
			btn_sendHw.setVisibility(View.GONE);
			btn_send.setVisibility(View.GONE);
		}
		if (user.getPower().equalsIgnoreCase("2") && type.equalsIgnoreCase("test")) {
			//老师登录并且是按章节布置作业，隐藏发布和保存按钮
			if (user.getPower().equalsIgnoreCase("1") && type.equalsIgnoreCase("homework") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK") {
				btn_sendHw.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
			}
			//如果是学生测试，隐藏选题相关按钮
			if (user.getPower().equalsIgnoreCase("2") && type.equalsIgnoreCase("test")) {
				tvHadStow.setVisibility(View.GONE);
				tvToStow.setVisibility(View.GONE);
				btn_source.setVisibility(View.GONE);
				btn_difficulty_number.setVisibility(View.GONE);
			}
		}

		// The WebView must be set up before the first loadUrl so the client and script bridges are
		// in place when the page starts.
		iniWebView();
        loadQuestsByKonwladges();
		// Opens on the question-picking tab.
		focusBtn(R.id.btn_tostow);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ADD_QUEST:
					tvHadStow.setText("预览("
							+ mQuestIds.size() + "道)");
					break;
				case MSG_REMOVE_QUEST:
					// During preview the label must keep reading as the return-to-editing button,
					// so a removal does not overwrite it with a count.
					if(send_bool){
						tvHadStow.setText("预览("
								+ mQuestIds.size() + "道)");
					}else {
						tvHadStow.setText("继续编辑");
					}
				
					break;
				}
			}
		};
	}

	// Builds the server URL from type and ChoiceType and loads it. The checks run one after
	// another and a later match overwrites an earlier one; the student-test check comes last and
	// so wins over all. If none match, an empty URL is loaded. Both the "selectKnows" and
	// "subject" extras must be present, because URLEncoder.encode is handed them directly.
	private void loadQuestsByKonwladges() {
		String url = "";
		// 知识点
		String selectKnow = URLEncoder.encode(selectKnows);
		String subject = URLEncoder.encode(mSubject);

		// Knowledge ids here go unencoded, and the current source and difficulty filters are
		// appended so the dialogs below can reload with new ones.
		if (type.equals("test") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK") {
			url = SystemConfig.PAPER_SERVER_URL
					+ "showRandomSelectQuestByBook?knowIds="
					+ selectKnows + "&questNum=2&subject="+subject
				  +"&accessmode=Android" + "&type=选择题" + "&quesclass=" + quesclass
					+"&diff="+diff+"&bookId="+bookId;
		}

		if (type.equals("test") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_ZIDONG_BOOK") {
			// Auto-built paper: the server assembles the whole paper from the counts and
			// difficulty passed in the Intent.
			url = SystemConfig.PAPER_SERVER_URL
					+ "createOnlinePaperToPage?username="+user.getUserName()+"&accessmode=Android&knowIds="
					+ selectKnows + "&subject="+subject
					+ "&bookId="+bookId+"&xuanzeNum="+xuan+"&tiankongNum="+tian+"&jiedaNum="+jie+"&paperDiff="+from_diff;
		}
		if (type.equals("test") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_KNOWLADGE") {
			url = SystemConfig.PAPER_SERVER_URL
					+ "showRandomSelectQuest?knows=" + selectKnow
					+ "&questNum=2&subject="+subject+"&accessmode=ForAndroid&type=选择题"+"&quesclass="+quesclass
					+"&diff="+diff;
		}
		if (type.equalsIgnoreCase("homework") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK") {
			url = SystemConfig.PAPER_SERVER_URL
					+ "createBookPaperToPage?username="+user.getUserName()+"&accessmode=Android&knowIds="
					+ selectKnows + "&subject="+subject
					+ "&bookId="+bookId+"&xuanzeNum="+xuan+"&tiankongNum="+tian+"&jiedaNum="+jie+"&paperDiff="+from_diff;
		}
		if (type.equalsIgnoreCase("homework") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_KNOWLADGE") {
			url = SystemConfig.PAPER_SERVER_URL
					+ "showRandomSelectQuest?knows=" + selectKnow
					+ "&questNum=2&subject="+subject+"&accessmode=ForAndroid&type=选择题"+"&quesclass="+quesclass
					+"&diff="+diff;
		}
		// A student test uses its own endpoint with the same counts, whatever ChoiceType is.
		if(user.getPower().equalsIgnoreCase("2") && type.equalsIgnoreCase("test")){
			url = SystemConfig.PAPER_SERVER_URL
					+ "bookOnlineByStudentDIY?username="+user.getUserName()+"&accessmode=Android&knowIds="
					+ selectKnows + "&subject="+subject
					+ "&bookId="+bookId+"&xuanzeNum="+xuan+"&tiankongNum="+tian+"&jiedaNum="+jie+"&paperDiff="+from_diff;
		}
		System.out.println("url:" + url);
		web_paper.loadUrl(url);
	}

	// The same bridge class is registered under three names so page scripts may call any of them.
	// Each registration is a new instance, but the instances keep no state of their own and act on
	// the activity's fields.
	@SuppressLint("NewApi")
	public void iniWebView() {
		// pa is the loading dialog driven by HelloWebViewClient; it has to exist before any page
		// starts.
		pa = new ProgressDialog(this);
		WebSettings websetting = web_paper.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);// 支持放大缩小
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 设置默认大小
		websetting.setBuiltInZoomControls(true); // 支持缩放
		web_paper.setWebViewClient(new HelloWebViewClient());
		web_paper.addJavascriptInterface(new myJavaScript(), "android");
		web_paper.addJavascriptInterface(new myJavaScript(), "external");
		web_paper.addJavascriptInterface(new myJavaScript(), "fdw");
	}

	// Spinner for the page-side saves; it is dismissed in saveOk once the page reports back.
	public void showProcessDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage("正在保存!");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(false);
		pd.setCancelable(true);
		pd.show();
	}

	// Opens ChoseTitleTimeActivity; its result comes back to onActivityResult under the code given
	// here.
	private void startActivityByRequestCode(int code) {
		Intent data = new Intent();
		data.setClass(this, ChoseTitleTimeActivity.class);
		startActivityForResult(data, code);
	}

	/*
	 * -1：白色；0xffff0000：红色
	 */
	private void focusBtn(int id) {
		// Both tabs are reset to white first, so only the chosen one ends up red; any other id
		// leaves both white.
		initBtn(R.id.btn_hadstow, Color.WHITE);
		initBtn(R.id.btn_tostow, Color.WHITE);
		if (id == R.id.btn_tostow) {
			initBtn(id, Color.RED);
		}
		if (id == R.id.btn_hadstow) {
			initBtn(id, Color.RED);
		}
	}

	private void initBtn(int id, int color) {
		TextView tv = (TextView) findViewById(id);
		tv.setTextColor(color);
	}

	// Click handler for the layout's buttons, chosen by view id.
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.new_btn_back:
			onBackPressed();
			break;
		case R.id.btn_saveHw:
			// paperTag stays empty until a save succeeds, so publishing is refused before a
			// save.
			if(paperTag.equals("")){
				UIUtils.Toast(this, "请先保存试卷");
			}else{
				Intent intent = new Intent();
				intent.setClass(Chose_Paper_TBPaperEdit_Activity.this,
						Paper_SendHomeWork_Activity.class);
				intent.putExtra("paperTag", paperTag);
				intent.putExtra("teacherId", user.getUserName());
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			}

			break;
		case R.id.btn_save:// 保存试卷
			show_paperTile();// 弹框，输入保存试卷的试卷名称
			break;
		case R.id.btn_source://弹框选择题目来源
			Show_source();
			break;
		case R.id.btn_difficulty_number://弹框选择题目难度
			Show_difficulty_number();
			break;

		// Going back to the picking tab reloads the list with the current filters.
		case R.id.btn_tostow:
			focusBtn(v.getId());
			loadQuestsByKonwladges();
			break;
		// Toggles preview. The first press shows only the picked questions and switches to save
		// and publish. The second press restores the filters, steps the WebView back to the
		// picking page and resets the label with the count.
		case R.id.btn_hadstow://预览试卷
			if(send_bool){
				if (mQuestIds.size() == 0) {
					UIUtils.Toast(this, "请先选择题目");
					break;
				}
				send_bool = false;
				focusBtn(v.getId());
				tvHadStow.setText("继续编辑");
				btn_source.setVisibility(View.GONE);
				btn_difficulty_number.setVisibility(View.GONE);
				tvToStow.setVisibility(View.GONE);
				//显示发布和保存按钮
				btn_sendHw.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.VISIBLE);
				// The ids are joined with commas, for example "a,b,c", and the subject is sent in
				// the form GradeSubjectTable.getEng returns.
				String questIds = getQuestIds();
				String url = SystemConfig.PAPER_SERVER_URL
						+ "showSelectQuestByIds?questIds=" + questIds + "&subject="+GradeSubjectTable.getEng(mSubject)
					  +"&accessmode=ForAndroid";
				web_paper.loadUrl(url);
			}else{
				btn_sendHw.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
				btn_source.setVisibility(View.VISIBLE);
				btn_difficulty_number.setVisibility(View.VISIBLE);
				tvToStow.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MSG_ADD_QUEST);
				// goBack relies on the preview page having been loaded on top of the picking page
				// in the same WebView history.
				web_paper.goBack();
				send_bool=true;
			}
			
			break;
		}
	}

	// Routes the save by type and ChoiceType. Knowledge-based homework posts the ids straight away
	// with no time. Book homework asks the page's savePaper script, which answers through saveOk.
	// Tests first open the time screen, and saving goes on in onActivityResult. Outside auto-built
	// papers, a test with no picked questions is refused.
	public void save_Paper() {

		if (TrainOnlineActivity.ChoiceType !="CHOICE_TYPE_ZIDONG_BOOK"&& type.equalsIgnoreCase("test")
				&& mQuestIds.size() == 0) {
			UIUtils.Toast(this, "请添加题目");
		}else{
			
			if (type.equalsIgnoreCase("homework")&& TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_KNOWLADGE") {
				String ids = getQuestIds();
				if (ids.length() == 0) {
					UIUtils.Toast(this, "请添加题目");
					return;
				}
				// Array order matters to SaveOnlinePaperTask: ids, new UUID tag, title, user name,
				// time (empty here), subject code.
				new SaveOnlinePaperTask().execute(ids, UUID.randomUUID().toString(), paperTitie, user.getUserName(),
						 "", GradeSubjectTable.getEng(mSubject));
			}
			if(type.equalsIgnoreCase("homework")&& TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_BOOK"){
				showProcessDialog();
				// The title is escaped so a quote in it cannot end the JavaScript string literal
				// early.
				web_paper.loadUrl("javascript:savePaper('"+escapeJs(paperTitie)+"')");
			}
			// 测试试卷需先选择时间再保存
			if (type.equalsIgnoreCase("test")
					&& (TrainOnlineActivity.ChoiceType =="CHOICE_TYPE_BOOK" || TrainOnlineActivity.ChoiceType =="CHOICE_TYPE_KNOWLADGE")) {
				startActivityByRequestCode(REQUEST_CODE_GRADETIME_SAVE);
			}
			if (type.equalsIgnoreCase("test")&& TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_ZIDONG_BOOK") {
				startActivityByRequestCode(REQUEST_CODE_GRADETIME_ZIDONG_SAVE);
			}
		}

	}

	// 判断链接是否属于试卷服务器
	private static boolean isPaperServerUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(SystemConfig.PAPER_SERVER_URL);
		return target.getScheme() != null && target.getHost() != null
				&& target.getScheme().equalsIgnoreCase(base.getScheme())
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort();
	}

	// 转义后放入 javascript 单引号字符串
	private static String escapeJs(String s) {
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added before a quote would be doubled again. Example: it's becomes it\'s.
		if (s == null) {
			return s;
		}
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	// Request codes for ChoseTitleTimeActivity, read back in onActivityResult.
	private static final int REQUEST_CODE_GRADETIME_SAVE = 0x100;
	private static final int REQUEST_CODE_GRADETIME_FABU = 0x101;
	private static final int REQUEST_CODE_GRADETIME_ZIDONG_SAVE = 0x200;
	EditText paper_name;
	String paperTitie;

	// Asks for the paper name in a full-width dialog, prefilled with the date, the subject and a
	// suffix that depends on whether this is homework. OK refuses an empty name; otherwise it
	// stores the name in paperTitie and calls save_Paper.
	public void show_paperTile() {

		// Cleared on every open, so a name from an earlier save does not carry into this one.
		paperTitie = "";
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = getLayoutInflater();
		View alertDialogView = inflater.inflate(R.layout.paper_title, null);
		dialog.setContentView(alertDialogView);
		TextView okButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_ok);
		TextView cancalButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_cancl);
		paper_name = (EditText) alertDialogView.findViewById(R.id.paper_name);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String date = sdf.format(new Date());
		String titleName =date + mSubject;
		if(type.equals("homework")){
			titleName+="作业";
		}else{
			titleName+="试卷";
		}
		paper_name.setText(titleName);

		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paperTitie = paper_name.getText().toString();
				if (paperTitie.equals("") || paperTitie == null) {
					paper_name.setError("试卷名称不能为空");
				} else {
					save_Paper();
					dialog.dismiss();
				}

			}
		});

		cancalButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);

	}

	// 选题难度 弹框
	int diff_id = 0;
	// Both hold the checked radio id from their dialogs; 0 means nothing was picked during this
	// opening, since resource ids are never 0.
	int source_id=0;
	// Difficulty dialog. Each change records the checked button's label and stores it, with a
	// suffix, URL-encoded in diff. Confirming with no choice clears diff, then the list reloads
	// with the new filter.
	public void Show_difficulty_number() {
		diff_id=0;//点击时把标记重置为0
		
		final View view = LayoutInflater.from(this).inflate(
				R.layout.paper_nandu, null);
		RadioGroup rg = (RadioGroup) view
				.findViewById(R.id.rg_difficulty);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				diff_id = group.getCheckedRadioButtonId();
				RadioButton rb_num=(RadioButton) view
						.findViewById(diff_id);
				diff = URLEncoder.encode(rb_num.getText().toString()+"题");
				diff_name=rb_num.getText().toString();
			}
		});

		c = new CustomAlertDialog(this);
		c.setTitle("请选择题目难度");
		c.setContentView(view);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if(diff_id==0){//未选择标识为0，默认不限制
				diff="";
				diff_name="不限难度";
			}
				btn_difficulty_number.setText(diff_name);
				c.dismiss();
				loadQuestsByKonwladges();
			}
		});
		c.show();

	}
	
	// 选题来源 弹框
	public void Show_source() {
		// Source dialog, built the same way as the difficulty one. Only the three known radio ids
		// set quesclass, and confirming with no choice clears it before reloading.
		source_id=0;//点击时把标记重置为0
		
		final View view = LayoutInflater.from(this).inflate(
				R.layout.paper_source, null);
		RadioGroup rg = (RadioGroup) view
				.findViewById(R.id.rg_sources);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				source_id = group.getCheckedRadioButtonId();//source_id为点击时获取到的RadioButton的id
				if(R.id.rb_redian==source_id){
					//此时点击的是  热点题按钮，选出其对应的quesclass
					quesclass = ((RadioButton)view.findViewById(R.id.rb_redian)).getText().toString();
					quesclass_name = ((RadioButton)view.findViewById(R.id.rb_redian)).getText().toString();
				}else if(R.id.rb_zhenti==source_id){
					quesclass = ((RadioButton)view.findViewById(R.id.rb_zhenti)).getText().toString();
					quesclass_name = ((RadioButton)view.findViewById(R.id.rb_zhenti)).getText().toString();
				}else if(R.id.rb_xiaozhenti==source_id){
					quesclass = ((RadioButton)view.findViewById(R.id.rb_xiaozhenti)).getText().toString();
					quesclass_name = ((RadioButton)view.findViewById(R.id.rb_xiaozhenti)).getText().toString();
				}
				
			}
		});
		
		c = new CustomAlertDialog(this);
		c.setTitle("请选择题目来源");
		c.setContentView(view);
		c.setCancelable(true);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(source_id==0){//未选择标识为0，默认不限制
					quesclass="";
					quesclass_name="不限来源";
				}
				c.dismiss();
				btn_source.setText(quesclass_name);
				loadQuestsByKonwladges();
			}
		});
		c.show();
	}

	// Joins the ids with commas and no trailing comma: ["a","b","c"] gives "a,b,c", ["a"] gives
	// "a" and an empty list gives "".
	private String getQuestIds() {
		String ret = "";
		for (int i = 0; i < mQuestIds.size(); i++) {
			if (mQuestIds.size() == 1) {
				ret += mQuestIds.get(i);
			} else if (i != mQuestIds.size() - 1) {
				ret += mQuestIds.get(i) + ",";
			} else {
				ret += mQuestIds.get(i);
			}
		}
		return ret;
	}

	// Same spinner as showProcessDialog() but with a caller-supplied message; both write to pd, so
	// saveOk closes whichever was shown last.
	public void showProcessDialog(String text) {
		pd = new ProgressDialog(this);
		pd.setMessage(text);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(false);
		pd.setCancelable(true);
		pd.show();
	}

	// Default title: school name plus subject, plus a suffix only for "homework" or "test" types.
	private String getTestTitle() {
		String ret = user.getSchoolName() + mSubject;

		if (type.equalsIgnoreCase("homework")) {
			ret += "在线作业";
		}
		if (type.equalsIgnoreCase("test")) {
			ret += "在线测试";
		}
		return ret;
	}

	// Runs after the time screen returns RESULT_OK with data, and reads its "time" extra.
	// Picked-question tests go to SaveOnlinePaperTask. Auto-built tests ask the page's
	// saveOnlinePaper script, with time written into the call as a bare argument.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			String time = data.getStringExtra("time");
			String title;//试卷名称，未填写时使用默认名称
			// paperTitie is set by show_paperTile before save_Paper opens the time screen, so it
			// is non-null here.
			if (paperTitie.equals("")) {
				title = getTestTitle();
			} else {
				title = paperTitie;
			}
			
			switch (requestCode) {
			case REQUEST_CODE_GRADETIME_SAVE:// 保存所选题目
				// The seventh argument is not read by doInBackground.
				new SaveOnlinePaperTask().execute(getQuestIds(), UUID.randomUUID().toString(),
						title, user.getUserName(),
						time, GradeSubjectTable.getEng(mSubject),paperTitie);
				break;
			case REQUEST_CODE_GRADETIME_ZIDONG_SAVE:// 自动组卷
				showProcessDialog();
				web_paper.loadUrl("javascript:saveOnlinePaper('"+escapeJs(paperTitie)+"',"+time+")");
				break;
			}
		}
	}

	// Keeps paper-server links inside the WebView and sends any other link to the system through
	// ACTION_VIEW. If nothing can open it, the link is dropped. Both paths return true, so the
	// WebView never follows a link by itself.
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isPaperServerUrl(url)) {
				view.loadUrl(url);
				return true;
			}
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Not cancelable, so the user waits until onPageFinished or onReceivedError closes it.
			pa.setMessage("正在拼命加载中...");
			pa.setCancelable(false);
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
			// The isShowing check lets this run even when no load dialog is up.
			if (pa.isShowing()) {
				pa.dismiss();
			}
			mIsWebViewError = true;
			UIUtils.Toast(Chose_Paper_TBPaperEdit_Activity.this,
					description);
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/*********************** 保存在线试题到服务器 **************************************/
	class SaveOnlinePaperTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Posts the picked ids to the server in the background. array[4] (time) is sent only for
		 * non-homework types. Knowledge-based homework by power "1" goes to savePaper, and every
		 * other case to saveOnlinePaper. The result is the JSON "success" flag, and any exception
		 * counts as a failure.
		 */
		String tag; // the tag sent, kept as paperTag once the server has saved it

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... array) {
			ArrayList<NameValuePair> p = new ArrayList<NameValuePair>();
			tag = array[1];
			p.add(new BasicNameValuePair("questIds", array[0]));
			p.add(new BasicNameValuePair("paperTags", array[1]));
			p.add(new BasicNameValuePair("paperTitle", array[2]));
			p.add(new BasicNameValuePair("username", array[3]));

			if (type.equalsIgnoreCase("homework")) {
				p.add(new BasicNameValuePair("subject", array[5]));
			} else {
				p.add(new BasicNameValuePair("times", array[4]));
				p.add(new BasicNameValuePair("subject", array[5]));
			}
			try {
				String action = "saveOnlinePaper";
				if (type.equalsIgnoreCase("homework") && user.getPower().equalsIgnoreCase("1") && TrainOnlineActivity.ChoiceType=="CHOICE_TYPE_KNOWLADGE"){
					action = "savePaper";
				}
				return HttpJson.getJson(
						SystemConfig.PAPER_SERVER_URL, action, p).getBoolean("success");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Only a confirmed save sets paperTag, which is what unlocks the publish button.
				paperTag = tag;
				UIUtils.Toast(Chose_Paper_TBPaperEdit_Activity.this,
						"保存成功!");
			} else {
				UIUtils.Toast(Chose_Paper_TBPaperEdit_Activity.this,
						"保存失败!");
			}
		}
	}

	/***************** JAVASCRITP ********************/
	class myJavaScript {

		/**
		 * Methods called from page scripts. WebView runs them off the main thread, so label
		 * changes go through mHandler.
		 */
		public myJavaScript() {
		}

		/**
		 * Opens the question in NewAnswerActivity; the subject argument is ignored and mSubject is
		 * sent.
		 */
		public void openQuestion(String questId, String subject) {
			Intent intent = new Intent(Chose_Paper_TBPaperEdit_Activity.this,
					NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("tag", "");
			intent.putExtra("questId", questId);
			intent.putExtra("userName",
					user.getUserName());
			intent.putExtra("subject", mSubject);
			startActivity(intent);
		}

		public void openQuest(String questId) {
			Intent intent = new Intent(Chose_Paper_TBPaperEdit_Activity.this,
					NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("tag", "");
			intent.putExtra("questId", questId);
			intent.putExtra("userName",
					user.getUserName());
			intent.putExtra("subject", mSubject);
			startActivity(intent);
		}

		/**
		 * Refuses a new id once the list reaches the user's getZjMaximum() limit, and refuses
		 * duplicates. In both cases it returns before posting the label update.
		 */
		public void addQuest(String id) {
			if (mQuestIds.size() >= user.getZjMaximum()) {
				 Toast.makeText(Chose_Paper_TBPaperEdit_Activity.this,"组卷题目数不能超过30道",
				 Toast.LENGTH_LONG).show();
				 return;
			} else {
				if (!mQuestIds.contains(id)) {
					mQuestIds.add(id);
				} else {
					UIUtils.Toast(Chose_Paper_TBPaperEdit_Activity.this,
							"已添加");
					return;
				}

			}
			mHandler.sendEmptyMessage(MSG_ADD_QUEST);
		}

		/**
		 * ArrayList.remove(Object) drops the first equal id; an unknown id leaves the list as is,
		 * but the label is still refreshed.
		 */
		public void removeQuest(String id) {
			mQuestIds.remove(id);

			mHandler.sendEmptyMessage(MSG_REMOVE_QUEST);
		}

		/**
		 * Shows the page's message, and on confirm calls back into the page to start its timer.
		 */
		public void startPaperTime(String content) {
			c = new CustomAlertDialog(Chose_Paper_TBPaperEdit_Activity.this);
			c.setTitle(getString(R.string.app_name));
			c.setMessage(content);
			c.setCancelable(false);
			c.setOnPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					c.dismiss();
					web_paper.loadUrl("javascript:startPaperTimeCallBack();");
				}
			});
			c.show();
		}

		public void alertDialog(String content) {
			c = new CustomAlertDialog(Chose_Paper_TBPaperEdit_Activity.this);
			c.setTitle(getString(R.string.app_name));
			c.setMessage(content);
			c.setCancelable(false);
			c.setOnPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					c.dismiss();
				}
			});
			c.show();
		}

		/**
		 * Confirming asks the page to save; unlike submitPaper there is no cancel.
		 */
		public void alertDialog2(String content) {
			c = new CustomAlertDialog(Chose_Paper_TBPaperEdit_Activity.this);
			c.setTitle(getString(R.string.app_name));
			c.setMessage(content);
			c.setCancelable(false);
			c.setOnPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					c.dismiss();
					web_paper.loadUrl("javascript:savePaper();");
				}
			});
			c.show();
		}

		public void submitPaper(String content) {
			c = new CustomAlertDialog(Chose_Paper_TBPaperEdit_Activity.this);
			c.setTitle(getString(R.string.app_name));
			c.setMessage(content);
			c.setCancelable(false);
			c.setOnPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					c.dismiss();
					web_paper.loadUrl("javascript:savePaper();");
				}
			});
			c.setOnNeutralButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					c.dismiss();
				}
			});
			c.show();
		}

		/**
		 * Called by the page after a page-side save. pd is null-checked because it is only created
		 * by showProcessDialog. Any success value other than "false" (any letter case) counts as
		 * success and opens the publish screen with the page's tag.
		 */
		public void saveOk(String success, String papertag) {
			if (pd != null) {
				pd.dismiss();
			}
			if (success.equalsIgnoreCase("false")) {
				UIUtils.Toast(Chose_Paper_TBPaperEdit_Activity.this,
						"保存失败,请重新选择知识点出题!");
			} else {
				Intent intent = new Intent();
				intent.setClass(Chose_Paper_TBPaperEdit_Activity.this,
						Paper_SendHomeWork_Activity.class);
				intent.putExtra("paperTag", papertag);
				intent.putExtra("teacherId", user.getUserName());
				intent.putExtra("type", type);
				startActivity(intent);
				finish();
			}
		}
	}

	/***************** JAVASCRITP结束 ********************/
	int xuan = 0;
	// Counts from the Intent, sent as xuanzeNum, tiankongNum and jiedaNum; from_diff is sent as
	// paperDiff.
	int tian = 0;
	int jie = 0;
	String from_diff = "";
	/******************* 其他 *********************/
	Handler mHandler;

	// Asks before leaving; confirming finishes the activity.
	public void show_finish() {

		// 自定义一个dialog
		c = new CustomAlertDialog(Chose_Paper_TBPaperEdit_Activity.this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage("是否放弃当前操作,退出当前页？");
		c.setCancelable(true);
		c.setOnPositiveButton("是", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
			}
		});
		c.setOnNeutralButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}

	// Back closes the activity at once, without the show_finish prompt and without stepping back
	// in WebView history.
	@Override
	public void onBackPressed() {
		finish();
	}

}
