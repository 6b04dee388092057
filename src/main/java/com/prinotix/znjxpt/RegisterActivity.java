/*
 * Runs a registration screen where the user signs up either by QQ number or by phone number,
 * checks the input, and sends it to a server. Two background threads do the network work: send_url
 * asks for an SMS code and Send_Info submits the registration. Both report back only by sending
 * Message codes to the handler built in onCreate, which makes every UI change on the main thread.
 * Phone sign-up needs an earlier successful code request, which stores phone_num and the server's
 * vcode; Send_Info later compares the typed phone and code against them.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;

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
public class RegisterActivity extends Activity {

	/**
	 * Each code maps to one case in the handler, and the error codes tied to a single field also
	 * clear that field.
	 */
	private static final int MSG_SHOW_PROGRESS = 0x00;
	private static final int MSG_REGISTER_SUCCESS = 0x01;
	private static final int MSG_SHOW_ERROR = 0x02;
	private static final int MSG_INVITE_CODE_ERROR = 0x03;
	private static final int MSG_USER_NAME_ERROR = 0x04;
	private static final int MSG_QQ_ERROR = 0x05;
	private static final int MSG_VERIFY_CODE_RESPONSE = 0x06;
	private static final int MSG_CODE_ERROR = 0x07;
	private static final int MSG_PHONE_REGISTER_SUCCESS = 0x08;
	private static final int MSG_PHONE_MISMATCH = 0x09;
	/**
	 * Reused by both success cases; their button listeners dismiss whatever dialog this field
	 * holds when clicked.
	 */
	CustomAlertDialog alertDialog;
	EditText register_name, register_qq, register_tjm, register_phone,
			reg_code;
	LinearLayout register_jihuo, lay_qq, lay_phone;
	String TAG = "RegisterActivity";
	ProgressDialog progressDialog;
	Handler handler;
	RadioGroup reg_rg;
	Timer mTimer = new Timer();
	/**
	 * Seconds left on the resend countdown, reset to 60 on each get-code tap. The timer's first
	 * tick fires at once and lowers it to 59, so the button shows 59 down to 00, and it is
	 * re-enabled when the count reaches -1, about 60 seconds later.
	 */
	int count = 60;
	RadioButton rg_qq, rg_phone;
	Button reg_btn_getCode;
	String SchoolCode = "";
	String SchoolID = "";
	String tuijianma = "";
	/**
	 * False means QQ mode and true means phone mode; it picks both the validation branch in
	 * Send_Info and which success message is sent.
	 */
	boolean send_type = false;
	/**
	 * Stays null until a code request succeeds, so before that any typed code fails the equals
	 * check in Send_Info.
	 */
	String indentyCode;
	/**
	 * Set in the send_url constructor when the request starts, not when it succeeds; phone mode
	 * requires the typed phone to equal it.
	 */
	String phone_num;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ExitApplication.getInstance().addActivity(this);
		// The handler is assigned just after this, and the listeners set here only start threads
		// on later clicks, by which time it exists.
		initView();

		// Created on the main thread, so handleMessage runs there and worker threads never touch
		// views directly.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A new dialog is made for each registration attempt, and later cases dismiss it.
				// Send_Info always sends this code first, and the handler delivers messages in
				// order.
				case MSG_SHOW_PROGRESS:
					progressDialog = new ProgressDialog(
							RegisterActivity.this);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在注册...");
					progressDialog.setCancelable(true);
					progressDialog.show();
					break;

				// QQ-mode success shows a non-cancelable dialog, and confirming it closes every
				// activity registered with ExitApplication.
				case MSG_REGISTER_SUCCESS:
					progressDialog.dismiss();
					alertDialog = new CustomAlertDialog(RegisterActivity.this);
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setCancelable(false);
					alertDialog.setMessage(msg.obj.toString());
					alertDialog.setOnPositiveButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									ExitApplication.getInstance().exit();
								}
							});
					alertDialog.show();

					break;

				// Phone-mode success returns the typed phone as username, together with the fixed
				// userpwd value, to the caller under result code 30.
				case MSG_PHONE_REGISTER_SUCCESS:
					progressDialog.dismiss();
					alertDialog = new CustomAlertDialog(RegisterActivity.this);
					alertDialog.setTitle(getString(R.string.app_name));
					alertDialog.setCancelable(false);
					alertDialog.setMessage(msg.obj.toString());
					alertDialog.setOnPositiveButton("立即登录",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
									Intent data = new Intent();
									data.putExtra("username", register_phone
											.getText().toString());
									data.putExtra("userpwd", "666666");
									setResult(30, data);
									finish();
								}
							});
					alertDialog.show();

					break;

				case MSG_SHOW_ERROR:
					progressDialog.dismiss();
					Toast.makeText(RegisterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_INVITE_CODE_ERROR:
					progressDialog.dismiss();
					register_tjm.setText("");
					Toast.makeText(RegisterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_USER_NAME_ERROR:
					progressDialog.dismiss();
					register_name.setText("");
					Toast.makeText(RegisterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_QQ_ERROR:
					progressDialog.dismiss();
					register_qq.setText("");
					Toast.makeText(RegisterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_CODE_ERROR:
					progressDialog.dismiss();
					reg_code.setText("");
					Toast.makeText(RegisterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_PHONE_MISMATCH:
					progressDialog.dismiss();
					Toast.makeText(RegisterActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				// This case leaves progressDialog alone because send_url never sends
				// MSG_SHOW_PROGRESS.
				case MSG_VERIFY_CODE_RESPONSE:
					try {
						JSONObject result = (JSONObject) msg.obj;
						if (result != null) {
							// If "success" or "vcode" is missing, a JSONException is thrown,
							// caught below and only printed.
							if (result.getBoolean("success")) {
								Toast.makeText(RegisterActivity.this,
										"验证码已获取成功，1分钟内未收到短信可重新获取", Toast.LENGTH_LONG).show();
								indentyCode = result.getString("vcode");
								reg_btn_getCode.setEnabled(false);
								// count down once per second on the button
								mTimer = new Timer();
								// Ticks every 1000 ms, starting without delay.
								mTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										count--;
										// The timer thread cannot update the button, so each tick
										// posts the update to the main thread.
										handler.post(new Runnable() {
											@Override
											public void run() {
												// Values below 10 get a leading zero, so 9 shows as
												// "09".
												if (count >= 0) {
													reg_btn_getCode
															.setText("重新获取("
																	+ (count < 10 ? "0"
																			+ count
																			: count)
																	+ ")");
												} else {
													reg_btn_getCode
															.setEnabled(true);
													reg_btn_getCode
															.setText("重新获取验证码");
													// Stops the ticks; the next successful response
													// creates a new timer.
													mTimer.cancel();
												}
											}
										});
									}
								}, 0, 1000);

							} else {
								// On a server-side failure the button is never disabled, so the
								// user can retry at once.
								Toast.makeText(RegisterActivity.this,
										result.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RegisterActivity.this, "验证码获取失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				default:
					break;
				}

			};
		};
	}

	public void initView() {
		reg_code = (EditText) findViewById(R.id.reg_code);
		lay_qq = (LinearLayout) findViewById(R.id.lay_qq);
		lay_phone = (LinearLayout) findViewById(R.id.lay_phone);
		register_tjm = (EditText) findViewById(R.id.register_tjm);
		register_name = (EditText) findViewById(R.id.register_name);
		register_qq = (EditText) findViewById(R.id.reg_qq);
		register_phone = (EditText) findViewById(R.id.reg_phone);
		reg_btn_getCode = (Button) findViewById(R.id.reg_btn_getCode);
		reg_rg = (RadioGroup) findViewById(R.id.reg_rg);
		rg_qq = (RadioButton) findViewById(R.id.rg_qq);
		rg_phone = (RadioButton) findViewById(R.id.rg_phone);
		// Selects QQ mode before the listener is attached, so this call does not run the listener;
		// the layout's own visibility settings apply at first.
		reg_rg.check(rg_qq.getId());
		reg_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rg_qq.getId()) {
					send_type = false;
					lay_qq.setVisibility(View.VISIBLE);
					lay_phone.setVisibility(View.GONE);
				}
				if (checkedId == rg_phone.getId()) {
					send_type = true;
					lay_qq.setVisibility(View.GONE);
					lay_phone.setVisibility(View.VISIBLE);
				}
			}
		});

		reg_btn_getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset before validation, so even a rejected number restarts the count value.
				count = 60;
				String phonenumbe = register_phone.getText().toString();
				// 11-digit mobile numbers starting with 13x, 15x (not 154) or 18x
				String rule = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
				Pattern p = Pattern.compile(rule);
				Matcher m = p.matcher(phonenumbe);
				// matches() requires the whole string to fit, so "13812345678" passes but a
				// 12-digit string fails.
				boolean ok = m.matches();
				if (!ok) {
					Toast.makeText(RegisterActivity.this, "手机号码输入不正确", Toast.LENGTH_SHORT)
							.show();
				} else {
					send_url send = new send_url(phonenumbe);
					send.start();
				}
			}
		});

		register_jihuo = (LinearLayout) findViewById(R.id.register_jihuo);
		register_jihuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new thread and toggles the soft keyboard to hide it.
				Send_Info send = new Send_Info();
				send.start();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns an empty username under result code 30, so the caller receives the same
		// code as after a phone registration, but with no account.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("username", "");
			setResult(30, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests an SMS code with type 2 and the number. Any exception is only printed, with no
	 * message sent, so the UI shows no error.
	 */
	class send_url extends Thread {
		String phonenumbe;
		Message msg = null;

		send_url(String phonenumbe) {
			this.phonenumbe = phonenumbe;
			phone_num = phonenumbe;
		}

		@Override
		public void run() {
			// These are sent as request parameters through HttpJson.get; the response object goes
			// to the handler unchanged.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "2"));
			params.add(new BasicNameValuePair("number", phonenumbe));
			try {
				JSONObject result = HttpJson.get(SystemConfig.URL_LOGIN
						+ "user/userVerify", params);
				msg = new Message();
				msg.what = MSG_VERIFY_CODE_RESPONSE;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Checks the fields in a fixed order: invite code, name, then the mode-specific fields, and
	 * only then the server call. The first failure sends its error code and stops.
	 */
	class Send_Info extends Thread {
		Message msg = null;

		@Override
		public void run() {
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			// Sent first so that every later case has a dialog to dismiss.
			handler.sendMessage(msg);
			String realname = register_name.getText().toString();
			String inviteCode = register_tjm.getText().toString();
			String qq = register_qq.getText().toString();
			String phone = register_phone.getText().toString();
			String code = reg_code.getText().toString();
			// An empty invite code becomes the fixed default; otherwise it must be 6 to 10
			// characters, so 5 is rejected and 10 accepted.
			if (inviteCode.equals("")) {
				inviteCode = "666666";
			} else {
				if (inviteCode.length() < 6 || inviteCode.length() > 10) {
					msg = new Message();
					msg.what = MSG_INVITE_CODE_ERROR;
					msg.obj = "推荐码不能为空且大于6小于10位";
					handler.sendMessage(msg);
					return;
				}
			}
			if (realname.equals("")) {
				msg = new Message();
				msg.what = MSG_USER_NAME_ERROR;
				msg.obj = "用户名不能为空";
				handler.sendMessage(msg);
			} else if (realname.getBytes().length < 6
					|| realname.getBytes().length > 20) {
				// The length is counted in bytes of the platform charset, not in characters, so
				// three CJK characters (9 bytes in UTF-8) pass while five ASCII letters fail.
				msg = new Message();
				msg.what = MSG_USER_NAME_ERROR;
				msg.obj = "用户名长度必须为6-20位中英文字符";
				handler.sendMessage(msg);
			} else {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String userName;
					if (!send_type) {
						// Only emptiness and a minimum of 6 characters are checked here.
						if (qq.equals("") || qq.length() < 6) {
							msg = new Message();
							msg.what = MSG_QQ_ERROR;
							msg.obj = "QQ输入不正确";
							handler.sendMessage(msg);
							return;
						} else {
							userName = qq;
						}
					} else {
						// If no code was ever requested, phone_num is null and this always reports
						// a mismatch.
						if (!phone.equals(phone_num)) {
							msg = new Message();
							msg.what = MSG_PHONE_MISMATCH;
							msg.obj = "请输入您接收验证码的手机号码";
							handler.sendMessage(msg);
							return;
						} else {
							if (code.equals("")) {
								msg = new Message();
								msg.what = MSG_CODE_ERROR;
								msg.obj = "验证码不能为空";
								handler.sendMessage(msg);
								return;
							} else if (!code.equals(indentyCode)) {
								msg = new Message();
								msg.what = MSG_CODE_ERROR;
								msg.obj = "验证码输入错误";
								handler.sendMessage(msg);
								return;
							} else {
								userName = phone;
							}
						}
					}
					// Both qq and phone are sent in either mode. userName is the one matching the
					// mode, and the invite code travels as schoolCode.
					params.add(new BasicNameValuePair("qq", qq));
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("userName", userName));
					params.add(new BasicNameValuePair("schoolCode", inviteCode));
					params.add(new BasicNameValuePair("realName", realname));
					JSONObject json = HttpJson.getJson(SystemConfig.URL_LOGIN
							+ "user/", "userRegister", params);
					// The same server flag leads to a different success code depending on the mode
					// chosen at submit time.
					if (json.getBoolean("success")) {
						if (!send_type) {
							msg = new Message();
							msg.what = MSG_REGISTER_SUCCESS;
							msg.obj = json.getString("message");
							handler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = MSG_PHONE_REGISTER_SUCCESS;
							msg.obj = json.getString("message");
							handler.sendMessage(msg);
						}
					} else {
						msg = new Message();
						msg.what = MSG_SHOW_ERROR;
						msg.obj = json.getString("message");
						handler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					msg.obj = "服务器连接失败，请稍候再试";
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					msg.obj = "服务器连接失败，请稍候再试";
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg = new Message();
					msg.what = MSG_SHOW_ERROR;
					msg.obj = "数据异常，请稍候再试";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
}
