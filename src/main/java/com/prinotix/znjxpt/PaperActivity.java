/*
 * Shows a paper, homework or online test from the paper server in a WebView and links the page's
 * JavaScript to native dialogs and screens. onCreate reads the launch extras, picks a server URL
 * from the "type" extra (and, for homework, from homeWorkType and havedAnswer), and hands it to
 * Chech_Url. Chech_Url's background thread sends a HEAD request and posts either an error layout
 * or a load request to handler on the UI thread. The page calls AndroidBridge under the name
 * "android"; its dialogs call back into page functions or open NewAnswerActivity. The field url is
 * shared: onCreate, dealHomeWork, focusBtn and mHandler all overwrite it before a load.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled","HandlerLeak" })
public class PaperActivity extends LftBaseActivity {
    // Receives each check_load thread's result. It is only assigned in onCreate, after initView,
    // and handles MSG_SHOW_ERROR and MSG_LOAD_URL.
    Handler handler;

	// Shown on every page start (redirects included) and dismissed when the page finishes or
	// fails.
	ProgressDialog loadingDialog;
	// Hidden by default; only the "homeWorkOfTeacher" branch of onCreate makes it visible.
	TextView btn_open;
	// Set in onCreate after initView returns, so initView reads the current user itself;
	// openAnswer and addHomeWorkQuestHits read this field.
	User user;
	
	// Methods called by the page's JavaScript through the "android" interface
	private  class AndroidBridge {
		// The page calls these on the WebView's bridge thread, so each dialog is built and shown on
		// the UI thread.
		public void startAnswer(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog goes into the shared field c, and the button listeners read c
					// again at click time rather than holding this instance.
					c = new CustomAlertDialog(PaperActivity.this);
					c.setTitle(getString(R.string.app_name));
					c.setMessage("\u7acb\u5373\u5f00\u59cb\u7b54\u5377\uff1f");
					c.setCancelable(false);
					c.setOnPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Runs the page's own startAns function; Cancel instead closes this
							// activity.
							webview.loadUrl("javascript:startAns();");
							c.dismiss();
						}
					});
					c.setOnNeutralButton("\u53d6\u6d88", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
							finish();
						}
					});
					c.show();
				}
			});
		}
		
		/**
		 * Shows text supplied by the page. OK dismisses first and then runs the page's savePaper;
		 * Cancel only dismisses and leaves the page unchanged.
		 */
		public void submitPaper(final String content){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					c = new CustomAlertDialog(PaperActivity.this);
					c.setTitle(getString(R.string.app_name));
					c.setMessage(content);
					c.setCancelable(false);
					c.setOnPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
							webview.loadUrl("javascript:savePaper();");
						}
					});
					c.setOnNeutralButton("\u53d6\u6d88", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
						}
					});
					c.show();
				}
			});
		}
		
		/**
		 * A single-button dialog. OK switches this screen to the result view through mHandler and
		 * broadcasts a list refresh.
		 */
		public void alertDialog(final String content){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					c = new CustomAlertDialog(PaperActivity.this);
					c.setTitle(getString(R.string.app_name));
					c.setMessage(content);
					c.setCancelable(false);
					c.setOnPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
							// mHandler ignores what, so any message, here 0, triggers the same
							// switch.
							mHandler.sendEmptyMessage(0);
							freshHomeWorkNotAnswerList();
						}
					});
					c.show();
				}
			});
		}
		/**
		 * Same single-button dialog as alertDialog, but OK runs the page's savePaper instead of
		 * switching views.
		 */
		public void alertDialog2(final String content){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					c = new CustomAlertDialog(PaperActivity.this);
					c.setTitle(getString(R.string.app_name));
					c.setMessage(content);
					c.setCancelable(false);
					c.setOnPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							c.dismiss();
							webview.loadUrl("javascript:savePaper();");
						}
					});
					c.show();
				}
			});
		}
		
		/**
		 * Blocked only when all three hold: power "2", open 0 and plan tag "001". For example,
		 * power "2" with open 1 opens the answer; power "1" always opens it.
		 */
		public void openAnswer(String questId,String kemu){
			try {
				// A null power or plan tag throws inside this try; the exception is printed and
				// nothing opens.
				if (user.getPower().equals("2") && open == 0 && user.getPlanTag().equals("001")) {
					Toast.makeText(PaperActivity.this,"\u60a8\u4e0d\u662f\u4f1a\u5458\u6216\u8001\u5e08\u672a\u5141\u8bb8\u8be5\u529f\u80fd",Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(PaperActivity.this, NewAnswerActivity.class);
					intent.putExtra("cmd", "loadDBAnswerHtml");
					intent.putExtra("subject", kemu);
					intent.putExtra("questId", questId);
					intent.putExtra("userName", userName);
					startActivity(intent);
					// Broadcasts the refresh right after starting the answer screen, then records
					// the view on a separate thread.
					freshHomeWorkNotAnswerList();
					// Report the question view to the server
					addHomeWorkQuestHits add = new addHomeWorkQuestHits(questId);
					add.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Unlike openAnswer, passes the work tag and uses the subject from this activity's launch
		 * extras.
		 */
		public void openWrongQuestion(String questId,String timu){
			Intent intent = new Intent(PaperActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("tag", tag);
			intent.putExtra("subject", mSubjcet);
			intent.putExtra("questId", questId);
			intent.putExtra("userName", userName);
			startActivity(intent);
		}
		
		/**
		 * Passes only the question id and subject, with no userName or tag.
		 */
		public void openQuestion(String id,String kemu){
			Intent intent = new Intent();
			intent.setClass(PaperActivity.this, NewAnswerActivity.class);
			intent.putExtra("cmd", "loadDBAnswerHtml");
			intent.putExtra("questId", id);
			intent.putExtra("subject", kemu);
			startActivity(intent);
		}
		
		
	}
	
    
    
    
    
	private Button btn_saveHw = null;
	private SupportScrollEventWebView webview;   //webview
	private String mSubject = "";
	// Read from the "open" extra (default 0); one of the three conditions that block openAnswer.
	int open = 0;
	// Switches to the result view after the answers are submitted
	private Handler mHandler = new Handler(){
		// Reveals the two result tabs, clears the title and highlights the score tab. focusBtn
		// sets url and starts its own checked load.
		public void handleMessage(android.os.Message msg) {
			TextView tmalys = (TextView)findViewById(R.id.btn_look_tm_anlyse);
			tmalys.setVisibility(View.VISIBLE);
			TextView lktj = (TextView)findViewById(R.id.btn_look_chengji_anlyse);
			lktj.setVisibility(View.VISIBLE);
			TextView tv=(TextView)findViewById(R.id.text_title);
			tv.setText("");
			focusBtn(R.id.btn_look_chengji_anlyse);
			// The same URL focusBtn just set; it is loaded here directly, without waiting for the
			// HEAD check.
			url = SystemConfig.PAPER_SERVER_URL+"loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
			webview.loadUrl(url);
			// Tells other screens listening for this action which work tag was just answered.
			Intent mIntent = new Intent("BROADCAST_ONLINE_ANSWER");
			mIntent.putExtra("tag", tag);
			sendBroadcast(mIntent);
		};
	};
	// Binds the views, sets up the save button and configures the WebView, its clients and the
	// JavaScript bridge. It must run before Chech_Url, since loads go through webview.
	private void initView() {
	    loadingDialog = new ProgressDialog(this);
		btn_open=(TextView) findViewById(R.id.btn_open);
		webview=(SupportScrollEventWebView) findViewById(R.id.webview);
		btn_saveHw = (Button)findViewById(R.id.btn_saveHw);
		// A local that hides the field user, which is still unset at this point.
		User user=new UserConfig(this).getCurrentUser();
		if(!user.getPower().equals("1"))
			btn_saveHw.setVisibility(View.GONE);
		btn_saveHw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the user at click time and repeats the power "1" check before opening
				// the send screen.
				User user=new UserConfig(PaperActivity.this).getCurrentUser();
				if(!user.getPower().equals("1"))
					return;
				Intent intent = new Intent(PaperActivity.this, Paper_SendHomeWork_Activity.class);
				intent.putExtra("paperTag", tag);
				intent.putExtra("teacherId", user.getUserName());
				// The "from" extra is forwarded only when it is non-null and non-empty.
				String from = getIntent().getStringExtra("from");
				if(from != null && from.length() > 0){
					intent.putExtra("from", from);
				}
				startActivity(intent);
				// Finishes so the send screen replaces this one.
				finish();
				
			}
		});
		
		webview.getSettings().setJavaScriptEnabled(true);
		final HelloWebViewClient client = new HelloWebViewClient();
		webview.setWebViewClient(client);
		WebSettings websetting = webview.getSettings();
		// Pages are always fetched from the network, so each tab switch shows current server data.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setBuiltInZoomControls(true);       
		webview.setWebChromeClient(new WebChromeClient() {  

          @SuppressLint("NewApi")
			public void onGeolocationPermissionsShowPrompt(String origin,  
                  GeolocationPermissions.Callback callback) {  
              // Grants the location only to the paper server's own pages, without remembering it
              // (retain = false). Every other origin is refused.
              callback.invoke(origin, client.isPaperServerUrl(origin), false);  
              super.onGeolocationPermissionsShowPrompt(origin, callback);  
          }  
            
          @SuppressWarnings("deprecation")
          @Override  
			public void onProgressChanged(WebView view, int newProgress) {  
              // Window progress runs from 0 to 10000, so WebView's 0–100 is scaled by 100; 50
              // becomes 5000, half the bar.
              getWindow().setFeatureInt(Window.FEATURE_PROGRESS,  
              		newProgress * 100);  
              super.onProgressChanged(view, newProgress);  
          }  

          @Override  
			public void onReceivedTitle(WebView view, String title) {  
          	// The page's title becomes the activity title.
          	PaperActivity.this.setTitle(title);  
              super.onReceivedTitle(view, title);  
          }  
      });  
		// Page scripts reach the AndroidBridge methods as window.android.
		webview.addJavascriptInterface(new AndroidBridge(), "android");
		
	}
    // Broadcasts the test type and work tag so listening lists can refresh.
    private void freshHomeWorkNotAnswerList(){
    	Intent intent = new Intent();
    	intent.putExtra("type", testType);
    	intent.setAction("BROADCAST_FRESH_NOWANSWER");
    	intent.putExtra("tag", tag);
    	sendBroadcast(intent);
    }


	private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Server URLs stay in this WebView. Any other URL goes to the system as ACTION_VIEW,
            // and true is returned either way, so the WebView never loads it itself.
            if (isPaperServerUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                // If no installed app handles the URL, the exception is printed and the tap does
                // nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        private boolean isPaperServerUrl(String url) {
            if (url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            Uri server = Uri.parse(SystemConfig.PAPER_SERVER_URL);
            return target.getScheme() != null && target.getScheme().equalsIgnoreCase(server.getScheme())
                    && target.getHost() != null && target.getHost().equalsIgnoreCase(server.getHost())
                    && target.getPort() == server.getPort();
        }
        
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		loadingDialog.setMessage("\u6b63\u5728\u62fc\u547d\u52a0\u8f7d\u4e2d...");
			// Cancelable, so back closes the spinner without stopping the load.
			loadingDialog.setCancelable(true);
			loadingDialog.show();
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		loadingDialog.dismiss();
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Dismisses only if still showing, since onPageFinished may already have closed it.
			if(loadingDialog.isShowing())
				loadingDialog.dismiss();
			
			// Stops and blanks the view so a partial page is not left behind after a load error.
			view.stopLoading();  
			
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
    }

    
	// One of "homeWork", "paper" or "homeWorkOfTeacher", from the "type" extra; onCreate branches
	// on it.
	String type = "";
	String tag = "";
	String userName = "";
	String mSubjcet = "";
	// Holds the current server URL; each branch or tab sets it before Chech_Url is called.
	String url;
	private String testType = "";  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.activity_paper);
		
		ExitApplication.getInstance().addActivity(this);

		// Keeps the screen on while the paper is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
		initView();
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();
		
		type = getIntent().getStringExtra("type");
		testType = getIntent().getStringExtra("testType");
		tag = getIntent().getStringExtra("tag");
		open = getIntent().getIntExtra("open", 0);
		userName = getIntent().getStringExtra("userName");
		mSubjcet = getIntent().getStringExtra("subject");
		// Must exist before any Chech_Url (dealHomeWork's focusBtn starts one too), because the
		// checking thread posts its result to this handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_ERROR:
					// Replaces the whole content view; the WebView and tab buttons are no longer
					// on screen after this.
					setContentView(R.layout.error);
					break;
				case MSG_LOAD_URL:
					// obj carries the URL the checking thread was started with.
					webview.loadUrl(msg.obj.toString());
					break;
				}
			}
		};
		// Each branch sets url; for "paper", the save-homework layout is shown only for power "1".
		if (type.equals("homeWork")) {
			dealHomeWork();
		} else if (type.equals("paper")){
			TextView tv=(TextView)findViewById(R.id.text_title);
			tv.setText("\u8bd5\u5377");
			url=SystemConfig.PAPER_SERVER_URL+"loadPaperByPaperTag?paperTags="+tag+"&accessmode=Android";
			if(user.getPower().equals("1"))
				findViewById(R.id.lay_saveHw).setVisibility(View.VISIBLE);
		} else if (type.equals("homeWorkOfTeacher")) {
			// Teacher's view of the homework
			btn_open.setVisibility(View.VISIBLE);
			TextView tv=(TextView)findViewById(R.id.text_title);
			tv.setText("\u5728\u7ebf\u4f5c\u4e1a");
			url=SystemConfig.PAPER_SERVER_URL+"loadPaperByHomeWorkTag?homeWorktag="+tag+"&accessmode=Android";
		}
		// Checks and loads whichever URL the branch above chose.
		Chech_Url(url);
	}
	// Picks the homework URL. The default is loadHomeWorkPage; homeWorkType 4 overrides it. For
	// example, homeWorkType 4 with havedAnswer 1 shows the statistics tab, and with havedAnswer 0
	// loads the online test.
	private void dealHomeWork() {
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("\u4f5c\u4e1a");
		url = SystemConfig.PAPER_SERVER_URL+"loadHomeWorkPage?homeWorktag="+tag+"&studentId="+userName+"&accessmode=Android";
		int havedAnswer = getIntent().getIntExtra("havedAnswer", 0);
		int homeWorkType = getIntent().getIntExtra("homeWorkType", 0);
		if (homeWorkType == 4) {
			text_title.setText("\u5728\u7ebf\u6d4b\u8bd5");
		}
		if (homeWorkType == 4 && havedAnswer == 1) {
			// Online test already answered: show the statistics
			text_title.setText("");
			TextView lyTextView= (TextView)findViewById(R.id.btn_look_quest);
			lyTextView.setVisibility(View.VISIBLE);
			TextView tj=(TextView)findViewById(R.id.btn_look_tongji);
			tj.setVisibility(View.VISIBLE);
			// focusBtn already starts a check of the statistics URL. The line below sets the same
			// URL, and onCreate then checks it again.
			focusBtn(R.id.btn_look_tongji);
			url = SystemConfig.PAPER_SERVER_URL+"loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
		}
		if (homeWorkType == 4 && havedAnswer == 0) {
			url = SystemConfig.PAPER_SERVER_URL+"loadOnlineWorkByworkTag?homeworkTag="+tag+"&studentId="+userName+"&accessmode=ForAndroid";
		}
	}
	// Skips ids the current layout lacks, so focusBtn works whichever tab buttons exist.
	private void setBtnColorById(int id, int color) {
		TextView tv = (TextView) findViewById(id);
		if (tv != null) {
			tv.setTextColor(color);
		}
	}
	// Resets all five tabs to white and marks the chosen one red. The two question tabs share one
	// URL, and the score and statistics tabs share another. An unknown id leaves url as is and
	// reloads it.
	private void focusBtn(int id) {
		setBtnColorById(R.id.btn_look_tm_anlyse, Color.WHITE);
		setBtnColorById(R.id.btn_look_chengji_anlyse, Color.WHITE);
		setBtnColorById(R.id.btn_look_quest, Color.WHITE);
		setBtnColorById(R.id.btn_look_tongji, Color.WHITE);
		setBtnColorById(R.id.btn_look_errors, Color.WHITE);
		if (id == R.id.btn_look_tm_anlyse) {
			setBtnColorById(id, Color.RED);
			url = SystemConfig.PAPER_SERVER_URL+"loadOnlineWorkByworkTag?homeworkTag="+tag+"&studentId="+userName+"&accessmode=ForAndroid";
		} else if (id== R.id.btn_look_chengji_anlyse) {
			setBtnColorById(id, Color.RED);
			url = SystemConfig.PAPER_SERVER_URL+"loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;

		} else if (id== R.id.btn_look_quest) {
			setBtnColorById(id, Color.RED);
			url = SystemConfig.PAPER_SERVER_URL+"loadOnlineWorkByworkTag?homeworkTag="+tag+"&studentId="+userName+"&accessmode=ForAndroid";
			
		} else if (id == R.id.btn_look_tongji) {
			setBtnColorById(id, Color.RED);
			url = SystemConfig.PAPER_SERVER_URL+"loadWorkOnlineOneStuTJ?workTag="+tag+"&username="+userName;
			
		} else if (id == R.id.btn_look_errors) {
			setBtnColorById(id, Color.RED);
			url = SystemConfig.PAPER_SERVER_URL+"loadOnlineWorkQuestError?homeworkTag="+tag+"&studentId="+userName+"&accessmode=Android";
			
		}
		Chech_Url(url);
	}
    
    
    
    // Back goes through onBackPressed; btn_open opens the statistics screen with homeWorkType 0;
    // every tab id goes to focusBtn.
    public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_look_tm_anlyse:
				focusBtn(v.getId());
			break;
		case R.id.btn_look_chengji_anlyse:
				focusBtn(v.getId());
			break;
		case R.id.btn_look_quest:
				focusBtn(v.getId());
			break;
		case R.id.btn_open:
			Intent intent = new Intent(PaperActivity.this, Paper_HwTongJi_Activity.class);
			intent.putExtra("tag", tag);
			intent.putExtra("userName", userName);
			intent.putExtra("homeWorkType", 0);
			startActivity(intent);
			break;
		case R.id.btn_look_tongji:
			focusBtn(v.getId());
			break;
		case R.id.btn_look_errors:
			focusBtn(v.getId());
			break;
		default:
			break;
		}
	}
    // The most recently built bridge dialog; each bridge method overwrites it.
    CustomAlertDialog c;
    public static final int MSG_SHOW_ERROR=11;
    public static final int MSG_LOAD_URL=12;
    // Returns at once. The result arrives later as MSG_SHOW_ERROR or MSG_LOAD_URL on handler.
    public void Chech_Url(String url) {
		// Each call starts a new thread, and no earlier check is cancelled.
		check_load check=new check_load(url);
		check.start();
	}
	check_load check;
	// Sends a HEAD request to the URL; shows the error layout on 404 or failure, otherwise loads it
	class check_load extends Thread {
		String url;
		Message msg = null;

		check_load(String path) {
			url = path;
		}

		public void run() {
			// Only the status code matters. 404 shows the error layout, any other status (500
			// included) loads the URL, and a request exception also shows the error.
			HttpHead head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse resp = client.execute(head);
				if (resp.getStatusLine().getStatusCode() == 404) {
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					// handler was created on the UI thread, so the message is handled there and
					// the view can be changed.
					PaperActivity.this.handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_LOAD_URL;
					msg.obj = url;
					PaperActivity.this.handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {

				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				PaperActivity.this.handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_SHOW_ERROR;
				PaperActivity.this.handler.sendMessage(msg);
			}

		}
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    // Sends the work tag, question id and current user's name to addHomeWorkQuestHits on its own
    // thread. Network or JSON errors, including a reply without "success", are printed and never
    // reach the UI.
    class addHomeWorkQuestHits extends Thread {
    	String questID = "";
    	addHomeWorkQuestHits(String questId) {
    		questID = questId;
    	}
    	@Override
    	public void run() {
    		List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("homeWorktag", tag));
			params.add(new BasicNameValuePair("questId", questID));
			params.add(new BasicNameValuePair("studentId", user.getUserName()));
            try {
				JSONObject json=HttpJson.getJson(SystemConfig.PAPER_SERVER_URL,"addHomeWorkQuestHits",params);
				json.getBoolean("success");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}
