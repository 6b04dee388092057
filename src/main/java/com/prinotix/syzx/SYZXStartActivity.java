/*
 * A splash screen that checks for a network connection, waits three seconds on a timer thread, and
 * then hands control to SYZXMainActivity. A background thread does not touch the UI itself; it
 * posts message codes to the handler built in onCreate, which runs them on the main thread.
 * Failure codes show a toast and close the screen. loadNode reads a response body as GBK text,
 * parses it into a tree with IniSourceFile, and reports failure through the same handler and
 * shared msg field.
 */
package com.prinotix.syzx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.prinotix.syzx.tree.IniSourceFile;
import com.prinotix.syzx.tree.Trees;
import com.prinotix.syzx.utils.NetUtil;
import com.prinotix.syzx.utils.Node;
import com.prinotix.znjxpt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class SYZXStartActivity extends BasicActivity {
	private Context context = this;
	private Handler handler = null;
	private Message msg = null;
	/**
	 * These codes are the what values the handler switches on. INIT_START has no case in the
	 * handler, so posting it has no visible effect.
	 */
	private final int INIT_START = 100;// 初始化开始
	private final int INIT_FAIL_DISNET = 101;// 网络连接错误，初始化失败
	private final int INIT_FAIL_SERVER = 102;// 服务器异常，初始化失败
	private final int INIT_OK = 109;// 初始化完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syzx_activity_start);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The no-argument Handler binds to the Looper of the thread that creates it, which is the
		// main thread here. That is what lets InitThread and loadNode post results that end in
		// toasts, finish() and startActivity.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT_FAIL_DISNET: // 网络连接错误，初始化失败
					Toast.makeText(context, "网络无法连接，请重试！", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case INIT_FAIL_SERVER: // 服务器异常，初始化失败
					Toast.makeText(context, "服务器出错，请重试！", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case INIT_OK:
					// Finishing before starting the main screen removes the splash from the back
					// stack, so pressing back in the main screen does not return here.
					finish();
					Intent intent = new Intent();
					intent.setClass(context, SYZXMainActivity.class);
					startActivity(intent);
					break;
				}
			};
		};

		// With no connection the screen closes and the delayed start below is not scheduled.
		if (NetUtil.isConnectInternet(context) == false) {
			Toast.makeText(context, "网络无法连接，请重试！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		TimerTask task = new TimerTask() {
			public void run() {
				InitThread initThread = new InitThread();
				initThread.start();
			}
		};
		// The true argument makes the timer thread a daemon. After the 3000 ms delay the task only
		// starts InitThread, so the timer thread does no work itself.
		Timer timer = new Timer(true);
		timer.schedule(task, 3000);
	}

	private class InitThread extends Thread {
		/**
		 * The two messages are queued in order, START then OK, and the handler processes them in
		 * that order.
		 */
		public void run() {
			msg = new Message();
			msg.what = INIT_START;
			handler.sendMessage(msg);

			msg = new Message();
			msg.what = INIT_OK;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The empty override drops any title passed to this screen.
	 */
	@Override
	public void setTitle(String title) {
	}

	/**
	 * Copies the connection's stream into memory 1024 bytes at a time and decodes it as GBK. It
	 * then parses lines that start with lineHeader plus ".add" and returns the tree's root. An
	 * IOException, or a body that is null or only whitespace, posts INIT_FAIL_SERVER and returns
	 * null.
	 */
	protected Node loadNode(String lineHeader) {
		URL myURL = null;
		String treeContext = null;
		try {
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int numread = 0;
			int downLoadFileSize = 0;

			while ((numread = is.read(buf)) != -1) {
				bos.write(buf, 0, numread);
				downLoadFileSize += numread;
			}

			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}

			treeContext = bos.toString("GBK");
		} catch (IOException e) {
			e.printStackTrace();
			msg = new Message();
			msg.what = INIT_FAIL_SERVER;
			handler.sendMessage(msg);
			return null;
		}
		if (treeContext == null) {
			msg = new Message();
			msg.what = INIT_FAIL_SERVER;
			handler.sendMessage(msg);
			return null;
		} else if (treeContext.trim().length() == 0) {
			msg = new Message();
			msg.what = INIT_FAIL_SERVER;
			handler.sendMessage(msg);
			return null;
		} else {
			// IniSourceFile only turns lines beginning with this prefix into nodes; it keeps every
			// other line as plain text.
			IniSourceFile ini = new IniSourceFile(treeContext, lineHeader
					+ ".add");
			Trees tree = ini.getTree();
			return tree.getRoot();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
