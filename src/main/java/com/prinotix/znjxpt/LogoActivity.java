/*
 * Splash screen that decides where the app goes on launch. A first run is sent to the welcome
 * guide. Otherwise it loads the bundled properties into SystemConfig and parses the bundled
 * knowledge file into difficulty levels. After a one-second pause on a worker thread it either
 * shows a device-model message, opens the login screen, or opens the menu after an online login or
 * in offline trial mode. UI work from the worker goes through handler.post, except the navigation
 * after an online login attempt.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.Start_Db;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.NetServices;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LogoActivity extends LftBaseActivity {
	private Bitmap mBitmap;
	private String mFileName;
	/**
	 * Built while the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	UserConfig save;
	User user;
	private TextView progress_msg;
	boolean isAutoTestVersion=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first run (no row in First yet) shows the welcome guide, which records it and comes back here.
		Start_Db db = new Start_Db(this);
		boolean firstRun = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "First") == 0;
		db.close();
		if (firstRun) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.logo_layout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		// Must run before iniAndLogin, which reads the DECIVE_ONLY_ONE and PAD_MODEL values set
		// here.
		loadConfigProperties(this);
		new Thread() {
			public void run() {
				try {
					// Keeps the splash visible for about a second before any navigation.
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				iniAndLogin();
			}
		}.start();
	}
	/**
	 * Runs on the worker thread because login makes a blocking network call. With no connection it
	 * falls back to loginAsOutlineModel on the UI thread.
	 */
	public void iniAndLogin() {
		save = new UserConfig(this);
		user = save.getCurrentUser();
		boolean isConneted = UIUtil.isConnectInternet(this);
		if (isConneted) {
			// When the device is locked to one model and this is another, the screen stays on the
			// splash with the configured message and never navigates.
			if(SystemConfig.DECIVE_ONLY_ONE.equals("true")){//判断是否只能某一设备
				final String pad_model = Build.MODEL;
				if(!pad_model.equals(SystemConfig.PAD_MODEL)){
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress_msg.setText(SystemConfig.ERROR_MODEL_MSG);
						}
					});
					return;
				}			
			}
		
			if (user == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
						Intent intent = new Intent(LogoActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				});
				
			}else{
				boolean login = login(user);
				if(login){
						Intent intent = new Intent(LogoActivity.this,MenuActivity.class);
						startActivity(intent);
						finish();
				}else{
						Intent intent = new Intent(LogoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
				}		
			}
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					loginAsOutlineModel();
				}
			});	
		}
	}
	
	public void iniAndLoginOld_act() {
		save = new UserConfig(this);
		user = save.getCurrentUser();
		boolean isConneted = UIUtil.isConnectInternet(this);
		if (isConneted) {
			if(SystemConfig.DECIVE_ONLY_ONE.equals("true")){//判断是否只能某一设备
				final String pad_model = Build.MODEL;
				if(!pad_model.equals(SystemConfig.PAD_MODEL)){
					handler.post(new Runnable() {
						@Override
						public void run() {
							progress_msg.setText(SystemConfig.ERROR_MODEL_MSG);
						}
					});
					return;
				}			
			}
		
			if (user == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
						Intent intent = new Intent(LogoActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				});
				
			}else{
				boolean login = login(user);
				if(login){
						Intent intent = new Intent(LogoActivity.this,MenuActivity.class);
						startActivity(intent);
						finish();
				}else{
						Intent intent = new Intent(LogoActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
				}		
			}
		}else{
			handler.post(new Runnable() {
				@Override
				public void run() {
					loginAsOutlineModel();
				}
			});	
		}
	}
	
	private void initView(){
		progress_msg=(TextView) findViewById(R.id.progress_msg);
	}
	/**
	 * If the raw resource is missing, getIdentifier returns 0 and opening it throws. The error is
	 * caught, so every getProperty below returns null and those nulls are stored in SystemConfig.
	 */
	public void loadConfigProperties(Activity context){
		Properties props=new Properties();
		try{
			int id=getResources().getIdentifier("systemconfig", "raw",getPackageName());
			props.load(getResources().openRawResource(id)); 
			
			}catch(Exception e){
				e.printStackTrace();
			}
			SystemConfig.WEB_SERVER_URL=props.getProperty("WEB_SERVER_URL");
			SystemConfig.webSiteUrl=props.getProperty("webSiteUrl");
			SystemConfig.PAD_MODEL=props.getProperty("PAD_MODEL");
			SystemConfig.ERROR_MODEL_MSG=props.getProperty("ERROR_MODEL_MSG");
			SystemConfig.UPDATE_ACTION=props.getProperty("UPDATE_ACTION");
			SystemConfig.DEVICE_MODEL_FOR_UPDATE=props.getProperty("DEVICE_MODEL_FOR_UPDATE");
			SystemConfig.DECIVE_ONLY_ONE=props.getProperty("DEVICE_ONLY_THIS");
			SystemConfig.apiKey=props.getProperty("apiKey");
			SystemConfig.xmppPort=props.getProperty("xmppPort");

			SystemConfig.ocrServer=props.getProperty("ocrServer");
			SystemConfig.downAnswerServer=props.getProperty("downAnswerServer");
			SystemConfig.books_url=props.getProperty("books_url");
			
			loadKnowledgeDefficultLevel();//load knowledgeMap

	}
	
	/**
	 * Clears and refills knowledgeMap. Each match takes a whitespace-free name after the name
	 * marker and digits after the difficulty marker, and [^|]+ keeps both within one
	 * pipe-delimited record. A later duplicate name overwrites the earlier one. A digit run too
	 * large for Integer throws, which stops parsing with the map only partly filled.
	 */
	public void loadKnowledgeDefficultLevel() {
		try {
			SystemConfig.knowledgeMap.clear();
			int id = getResources().getIdentifier("knowledge", "raw", getPackageName());
			String knowledgeStr	= IOUtil.read(getResources().openRawResource(id));
			Matcher m = Pattern
					.compile(
							"知识点的输出名称◆(\\S+)[^\\|]+知识点难度◆(\\d+)",
							Pattern.MULTILINE).matcher(knowledgeStr);
			while (m.find()) {
				Integer diff=Integer.valueOf(m.group(2));
				SystemConfig.knowledgeMap
				.put(m.group(1),diff);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when the response JSON has success set to true. Any exception, including a null
	 * response, yields false.
	 */
	public boolean login(User user){
		boolean success=false;
		if(user==null)
			return false;
		try {
			JSONObject json =  NetServices.login(LogoActivity.this, user, 0);
			if(json.getBoolean("success")){
				success=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	/**
	 * With no saved user it goes to the login screen. Otherwise it saves the user with the trial
	 * flag set and opens the menu.
	 */
	public void loginAsOutlineModel(){
		if(user==null){
				finish();
				Intent intent = new Intent(LogoActivity.this,LoginActivity.class);
				startActivity(intent);
		}else{
			user.setTrymodel(true);//设置登陆为试用模式
			save.saveUser(user);
			Intent intent = new Intent(LogoActivity.this,MenuActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ExitApplication.getInstance().exit();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
}
