/*
 * Shows an online book store page in a WebView and lets that page add books to a local shelf.
 * onCreate builds the views, configures the WebView, registers a JavaScript bridge named
 * "marketapp", and checkNet then shows either a no-network panel or the store page for one
 * subject. The page calls downloadbook, which asks the user to confirm and then runs downFile.
 * downFile fetches the cover off the UI thread, serializes a LocalBook under
 * ZNCPConfig.bookbus_root and broadcasts "bookshelf"; the page can call isBookDonloaded to check
 * whether that file exists. Field c holds whichever dialog was created last and is shared by the
 * bridge, the task and showDialogs.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.jcztc.BookBusBasicActivity;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.jcztc.util.NetUtils;
import com.prinotix.jcztc.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
public class ChoseBookMarketActivity extends BookBusBasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_book_market_activity);
		ExitApplication.getInstance().addActivity(this);

		user = new UserConfig(ChoseBookMarketActivity.this).getCurrentUser();

		// The screen stays on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		iniView();
		iniWebView();
		// This must come after iniView has assigned webview and before checkNet loads the first
		// page, so that the page's scripts can already reach the bridge.
		webview.addJavascriptInterface(new MyJavaScript(), "marketapp");
		checkNet();
	}

	private final String[] GRADE = {"aaa","aaa","aaa"};
	private final String[] SUBJCET = {"bbb","bbb","bbb"};
	private final String[] PUBLISH = {"ccc","ccc","ccc"};
	// Each spinner lists three fixed entries, and its listeners are empty, so choosing an entry
	// never changes the loaded page or any field.
	private void initSpinner() {
			ArrayAdapter<String> grade =new ArrayAdapter<String>(this,  
				       android.R.layout.simple_spinner_item, GRADE);  
			 Spinner spGrade = (Spinner) findViewById(R.id.spn_chose_grade);  
			  spGrade.setAdapter(grade);  
			 grade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
			  /** 添加Spinner事件监听 */   
			  spGrade.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   
			    @Override   
			    public void onItemSelected(AdapterView<?> parent, View view, int position,long id)   
			    {   
			    } 
			    @Override   
			    public void onNothingSelected(AdapterView<?> parent)   
			    {   
			    }   
			  });   
		 
			  ArrayAdapter<String> subject = new ArrayAdapter<String>(this,
					  android.R.layout.simple_spinner_item, SUBJCET);  
					 Spinner spSubject = (Spinner) findViewById(R.id.spn_chose_subject);  
					  spSubject.setAdapter(subject);  
					 subject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
					  /** 添加Spinner事件监听 */   
					  spSubject.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   
					    @Override   
					    public void onItemSelected(AdapterView<?> parent, View view, int position,long id)   
					    {   
					    } 
					    @Override   
					    public void onNothingSelected(AdapterView<?> parent)   
					    {   
					    }   
					  });   
				
				  ArrayAdapter<String> pub = new ArrayAdapter<String>(this,
						  android.R.layout.simple_spinner_item, PUBLISH);  
						 Spinner spPub = (Spinner) findViewById(R.id.spn_chose_publish);  
						  spPub.setAdapter(pub);  
						 pub.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
						  /** 添加Spinner事件监听 */   
						  spPub.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){   
						    @Override   
						    public void onItemSelected(AdapterView<?> parent, View view, int position,long id)   
						    {   
						    } 
						    @Override   
						    public void onNothingSelected(AdapterView<?> parent)   
						    {   
						    }   
						  });   
	}

	// This writes to the header TextView, so it is only usable after iniView has looked that view
	// up.
	@Override
	public void setTitle(String title) {
		tv_head.setText(title);
	}

	CustomAlertDialog c;
	TextView tv_head;
	LinearLayout lay_nonet;
	LinearLayout btn_shuxue,btn_wuli,btn_huaxue;
	private SupportScrollEventWebView webview;
	ProgressDialog pa ;
	String subject;
	int grade;
	String  path;
	User user;
	// Runs from onCreate and from the retry button. A connected device always loads the shuxue
	// page, even if another subject button was highlighted before.
	public void checkNet() {
		if (!Util.isConnectInternet(this)) {
			showErrorPage();
		} else {
			closeErrorPage();
			webview.loadUrl(SystemConfig.books_url+"page/jcztc/bookstore.jsp?kemu=shuxue");
		}

	}


	// Must run before iniWebView and before the bridge is added, because both use the webview
	// field assigned here.
	public void iniView() {
        pa = new ProgressDialog(this);
        tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (SupportScrollEventWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
		btn_shuxue=(LinearLayout) findViewById(R.id.btn_shuxue);
		btn_wuli=(LinearLayout) findViewById(R.id.btn_wuli);
		btn_huaxue=(LinearLayout) findViewById(R.id.btn_huaxue);
		initSpinner();
	}

	public void showErrorPage() {
		lay_nonet.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
	}

	public void closeErrorPage() {
		lay_nonet.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	public void iniWebView() {
		webview.setWebViewClient(new HelloWebViewClient());
		// 支持js脚本
		WebSettings websetting = webview.getSettings();

		
		// With caching off, every load goes to the network, so offline navigation ends in
		// onReceivedError and the no-network panel.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		websetting.setSupportZoom(true);
		// 设置默认缩放方式尺寸是far
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// 设置出现缩放工具
		websetting.setBuiltInZoomControls(true);
		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webview.setWebViewClient(new HelloWebViewClient());
	}

	public void refresh() {
		
	}

	// Each subject button loads its own page and gives only itself the white33 background. The
	// other two buttons get an empty BitmapDrawable, which clears their previous highlight.
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_retry:
            checkNet();
            break;
        case R.id.btn_shuxue:
			webview.loadUrl(SystemConfig.books_url+ "page/jcztc/bookstore.jsp?kemu=shuxue");
			btn_shuxue.setBackgroundColor(getResources().getColor(R.color.white33));
			btn_wuli.setBackgroundDrawable(new BitmapDrawable());
			btn_huaxue.setBackgroundDrawable(new BitmapDrawable());
			break;
        case R.id.btn_wuli:
			webview.loadUrl(SystemConfig.books_url
					+ "page/jcztc/bookstore.jsp?kemu=wuli");
			btn_shuxue.setBackgroundDrawable(new BitmapDrawable());
			btn_wuli.setBackgroundColor(getResources().getColor(R.color.white33));
			btn_huaxue.setBackgroundDrawable(new BitmapDrawable());
			break;
        case R.id.btn_huaxue:
			webview.loadUrl(SystemConfig.books_url
					+ "page/jcztc/bookstore.jsp?kemu=huaxue");
			btn_shuxue.setBackgroundDrawable(new BitmapDrawable());
			btn_wuli.setBackgroundDrawable(new BitmapDrawable());
			btn_huaxue.setBackgroundColor(getResources().getColor(R.color.white33));
			break;
        }	}

	/**
	 * @param book
	 *            保存图书到本地
	 */
	public void saveBook(LocalBook book, String filePath) {
		// Any failure is printed and swallowed, so the caller cannot tell whether the file was
		// written. An existing file at filePath is truncated and replaced.
		try {
			ObjectOutputStream ow = new ObjectOutputStream(
					new FileOutputStream(filePath));
			ow.writeObject(book);
			ow.flush();
			ow.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

            // The progress dialog is dismissed only if it is showing. The failed load is then
            // stopped and the error panel replaces the WebView until checkNet succeeds again.
            if (pa.isShowing()) {
                pa.dismiss();

			}
			view.stopLoading();
			view.clearView();
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The single dialog pa is reused for every page start, including links reloaded
            // through shouldOverrideUrlLoading.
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
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links are reloaded into this same WebView, so navigation never leaves the activity.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	class MyJavaScript {
		public MyJavaScript() {
		}

		// 页面在 WebView 的接口线程上调用，对话框放到 UI 线程创建和显示
		@JavascriptInterface
		@SuppressLint("ShowToast")
		public void downloadbook(final String kemu, final String nianji, String type, final String bookname,
				final String bookimg, final String ind, final String jspath, final String bookhead) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					c = new CustomAlertDialog(ChoseBookMarketActivity.this);
					c.setTitle(getString(R.string.app_name));
					c.setCancelable(true);
					c.setMessage("是否下载《" + bookname + "》该图书？");
					c.setOnPositiveButton("是", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							c.dismiss();
							// When grade is empty or "null", any kemu starts the download.
							// Otherwise only shuxue, wuli and huaxue do: with grade "3" and kemu
							// "yuwen", nothing is downloaded.
							if(getProperties("grade").trim().equals("null") || getProperties("grade").trim().equals("")|| getProperties("grade").trim()==null){
						
								downFile dow = new downFile();
								// doInBackground reads the arguments by position in this order,
								// with ind last; the page's type argument is not passed on.
								dow.execute(kemu,nianji,bookname,bookimg,jspath,bookhead,ind);
							}else{

								if(kemu.equals("shuxue")){
							
									downFile dow = new downFile();
									dow.execute(kemu,nianji,bookname,bookimg,jspath,bookhead,ind);
								}
								if(kemu.equals("wuli")){
							
									downFile dow = new downFile();
									dow.execute(kemu,nianji,bookname,bookimg,jspath,bookhead,ind);
								}
								if(kemu.equals("huaxue")){

									downFile dow = new downFile();
									dow.execute(kemu,nianji,bookname,bookimg,jspath,bookhead,ind);
								}
					
							}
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
			});

		}

		

		@JavascriptInterface
		public boolean isBookDonloaded(String kemu, String nianji, String bookname,
				String bookimg,String jspath,String bookhead) {
			// This must build the same name as downFile so that the check finds the saved file.
			// For example, kemu "wuli", nianji "8" and bookname "A" give "wuli_8_A.book". A name
			// that is not a single path component returns false without touching the disk.
			String localBookName = kemu + "_" + nianji + "_" + bookname + ".book";
			if (!isPlainFileName(localBookName)) {
				return false;
			}
			String bookPath = ZNCPConfig.bookbus_root + "/" + localBookName;
			File file = new File(bookPath);
			return file.exists();
			
		}

		
	}

	
	class downFile extends AsyncTask<String, Integer, String>{

		
		private ProgressDialog pd;
		LocalBook localBook;
		/**
		 * Holds the page's ind value, which is sent back to the page's aa function when the
		 * success dialog is confirmed.
		 */
		String lids;
		@Override
		protected String doInBackground(String... params) {
			String kemu= params[0];
			String nianji=params[1];
			String bookname=params[2];
			String bookimg=params[3];
			String jspath=params[4];
			String bookhead=params[5];
			lids=params[6];
			localBook=new LocalBook();
			localBook.setKemu(kemu);
			localBook.setNianji(nianji);
			localBook.setBookName(bookname);
			localBook.setHeadtitle(bookhead);
			// The blocking network fetch happens here on the worker thread. The bitmap is stored
			// as a compressed string, so the saved book file carries its own cover.
			Bitmap bitmap= NetUtils.getBitmapFromUrl(bookimg);
			
			localBook.setBookimg(ImageUtil.compressBitMapToString(bitmap));
	
			// The returned name becomes the file name in onPostExecute, which runs on the UI
			// thread.
			String res = null;
			try {
				res = localBook.getKemu() + "_" + localBook.getNianji() + "_"
						+ localBook.getBookName() + ".book";
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return res;
		}
		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			
			// The file is written only for a single-component name. The broadcast and refresh
			// still happen when nothing was saved.
			if (result != null && isPlainFileName(result)) {
				saveBook(localBook, ZNCPConfig.bookbus_root + "/" + result);
			} 
			// Sends the "bookshelf" action with action=refrash so that a receiver can reload its
			// list.
			Intent mIntent = new Intent("bookshelf");
			mIntent.putExtra("action", "refrash");
			sendBroadcast(mIntent);
			refresh();
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			// The success dialog is shown as soon as the task starts, before the cover is fetched
			// or the file is written. Its button reads lids at the moment it is pressed.
			c = new CustomAlertDialog(ChoseBookMarketActivity.this);
			c.setTitle(getString(R.string.app_name));
			c.setCancelable(true);
			c.setMessage("添加到书架成功！");
			c.setOnPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					c.dismiss();
					webview.loadUrl("javascript:aa('"+lids+"')");
				}
			});
			c.show();
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}
		
	}
	
	// Offers a purchase link that opens the store address in whatever app handles ACTION_VIEW for
	// it, or closes the dialog on the later option.
	private void showDialogs(String bookname) {
		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setCancelable(true);
		c.setMessage("您无权限下载《" + bookname + "》该本书");
		c.setOnPositiveButton("立即购买", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				Uri uri2 = Uri.parse("http://www.bookstore.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
				startActivity(intent);
			}
		});
		c.setOnNeutralButton("稍后再说", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();

	}
	// Rejects names containing '/', the platform separator or NUL, and any name that File would
	// reduce to a different last component. "shuxue_7_x.book" passes and "a/b.book" fails.
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0 && new File(name).getName().equals(name);
	}

	// Builds a new UserConfig on every call. downloadbook calls this up to three times per check.
	public String getProperties(String key) {
		UserConfig userConfig=new UserConfig(this);
		return userConfig.getString(key);
	}
	// Back always closes the activity; it never steps back through the WebView's page history.
	@Override
	public void onBackPressed() {
		finish();
	}
}
