/*
 * Lets the signed-in user change the guardian password. onCreate loads the stored User, wires the
 * buttons and builds a Handler on the main thread. The submit button starts a send_jhPassWord
 * thread that validates the fields, calls the "user/updateJHPassWord" endpoint and reports each
 * outcome back through that Handler with an MSG_ code, because views may only be touched on the
 * main thread. When the stored user has neither a QQ nor a phone value, a blocking dialog first
 * asks the user to bind one or leave the app.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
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

/**
 * 描述：账户信息->修改监护人密码界面
 *
 */
@SuppressLint("HandlerLeak")
public class AccountChangeJhPasswordActivity extends LftBaseActivity
{
	TextView user_id;
	EditText jh_old;
	EditText jh_new;
	EditText jh_confirm;
	Button btn_send;
	private ImageView btn_back;
	
	/**
	 * Each code selects one branch of handleMessage, and msg.obj always carries the text to show.
	 */
	private static final int MSG_SHOW_PROGRESS = 0;
	private static final int MSG_OLD_PASSWORD_ERROR = 17;
	private static final int MSG_NEW_PASSWORD_ERROR = 34;
	private static final int MSG_RESULT = 51;
	
	UserConfig save;
	User user;
	ProgressDialog progressDialog;
	CustomAlertDialog alertDialog;
	Handler handlers;
	
