/*
 * Polls the server on a timer for new messages, homework and papers, and rebroadcasts each finding
 * as an Intent; it also checks at most once a minute whether the current login is still valid. The
 * constructor reads the current user and starts a Timer whose task calls startGetPer. startGetPer
 * fills the request parameters and hands off to start, which runs the content poll on a fresh
 * thread only for users whose power is "2" and then calls checkLogin. Results leave this class
 * only as broadcasts and as two flags written into SystemConfig.
 */
package com.prinotix.znjxpt.util;

import android.content.Context;
import android.content.Intent;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckNewMessage {
	private static final int MAX_TEIM_GAP = 1000 * 60 * 2;
	private static final int CHECK_LOGOUT_TIME_GAP = 1000 * 60;
	public static final int TYPE_CHECK_LOGIN = 1;
	private static final int DEFAULT_TIME_GAP = 1000 * 60 * 10;
	private static int TIME_GAP = DEFAULT_TIME_GAP;
	/**
	 * Static, so the once-a-minute limit on login checks holds across all instances, not per
	 * object.
	 */
	private static long mLastCheckLoginTime = 0;

	int first = 0;
	private Thread mThread = null;
	private long mThreadId = 0;
	private String mAction = "";
	private String mBroadcastAction = "";

	private List<NameValuePair> mParams = null;
	private String mUserName = "";
	private Context mContext = null;

	private String mdeviceMacAddr = "";
	private String mUserId = "";

	public Timer timer = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			startGetPer();
		}
	};
	User user;

	public CheckNewMessage(Context context, String userName,
			String deviceMacAddr, String userId) {
		mUserName = userName;
		mContext = context;
		mdeviceMacAddr = deviceMacAddr;
		mUserId = userId;
		UserConfig userManager = new UserConfig(context);
		user = userManager.getCurrentUser();
		// Replaces the default ten-minute gap with the user's own probe time; Timer.schedule
		// rejects a period of zero or less with an IllegalArgumentException.
		TIME_GAP = user.getProbeTime();

		// The first poll runs 500 ms after construction on the Timer's own thread, then repeats
		// every TIME_GAP milliseconds.
		timer.schedule(task, 500, TIME_GAP);
	}

	public void checkLogin() {
		// With a 60000 ms gap, calls at 0 s and 30 s run one check and a call at 61 s runs the
		// next; the time is stamped before the thread starts, so overlapping ticks do not start a
		// second check.
		if (System.currentTimeMillis() - mLastCheckLoginTime >= CHECK_LOGOUT_TIME_GAP) {
			mLastCheckLoginTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String url = SystemConfig.URL_LOGIN
								+ "LFT-ResPlatform/user/checkLogin?id="
								+ mUserId + "&macAddress=" + mdeviceMacAddr;
						JSONObject result = HttpJson.httpGetJson(url);
						int checkResult = result.getInt("checkResult");
						// A checkResult of 1 is the only value that sends the "logout" broadcast;
						// any other value, or an error, does nothing.
						if (checkResult == 1) {
							Intent intent = new Intent("logout");
							mContext.sendBroadcast(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	public void startGetPer() {
		mAction = "haveNewContent";
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("userName", mUserName));
		start();

	}

	private void start() {

		// Users whose power is not "2" skip the content poll but still get the login check below.
		if (user.getPower().equals("2")) {
			mThread = new Thread(mRunnable);
			mThread.start();

		}
		checkLogin();
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject json = HttpJson.getJson(SystemConfig.PAPER_SERVER_URL,
						mAction, mParams);
				if (json != null) {
					// org.json getBoolean throws when a key is absent, so a missing flag skips
					// every later check and leaves both SystemConfig flags unchanged.
					if (json.getBoolean("hasNewMsg")) {
						// 有新消息
						Intent mIn = new Intent("com.prinotix.action.newmsg");
						mContext.sendBroadcast(mIn);
					}

					if (json.getBoolean("hasNewHW")) {
						Intent mIn = new Intent("hasnewhomework");
						mContext.sendBroadcast(mIn);
					}
					if (json.getBoolean("hasNewPaper")) {
						// 有新试卷
						Intent mIn = new Intent(
								"BROADCAST_TEST");
						mContext.sendBroadcast(mIn);

					}
					SystemConfig.qiuzhu = json.getBoolean("qiuzhu");
					SystemConfig.zong_contra = json.getBoolean("enable");
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

	};
}
