/*
 * Lets the signed-in user change their password after checking the old one and validating the new
 * one. onCreate loads the current user from UserConfig and builds a main-thread Handler. A click
 * on btn_over starts a send_PassWord worker thread. The worker validates the input and, if it
 * passes, posts the new password's MD5 helper output to the server, then saves the updated user.
 * Every UI change goes back through that Handler as a Message whose what picks the reaction and
 * whose obj carries the text. Users with neither QQ nor phone set are first asked to complete a
 * binding or to exit the app.
 */
package com.prinotix.znjxpt;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AccountChangePasswordActivity extends LftBaseActivity{

	/**
	 * The same UserConfig reads the current user in onCreate and writes it back after a successful
	 * change.
	 */
	UserConfig save;
	TextView mima_id;
	EditText mima_old;
	EditText mima_new;
	EditText mima_confirm;
	Button cz_btn;
	private ImageView btn_back;
	/**
	 * Loaded once in onCreate. Its stored password is what the typed old password is compared
	 * against, and it is updated in place after a successful change.
	 */
	User user;
	ProgressDialog progressDialog;
	Handler handler;
	CustomAlertDialog alertDialog;
	/**
	 * Holds the text of the checked binding radio button. An empty string means nothing has been
	 * chosen yet.
	 */
	String BD_type;
	//定义消息
	private final static int MSG_SHOW_PROGRESS = 0;
	/**
	 * These what codes only need to be distinct from each other. The handler's switch maps each
	 * one to a single UI reaction.
	 */
	private final static int MSG_OLD_PASSWORD_ERROR=17;
	private final static int MSG_NEW_PASSWORD_ERROR =34;
	private final static int MSG_FINISH =51;
	private final static int MSG_ILLEGAL_CHARS=68;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //程序常亮
		save=new UserConfig(this);
		user=save.getCurrentUser();
		mima_id=(TextView)findViewById(R.id.mima_id);
		mima_old=(EditText)findViewById(R.id.mima_oldpassword);
		mima_new=(EditText)findViewById(R.id.mima_newpassword);
		mima_confirm=(EditText)findViewById(R.id.mima_connfirmpassword);
		btn_back=(ImageView) findViewById(R.id.btn_back);
		mima_id.setText(user.getUserName());
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				finish();
			}
		});
		 // A Handler built without a Looper binds to the thread running onCreate, the main thread.
		 // Messages from the worker thread are therefore handled where views may be touched.
		 handler = new Handler()
		{
				@Override
				public void handleMessage(Message msg)
		               {
		                        switch (msg.what)
		                       {
		                                case MSG_SHOW_PROGRESS:
		                        	progressDialog=new ProgressDialog(AccountChangePasswordActivity.this);
		                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//转圈
		                            progressDialog.setCancelable(false);//点击不能取消
		                            progressDialog.setMessage(msg.obj.toString());
		                            progressDialog.show();
		                                          break;
		                                case MSG_OLD_PASSWORD_ERROR:
		                                	mima_old.setText("");
		                                	mima_old.setError(msg.obj.toString());                                 	
		                                         break;
		                                case MSG_NEW_PASSWORD_ERROR:
		                                	mima_new.setText("");
		                                	mima_confirm.setText("");
		                        	Toast.makeText(AccountChangePasswordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG ).show();		                                	
		                                	break;
		                                case MSG_FINISH:
		                              	// progressDialog is only created by MSG_SHOW_PROGRESS. The
		                              	// worker always sends that before any MSG_FINISH to the
		                              	// same handler, and messages arrive in order, so the
		                              	// dialog exists here.
		                              	progressDialog.dismiss();
		                               	alertDialog=new CustomAlertDialog(AccountChangePasswordActivity.this);
		                               	alertDialog.setTitle(getString(R.string.app_name));
		                            	alertDialog.setMessage(msg.obj.toString());
		                            	alertDialog.setCancelable(true);
		                            	// Whether the change succeeded or failed, confirming the
		                            	// result closes both the dialog and this screen.
		                            	alertDialog.setOnPositiveButton("确定", new OnClickListener() {
		                            		@Override
		                            		public void onClick(View v) {
		                            			alertDialog.dismiss();
		                            			finish();
		                            		}
		                            	});
		                            	alertDialog.show();
		                                	break;
		                                case MSG_ILLEGAL_CHARS:
		                                	Toast.makeText(AccountChangePasswordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG ).show();
		                                	break;
		                                }
		                 }
		 };
		 // The binding prompt appears only when both QQ and phone are empty. Both getters must
		 // return non-null values for these equals calls.
		 if(user.getQq().equals("")&&user.getPhone().equals("")){
			 show_udpate_user();
		 }
 	}
	public void show_udpate_user(){
		// Reset on every prompt so that a choice from an earlier prompt is not reused.
		BD_type="";
		View view=LayoutInflater.from(this).inflate(R.layout.check_bangding, null);
		RadioGroup check_rg=(RadioGroup) view.findViewById(R.id.check_rg);
		check_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id=group.getCheckedRadioButtonId();
				RadioButton rb=(RadioButton) view.findViewById(id);
				 BD_type=rb.getText().toString();
			}
		});
		alertDialog=new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setContentView(view);
		// The dialog cannot be cancelled, so the user must either complete a binding or leave the
		// app.
		alertDialog.setCancelable(false);
		alertDialog.setOnPositiveButton("去完善", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(BD_type.equals("")){
					Toast.makeText(AccountChangePasswordActivity.this, "请选择一种绑定类型", Toast.LENGTH_SHORT).show();
				}else{
					alertDialog.dismiss();
					Intent intent=new Intent(AccountChangePasswordActivity.this,UpdateUserInfoActivity.class);
					// The button label is mapped to the type extra. A label matching neither
					// literal starts UpdateUserInfoActivity without any type extra.
					if(BD_type.equals("QQ绑定")){
						intent.putExtra("type", "qq");
					}else if(BD_type.equals("手机绑定")){
						intent.putExtra("type", "phone");
					}
					startActivity(intent);
				}
				
			}
		});
		// Postponing the binding exits the whole application, not just this screen.
		alertDialog.setOnNeutralButton("稍后完善", new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				exist();
			}
		});
		alertDialog.show();
	}
	/**
	 * 退出程序
	 */
	public void exist(){
		NotificationManager manager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with MenuActivity.NOTI_ID is removed before the exit call.
		manager.cancel(MenuActivity.NOTI_ID);
		ExitApplication.getInstance().exit();
	}
	public void onclick(View v){
		switch (v.getId()) {
		case R.id.btn_over:
			// Every click starts a new worker thread, even if an earlier one is still running.
			send_PassWord over=new send_PassWord();
			over.start();
			break;

		default:
			break;
		}
	}
	 /**
     * 数字字母的正则表达式 
     * @param password
     */
    public static boolean checkPassword(String password){
    	// matches() requires the whole string to be ASCII letters and digits, with at least one
    	// character. For example, "abc123" passes, while "abc_1" and "" fail.
    	String regex="([a-z]|[A-Z]|[0-9])+";
    	Pattern p=Pattern.compile(regex);
    	Matcher m=p.matcher(password);
    	return m.matches();
    }
	/**
	 * Runs the checks in a fixed order and stops at the first failure, sending exactly one error
	 * message. Only when every check passes does it show progress and call the server.
	 */
	class send_PassWord extends Thread{
		Message msg =null;
		@Override
		public void run() {
			// Inputs are trimmed, so surrounding spaces are ignored and an input of only spaces
			// counts as empty.
			String oldmm=mima_old.getText().toString().trim();
			String new_mm=mima_new.getText().toString().trim();
			String new_mm2=mima_confirm.getText().toString().trim();
			
			if(oldmm.equals("")){
				msg = new Message();
                msg.what = MSG_OLD_PASSWORD_ERROR; // 消息(一个整型值)
                msg.obj = "旧密码不能为空"; // 消息(一个任意对象)
                handler.sendMessage(msg); // 发送消息
			}else if(!checkPassword(oldmm)){
				msg = new Message();
                msg.what = MSG_ILLEGAL_CHARS; // 消息(一个整型值)
                msg.obj = "旧密码含有非法字符"; // 消息(一个任意对象)
                handler.sendMessage(msg); // 发送消息	
			}else if(!new MD5().getMD5ofStr(oldmm).equals(user.getPassword())){
				msg = new Message();
                msg.what = MSG_OLD_PASSWORD_ERROR; // 消息(一个整型值)
                msg.obj = "旧密码输入错误"; // 消息(一个任意对象)
                handler.sendMessage(msg); // 发送消息
			}
			else{
				// Length is measured on the trimmed text, and 6 and 12 are both accepted. For
				// example, "abc12" (5) and "abcdefghijklm" (13) are rejected. This check runs
				// before the match and character checks.
				if(new_mm.length()<6||new_mm.length()>12){
					msg = new Message();
				    msg.what = MSG_NEW_PASSWORD_ERROR; // 消息(一个整型值)
				    msg.obj = "密码长度应6位到12位之间"; // 消息(一个任意对象)
				    handler.sendMessage(msg); // 发送消息
				}else if(!new_mm.equals(new_mm2)){
					msg = new Message();
				    msg.what = MSG_NEW_PASSWORD_ERROR; // 消息(一个整型值)
				    msg.obj = "两次新密码输入不一致"; // 消息(一个任意对象)
				    handler.sendMessage(msg); // 发送消息
				}else if(!checkPassword(new_mm)||!checkPassword(new_mm2)){
					msg = new Message();
					msg.what = MSG_ILLEGAL_CHARS; // 消息(一个整型值)
				    msg.obj = "新密码含有非法字符"; // 消息(一个任意对象)
				    handler.sendMessage(msg); // 发送消息
				}else{
					// The progress message is queued before the request, so the later MSG_FINISH
					// always has a dialog to dismiss.
					msg = new Message();
					msg.what = MSG_SHOW_PROGRESS; // 消息(一个整型值)
					msg.obj = "正在提交..."; // 消息(一个任意对象)
		            handler.sendMessage(msg); // 发送消息
		            try{
		            	List<NameValuePair> params = new ArrayList<NameValuePair>();
		            	params.add(new BasicNameValuePair("id",user.getId()));
		            	// The server receives the helper output of the confirmation text, which
		            	// equals new_mm here, never the typed text itself.
		            	params.add(new BasicNameValuePair("passWord",new MD5().getMD5ofStr(new_mm2)));
		            	JSONObject json = HttpJson.getJson(SystemConfig.URL_LOGIN, "user/updatePassWord", params);
		            	// A missing "success" or "message" key throws a JSONException, which lands
		            	// in the catch below.
		            	if(json.getBoolean("success")){
		                    	// The local copy is given the same value that was sent, so the
		                    	// next change checks the old password against the new one.
		                    	user.setPassword(new MD5().getMD5ofStr(new_mm2));
		                    	save.saveUser(user);
		                    	msg = new Message();
		                    	msg.what = MSG_FINISH; // 消息(一个整型值)
		                    	msg.obj = json.getString("message"); // 消息(一个任意对象)
		                    	handler.sendMessage(msg); // 发送消息
		                    }else{
		                    	msg = new Message();
		                    	msg.what = MSG_FINISH; // 消息(一个整型值)
		                    	msg.obj = "密码修改失败"; // 消息(一个任意对象)
		                    	handler.sendMessage(msg); // 发送消息
		                    }
		            }catch(Exception e){
		                    	e.printStackTrace();
		                    	msg = new Message();
		                    	msg.what = MSG_FINISH; // 消息(一个整型值)
		                    	msg.obj = "密码修改失败"; // 消息(一个任意对象)
		                    	handler.sendMessage(msg); // 发送消息
		            }
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
