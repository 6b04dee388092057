/*
 * Shows up to nine locally stored ".book" files for the current user as a three-row shelf of
 * covers or text labels. onCreate builds the shelf folder path and stores it in
 * ZNCPConfig.bookbus_root, finds the three rows, then fills them, so setFilesPath must run before
 * iniBooks and iniView before any row is used. iniBooks lists the folder newest first, deletes
 * every file past the cap and inflates one item per book. Clicking an item stores its id in the
 * user's preferences and opens the paper-creation screen. Long-clicking asks to delete the book
 * and rebuilds the shelf, as does a "chose_bookshelf" broadcast carrying action "refrash".
 */
package com.prinotix.znjxpt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;
import com.prinotix.jcztc.util.ImageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**选书Activity
 * @see LftBaseActivity
 * */
public class ChoseBookActivity extends LftBaseActivity {
	/**
	 * Rows are filled by position, not by subject: indexes 0 to 2 go in the first row, 3 to 5 in
	 * the second and 6 to 8 in the third.
	 */
	LinearLayout lay_shuxue;
	LinearLayout lay_wuli;
	LinearLayout lay_huaxue;
	int book_num = 0;
	/**
	 * Cap on shown books; files at this index or later in the sorted order are deleted from disk.
	 */
	private static final int MAX_BOOK_NUM = 9;
	/**
	 * Looked up with a grade number minus one, so "1" gives the first character; a number outside
	 * 1 to 9 throws and the raw text is shown instead.
	 */
	private static final String GRADE_CHN = "一二三四五六七八九";

