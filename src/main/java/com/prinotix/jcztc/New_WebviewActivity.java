/*
 * Shows a server page whose relative path arrives in the "path" extra. Spaces in the path are
 * escaped. A background thread then sends an HTTP HEAD request, and `handler` either switches to
 * the error layout or sets up and loads the `WebView`. Five buttons run `btnclick` in the page
 * with their tag. The "xxjd" tag needs user power "1"; otherwise it goes through
 * `JianHuMiMa_dialog`, and a result code of 20 from that dialog runs the same script. Links inside
 * the page open `ImageActivity`, and the back key walks the web history before closing.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.znjxpt.JianHuMiMa_dialog;
import com.prinotix.znjxpt.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 网页资源展示界面
 */

@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "ShowToast", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.FROYO)
public class New_WebviewActivity extends BookBusBasicActivity{
	SupportScrollEventWebView newweb;
	
	//服务器根目录之后的路径
	String path = "";
	//空格已转义的路径
	String usr_path =  "";
	//加载页面
	ProgressDialog pa;
	//结果响应标识
	private static final int MSG_SHOW_ERROR = 0;
	// Codes sent by `check_load` to choose between the error layout and loading the page.
	private static final int MSG_INIT_WEB = 1;
	//消息处理机制
	Handler handler;	
	//按钮定义
	Button btn_zhu,btn_xiang,btn_jie,btn_gong,btn_zhi;
	//权限信息定义
	User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `init` must run before `usr_path` is computed, because it sets `path`. For example, "a
		// b/c.htm" becomes "a%20b/c.htm"; only spaces are replaced.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_webview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		usr_path = path.replace(" ","%20");		
		// Created on the main thread, so the layout swap and `WebView` setup happen here and not
		// on the `check_load` thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_SHOW_ERROR://文件不存在
						setContentView(R.layout.error);
						break;
					case MSG_INIT_WEB://初始化网页
						iniWebView();
						break;
				}
			}
		};	
		// Started only after `handler` is assigned, because the thread reports through it.
		check_load cl = new check_load(SystemConfig.books_url+usr_path);
		cl.start();
	}

	public void init(){
		user = new UserConfig(this).getCurrentUser();
		ExitApplication.getInstance().addActivity(this);
		path = getIntent().getStringExtra("path");
		newweb=(SupportScrollEventWebView)findViewById(R.id.new_web);
		btn_zhu=(Button)findViewById(R.id.zhubutishi);
		btn_xiang=(Button)findViewById(R.id.xiangxijieda);
		btn_jie=(Button)findViewById(R.id.jiehoufansi);
		btn_gong=(Button)findViewById(R.id.gonggulianxi);
		btn_zhi=(Button)findViewById(R.id.zhishidian);	
		// Each button stores the tag that `btn_open` passes to `btnclick`.
		btn_zhu.setOnClickListener(new btn_open("zbts"));
		btn_xiang.setOnClickListener(new btn_open("xxjd"));
		btn_jie.setOnClickListener(new btn_open("jhfs"));
		btn_gong.setOnClickListener(new btn_open("gglx"));
		btn_zhi.setOnClickListener(new btn_open("zsd"));	
	}
	
	//检查页面是否存在并通知处理结果
	class check_load extends Thread{
		String url;
		Message msg = null;
		check_load(String path){
			url = path;
		}
		public void run(){
			// A HEAD request fetches only the status line. A 404 shows the error layout, any other
			// status loads the page, and a protocol or I/O failure also shows the error layout.
			HttpHead req = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp;
			try {
				resp = client.execute(req);
				if(resp.getStatusLine().getStatusCode() == 404){
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					handler.sendMessage(msg);
				}else{
					msg = new Message();
					msg.what = MSG_INIT_WEB;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_SHOW_ERROR);
			}
			
		}
	}
	
	//网络页面加载方法
	@SuppressLint("NewApi")
	public void iniWebView(){
		newweb.setWebViewClient(new HelloWebViewClient());
		WebSettings websetting=newweb.getSettings();		
		// `LOAD_NO_CACHE` makes every load go to the network. The `myJavaScript` object is exposed
		// to page scripts under the name "zbtslast".
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		websetting.setPluginState(WebSettings.PluginState.ON);
		websetting.setJavaScriptEnabled(true);
		websetting.setPluginsEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		websetting.setBuiltInZoomControls(true);
		newweb.setWebViewClient(new HelloWebViewClient());
		newweb.addJavascriptInterface(new myJavaScript(), "zbtslast");
		newweb.loadUrl(SystemConfig.books_url+ usr_path);
		Log.d("jcztc", "-------"+SystemConfig.books_url+ usr_path);
	}
	
	//根据返回结果显示详细解答
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// `requestCode` is not checked; any result with code 20 reveals the "xxjd" answer as a
		// permitted click would.
		if(20 == resultCode){
			newweb.loadUrl("javascript:btnclick('xxjd')");  
		}
	}
		
	//返回键处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the `WebView` history; at the first page it
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && newweb.canGoBack()) {  
	        newweb.goBack();  
	        return true;  
	    }else{
			if (keyCode == KeyEvent.KEYCODE_BACK) this.finish();
			return super.onKeyDown(keyCode, event);
		} 
	}
	
	//网页加载相关回调
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			pa.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		/**
		 * Returning true stops the `WebView` from navigating, so every link followed from the page
		 * opens in `ImageActivity` with the "url" extra.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(New_WebviewActivity.this,ImageActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            return true;
        }
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A new cancelable dialog is shown at each page start and dismissed in
			// `onPageFinished` or `onReceivedError`.
			pa = new ProgressDialog(New_WebviewActivity.this);
			pa.setMessage("正在拼命加载中");
			pa.setCancelable(true);
			pa.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pa.dismiss();
			super.onPageFinished(view, url);
		}
	}

	//按钮监听判别
	class btn_open implements View.OnClickListener{
		String type;
		public btn_open(String tag){
			type = tag;
		}
		public void onClick(View v) {
			// "zbts" first runs `next()` and then `btnclick('zbts')`. Other tags, for example
			// "gglx", run only `javascript:btnclick('gglx')`.
			if(!type.equals("xxjd")){
				if(type.equals("zbts")){
					newweb.loadUrl("javascript:next();");
				}
				newweb.loadUrl("javascript:btnclick('" + type  + "')");
			}else{
				// Users whose power is "1" see the "xxjd" answer at once. Others open the dialog
				// with request code 100, and its result is handled in `onActivityResult`.
				if(user.getPower().equals("1")){
					newweb.loadUrl("javascript:btnclick('xxjd')");   
				}else{
					Intent itt = new Intent();
					itt.setClass(New_WebviewActivity.this, JianHuMiMa_dialog.class);
					startActivityForResult(itt,100);
				}
			}
		}
	}

	//供网页脚本调用的接口
	class myJavaScript{
		public myJavaScript(){
			
		}
		/**
		 * Called by page script through the "zbtslast" interface; it shows a toast saying the
		 * current step is already the last one.
		 */
		public void nextLast(){
			Toast.makeText(New_WebviewActivity.this,"当前已是最后一步",2000).show();
		}
	}

	// Empty override, so `setTitle` calls are ignored here.
	@Override
	public void setTitle(String title) {
		
	}	
}
