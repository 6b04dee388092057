/*
 * Shows the local ".book" files as a shelf of three rows, one LinearLayout per getKemu value, and
 * lets the user open, delete or reload them. onCreate builds the per-user books folder under
 * external storage, stores it in ZNCPConfig.bookbus_root and binds the rows. iniBooks then lists
 * and sorts the files and passes each parsed LocalBook to addBookToLay, which inflates a cover
 * with click and long-click handlers. Deleting a book, or a "bookshelf" broadcast whose action
 * extra is "refrash", runs reLoadBooks. With no network the user is asked to open Wi-Fi settings,
 * and the screen closes either way.
 */
package com.prinotix.jcztc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.model.User;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.model.LocalBook;
import com.prinotix.jcztc.util.BookUtil;
import com.prinotix.jcztc.util.ImageUtil;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookShelfActivity extends BookBusBasicActivity {

    String userType;
    int book_num = 0;
    /**
     * One row per getKemu value "shuxue", "wuli" and "huaxue"; addBookToLay leaves a book whose
     * getKemu matches none of them off the screen.
     */
    LinearLayout lay_shuxue, lay_wuli, lay_huaxue;
    /**
     * Shared by configWifi and deleteBook; each call replaces it, and the button listeners dismiss
     * whatever dialog it holds at click time.
     */
    CustomAlertDialog dialog;
    /**
     * Per-user books folder built in onCreate, ending with a slash.
     */
    String files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jcztc_book_shelf_activity);
        ExitApplication.getInstance().addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Passed on to BookTreeActivity and to the market screen; it is null if the launching
        // intent did not set it.
        this.userType = getIntent().getStringExtra("userType");
        String userName = new UserConfig(this).getString("user_name");
        // Example: user name "a" gives <external storage>/fdw/a/books/.
        files = Environment.getExternalStorageDirectory().getPath() + "/fdw/"
                + userName + "/books/";

        // Must be set before iniBooks, which reads the folder from ZNCPConfig rather than from
        // files.
        ZNCPConfig.bookbus_root = files;
        // The rows have to be bound first because iniBooks adds covers to them.
        iniView();
        iniBooks();
        registerBoradcastReceiver();

        // Checked after the shelf is built, so the local books are already shown behind the
        // dialog.
        if (!isConnectInternet()) {
            configWifi();
        }
    }

    /**
     * Non-cancelable prompt; both buttons finish this activity, and only the positive one opens
     * network settings.
     */
    public void configWifi() {
        dialog = new CustomAlertDialog(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage("没有可用的网络，是否设置网络？");
        dialog.setCancelable(false);
        dialog.setOnPositiveButton("设置", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                Intent intent;
                // GINGERBREAD_MR1 is API 10, so API 11 and later use the public Wi-Fi settings
                // action, while older releases target the settings app's WirelessSettings screen
                // directly by component.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    intent = new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS);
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

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when there is an active network and it reports itself available; no active
     * network gives false.
     */
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * Listens for action "bookshelf"; mBroadcastReceiver reloads only when the intent's "action"
     * extra equals "refrash".
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("bookshelf");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void iniView() {

        lay_shuxue = (LinearLayout) findViewById(R.id.lay_shuxue);
        lay_wuli = (LinearLayout) findViewById(R.id.lay_wuli);
        lay_huaxue = (LinearLayout) findViewById(R.id.lay_huaxue);

    }

    /**
     * Clears all three rows before iniBooks adds covers again; without the clear every book would
     * appear twice.
     */
    public void reLoadBooks() {
        lay_shuxue.removeAllViews();
        lay_wuli.removeAllViews();
        lay_huaxue.removeAllViews();
        iniBooks();
    }

    public void iniBooks() {
        // 获取指定目录对象
        File bookDir = new File(ZNCPConfig.bookbus_root);
        // Creates the folder on first run so listFiles has a directory to read.
        if (!bookDir.exists()) {
            bookDir.mkdirs();
        }
        // 获取目录下得所有个文件
        File[] lists = bookDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".book");
            }
        });
        List<File> bookFileList = Arrays.asList(lists);
        // Directories sort before files; otherwise names compare as plain strings, so "10.book"
        // comes before "2.book".
        Collections.sort(bookFileList, new Comparator<File>() {
            @Override
            public int compare(File file, File newFile) {
                if (file.isDirectory() && newFile.isFile())
                    return -1;
                else if (file.isFile() && newFile.isDirectory())
                    return 1;
                else
                    return file.getName().compareTo(newFile.getName());
            }
        });
        int length = bookFileList.size();
        for (int i = 0; i < length; i++) {
            // BookUtil parses the file into a LocalBook; an exception from addBookToLay is printed
            // and the loop moves on to the next file.
            LocalBook book = BookUtil
                    .readBookFromFile(bookFileList.get(i));
            try {
                addBookToLay(book, bookFileList.get(i).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缩放图片
     *
     * @param bm
     *            原图片
     * @param factor
     *            缩放比例
     * @return 新的图片
     */
    public Bitmap zoomImg(Bitmap bm, float factor) {
        // Scales both axes by the same factor with filtering; factor 2 turns a 100x140 bitmap into
        // 200x280.
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 创建操作图片用的Matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(factor, factor);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    public void addBookToLay(final LocalBook book, final String bookPath) {
        DisplayMetrics dm = new DisplayMetrics();
        // Density is divided by 1.5 and floored at 1. Density 3.0 gives 2 and a 300px-wide item;
        // density 1.0 gives 0.67, which is raised to 1, so items are never narrower than 150px.
        float factor = getResources().getDisplayMetrics().density;
        factor = factor / 1.5f;
        if (!(factor > 1)) {
            factor = 1;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.jcztc_bookshelfitems, null);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                (int) (150 * factor), LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setMargins(10, 10, 0, 0);
        contentView.setLayoutParams(layout);
        TextView bookName = (TextView) contentView
                .findViewById(R.id.imageView1);
        TextView text_grade = (TextView) contentView
                .findViewById(R.id.text_grade);
        ImageView bookimg = (ImageView) contentView
                .findViewById(R.id.bookimg);

        // getNianji values "6" to "9" map to grade labels; any other value leaves the label empty.
        String grade = "";
        if (book.getNianji().equals("6")) {
            grade = "六年级";
        }
        else if (book.getNianji().equals("7")) {
            grade = "七年级";
        }
        else if (book.getNianji().equals("8")) {
            grade = "八年级";
        }
        else if (book.getNianji().equals("9")) {
            grade = "九年级";
        }

        text_grade.setText(grade);

        bookName.setText(book.getBookName());

        // The cover is decoded from the string stored in the book and scaled by the same factor as
        // the item width.
        Bitmap bitMap = ImageUtil.getBitMapFromString(book.getBookimg());
        bitMap = zoomImg(bitMap, factor);
        bookimg.setImageBitmap(bitMap);
        // Only a matching getKemu attaches the item; otherwise the inflated view is never added to
        // the screen.
        if (book.getKemu().equals("shuxue")) {
            lay_shuxue.addView(contentView);
        }
        else if (book.getKemu().equals("wuli")) {
            lay_wuli.addView(contentView);
        }
        else if (book.getKemu().equals("huaxue")) {
            lay_huaxue.addView(contentView);
        }

        bookimg.setBackgroundResource(R.drawable.select);
        bookimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = new UserConfig(BookShelfActivity.this)
                        .getCurrentUser();
                // The expiry check runs at click time and reads the current user afresh, so
                // opening a book needs an unexpired account at that moment.
                if (user.isOverdue()) {
                    UIUtil.showMsgDialog(BookShelfActivity.this, "您的账号已经过期，请到用户中心充值");
                } else {
                    // The part of getHeadtitle before the first dot picks the tree screen. "12.x"
                    // gives "12", which is all digits, so New_BookTreeActivity opens with title
                    // "12". "ab.x" fails the regex and opens BookTreeActivity with downpath
                    // "/bookmark/bookmark/class1/ab.js". An empty prefix also matches.
                    String title = book.getHeadtitle().substring(0,
                            book.getHeadtitle().indexOf("."));
                    // 判断headtitle中的点前时候是数字
                    String regex = "^[0-9]*$";
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(title);
                    boolean ok = m.matches();
                    if (ok) {
                        Intent intent = new Intent(BookShelfActivity.this,
                                New_BookTreeActivity.class);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    } else {
                        String downpath = "/bookmark/bookmark/class1/" + title
                                + ".js";
                        Intent intent = new Intent(BookShelfActivity.this,
                                BookTreeActivity.class);
                        intent.putExtra("userType", userType);
                        intent.putExtra("downpath", downpath);
                        intent.putExtra("Headtitle", book.getHeadtitle());
                        startActivity(intent);
                    }

                }
            }
        });
        bookimg.setLongClickable(true);
        // A long press asks before deleting this book's file; returning true consumes the press so
        // the click handler does not also fire.
        bookimg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                deleteBook(book.getBookName(), bookPath);
                return true;
            }
        });
    }

    /**
     * The file is deleted only on the positive button, then every row is rebuilt so the removed
     * cover disappears.
     */
    public void deleteBook(final String bookName, final String bookpath) {
        dialog = new CustomAlertDialog(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setCancelable(true);
        dialog.setMessage("是否删除《" + bookName + "》该图书？");
        dialog.setOnPositiveButton("是", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new File(bookpath).delete();
                reLoadBooks();
            }
        });
        dialog.setOnNeutralButton("否", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Handles the back and market buttons by view id. The market is blocked for an expired account
     * and otherwise receives book_num and userType under the key "tiyan".
     */
    public void onclick(View v) {
        User user = new UserConfig(BookShelfActivity.this).getCurrentUser();
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_market:
                if (user.isOverdue()) {
                    UIUtil.showMsgDialog(BookShelfActivity.this, "您的账号已经过期，请到用户中心充值");
                } else {
                    Intent intent = new Intent(BookShelfActivity.this,
                            BookMarketActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("book_num", book_num);
                    bundle.putString("tiyan", userType);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The receiver registered in onCreate is released here before finishing.
        unregisterReceiver(mBroadcastReceiver);
        finish();
    }

    /**
     * Reloads the shelf when a "bookshelf" broadcast carries the action extra "refrash"; any other
     * value is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("action");
            if (flag.equals("refrash")) {
                reLoadBooks();
            }
        }
    };

    /**
     * Empty override, so setTitle(String) calls on this activity change nothing.
     */
    @Override
    public void setTitle(String title) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
