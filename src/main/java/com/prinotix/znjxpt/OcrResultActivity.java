/*
 * Shows a captured photo, sends it as a Base64 string to the OCR search server on a worker thread,
 * and renders the HTML that comes back in a web view. SearchTask runs off the UI thread and posts
 * start, result and failure messages to the Handler built in onCreate; that Handler owns the
 * progress dialog and switches which views are visible. A 90-second TimerTask posts a timeout
 * through the same Handler. The loaded page can call back through the "android" JavaScript bridge
 * to open an answer screen. The Handler must be assigned before the first SearchTask starts,
 * because run() posts to it straight away.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.Base64;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.ElasticInterpolator;
import com.lorvaro.wedgit.Panel;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.camera.MyCamerasActivity;
import com.prinotix.znjxpt.page.Answer_Help;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" }) 
public class OcrResultActivity extends LftBaseActivity implements Panel.OnPanelListener{

	TextView btn_playpic,btn_notFound;
	LinearLayout lay_more;
	ScrollView scro;
	ImageView ocr_imageview;
	TextView text_ocrResult;
	SupportScrollEventWebView web_search;
	Handler handler;
	UserConfig save;
	User user;
	// Both paths come from the launching intent's extras. imagePath is decoded once for display
	// and again in each SearchTask for upload.
	public   String imagePath,questPath;
	String ocrResult,status;
	Button reset;
	CustomAlertDialog c;
	private static final int MSG_SEARCH_START=5;//开始搜索
	private static final int MSG_TIMEOUT=1;//超时
	private static final int MSG_SEARCH_FAILED=4;//搜索失败
	private static final int MSG_SEARCH_RESULT=6;//显示搜索结果
	// The only TimerTask is scheduled once, in onCreate, and any terminal message cancels the
	// timer. A cancelled Timer cannot take new tasks, so a later "more results" search runs with
	// no timeout.
	Timer timer=new Timer();//超时处理
	Panel panel;
	private Panel topPanel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ocrresultactivity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		save=new UserConfig(this);
		user=save.getCurrentUser();
		initView();
		// The task reads handler only when it fires, 90000 ms from now, and onCreate assigns
		// handler a few lines below.
		timer.schedule(task, 90000);
		Intent intent=getIntent();
		imagePath=intent.getStringExtra("imagePath");
		questPath=intent.getStringExtra("questPath");
		ocr_imageview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		// Built on the main thread, so handleMessage runs on the UI thread. This is why the worker
		// thread and the timer thread both report through it instead of touching views.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SEARCH_START:
					// Every search makes a new dialog and overwrites pd. dismissDialog and the
					// back-key handlers then act on the latest one.
					pd = new ProgressDialog(OcrResultActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setMessage("正在努力识别中....");
					pd.setCancelable(false);
					pd.show();
					pd.setOnKeyListener(onKeyListener);
					break;
				case MSG_TIMEOUT://超时搜索
					pd.dismiss();
					timer.cancel();
					// On timeout the results area is hidden and the retake button is shown. The
					// dialog's OK button still finishes the activity.
					btn_playpic.setVisibility(View.VISIBLE);
					scro.setVisibility(View.GONE);
					lay_more.setVisibility(View.GONE);
					showMessageDialog("搜索超时，请您重新发送");
					break;
				case MSG_SEARCH_FAILED:
					pd.dismiss();
					timer.cancel();
					showMessageDialog("搜索失败,请您重新发送");
					break;
				case MSG_SEARCH_RESULT://显示搜索结果
					pd.dismiss();
					timer.cancel();
					scro.setVisibility(View.VISIBLE);
					// msg.obj is the raw response string from HttpJson.getJsonStr. The base URL
					// lets relative links and scripts in that HTML resolve against the search
					// server.
					web_search.loadDataWithBaseURL("http://ocr.example:9096/OCR-Search", msg.obj.toString(), "text/html", "utf-8", "");
				default:
					break;
				}
			}
		};
		// The first search asks for 5 results. The "more" click asks again with number "10".
		SearchTask search=new SearchTask("1", "search", "5");
		search.start();
		
	}
	
	@SuppressWarnings("unused")
	private class AndroidBridge {
		@SuppressWarnings("unused")
		public void openQuest(String fileName,String questTyle) {
			Intent intent=new Intent(OcrResultActivity.this,NewAnswerActivity.class);
			intent.putExtra("cmd", "soundAnswer");
			intent.putExtra("fileName", fileName);
			intent.putExtra("questTyle", questTyle);
			intent.putExtra("from", "");
			intent.putExtra("source", "3");
			startActivity(intent);
		}
	}
	public void dismissDialog() {
		// Returns early while finishing, so it never dismisses a dialog whose window is being torn
		// down.
		if (isFinishing()) {
			return;
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	//检查摄像头
	public void check_openCamera(){
		// A false setting opens the in-app camera for another capture-and-OCR round. A true
		// setting just finishes, returning to whatever started this screen.
		boolean isCallSystemCamara = new UserConfig(OcrResultActivity.this).getCamreaDefault();
		if (isCallSystemCamara == false) {// 调用自己的摄像头
			Intent intent = new Intent(this,MyCamerasActivity.class);
			intent.putExtra("type", "captureAndOcr");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		} else {// 调用系统相机
			finish();
		}
	}
		private ProgressDialog pd;
		@SuppressLint("NewApi")
		private void initView() {
			// topPanel and panel refer to the same view. It is opened with animation at start
			// using the elastic interpolator.
			topPanel=panel = (Panel) findViewById(R.id.topPanel);
			panel.setOnPanelListener(this);
			panel.setInterpolator(new ElasticInterpolator(1, 1.0f, 0.3f));
			panel.setOpen(true, true);
			btn_notFound=(TextView) findViewById(R.id.btn_notFound);
			btn_notFound.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// getPower() must not be null here. Power "1" forwards straight away; other
					// users need SystemConfig.qiuzhu set, or they only get a toast.
					if(user.getPower().equals("1")){//乐师
						Intent intent=new Intent(OcrResultActivity.this,SendToAnswerActivity.class);
						intent.putExtra("imagePath",imagePath );
						intent.putExtra("questPath",questPath );
						startActivity(intent);
					}else{//乐生
						if(SystemConfig.qiuzhu ==true){
							Intent intent=new Intent(OcrResultActivity.this,SendToAnswerActivity.class);
							intent.putExtra("imagePath",imagePath );
							intent.putExtra("questPath",questPath );
							startActivity(intent);
						}else{
							Toast.makeText(OcrResultActivity.this, "您还不是乐辅通会员，请充值", 0).show();
						}
					}
					
				}
			});
			// For power "1" the button is hidden, so its power-"1" branch above is not reachable
			// by tapping.
			if(user.getPower().equals("1")){//乐师或者 本地创建的乐士
				btn_notFound.setVisibility(View.GONE);
			}
			scro=(ScrollView) findViewById(R.id.scro_view);
			web_search=(SupportScrollEventWebView) findViewById(R.id.web_search);
			lay_more=(LinearLayout) findViewById(R.id.lay_more);
			btn_playpic=(TextView) findViewById(R.id.btn_playpic);
			btn_playpic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					check_openCamera();
				}
			});
			text_ocrResult=(TextView) findViewById(R.id.text_ocrResult);
			ocr_imageview=(ImageView) findViewById(R.id.ocr_imageview);
			web_search.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = web_search.getSettings();
			webSettings.setJavaScriptEnabled(true);  	
			webSettings.setBuiltInZoomControls(true);  
			webSettings.setSupportZoom(true); 
			web_search.addJavascriptInterface(new AndroidBridge(), "android");
			web_search.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onGeolocationPermissionsShowPrompt(String origin,
						GeolocationPermissions.Callback callback) {
					// Grants location to every origin, and false means the grant is not
					// remembered.
					callback.invoke(origin, true, false);
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// newProgress is 0 to 100 while window progress runs 0 to 10000. For example,
					// 50 becomes 5000, which is half.
					getWindow().setFeatureInt(Window.FEATURE_PROGRESS,newProgress * 100);
					super.onProgressChanged(view, newProgress);
				}
				@Override
				public void onReceivedTitle(WebView view, String title) {
					setTitle(title);
					super.onReceivedTitle(view, title);
				}
			});
			
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_TIMEOUT;
				// The handler ignores this text and shows its own timeout message.
				msg.obj = "服务器访问超时,请稍后再试";
				handler.sendMessage(msg);
			}
		};
		
		public void onclick(View v){
			int id=v.getId();
			switch(id){
			case R.id.btn_back:
				finish();
				break;
			case R.id.lay_more://更多结果
				// Hiding the row before starting keeps repeated taps from launching overlapping
				// searches.
				lay_more.setVisibility(View.GONE);
				SearchTask search=new SearchTask("1", "search", "10");
				search.start();
				break;
				
			}
		}
		/**
		 * 搜索结果线程
		 */
		class SearchTask extends Thread{
			/**
			 * key is never assigned; the image is sent from imagePath instead.
			 */
			String action,stype,number,key;
			Message msg=null;
			public SearchTask(String stype,String action,String number){
				this.action=action;
				this.stype=stype;
				this.number=number;
			}
			@Override
			public void run() {
				//开始搜索
				msg=new Message();
				msg.what=MSG_SEARCH_START;
				handler.sendMessage(msg);
				try{
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("stype",stype));// 搜索方式
					param.add(new BasicNameValuePair("num", number));// 搜索结果的条数
					Bitmap mBitmap = BitmapFactory.decodeFile(imagePath);						
					param.add(new BasicNameValuePair("key", Base64.bitMapToString(mBitmap)));	// 搜索的数据 
					param.add(new BasicNameValuePair("sbj", "11111"));// 学科
					param.add(new BasicNameValuePair("checkErr ", "1"));// 校验模式
					// Both a null result and any exception end in MSG_SEARCH_FAILED, so the user
					// always gets a dialog.
					String result=HttpJson.getJsonStr(SystemConfig.ocrServer,action, param);
					if(result !=null){
						msg=new Message();
						msg.what=MSG_SEARCH_RESULT;
						msg.obj=result;
						handler.sendMessage(msg);
					}else{
						msg=new Message();
						msg.what=MSG_SEARCH_FAILED;
						handler.sendMessage(msg);
					}
				}catch(Exception e){
					e.printStackTrace();
					msg=new Message();
					msg.what=MSG_SEARCH_FAILED;
					handler.sendMessage(msg);
				}
			}
	}
	/**
	 * 设置回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always jumps to Answer_Help with CLEAR_TOP and finishes this screen, whether or not
		// a search is running. super still receives the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pd != null && pd.isShowing()) {
				dismissDialog();
			} 
			Intent intent = new Intent(OcrResultActivity.this, Answer_Help.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
}
	// The progress dialog is not cancelable, so this listener is what lets back close it.
	// Returning false leaves default key handling in place.
	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismissDialog();
			}
			return false;
		}
	};
	/*
	 * 弹出提示
	 */
	public void showMessageDialog(String sendString) {
		c=new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setMessage(sendString);
		// Not cancelable: the only way out is OK, which also finishes the activity, so every
		// failure or timeout ends this screen.
		c.setCancelable(false);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				finish();
			}
		});
		c.show();
	}
	public String getProperties(String key) {
		String value = "";
		UserConfig config = new UserConfig(this);
		// Reads through a fresh UserConfig on each call and returns whatever getString gives,
		// replacing the empty default.
		value = config.getString(key);
		return value;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Cancelling here keeps a pending timeout from posting to the handler after the activity
		// is gone.
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public void onPanelClosed(Panel panel) {
	
	}
	@Override
	public void onPanelOpened(Panel panel) {
		
	}
}
