/*
 * Shows a question's answer in a WebView driven by a bundled HTML page, switching sections by
 * calling JavaScript functions from buttons. onCreate reads the "url" and "title" extras,
 * configures the WebView, registers two Java objects under the names "demo" and "over", and then
 * loads answer.html. The page calls openQuestion, which posts to the main thread a call to
 * iniQuestion with the site URL and the escaped extras. The detailed-answer section opens at once
 * when the current user's power is "1"; otherwise JianHuMiMa_dialog is started, and the section
 * opens only when the result code is 20.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.znjxpt.JianHuMiMa_dialog;
import com.prinotix.znjxpt.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AnswerActivity extends BookBusBasicActivity {
	/**
	 * JavaScript interface methods are called off the UI thread, so they post their WebView and
	 * Toast work through this main-thread handler.
	 */
	private Handler hanlder=new Handler();
	/**
	 * Passed unescaped as the first argument of iniQuestion.
	 */
	private String systemUrl=SystemConfig.webSiteUrl;
	private ProgressWebView webview;
	/** 标题*/
	private TextView top_title;
	LinearLayout jcztc_lay;
	User user;
	
	private void initView(){
		webview=(ProgressWebView) findViewById(R.id.webview);
		top_title=(TextView) findViewById(R.id.top_title);
		jcztc_lay=(LinearLayout) findViewById(R.id.jcztc_lay);
		// The jcztc_lay container is always hidden on this screen.
		jcztc_lay.setVisibility(View.GONE);
	}
	/**
	 * Each section button calls the matching page function and sets the title to match it; ids not
	 * listed in the switch are ignored.
	 */
	public void onclick(View v){
		int id=v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.zhubutishi_button:
			webview.loadUrl("javascript:openzbts()");
			top_title.setText("逐步提示");
			break;
		case R.id.xiangxijieda_button:
			// Only power "1" opens the section directly; any other value starts JianHuMiMa_dialog
			// with request code 20.
			if(user.getPower().equals("1")){
				webview.loadUrl("javascript:openxxjd()");
				top_title.setText("详细解答");
			}else{
				Intent intent=new Intent();
				intent.setClass(this, JianHuMiMa_dialog.class);
				startActivityForResult(intent, 20);
			}
			
			break;
		case R.id.jiehoufansi_button:
			webview.loadUrl("javascript:openjhfs()");
			top_title.setText("解后反思");
			break;
		case R.id.gonggulianxi_button:
			webview.loadUrl("javascript:opengglx()");
			top_title.setText("巩固练习");
			break;
		case R.id.xiangguanzhishidain_button:
			webview.loadUrl("javascript:openxgzsd()");
			top_title.setText("知识点");
			break;
			
		}
	}
	
	 @Override
		public void onBackPressed() {
			 finish();
		}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d("jh", "onActivityResult()");
			super.onActivityResult(requestCode, resultCode, data);
			// Matches the result code 20 set by the started activity; the request code is not
			// examined.
			if(20==resultCode){
					webview.loadUrl("javascript:openxxjd()");
					top_title.setText("详细解答");
			}	
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_answer_activity);
		// user must be set before any click, because the detailed-answer branch reads its power.
		user=new UserConfig(AnswerActivity.this).getCurrentUser();
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		 initView();
		final  String questionPath=this.getIntent().getStringExtra("url");
		final String questionName=this.getIntent().getStringExtra("title");
		// JavaScript is enabled here and both interfaces are registered before answer.html loads,
		// so the page can find them when it calls openQuestion.
		iniWebView();
		webview.findFocus();
		webview.addJavascriptInterface(new Object() {  
            public void openQuestion() {    
                hanlder.post(new Runnable() {  
                    @Override  
                    public void run() {  
                    	// Both extras are escaped because they are spliced into single-quoted
                    	// JavaScript string literals.
                    	webview.loadUrl("javascript:iniQuestion('"+systemUrl+"','"+escapeJs(questionPath)+"','"+escapeJs(questionName)+"')");  
                    }  
                });  
            }  
        }, "demo");
		webview.addJavascriptInterface(new Object() {  
            public void overNext() {    
                hanlder.post(new Runnable() {  
                    @Override  
                    public void run() {  
                    	
                    	Toast.makeText(AnswerActivity.this, "当前已经是最后一步", 1000).show();
                    }  
                });  
            }  
        }, "over");
		
		
		
		webview.loadUrl("file:///android_asset/answer.html");
	
		
	}
	/** 转义单引号字符串中的内容，以便拼入javascript调用 */
	private static String escapeJs(String s){
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again: it's becomes it\'s and a\b becomes a\\b. String.valueOf turns a
		// null extra into the text null.
		return String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'");
	}
	 @Override
	 public void setTitle(String title){
		 // Required by BookBusBasicActivity; valid only after initView has assigned top_title.
		 top_title.setText(title);
	 }
	@SuppressLint("NewApi")
	public void iniWebView() {

		webview.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting = webview.getSettings();
		// Caching is off, so every load fetches fresh content.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		webview.setWebViewClient(new HelloWebViewClient());
		
		
	}
	 
	/**
	 * Makes a blocking request on the calling thread; returns true only for response code 200, and
	 * false for any other code, a malformed URL or an I/O error.
	 */
	public static boolean checkURL(String url) {  
	    boolean value = false;  
	    try {// 利用HttpURLConnection对象从网络中获取网页数据  
	      URL url2 = new URL(url);  
	      HttpURLConnection conn = (HttpURLConnection) url2  
	          .openConnection();  
	      int responseCode = conn.getResponseCode();  
	      if (responseCode != 200) {
	        value = false;  
	      } else {  
	        value = true;  
	      }  
	    } catch (MalformedURLException e) {  
	      e.printStackTrace();  
	    } catch (IOException e) {  
	      e.printStackTrace();  
	    }  
	    return value;  
	  }
	/**
	 * 自定义webviewclient
	 */
	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the requested URL in this same WebView rather than in another app, then
			// returns the default result.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