	/**
	 * Holds the text of the checked radio button in the binding dialog. It is reset to empty each
	 * time the dialog opens, so the positive button can tell that nothing was chosen yet.
	 */
	String BD_type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changejhpassword);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		save = new UserConfig(this);
		user = save.getCurrentUser();
		user_id = (TextView) findViewById(R.id.user_id);
		user_id.setText(user.getUserName());
		jh_old = (EditText) findViewById(R.id.jh_oldpassword);
		jh_new = (EditText) findViewById(R.id.jh_newpassword);
		jh_confirm = (EditText) findViewById(R.id.jh_confirmpassword);
		btn_send = (Button)findViewById(R.id.btn_over);
		btn_send.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				send_jhPassWord send = new send_jhPassWord();
				send.start();
			}
		});
		/**
		 * 返回
		 */
		btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
		// This is assigned after the click listener is set, but clicks cannot be dispatched before
		// onCreate returns, so the worker thread always finds handlers assigned.
		handlers = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(AccountChangeJhPasswordActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(msg.obj.toString());
					progressDialog.show();
					break;
				case MSG_OLD_PASSWORD_ERROR:
					jh_old.setText("");
					jh_old.setError(msg.obj.toString());
					break;
				case MSG_NEW_PASSWORD_ERROR:
					jh_new.setText("");
					jh_confirm.setText("");
					Toast.makeText(AccountChangeJhPasswordActivity.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
					break;
				// progressDialog exists here because the worker always sends MSG_SHOW_PROGRESS
				// before any MSG_RESULT, and the Handler processes messages in send order.
				// Confirming this dialog closes the screen whether the change succeeded or not.
				case MSG_RESULT:
					progressDialog.dismiss();
					alertDialog = new CustomAlertDialog(AccountChangeJhPasswordActivity.this);
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setMessage(msg.obj.toString());
					alertDialog.setCancelable(true);
					alertDialog.setOnPositiveButton("确定", new OnClickListener() 
					{
						public void onClick(View v) 
						{
							alertDialog.dismiss();
							finish();
						}
					});
					alertDialog.show();
					break;
				default:
					break;
				}
			}
		};
		// Both fields being empty means no binding is stored, so the binding dialog opens over
		// this screen right away.
		if(user.getQq().equals("")&&user.getPhone().equals(""))
		{
			show_udpate_user();
		}
	}
	
	/**
	 * 弹出选择框
	 */
	public void show_udpate_user()
	{
		BD_type="";
		final View view = LayoutInflater.from(this).inflate(R.layout.check_bangding, null);// 取得布局view
		RadioGroup check_rg = (RadioGroup)view.findViewById(R.id.check_rg);
		check_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				int id = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton)view.findViewById(id);
				BD_type = rb.getText().toString();
			}
		});		
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setContentView(view);
		alertDialog.setCancelable(false);
		// The dialog stays open until a type is picked. "QQ绑定" maps to type "qq" and "手机绑定" maps
		// to "phone"; any other radio text starts UpdateUserInfoActivity without a type extra.
		alertDialog.setOnPositiveButton("去完善", new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(BD_type.equals(""))
				{
					Toast.makeText(AccountChangeJhPasswordActivity.this, "请选择一种绑定类型", Toast.LENGTH_SHORT).show();
				}
				else
				{
					alertDialog.dismiss();
					Intent intent = new Intent(AccountChangeJhPasswordActivity.this,UpdateUserInfoActivity.class);
					if(BD_type.equals("QQ绑定"))
					{
						intent.putExtra("type", "qq");
					}
					else if(BD_type.equals("手机绑定"))
					{
						intent.putExtra("type", "phone");
					}
					startActivity(intent);
				}
			}
		});
		// Postponing the binding does not return to this screen, because exist() closes every
		// registered activity.
		alertDialog.setOnNeutralButton("稍后完善", new OnClickListener() 
		{
			public void onClick(View v) 
			{
				alertDialog.dismiss();
				exist();
			}
		});
		alertDialog.show();
	}
	
	public void exist()
	{
		// Cancels the notification with id MenuActivity.NOTI_ID before ExitApplication closes the
		// registered activities.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(MenuActivity.NOTI_ID);
		ExitApplication.getInstance().exit();
	}
	
	/**
	 * 放弃修改
	 */
	@Override
	public void onBackPressed() 
	{
		finish();
	}

	/**
	 * 监护人密码验证
	 */
	public static boolean checkPassword(String password) 
	{
		String regex = "([0-9])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(password);
		return m.matches();
	}
	
	/**
	 * 修改监护人密码
	 *
	 */
    class send_jhPassWord extends Thread
	{
		/**
		 * Each send uses a fresh Message, because a sent Message belongs to the queue until it is
		 * handled.
		 */
		Message msg = null;
		public void run() 
		{
			String oldjh = jh_old.getText().toString().trim();
			String new_jh = jh_new.getText().toString().trim();
			String new_jh2 = jh_confirm.getText().toString().trim();
			// Checks run in a fixed order and stop at the first failure: empty old password, old
			// password mismatch, new password length outside 6 to 12, then confirmation mismatch.
			// Only after all of them pass is the network called.
			if(oldjh.equals(""))
			{
				msg = new Message();
				msg.what = MSG_OLD_PASSWORD_ERROR;
				msg.obj = "旧密码不能为空";
				handlers.sendMessage(msg);
			}
			else
			{
				MD5 md5 = new MD5();
				String md5_old = md5.getMD5ofStr(oldjh);
				// The stored guardian password is kept as MD5.getMD5ofStr output, so the typed
				// value is hashed before comparing. The new password is sent and saved in the same
				// form.
				if(!md5_old.equals(user.getJhPassWord())) 
				{
					msg = new Message();
					msg.what = MSG_OLD_PASSWORD_ERROR;
					msg.obj = "旧密码输入错误";
					handlers.sendMessage(msg);
				} 
				else 
				{
					// Length is counted after trimming, so "  12345 " becomes "12345", has 5
					// characters and is rejected.
					if((new_jh.length() >= 6) && (new_jh.length() <= 12)) 
					{
						if (!new_jh.equals(new_jh2)) 
						{
							msg = new Message();
							msg.what = MSG_NEW_PASSWORD_ERROR;
							msg.obj = "两次新密码输入不一致";
							handlers.sendMessage(msg);
						} 
						else 
						{
							msg = new Message();
							msg.what = MSG_SHOW_PROGRESS;
							msg.obj = "正在提交...";
							handlers.sendMessage(msg);
							try 
							{
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("userId", user.getId()));
								params.add(new BasicNameValuePair("jhPassWord", new MD5().getMD5ofStr(new_jh)));
								JSONObject json = HttpJson.getJson(SystemConfig.URL_LOGIN,"user/updateJHPassWord", params);
								// The local copy is updated only after the server reports success,
								// so a later change on this screen checks the old password against
								// the new value.
								if(json.getBoolean("success"))
								{
									user.setJhPassWord(new MD5().getMD5ofStr(new_jh));
									save.saveUser(user);
									msg = new Message();
									msg.what = MSG_RESULT;
									msg.obj = json.getString("message");
									handlers.sendMessage(msg);
								}
								else
								{
									msg = new Message();
									msg.what = MSG_RESULT;
									msg.obj = "监护密码修改失败";
									handlers.sendMessage(msg);
								}
							} 
							catch (Exception e)
							{
								e.printStackTrace();
								msg = new Message();
								msg.what = MSG_RESULT;
								msg.obj = "监护密码修改失败";
								handlers.sendMessage(msg);
							}
						}
					} 
					else 
					{
						msg = new Message();
						msg.what = MSG_NEW_PASSWORD_ERROR;
						msg.obj = "密码长度应6位到12位之间";
						handlers.sendMessage(msg);
					}
				}
			}
		}
	}
}
