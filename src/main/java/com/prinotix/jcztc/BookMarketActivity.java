/*
 * Hosts the online book store page in a WebView with three subject tabs and lets the page add
 * books to the local shelf. onCreate loads the current user, sets up the WebView, exposes
 * MyJavaScript to page script as "marketapp" and calls checkNet, which either shows the no-network
 * panel or loads the maths store page. When the page calls downloadbook and the user confirms,
 * downFile fetches the cover image and builds a LocalBook, which saveBook serializes to a ".book"
 * file under ZNCPConfig.bookbus_root. A "bookshelf" broadcast then lets a shelf screen reload, and
 * isBookDonloaded lets the page test for that same file name.
 */
package com.prinotix.jcztc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.jcztc.util.NetUtils;
import com.prinotix.jcztc.util.Util;
import com.prinotix.jcztc.widget.ProgressWebView;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

@SuppressLint({ "ResourceAsColor", "SetJavaScriptEnabled" })
public class BookMarketActivity extends BookBusBasicActivity {

	private ProgressWebView webview;

	LinearLayout lay_nonet;
	LinearLayout btn_shuxue, btn_wuli, btn_huaxue;

	TextView tv_head;

	int grade;
	String subject;

	String path;

	CustomAlertDialog dialog;

	User user;

	// Recreated on every page start by HelloWebViewClient and dismissed on page finish or error,
	// so those callbacks depend on onPageStarted having run first.
	ProgressDialog pa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jcztc_book_market_activity);
		ExitApplication.getInstance().addActivity(this);
		UserConfig uconfig = new UserConfig(this);
		user = uconfig.getCurrentUser();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		iniView();
		iniWebView();
		webview.addJavascriptInterface(new MyJavaScript(), "marketapp");
		checkNet();
	}

	// The header text follows any setTitle call instead of the window title; iniView must have
	// bound tv_head before this runs.
	@Override
	public void setTitle(String title) {
		tv_head.setText(title);
	}

	// Resolves both paths canonically and requires the root plus a separator as prefix:
	// "/sdcard/books/../a.book" resolves to "/sdcard/a.book" and is rejected, as is any path whose
	// resolution throws.
	private static boolean isInBookRoot(File file) {
		try {
			String base = new File(ZNCPConfig.bookbus_root).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// Also serves the retry button; when online it hides the panel and always loads the
	// kemu=shuxue page, whichever tab was chosen before.
	public void checkNet() {
		if (!Util.isConnectInternet(BookMarketActivity.this)) {
			showErrorPage();
		} else {
			closeErrorPage();
			webview.loadUrl(SystemConfig.books_url
					+ "page/jcztc/bookstore.jsp?kemu=shuxue");
		}
	}

	public void iniView() {
		tv_head = (TextView) findViewById(R.id.tv_head);
		webview = (ProgressWebView) findViewById(R.id.bookmarkview);
		lay_nonet = (LinearLayout) findViewById(R.id.lay_nonet);
		btn_shuxue = (LinearLayout) findViewById(R.id.btn_shuxue);
		btn_wuli = (LinearLayout) findViewById(R.id.btn_wuli);
		btn_huaxue = (LinearLayout) findViewById(R.id.btn_huaxue);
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
		WebSettings websetting = webview.getSettings();
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		websetting.setJavaScriptEnabled(true);
		websetting.setSupportZoom(true);
		websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websetting.setBuiltInZoomControls(true);
		// SINGLE_COLUMN lays the page content out in one column that fits the screen width.
		websetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setWebViewClient(new HelloWebViewClient());
	}

	// Called by downFile after each save; the body is empty.
	public void refresh() {
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_retry:
			checkNet();
			break;
		// Each tab loads the store page with its own kemu value, highlights itself with
		// R.color.white33 and gives the other two an empty BitmapDrawable background, so exactly
		// one tab looks selected.
		case R.id.btn_shuxue:
			webview.loadUrl(SystemConfig.books_url
					+ "page/jcztc/bookstore.jsp?kemu=shuxue");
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
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private class HelloWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();

			pa.dismiss();
			// An error swaps the WebView for the no-network panel, whose retry button runs
			// checkNet again.
			showErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A new dialog is shown for each page start and closed in onPageFinished; because it
			// is cancelable, the user can dismiss it while loading.
			pa = new ProgressDialog(BookMarketActivity.this);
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

	class MyJavaScript {
		public MyJavaScript() {
		}

		@SuppressLint("ShowToast")
		public void downloadbook(final String kemu, final String nianji,
				final String type, final String bookname,
				final String bookimg, final String ind, final String jspath,
				final String bookhead) {
			dialog = new CustomAlertDialog(BookMarketActivity.this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setMessage("是否下载《" + bookname + "》该图书？");
			dialog.setOnPositiveButton("是", new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
					// With no grade saved ("null", empty or "0"), any kemu starts the task; with a
					// grade set, only "shuxue", "wuli" or "huaxue" do, and other values do
					// nothing.
					if (getProperties("grade").trim().equals("null")
							|| getProperties("grade").trim().equals("")
							|| getProperties("grade").trim() == null
							|| getProperties("grade").trim().equals("0")) {
						downFile dow = new downFile();
						dow.execute(kemu, nianji, bookname, bookimg, jspath,
								bookhead, ind);
					} else {
						if (kemu.equals("shuxue")) {
							downFile dow = new downFile();
							dow.execute(kemu, nianji, bookname, bookimg,
									jspath, bookhead, ind);
						}
						if (kemu.equals("wuli")) {
							downFile dow = new downFile();
							dow.execute(kemu, nianji, bookname, bookimg,
									jspath, bookhead, ind);
						}
						if (kemu.equals("huaxue")) {
							downFile dow = new downFile();
							dow.execute(kemu, nianji, bookname, bookimg,
									jspath, bookhead, ind);
						}
					}

				}
			});
			dialog.setOnNeutralButton("否", new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * Only kemu, nianji and bookname decide the result: ("shuxue", "7", "algebra") looks for
		 * shuxue_7_algebra.book in bookbus_root, the same name downFile saves under.
		 */
		public boolean isBookDonloaded(String kemu, String nianji,
				String bookname, String bookimg, String jspath, String bookhead) {
			String localBookName = kemu + "_" + nianji + "_" + bookname
					+ ".book";
			String bookPath = ZNCPConfig.bookbus_root + "/" + localBookName;
			File file = new File(bookPath);
			if (file.exists())
				return true;
			else
				return false;
		}
	}

	// Serializes the whole LocalBook, cover string included, and replaces any file already at
	// filePath; failures are only printed.
	public void saveBook(LocalBook book, String filePath) {
		try {
			ObjectOutputStream ow = new ObjectOutputStream(
					new FileOutputStream(new File(filePath)));
			ow.writeObject(book);
			ow.flush();
			ow.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void showDialogs(String bookname) {
		dialog = new CustomAlertDialog(BookMarketActivity.this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setCancelable(true);
		dialog.setMessage("您无权限下载《" + bookname + "》该本书");
		dialog.setOnPositiveButton("立即购买", new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Uri uri = Uri.parse("http://www.shop.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
		dialog.setOnNeutralButton("稍后再说", new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// A fresh UserConfig is built on each call; downloadbook calls this up to four times for one
	// check.
	public String getProperties(String key) {
		UserConfig userConfig = new UserConfig(this);
		return userConfig.getString(key);
	}

	class downFile extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		/**
		 * lids keeps the ind argument for the OK button's JavaScript call; localBook is filled in
		 * the background and read in onPostExecute.
		 */
		String lids;
		LocalBook localBook;

		@Override
		protected String doInBackground(String... params) {
			String kemu = params[0];
			String nianji = params[1];
			String bookname = params[2];
			String bookimg = params[3];
			String jspath = params[4];
			String bookhead = params[5];
			lids = params[6];
			localBook = new LocalBook();
			localBook.setKemu(kemu);
			localBook.setNianji(nianji);
			localBook.setBookName(bookname);
			localBook.setHeadtitle(bookhead);
			// The cover is fetched over the network here, off the UI thread, and stored in the
			// book as a compressed string.
			Bitmap bitmap = NetUtils.getBitmapFromUrl(bookimg);
			localBook.setBookimg(ImageUtil.compressBitMapToString(bitmap));

			String localBookName = null;
			try {
				// Builds "kemu_nianji_bookname.book", the pattern isBookDonloaded checks for.
				localBookName = localBook.getKemu() + "_" + localBook.getNianji()
						+ "_" + localBook.getBookName() + ".book";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return localBookName;
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The name is resolved under bookbus_root and saved only if it stays inside, so a
			// bookname such as "../x" is skipped.
			if (result != null
					&& isInBookRoot(new File(ZNCPConfig.bookbus_root + "/"
							+ result))) {
				saveBook(
						localBook,
						ZNCPConfig.bookbus_root + "/"
								+ result);
			}
			// The broadcast and refresh run even when nothing was saved.
			Intent mIntent = new Intent("bookshelf");
			mIntent.putExtra("action", "refrash");
			sendBroadcast(mIntent);
			refresh();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// This confirmation appears before doInBackground starts; its OK button calls the
			// page's aa function with lids, the ind value passed to downloadbook.
			dialog = new CustomAlertDialog(BookMarketActivity.this);
			dialog.setTitle(getString(R.string.app_name));
			dialog.setCancelable(true);
			dialog.setMessage("添加到书架成功！");
			dialog.setOnPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					webview.loadUrl("javascript:aa('" + lids + "')");

				}
			});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

}
