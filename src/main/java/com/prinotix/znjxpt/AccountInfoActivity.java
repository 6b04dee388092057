/*
 * Shows the current user's account details and settings. The user comes from UserConfig, rows for
 * an empty grade, phone or QQ are hidden, and users whose power is "2" get a link that opens a VIP
 * page in a browser. A default-camera toggle is read from and saved to the current user's
 * preferences. onCreate builds a main-thread Handler and starts a loadInfo thread. That thread
 * fetches the points balance and expiry term from the server and posts them back as messages.
 * Logout asks for confirmation, then clears the stored user name and exits the application.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号资料
 * @ClassName: AccountInfoActivity 
 */
@SuppressLint({ "NewApi", "HandlerLeak" }) public class AccountInfoActivity extends LftBaseActivity{

	TextView info_id;   		//会员账号
	TextView user_endtime;		//有效期
	TextView user_realname;		//真实姓名
	TextView user_grade;		//年级
	TextView user_phone;
	TextView user_q;
	TextView user_integration;	//积分
	TextView info_logout;   	//退出登录
	TextView star_vip; //开通尊享VIP
	TextView end_times;	//会员到期时间
	ImageButton select_camera;
	ImageButton select_sound;
	User user;
	String TAG="accountinfo";
	CustomAlertDialog alertDialog;
	UserConfig userConfig;
	// These codes only need to be distinct within the handler's switch.
	private final int msgShowProgress=17;
	private final int msgLoadSuccess=34;
	private final int msgError=51;
	Handler handlers;
	// The current user's preferences, which hold the camera and TTS flags shown on this screen.
	SharedPreferences share;
	// 等待框
	ProgressDialog progressDialog;
	
