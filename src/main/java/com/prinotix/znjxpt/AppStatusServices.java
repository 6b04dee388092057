/*
 * A background Android service that, once excute is called, polls the server's detectLogin
 * endpoint while a network is available and turns the reply into broadcasts: "hasnewhomework",
 * "hasanswer" and "NEWMSG" when the check succeeds, or "logout" with the server's current time
 * when it fails. The polling thread and the detectLogin thread share the instance fields isStop,
 * loggedIn and nextDetectLogin. onUnbind or onDestroy sets isStop, which ends the loop. Static
 * fields and the static start and stop helpers let code outside the service change the poll
 * interval and start or stop the service.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi" })
public class AppStatusServices extends Service {
	
	// Static, so one value is shared by every instance and caller; it is read and written through
	// isPause and setPause.
	private static boolean pause = false;
	// Delay in milliseconds between two polls: 5*1000 gives 5000 ms. Because the field is static,
	// setSleepTimes changes the next sleep of a loop that is already running.
	private static int sleepTimes = 5*1000;
	// Holds the last context passed to startservice.
	private static Context context = null;
	//为true时停止登录状态检查循环
	private boolean isStop = false;
	
	//binder接口对象
	private final IBinder binder = new MyBinder();
	// Starts at 1 and is incremented after the first detectLogin thread starts. Later failed
	// checks then find 2 or more and start no further threads, because nothing here resets it.
	private int nextDetectLogin = 1;
	// Written by the polling thread with each checkLogin result.
	private boolean loggedIn = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * 获取休眠时间
	 * @return
	 */
	public static int getSleepTimes() {
		return sleepTimes;
	}
	
	/** 设置休眠时间 */
	public static void setSleepTimes(int sleepTimes) {
		AppStatusServices.sleepTimes = sleepTimes;
	}
	
	/** 是否暂停服务 */
	public static boolean isPause() {
		return pause;
	}
	
	/** 设置服务暂停状态 */
	public static void setPause(boolean pause) {
		AppStatusServices.pause = pause;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// The loop checks isStop only between sleeps, so it ends after its current sleep at the
		// latest.
		isStop = true;
		this.removeNotification();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
		this.removeNotification();
	}

	/** 启动服务 */
	static void startservice(Context c) {
		context = c;
		Intent iService = new Intent(c, AppStatusServices.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startService(iService);
	}

	/** 停止服务 */
	static void stopservice(Context c) {
		Intent iService = new Intent(c, AppStatusServices.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.stopService(iService);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** 断开服务通知 */
	public void removeNotification() {
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels by tag "lft" and id 0, so the notification must have been posted with that same
		// pair.
		nManager.cancel("lft",0);//消除通知
	}
	
	/** 构建服务通知 */
	@SuppressWarnings("deprecation")
	public void showNotification(){
		String userName = new UserConfig(this).getString( "user_name" );
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.application,"乐辅通用户"+userName+"上线！", System.currentTimeMillis());
		// Ongoing plus no-clear stops the user from swiping the notification away.
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.defaults = Notification.DEFAULT_LIGHTS ;
		n.ledARGB = Color.BLUE;
		// The LED stays on for 5000 ms each cycle, in the ARGB colour set above.
		n.ledOnMS =5000; //闪光时间，毫秒 
		String contentText = "乐辅通用户"+userName+"在线！";
	}
	/** 执行任务 */
	public void excute() {
		// Each call starts one more polling thread. All of them stop on the same isStop flag.
		this.showNotification();
		
		new Thread() {
			public void run() {
				while (!isStop) {//循环检查状态
					try {
						//联网服务
						if (isConnectInternet()) {
							loggedIn = checkLogin();
							System.out.println("返回值"+loggedIn);
							//未创建线程启动登录状态detect线程
							if(!loggedIn)if(nextDetectLogin == 1){
								detectLogin dt = new detectLogin();
								dt.start();
								nextDetectLogin++;
								
							}
						}
						// The sleep sits inside the try, so an interruption is printed and the
						// loop carries on.
						Thread.sleep(sleepTimes);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 当前网络是否已经连接
	 * @return true||false
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	
	/**
	 * 从sharedpreferences中读取系统参数
	 * @param key	参数键
	 * @return
	 * 		  参数值
	 */
	public String getProperties(String key){
		return new UserConfig(this).getString(key);
	}
	
	
	/**
	 * 检查用户登录状态
	 */
	@SuppressWarnings("rawtypes")
	public boolean checkLogin(){
		// Defaults to true, so a failed request or a missing "success" key reports the user as
		// logged in, and the loop starts no detectLogin thread.
		boolean result = true;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", getProperties("user_name")));
		params.add(new BasicNameValuePair("deviceMacAddr",getProperties("user_macAddress")));
		params.add(new BasicNameValuePair("type", "Android"));
		params.add(new BasicNameValuePair("power", getProperties("user_power")));
		try {
			JSONObject json = HttpJson.getJson(SystemConfig.PAPER_SERVER_URL,"detectLogin", params);
			result = json.getBoolean("success");
			if(result){
				// getBoolean throws if a key is missing. The catch below then skips any flags
				// still unchecked; for example, a missing "hasNewQuest" also skips "hasNewMsg".
				if(json.getBoolean("hasNewHW")){
					Intent mIn = new Intent("hasnewhomework");
					sendBroadcast(mIn);
				}
				if(json.getBoolean("hasNewQuest")){
					Intent mIn = new Intent("hasanswer");
					sendBroadcast(mIn);
				}
				if(json.getBoolean("hasNewMsg")){
					Intent mIn = new Intent("NEWMSG");
					sendBroadcast(mIn);
				}
				
			}else{
				// On the first failed check, both this branch and the detectLogin thread fetch
				// getTime and broadcast "logout".
				List<NameValuePair> timeParams = new ArrayList<NameValuePair>();
				JSONObject timeJson = HttpJson.getJson("getTime", timeParams);
				Intent mIn = new Intent("logout");
				mIn.putExtra("time", timeJson.getString("nowTime"));
				sendBroadcast(mIn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询是否有批改问题
	 */
	public void checkAnswer(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", getProperties("user_name")));
		try {
			JSONObject json = HttpJson.getJson("checkAction", params);
			int result = json.getInt("result");
			// Broadcasts "has" only when result is 0, 1 or 2. Any other value sends nothing.
			if(result == 2||result ==0||result ==1){
				Intent mIntent = new Intent("has");
				sendBroadcast(mIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// A one-shot thread: it fetches the server time from getTime and broadcasts "logout" with it
	// as the "time" extra.
	class detectLogin extends Thread{
		public detectLogin(){}
		public void run(){
				try{
					List<NameValuePair> params;
					params = new ArrayList<NameValuePair>();
					JSONObject json = HttpJson.getJson("getTime", params);
					Intent mIn = new Intent("logout");
					mIn.putExtra("time", json.getString("nowTime"));
					sendBroadcast(mIn);
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 提供连接监护工作的接口类
	 */
	public class MyBinder extends Binder{
		/** 获取服务类 */
		AppStatusServices getService(){
			// Hands bound clients the running service instance, so they can call excute and the
			// other public methods on it.
			return AppStatusServices.this;
		}
	}
}
