/*
 * Lets the current user bind either a QQ number or a phone number to their account. The "type"
 * intent extra chooses which. Worker threads do the validation and network calls, then post
 * Message codes to one main-thread Handler, which makes every view change, toast and dialog.
 * Binding a phone takes two steps. The code button requests an SMS code, and the handler stores
 * the returned code in indentyCode and runs a countdown. The save button later compares the typed
 * code with indentyCode before sending the bind request. A successful QQ bind exits the whole app,
 * and a successful phone bind saves the phone locally and closes the page.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.prinotix.znjxpt.util.UIConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateUserInfoActivity extends LftBaseActivity {
	/**
	 * Message.what codes that worker threads send and handleMessage switches on, so each value
	 * must stay distinct.
	 */
	private static final int MSG_START_PROGRESS = 0;
	private static final int MSG_TOAST = 17;
	private static final int MSG_PHONE_ERROR = 34;
	private static final int MSG_BIND_QQ_DIALOG = 51;
	private static final int MSG_QQ_ERROR = 68;
	private static final int MSG_CODE_ERROR = 85;
	private static final int MSG_CODE_RESULT = 102;
	private static final int MSG_BIND_PHONE_DIALOG = 119;
	private static final int MSG_FAILED_DIALOG = 136;
	LinearLayout lay_bd_phone, lay_bd_qq;
	EditText user_QQ, user_phone, bd_code;
	Handler handler;
	User user;
	TextView user_name;
	/**
	 * Set from the "type" extra in init. "qq" selects the QQ form and any other value selects the
	 * phone form, and save_userinfo branches on it again.
	 */
	String BD_type = "";
	Button btn_update_userinfo, btn_getCode;
	/**
	 * Seconds left in the resend countdown. It is reset to 60 on each code request, decremented on
	 * the timer thread and read on the main thread.
	 */
	int count = 60;
	/**
	 * Replaced with a fresh Timer on each successful code request, because a cancelled Timer
	 * cannot schedule tasks again.
	 */
	Timer mTimer = new Timer();
	String phonenumbe = "";
	CustomAlertDialog dialog;
	/**
	 * Verification code returned by the server. It stays null until a request succeeds, so
	 * save_userinfo rejects any typed code until then.
	 */
	String indentyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfo);
		init();
		handler = new Handler() {
			// Created by MSG_START_PROGRESS and dismissed by the three dialog cases, which
			// save_userinfo only reaches after it has sent MSG_START_PROGRESS.
			ProgressDialog progressDialog;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_START_PROGRESS:
					progressDialog = new ProgressDialog(
							UpdateUserInfoActivity.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在修改...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					break;
				case MSG_TOAST:
					Toast.makeText(UpdateUserInfoActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case MSG_PHONE_ERROR:
					// Clears the wrong number before marking the field with the error.
					user_phone.setText("");
					user_phone.setError(msg.obj.toString());
					break;
				/* QQ绑定成功，确认后退出应用 */
				case MSG_BIND_QQ_DIALOG:
					// Dismisses the spinner from MSG_START_PROGRESS. Confirming the dialog then
					// calls exist(), which shuts down the app rather than only this page.
					progressDialog.dismiss();
					dialog = new CustomAlertDialog(UpdateUserInfoActivity.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage(msg.obj.toString());
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									exist();
								}
							});
					dialog.show();
					break;
				/* 手机绑定成功，确认后关闭页面 */
				case MSG_BIND_PHONE_DIALOG:
					// Unlike the QQ case, confirming here only finishes this activity.
					progressDialog.dismiss();
					dialog = new CustomAlertDialog(UpdateUserInfoActivity.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage(msg.obj.toString());
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
									finish();
								}
							});
					dialog.show();
					break;
				case MSG_FAILED_DIALOG:
					progressDialog.dismiss();
					dialog = new CustomAlertDialog(UpdateUserInfoActivity.this);
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage(msg.obj.toString());
					dialog.setCancelable(false);
					dialog.setOnPositiveButton("确定",
							new android.view.View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
					dialog.show();
					break;
				case MSG_QQ_ERROR:
					user_QQ.setError(msg.obj.toString());
					break;
				case MSG_CODE_ERROR:
					bd_code.setError(msg.obj.toString());
					break;
				/** 判断验证码是否已经被获取 */
				case MSG_CODE_RESULT:
					try {
						// A null obj comes from the failure path in send_url, which sends an empty
						// message.
						JSONObject result = (JSONObject) msg.obj;
						if (result != null) {
							// Reads a boolean "success" and, on success, a "vcode" string. A
							// missing key throws JSONException, which is handled below like a
							// failed request.
							boolean success = result.getBoolean("success");
							if (success) {
								Toast.makeText(UpdateUserInfoActivity.this,
										"验证码已获取成功，1分钟内未收到短信可重新获取",
										Toast.LENGTH_LONG).show();
								indentyCode = result.getString("vcode");
								mTimer = new Timer();
								// Ticks at once and then every second on the timer thread. The
								// decrement happens there, but the button update is posted to the
								// main thread. Starting from 60, the first tick shows (59) and
								// count 9 shows (09). When count reaches -1, the button is
								// re-enabled and the timer is cancelled, about 61 seconds after
								// the request.
								mTimer.schedule(new TimerTask() {

									@Override
									public void run() {
										count = count - 1;
										handler.post(new Runnable() {

											@Override
											public void run() {
												if (count >= 0) {
													btn_getCode.setText("重新获取("
															+ (count < 10 ? "0"
																	+ count
																	: count)
															+ ")");
												} else {
													btn_getCode
															.setEnabled(true);
													btn_getCode
															.setText("重新获取验证码");
													mTimer.cancel();
												}
											}
										});

									}
								}, 0, 1000);

							} else {
								// 获取验证码失败
								Toast.makeText(UpdateUserInfoActivity.this,
										result.getString("message"),
										Toast.LENGTH_SHORT).show();
								// Re-enables the button and phone field that the code button
								// disabled, so the user can edit the number and retry.
								btn_getCode.setEnabled(true);
								btn_getCode.setText("重新获取");
								user_phone.setEnabled(true);
							}
						} else {
							Toast.makeText(UpdateUserInfoActivity.this,
									"验证码获取失败", Toast.LENGTH_SHORT).show();
							btn_getCode.setEnabled(true);
							btn_getCode.setText("重新获取");
							user_phone.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UpdateUserInfoActivity.this, "验证码获取失败",
								Toast.LENGTH_SHORT).show();
						btn_getCode.setEnabled(true);
						btn_getCode.setText("重新获取");
						user_phone.setEnabled(true);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// Loads the signed-in user, whose name is shown below and whose id is sent with the bind
		// request.
		user = new UserConfig(getApplicationContext()).getCurrentUser();
		BD_type = getIntent().getStringExtra("type");
		lay_bd_qq = (LinearLayout) findViewById(R.id.lay_bd_qq);
		lay_bd_phone = (LinearLayout) findViewById(R.id.lay_bd_phone);
		// getStringExtra gives null when the extra is absent, so callers must always pass "type"
		// or this equals call throws.
		if (BD_type.equals("qq")) {
			lay_bd_qq.setVisibility(View.VISIBLE);
		} else {
			lay_bd_phone.setVisibility(View.VISIBLE);
		}
		user_name = (TextView) findViewById(R.id.user_name);
		user_name.setText(user.getUserName());
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_QQ = (EditText) findViewById(R.id.user_QQ);
		bd_code = (EditText) findViewById(R.id.bd_code);
		btn_getCode = (Button) findViewById(R.id.btn_getCode);
		btn_getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the countdown before each request so that the timer always counts down
				// from 60.
				count = 60;
				phonenumbe = user_phone.getText().toString();
				// Accepts 11 digits starting 13x or 18x, or 15 followed by any digit except 4. For
				// example, 13812345678 matches, while 15412345678 and 1381234567 do not.
				Pattern p = Pattern
						.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
				Matcher m = p.matcher(phonenumbe);
				boolean valid;
				valid = m.matches();
				if (!valid) {
					user_phone.setError("手机号码输入不正确");
				} else {
					// Disables the button and the number field until the handler gets the result,
					// so the number that was sent cannot change before the code arrives.
					btn_getCode.setEnabled(false);
					user_phone.setEnabled(false);
					send_url s = new send_url(phonenumbe);
					s.start();
				}

			}
		});
		btn_update_userinfo = (Button) findViewById(R.id.btn_update_userinfo);
		btn_update_userinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts a new thread per click. Validation runs on that thread too, so errors
				// reach the fields only through the handler.
				save_userinfo s = new save_userinfo();
				s.start();
			}
		});
	}

	/**
	 * 保存或更改个人信息
	 */
	class save_userinfo extends Thread {
		Message msg = null;

		/**
		 * Validates the form for the active bind type, then posts the account-bound request. The
		 * spinner is shown only after validation passes, and every outcome ends in exactly one
		 * handler message.
		 */
		@Override
		public void run() {
			String phone = user_phone.getText().toString();
			String qq = user_QQ.getText().toString();
			String code = bd_code.getText().toString();
			if (BD_type.equals("qq")) {
				// A QQ number must be non-empty and at least 6 characters long; for example, 12345
				// fails with the length message.
				if (qq.equals("")) {
					msg = new Message();
					msg.what = MSG_QQ_ERROR;
					msg.obj = "QQ号码不能为空";
					handler.sendMessage(msg);
					return;
				}
				if (qq.length() < 6) {
					msg = new Message();
					msg.what = MSG_QQ_ERROR;
					msg.obj = "QQ号码不能小于6位";
					handler.sendMessage(msg);
					return;
				}
			} else {
				// The phone path compares only the typed code with indentyCode, using the number
				// the code button already checked. equals against a still-null indentyCode is
				// false.
				if (!code.equals(indentyCode)) {
					msg = new Message();
					msg.what = MSG_CODE_ERROR;
					msg.obj = "验证码输入不正确";
					handler.sendMessage(msg);
					return;
				}
			}

			msg = new Message();
			msg.what = MSG_START_PROGRESS;
			handler.sendMessage(msg);
			// The user id, phone and qq are all sent whichever type is being bound. The unused
			// field carries whatever text it currently holds.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", user.getId()));
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("qq", qq));
			try {
				// A null reply and each of the three caught exceptions all end in the same generic
				// failure dialog, so the spinner is always dismissed.
				JSONObject json = HttpJson.getJson(SystemConfig.URL_LOGIN,
						"user/accountBound", params);
				if (json != null) {
					boolean success = json.getBoolean("success");
					if (success) {
						if (BD_type.equals("qq")) {
							msg = new Message();
							msg.what = MSG_BIND_QQ_DIALOG;
							msg.obj = json.getString("message");
							handler.sendMessage(msg);
						} else {
							// Stores the new phone on the cached user and saves it through
							// UserConfig before showing the dialog.
							user.setPhone(phone);
							new UserConfig(UpdateUserInfoActivity.this).saveUser(user);
							msg = new Message();
							msg.what = MSG_BIND_PHONE_DIALOG;
							msg.obj = json.getString("message");
							handler.sendMessage(msg);
						}
					} else {
						msg = new Message();
						msg.what = MSG_FAILED_DIALOG;
						msg.obj = json.getString("message");
						handler.sendMessage(msg);
					}

				} else {
					msg = new Message();
					msg.what = MSG_FAILED_DIALOG;
					msg.obj = "修改失败,请稍后再试";
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_FAILED_DIALOG;
				msg.obj = "修改失败,请稍后再试";
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_FAILED_DIALOG;
				msg.obj = "修改失败,请稍后再试";
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_FAILED_DIALOG;
				msg.obj = "修改失败,请稍后再试";
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * 获取验证码
	 */
	class send_url extends Thread {
		Message msg = null;
		String phonenumbe;

		/**
		 * Keeps its own copy of the number, so later reassignment of the outer phonenumbe does not
		 * change what is sent.
		 */
		send_url(String phonenumbe) {
			this.phonenumbe = phonenumbe;
		}

		@Override
		public void run() {
			// Requests an SMS code for the number with type "2". Whatever comes back, including
			// null, goes to the handler as MSG_CODE_RESULT.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "2"));
			params.add(new BasicNameValuePair("number", phonenumbe));
			try {
				JSONObject result = HttpJson.get(SystemConfig.URL_LOGIN
						+ "user/userVerify", params);
				msg = new Message();
				msg.what = MSG_CODE_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_CODE_RESULT);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, and an exit confirmation is shown in place of
		// closing only this page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			show_Exist();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void show_Exist() {
		dialog = new CustomAlertDialog(this);
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage("您确认要退出乐辅通吗？");
		// Cancelable, unlike the result dialogs, so it can be dismissed without choosing either
		// button.
		dialog.setCancelable(true);
		// The neutral button confirms the exit and the positive button cancels it.
		dialog.setOnNeutralButton("确定",
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						exist();
					}
				});
		dialog.setOnPositiveButton("取消",
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Cancels the notification with MenuActivity.NOTI_ID only when UIConnect reports a connection,
	 * then always calls ExitApplication's exit.
	 */
	public void exist() {
		/** 判断网络是否连接 */
		if (UIConnect.IsConnect(this)) {
			// 取消通知
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(MenuActivity.NOTI_ID);
		}
		ExitApplication.getInstance().exit();
	}
}