	LinearLayout lay_vip,lay_grade,lay_phone,lay_qq,lay_update_user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountinfo);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //程序常亮
		
		user=new UserConfig(this).getCurrentUser();
		info_id=(TextView) findViewById(R.id.info_id);
		info_logout=(TextView) findViewById(R.id.info_logout);
		userConfig=new UserConfig(this);
		share=userConfig.getCurrectUserSharedPreferences();
		select_camera=(ImageButton) findViewById(R.id.select_camera);
		boolean defaultCamera=share.getBoolean("KEY_DEFAULT_CAMERA", false);
		// When the flag is false, the layout's own drawable stays in place.
		if(defaultCamera){
			select_camera.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
		}
		select_sound=(ImageButton) findViewById(R.id.select_sound);
		boolean TTSStatus=share.getBoolean("KEY_TTS_STATUS", false);
		// The TTS flag is only displayed here. onclick has no case for select_sound.
		if(TTSStatus){
			select_sound.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
		}
		user_grade =(TextView) findViewById(R.id.user_grade);
		user_realname =(TextView) findViewById(R.id.user_realname);
		user_phone=(TextView) findViewById(R.id.user_phone);
		user_q=(TextView) findViewById(R.id.user_q);
		user_integration=(TextView) findViewById(R.id.user_integration);
		user_endtime =(TextView) findViewById(R.id.user_endtime);
		lay_vip=(LinearLayout) findViewById(R.id.lay_vip);
		lay_grade=(LinearLayout) findViewById(R.id.lay_grade);
		lay_phone=(LinearLayout) findViewById(R.id.lay_phone);
		lay_qq=(LinearLayout) findViewById(R.id.lay_qq);
		info_id.setText(user.getUserName());
		// An empty value hides its whole row instead of showing a blank.
		if(!user.getGrade().equals("")){
			user_grade.setText(user.getGrade()+"年级");
		}else{
			lay_grade.setVisibility(View.GONE);
		}
		if(!user.getPhone().equals("")){
			user_phone.setText(user.getPhone());
		}else{
			lay_phone.setVisibility(View.GONE);
		}
		if(!user.getQq().equals("")){
			user_q.setText(user.getQq());
		}else{
			lay_qq.setVisibility(View.GONE);
		}
		user_realname.setText(user.getRealname());
        info_logout.setOnClickListener(new OnClickListener() {	
        	@Override
        	public void onClick(View v) {
        		logout();
        	}
        });
		// Only users whose power is "2" get the VIP link. For other users, star_vip and end_times
		// stay null.
		if(user.getPower().equals("2")){
			star_vip=(TextView) findViewById(R.id.star_vip);
			star_vip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			end_times=(TextView) findViewById(R.id.end_times);
			star_vip.setTextColor(0xFFFF0000);
			star_vip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page URL is the server base plus a query with the raw user name
					// appended.
					Uri uri2= Uri.parse(SystemConfig.URL_LOGIN + "page/vip/view.html?userName=" +user.getUserName());
			        Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
			        startActivity(intent);
				}
			});
		}
		// Created on the main thread in onCreate, so loadInfo's messages update views on the UI
		// thread.
		handlers = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case msgShowProgress:
                    	//发送消息
    					progressDialog=new ProgressDialog(AccountInfoActivity.this);
    					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//转圈
    					progressDialog.setMessage("正在玩命加载...");
    					progressDialog.setCancelable(false);//点击不能取消
    					progressDialog.show();
    					// The back-key listener is attached after show, so pressing back while
    					// loading closes the spinner.
    					progressDialog.setOnKeyListener(onKeyListener);//启动返回监听
                            break;
                    case msgLoadSuccess:
                    	progressDialog.dismiss();
						try {
							// On success obj is the whole response object. A missing amount, star
							// or term key is logged and leaves the views unchanged, but the dialog
							// is already dismissed.
							JSONObject json=(JSONObject) msg.obj;
	                    	iniUserMainInfo(json.getString("amount"),json.getInt("star"),json.getString("term"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
                            break;
                    case msgError:
                    	progressDialog.dismiss();
						Toast.makeText(AccountInfoActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
            			break;
                    default:
                    	break;
                    }
            }
		};
    loadInfo load =new loadInfo();
    load.start();
}
	
	/**
	 * 启动关闭等待框
	 */
	private DialogInterface.OnKeyListener onKeyListener=new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            // Only the key-down of back is handled. Returning false leaves the event to the
	            // dialog's default handling.
	            if (keyCode == KeyEvent.KEYCODE_BACK
	                            && event.getAction() == KeyEvent.ACTION_DOWN) {
	                    dismissDialog();// 关闭等待条
	            }
	            return false;
	    }
	};
	public void dismissDialog() {
	    // Skipped while finishing. It can be called when no dialog was ever created or after one
	    // was already dismissed.
	    if (!isFinishing()) {
	            if (null != this.progressDialog && this.progressDialog.isShowing()) {
	            	this.progressDialog.dismiss();
	            }
	    }
	}
	public String getProperties(String key){
		// A new UserConfig is made on each call.
		UserConfig userConfig = new UserConfig(this);
		return userConfig.getString(key);
	}
	
	public void onclick(View v){
		int id=v.getId();
		// The stored flag is re-read on every click, so the image and the saved value stay in
		// step. For example, true becomes false with split_right_1, and false becomes true with
		// split_left.
		boolean defaultCamera=share.getBoolean("KEY_DEFAULT_CAMERA", false);
		switch (id) {
		case R.id.select_camera:
			if(defaultCamera){
				select_camera.setImageDrawable(getResources().getDrawable(R.drawable.split_right_1));
				defaultCamera=false;
			}else if(!defaultCamera){
				select_camera.setImageDrawable(getResources().getDrawable(R.drawable.split_left));
				defaultCamera=true;
			}
			// The flipped value is persisted so that onCreate shows it next time.
			userConfig.setCamreaDefault(defaultCamera);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
     * 确认退出登录
     */
    public void logout()
    {
    	alertDialog=new CustomAlertDialog(this);
    	alertDialog.setTitle(getString(R.string.app_name));
    	alertDialog.setMessage("确定退出登录吗？");
    	alertDialog.setCancelable(true);
    	alertDialog.setOnPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				exist();
			}
		});
    	alertDialog.show();
    }
    // Unlike the change-password screen's exit, this one clears the stored current user name
    // first, which is what makes it a logout.
    public void exist(){
    	NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	manager.cancel(MenuActivity.NOTI_ID);
    	UserConfig save=new UserConfig(this);
    	save.clearCurrentUserName();
    	ExitApplication.getInstance().exit();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// Any loading spinner is closed before the activity finishes.
		dismissDialog();
		finish();
	}
	public void iniUserMainInfo(String amount, int star, String term){
		// Only amount and term are shown. The star value is passed in but not displayed here.
		user_integration.setText(amount);
		user_endtime.setText(term);
	}
	/**
	 * 加载用户信息的线程
	 * @ClassName: loadInfo 
	 */
	public class loadInfo extends Thread{
		Message msg=null;
		@Override
		public void run() {
			// The progress message is queued first, so the spinner exists before the success or
			// error branch dismisses it, since the handler processes messages in order.
			msg=new Message();
			msg.what=msgShowProgress;			//开始显示进度条
			handlers.sendMessage(msg);
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userName",user.getUserName()));
        		// A GET to the server's user/getUserInfo path, with the user name as its only
        		// parameter.
        		JSONObject json =HttpJson.get(SystemConfig.URL_LOGIN+"user/getUserInfo", params);
        		// A null response gets a generic access-failure text instead of the server's
        		// message.
        		if(json!=null){
        			boolean success=json.getBoolean("success");//获取success值看因为是boolean类型所以用getboolean方法获取
                	if(success){//true
                 		msg=new Message();
                		msg.what=msgLoadSuccess;		//表示加载成功
                		msg.obj = json;
                		handlers.sendMessage(msg);
                	}else{
                		msg=new Message();
                		msg.what=msgError;			
                		msg.obj = json.getString("message"); 	// 消息(一个任意对象)
            			handlers.sendMessage(msg);
                	}
        		}else{
        			msg=new Message();
        			msg.what=msgError;			
                	msg.obj = "访问失败，请稍候再试";
                	handlers.sendMessage(msg);
        		}
        	}catch(Exception e) {
        		e.printStackTrace();
        		msg=new Message();
    			msg.what=msgError;			
            	msg.obj = "服务端出错，请稍候再试";
            	handlers.sendMessage(msg);
        	} 
		}
	}
}