	/**
	 * Passed to addView for each item, so it replaces the 150*density params set in addBookToLay.
	 */
	private LinearLayout.LayoutParams mOneBookWidthParams = null;
	CustomAlertDialog dialog;
	/**
	 * Shelf folder path built in setFilesPath.
	 */
	String files;
	String trainType = "";

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra must equal "refrash" exactly; any other value leaves the shelf unchanged.
			String action = intent.getStringExtra("action");
			if (action.equals("refrash"))
				reLoadBooks();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_books_activity);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Each item gets a third of the screen minus 10 px, e.g. 1080 px wide gives (1080 - 10) /
		// 3 = 356 px.
		mOneBookWidthParams = new LinearLayout.LayoutParams((outMetrics.widthPixels - 10) / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		setFilesPath();
		iniView();
		iniBooks();
		registerBoradcastReceiver();
	}

	private void setFilesPath() {
		UserConfig userConfig = new UserConfig(this);
		User usr = userConfig.getCurrentUser();
		String userName = userConfig.getString("user_name");
		String power = usr.getPower();
		String type = getIntent().getStringExtra("type");
		trainType = getIntent().getStringExtra("trainType");
		// Base folder is <external storage>/fdw/<user_name>.
		files = Environment.getExternalStorageDirectory().getPath() + "/fdw/" + userName;
		// Power "1" picks the teacher folder, anything else the student folder, e.g. teacher "li"
		// gives .../fdw/li/books_zuoye_teacher_li/. "test" builds the same subfolder, and any
		// other type keeps the bare user folder.
		if (type.equalsIgnoreCase("homework")) {
			if (power.equalsIgnoreCase("1"))
				files += "/books_zuoye_teacher_" + userName + "/";
			else
				files += "/books_zuoye_student_" + userName + "/";
		}
		if (type.equalsIgnoreCase("test")) {
			if (power.equalsIgnoreCase("1"))
				files += "/books_zuoye_teacher_" + userName + "/";
			else
				files += "/books_zuoye_student_" + userName + "/";
		}

		// iniBooks reads the shelf path from this static, not from the files field.
		ZNCPConfig.bookbus_root = files;
	}

	/**
	 * Both buttons close this screen; "设置" also opens the network settings.
	 */
	public void configWifi() {
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage("没有可用的网络，是否设置网络？");
		dialog.setCancelable(false);
		dialog.setOnPositiveButton("设置", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ChoseBookActivity.this.dialog.dismiss();
				finish();
				Intent intent;
				// API 11 and above have a direct Wi-Fi settings action; older versions open the
				// wireless settings screen by component name.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					// 3.0以上直接打开wifi设置界面
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivityForResult(intent, 0);
			}
		});

		dialog.setOnNeutralButton("取消", new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();

	}

	/**
	 * Returns false when there is no active network, otherwise whether that network is available.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) ChoseBookActivity.this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			return networkInfo.isAvailable();
		}
		return false;
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("chose_bookshelf");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void iniView() {
		lay_shuxue = (LinearLayout) findViewById(R.id.lay_shuxue);
		lay_wuli = (LinearLayout) findViewById(R.id.lay_wuli);
		lay_huaxue = (LinearLayout) findViewById(R.id.lay_huaxue);
	}

	/**
	 * Rows are emptied first so rebuilding does not add every item a second time.
	 */
	public void reLoadBooks() {
		lay_shuxue.removeAllViews();
		lay_wuli.removeAllViews();
		lay_huaxue.removeAllViews();
		iniBooks();
	}

	public void iniBooks() {
		File path = new File(ZNCPConfig.bookbus_root);
		// Creating the folder first lets an empty shelf list as zero files.
		if (!path.exists())
			path.mkdirs();
		File[] lists = path.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".book");
			}
		});
		// Arrays.asList wraps the array, so the sort below reorders the array in place.
		List<File> files = Arrays.asList(lists);

		// 排序
		Collections.sort(files, new Comparator<File>() {
			public int compare(File file, File newFile) {
				if (file.isDirectory() && newFile.isFile()) {
					return -1;
				} else if (file.isFile() && newFile.isDirectory()) {
					return 1;
				} else {
					return Long.compare(newFile.lastModified(), file.lastModified());
				}
			}
		});

		int fileSum = files.size();
		for (int i = 0; i < fileSum; ++i) {

			// Each file is read before the index check, including the ones about to be deleted.
			final LocalBook book = BookUtil.readBookFromFile(files.get(i));
			try {
				if (i < MAX_BOOK_NUM) {
					addBookToLay(book, files.get(i).getAbsolutePath(), i);
				} else {
					files.get(i).delete(); // 删除超过MAX_BOOK_NUM本以后的书本
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales both sides by s with filtering, e.g. s = 1.5 turns 100x80 into 150x120.
	 */
	public Bitmap zoomImg(Bitmap bm, float s) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(s, s);
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

	public void addBookToLay(final LocalBook book, final String bookPath, int index) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// A density of 1.5 maps to 1, and lower values are clamped to 1, e.g. 3.0 gives 2.0, a 300
		// px item width and a cover drawn at double size.
		float density = dm.density / 1.5f;
		if (density <= 1.0f)
			density = 1.0f;

		View contentView = LayoutInflater.from(this).inflate(R.layout.jcztc_bookshelfitems, null);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int) (150 * density),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setMargins(10, 10, 0, 0);
		contentView.setLayoutParams(layout);
		TextView text_bookname = (TextView) contentView.findViewById(R.id.imageView1);
		TextView text_grade = (TextView) contentView.findViewById(R.id.text_grade);
		TextView text_jiaocai = (TextView) contentView.findViewById(R.id.text_jiaocai);
		ImageView bookimg = (ImageView) contentView.findViewById(R.id.bookimg);

		String grade = "";
		try {
			// Numeric grades become a Chinese label, e.g. "3" gives "三年级"; non-numeric or
			// out-of-range values fall back to the raw text.
			int g = Integer.parseInt(book.getNianji());
			grade = GRADE_CHN.charAt(g - 1) + "年级";
		} catch (Exception e) {
			grade = book.getNianji();
		}
		text_grade.setText(grade);
		text_bookname.setText(book.getBookName());
		// With a cover, the image carries the click handlers. Without one, the image is hidden and
		// the text label gets the same click and long-click actions.
		if (book.getBookimg() != null) {
			bitmap = ImageUtil.getBitMapFromString(book.getBookimg());

			bitmap = zoomImg(bitmap, density);

			bookimg.setImageBitmap(bitmap);
		} else {
			bookimg.setVisibility(View.GONE);
			text_jiaocai.setVisibility(View.VISIBLE);
			text_jiaocai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen book id is stored under "selectBookId" before the next screen
					// starts.
					saveBook(book.getId());
					Intent intent = new Intent(ChoseBookActivity.this, Chose_Paper_CreateTBPaper_Activity.class);
					intent.putExtra("title", book.getBookName());
					intent.putExtra("trainType", trainType);
					intent.putExtra("subject", book.getKemu());
					intent.putExtra("type", getIntent().getStringExtra("type"));
					startActivity(intent);
				}
			});
			text_jiaocai.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deleteBook(book.getBookName(), bookPath);
					return true;
				}
			});
		}
		// Row chosen from the book's position in the sorted list.
		if (index < 3)
			lay_shuxue.addView(contentView, mOneBookWidthParams);
		else if (index < 6)
			lay_wuli.addView(contentView, mOneBookWidthParams);
		else
			lay_huaxue.addView(contentView, mOneBookWidthParams);

		// These handlers are set even when the cover is hidden.
		bookimg.setBackgroundResource(R.drawable.select);
		bookimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBook(book.getId());
				Intent intent = new Intent(ChoseBookActivity.this, Chose_Paper_CreateTBPaper_Activity.class);
				intent.putExtra("title", book.getBookName());
				intent.putExtra("subject", book.getKemu());
				intent.putExtra("trainType", trainType);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				startActivity(intent);
			}
		});

		bookimg.setLongClickable(true);
		bookimg.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				deleteBook(book.getBookName(), bookPath);
				return true;
			}
		});
	}

	/**
	 * commit writes the preference synchronously before returning.
	 */
	public void saveBook(String bookid) {
		UserConfig user = new UserConfig(this);
		SharedPreferences pre = user.getCurrectUserSharedPreferences();
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("selectBookId", bookid);
		editor.commit();
	}

	public void deleteBook(String bookName, final String bookpath) {
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setCancelable(true);
		dialog.setMessage("是否删除《" + bookName + "》该图书？");
		dialog.setOnPositiveButton("是", new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				File file = new File(bookpath);
				// After the file is deleted, the shelf is rebuilt from disk so the item
				// disappears.
				file.delete();
				reLoadBooks();

			}
		});

		dialog.setOnNeutralButton("否", new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Dispatches on the clicked view's id: back closes the screen, market opens book selection.
	 */
	public void onclick(View v) {
		UserConfig userUC = new UserConfig(this);
		User user = userUC.getCurrentUser();
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_market:
			// Expired accounts get a message instead of the book selection screen.
			if (user.isOverdue() == true) {
				UIUtil.showMsgDialog(this, "您的账号已经过期，请到用户中心充值");
			} else {
				Intent intent = new Intent(this, Chose_Paper_SelectTBBook_Activity.class);
				intent.putExtra("type", getIntent().getStringExtra("type"));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Holds the last decoded and scaled cover.
	 */
	Bitmap bitmap = null;

}
