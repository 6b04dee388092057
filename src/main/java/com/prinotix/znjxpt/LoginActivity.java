/*
 * Drives the login screen and two password-reset flows by running network calls on worker threads
 * and returning to the UI through two Handlers. A login tap shows a progress dialog through
 * handler and starts a thread that runs loginin. loginin then either opens MenuActivity or posts
 * an alert whose OK button sends MSG_DISMISS_PROGRESS. Password reset begins in show_reset, which
 * opens either a QQ dialog backed by the Reset_QQ thread or a phone dialog that first fetches a
 * code with send_url and then resets with Reset_phone. Each worker reports back with an MSG_ code,
 * and handleMessage turns it into dialogs, toasts, a countdown or app exit; fields such as
 * alertDialog, count, mTimer, indentyCode and phonenumbe are shared between those steps.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UIUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.lorvaro.net.NetServices;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.MyAutoCompleteTextView;
import com.lorvaro.wedgit.QQCustomAlertDialog;
import com.prinotix.adapter.AutoCompleteAdapter;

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

public class LoginActivity extends LftBaseActivity implements
		OnClickListener
{
	/**
	 * Built when the activity object is constructed, so it is bound to the main thread's looper.
	 * loginin runs on a worker thread and posts every alert through this Handler because dialogs
	 * must be created on the UI thread.
	 */
	Handler hanlder = new Handler();
	private LoginActivity mContext;
	private MyAutoCompleteTextView username;
	public String account;
	public String password;
	private EditText passwords;
	private ProgressDialog progressDialog;
	/**
	 * Receives the MSG_ codes below and stays null until the end of onCreate. Every sender shown
	 * is started by a later user action, so the field is set by the time a message arrives.
	 */
	private Handler handler = null;
	private Bitmap mBitmap;
	private String mFileName = "app.png";
	/**
	 * Message codes read by handler's handleMessage; each worker thread picks one to say which
	 * dialog or UI change the main thread should make.
	 */
	private static final int MSG_SHOW_PROGRESS = 0;
	private static final int MSG_DISMISS_PROGRESS = 1;
	private static final int MSG_QQ_RESET_FAILED = 2;
	private static final int MSG_QQ_RESET_RETRY = 3;
	private static final int MSG_QQ_RESET_SENT = 4;
	private static final int MSG_VERIFY_CODE_RESPONSE = 5;
	private static final int MSG_PHONE_RESET_SUCCESS = 8;
	private static final int MSG_PHONE_RESET_FAILED = 9;
	/**
	 * Shared by every alert in the activity. Each builder replaces it, and the OK listeners
	 * dismiss whichever dialog the field holds at that moment.
	 */
	CustomAlertDialog alertDialog;
	/**
	 * Verification code copied from the server reply in MSG_VERIFY_CODE_RESPONSE; the phone
	 * dialog's OK button compares the typed code with it.
	 */
	String indentyCode;
	/**
	 * Seconds left in the resend countdown, reset to 60 on every code request and decremented once
	 * per timer tick.
	 */
	int count = 60;
	QQCustomAlertDialog mQQDialog = null;
	/**
	 * Text of the radio button last checked in show_reset; empty means nothing has been chosen
	 * yet.
	 */
	String reset_type = "";
	String edit_QQ = "";
	String edit_phone = "";
	/**
	 * Drives the verification-code countdown. It is replaced by a new Timer before each schedule,
	 * since a cancelled Timer cannot accept new tasks.
	 */
	Timer mTimer = new Timer();
	Button btn_reset_Code;
	EditText reset_code, user_qq, user_phone;
	/**
	 * Phone number typed in the reset dialog, cleared when the dialog opens and passed to both
	 * send_url and Reset_phone.
	 */
	String phonenumbe;
	/**
	 * Wraps a URI string in an ACTION_VIEW intent for the caller to start.
	 */
	public static Intent sendUrl(String uri)
	{
		Uri uri2 = Uri.parse(uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
		return intent;
	}

	/**
	 * Looks up the two input fields and plays the slide-in animation on the login panel; it must
	 * run after setContentView so the ids resolve.
	 */
	private void initView()
	{
		username = (MyAutoCompleteTextView) findViewById(R.id.dl_username);
		passwords = (EditText) findViewById(R.id.dl_password);
		LinearLayout lay_login = (LinearLayout) findViewById(R.id.lay_login);
		lay_login.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.login_down_in));
	}

	// 登陆判断
	public void loginin()
	{
		User user;
		// Runs on a worker thread after MSG_SHOW_PROGRESS has been queued. Input is checked before
		// any network call, and every failure alert leaves the spinner up until its OK button
		// sends MSG_DISMISS_PROGRESS.
		account = username.getText().toString().trim();
		password = passwords.getText().toString().trim();
		// A '$' in either trimmed field is checked before emptiness, so an entry of just '$' shows
		// the illegal-character alert rather than the empty-field one.
		if (account.indexOf("$") != -1 || password.indexOf("$") != -1)
		{
			hanlder.post(new Runnable()
			{
				public void run()
				{
					alertDialog = new CustomAlertDialog(mContext);
					alertDialog.setTitle(LoginActivity.this.getString(R.string.app_name));
					alertDialog.setCancelable(true);
					alertDialog.setMessage("用户名或密码含非法字符，请输入正确的用户名及密码！");
					alertDialog.setOnPositiveButton("确定", new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Message msg = new Message();
							msg.what = MSG_DISMISS_PROGRESS;
							handler.sendMessage(msg);
							alertDialog.dismiss();
						}
					});
					alertDialog.show();

				}
			});
		} else if (account.equals("") || account == null
				|| password.equals("") || password == null)
		{
			hanlder.post(new Runnable()
			{
				public void run()
				{
					alertDialog = new CustomAlertDialog(mContext);
					alertDialog.setTitle(LoginActivity.this.getString(R.string.app_name));
					alertDialog.setCancelable(true);
					alertDialog.setMessage("请输入用户名、密码！");
					alertDialog.setOnPositiveButton("确定", new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Message msg = new Message();
							msg.what = MSG_DISMISS_PROGRESS;
							handler.sendMessage(msg);
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
			});
		} else
		{
			try
			{

				// With no connection no request is made, and a network alert is posted instead.
				if (UIUtil.isConnectInternet(this))
				{
					// The User sent to NetServices.login carries the output of MD5.getMD5ofStr,
					// not the typed password.
					String passwordmd5 = new MD5()
							.getMD5ofStr(password);
					user = new User();
					user.setUserName(account);
					user.setPassword(passwordmd5);
					JSONObject json = NetServices.login(this, user, 1);
					// message is read before success is checked, so a reply lacking message throws
					// JSONException and ends in the server-error alert even when success is true.
					final String reason = json.getString("message");
					if (json.getBoolean("success"))
					{
						// On success the spinner is dismissed through handler, MenuActivity is
						// started, and this activity finishes, so Back does not return to the
						// login screen.
						Message msg = new Message();
						msg.what = MSG_DISMISS_PROGRESS;
						handler.sendMessage(msg);
						Intent intent = new Intent(mContext, MenuActivity.class);
						startActivity(intent);
						mContext.finish();
					} else
					{
						hanlder.post(new Runnable()
						{
							@Override
							public void run()
							{
								alertDialog = new CustomAlertDialog(mContext);
								alertDialog.setTitle(LoginActivity.this
										.getString(R.string.app_name));
								alertDialog.setCancelable(true);
								alertDialog.setMessage("登录失败：" + reason);
								alertDialog.setOnPositiveButton("确定",
										new OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												Message msg = new Message();
												msg.what = MSG_DISMISS_PROGRESS;
												handler.sendMessage(msg);
												alertDialog.dismiss();
											}
										});
								alertDialog.show();
							}
						});

					}
				} else
				{
					hanlder.post(new Runnable()
					{
						@Override
						public void run()
						{
							alertDialog = new CustomAlertDialog(mContext);
							alertDialog.setTitle(LoginActivity.this
									.getString(R.string.app_name));
							alertDialog.setCancelable(true);
							alertDialog.setMessage("网络异常，请设置网络");
							alertDialog.setOnPositiveButton("确定", new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									Message msg = new Message();
									msg.what = MSG_DISMISS_PROGRESS;
									handler.sendMessage(msg);
									alertDialog.dismiss();
								}
							});
							alertDialog.show();
						}
					});
				}

			} catch (Exception e)
			{
				e.printStackTrace();
				hanlder.post(new Runnable()
				{
					public void run()
					{
						alertDialog = new CustomAlertDialog(mContext);
						alertDialog.setTitle(LoginActivity.this
								.getString(R.string.app_name));
						alertDialog.setCancelable(true);
						alertDialog.setMessage("服务端异常，请联系客服");
						alertDialog.setOnPositiveButton("确定", new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Message msg = new Message();
								msg.what = MSG_DISMISS_PROGRESS;
								handler.sendMessage(msg);
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
				});
			}
		}
	}

	/**
	 * Started on its own thread at each login tap, in parallel with loginin. It decodes the
	 * new_application drawable and writes it through NetServices.saveFile to fdw/app.png under
	 * external storage, printing and otherwise ignoring any failure.
	 */
	private Runnable saveAppIcon = new Runnable()
	{
		public void run()
		{
			try
			{
				String path = Environment.getExternalStorageDirectory() + "/"
						+ "fdw/" + mFileName;
				mBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.new_application);
				NetServices.saveFile(mBitmap, path);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	public void getbookinfo()
	{

	}

	/**
	 * Dispatches the three buttons by view id. Login work runs on a new Thread because loginin
	 * makes a blocking network call.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.btn_login_in:
				new Thread()
				{
					public void run()
					{
						try
						{
							// MSG_SHOW_PROGRESS is queued before loginin runs, so the spinner
							// exists by the time any failure alert's OK sends
							// MSG_DISMISS_PROGRESS.
							Message msg = new Message();
							msg.what = MSG_SHOW_PROGRESS;
							handler.sendMessage(msg);
							new Thread(saveAppIcon).start();
							loginin();
							// 关闭软键盘
							InputMethodManager m = (InputMethodManager) LoginActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case R.id.btn_regist:
				Intent intent = new Intent(this, RegisterPageActivity.class);
				// Request code 30 is matched in onActivityResult to copy the new account back into
				// the form.
				startActivityForResult(intent, 30);
				break;
			case R.id.btn_reset_regist:
				show_reset();
				break;
		}
	}

	/**
	 * Opens the first reset step, a radio choice between QQ and phone. The dialog is not
	 * cancelable, so it closes only through its two buttons.
	 */
	public void show_reset()
	{
		final View view = LayoutInflater.from(this).inflate(
				R.layout.reset_type, null);
		RadioGroup check_rg = (RadioGroup) view.findViewById(R.id.type_rg);
		check_rg.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The checked button's label becomes reset_type, and the OK handler compares that
				// label text directly, so changing the strings in the reset_type layout changes
				// which flow opens.
				int id = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) view.findViewById(id);
				reset_type = rb.getText().toString();
			}
		});
		alertDialog = new CustomAlertDialog(this);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setContentView(view);
		alertDialog.setCancelable(false);
		alertDialog.setOnPositiveButton("确定", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An empty reset_type keeps the dialog open with a toast, while a label matching
				// neither string just closes it.
				if (reset_type.equals(""))
				{
					Toast.makeText(LoginActivity.this, "请选择一种找回方式",
							Toast.LENGTH_SHORT).show();
				} else
				{
					alertDialog.dismiss();
					if (reset_type.equals("QQ邮箱"))
					{
						Show_reset_qq();
					} else if (reset_type.equals("手机号码"))
					{
						show_reset_phone();
					}
				}
			}

		});
		alertDialog.setOnNeutralButton("取消", new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();

			}
		});
		alertDialog.show();
	}

	/**
	 * Shows the QQ reset dialog at full screen width. A valid entry starts Reset_QQ, and Cancel
	 * returns to show_reset.
	 */
	public void Show_reset_qq()
	{
		final Dialog dialog = new Dialog(this, R.style.dialog);
		final View alertDialogView = getLayoutInflater().inflate(
				R.layout.reset_qq, null);
		dialog.setCancelable(false);
		dialog.setContentView(alertDialogView);
		TextView okButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_ok);
		TextView cancalButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_cancl);
		user_qq = (EditText) alertDialogView.findViewById(R.id.reset_qq);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				edit_QQ = user_qq.getText().toString();
				if ((!edit_QQ.equals("")) && (edit_QQ != null))
				{
					// Accepts 6 to 11 characters, for example '123456' or '12345678901'. An entry
					// such as '12345' gets an inline error and the dialog stays open.
					if (edit_QQ.length() >= 6&&edit_QQ.length() <= 11)
					{
						dialog.dismiss();
						Reset_QQ send = new Reset_QQ(edit_QQ);
						send.start();
					} else
					{
						user_qq.setError("QQ长度必须为6-11位数字");
					}
				} else
				{
					user_qq.setError("QQ不能为空");
				}
			}
		});
		cancalButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				show_reset();
			}
		});
		dialog.show();
		// The width is changed after show(), using the display width in pixels, so the dialog
		// fills the screen horizontally.
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Builds the phone reset dialog, where getting a code and resetting are separate taps. The
	 * code button starts send_url, and OK starts Reset_phone only once the typed code equals
	 * indentyCode.
	 */
	public void show_reset_phone()
	{
		phonenumbe = "";
		final Dialog dialog = new Dialog(this, R.style.dialog);
		final View alertDialogView = getLayoutInflater().inflate(
				R.layout.reset_phone, null);
		dialog.setCancelable(false);
		dialog.setContentView(alertDialogView);
		btn_reset_Code = (Button) alertDialogView
				.findViewById(R.id.btn_reset_Code);
		reset_code = (EditText) alertDialogView.findViewById(R.id.reset_code);
		// This listener reads user_phone, which is assigned further down. That works because the
		// listener runs only after the dialog is shown.
		btn_reset_Code.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				count = 60;
				phonenumbe = user_phone.getText().toString();
				// Accepts 11 digits beginning 13x, 18x, or 15x where the third digit is anything
				// but 4. For example '13812345678' passes, while '15412345678' and '1381234567'
				// fail.
				Pattern p = Pattern
						.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
				Matcher m = p.matcher(phonenumbe);
				boolean ok = m.matches();
				if (!ok)
				{
					user_phone.setError("手机号码输入不正确");
				} else
				{
					// Both controls are disabled while the request is in flight;
					// MSG_VERIFY_CODE_RESPONSE re-enables them on failure or after the countdown.
					btn_reset_Code.setEnabled(false);
					user_phone.setEnabled(false);
					send_url send = new send_url(phonenumbe);
					send.start();
				}
			}
		});
		TextView okButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_ok);
		TextView cancalButton = (TextView) alertDialogView
				.findViewById(R.id.dialog_cancl);
		user_phone = (EditText) alertDialogView.findViewById(R.id.reset_phone);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Before any code has arrived indentyCode is null, and String.equals(null) is
				// false, so OK shows the error.
				if (!reset_code.getText().toString().equals(indentyCode))
				{
					reset_code.setError("验证码输入错误");
				} else
				{
					// The number stored by the last code request is used here, not the field's
					// current text.
					Reset_phone send = new Reset_phone(phonenumbe);
					send.start();
					dialog.dismiss();
				}
			}
		});
		cancalButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Cancelling stops any running countdown before returning to the choice dialog.
				mTimer.cancel();
				show_reset();
			}
		});
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Fills the form from the registration screen's extras 'username' and 'userpwd'; a null data
	 * intent leaves the fields untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 30 && data != null)
		{
			username.setText(data.getStringExtra("username"));
			passwords.setText(data.getStringExtra("userpwd"));
		}
	}

	/**
	 * Sets up the screen and wires keyboard actions to move focus or log in. It then prefills the
	 * last user and the autocomplete list from UserConfig, and creates handler last.
	 */
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		initView();
		username
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// Next or None on the account field moves focus to the password. Returning
						// true for every action consumes it, so the keyboard's default action
						// never runs.
						if (actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_NONE)
						{
							passwords.requestFocus();
						}
						return true;
					}
				});

		passwords
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// Done on the password field mirrors the login button: it shows the
						// spinner, hides the keyboard, then runs loginin on a worker thread.
						if (actionId == EditorInfo.IME_ACTION_DONE)
						{
							Message msg = new Message();
							msg.what = MSG_SHOW_PROGRESS;
							handler.sendMessage(msg);
							// 关闭软键盘
							InputMethodManager m = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							m.hideSoftInputFromWindow(v.getWindowToken(), 0);
							new Thread()
							{
								public void run()
								{
									loginin();
								}
							}.start();
						}
						return true;
					}
				});
		
		// A saved current user prefills only the account field; the password is left for the user
		// to type.
		UserConfig save = new UserConfig(this);
		User user = save.getCurrentUser();
		if (user != null)
		{
			username.setText(user.getUserName());
		}
		List<String> result = save.getUserNameLists();
		username.setThreshold(0);
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, result, 10);
		username.setAdapter(adapter);

		handler = new Handler()
		{
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg)
			{
				// Runs on the main thread and turns each worker's MSG_ code into UI. Most cases
				// dismiss progressDialog first, which relies on a MSG_SHOW_PROGRESS having come
				// before them.
				switch (msg.what)
				{
					case MSG_SHOW_PROGRESS:
						// A fresh ProgressDialog replaces the field on every show, so a later
						// dismiss closes only the latest one.
						progressDialog = new ProgressDialog(LoginActivity.this);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage("正在很努力的加载中...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						break;
					case MSG_DISMISS_PROGRESS:
						progressDialog.dismiss();
						break;
					// Shows the server's message and, on OK, reopens the QQ dialog so the user can
					// try another number.
					case MSG_QQ_RESET_FAILED:
						progressDialog.dismiss();
						alertDialog = new CustomAlertDialog(LoginActivity.this);
						alertDialog.setTitle("重置密码");
						alertDialog.setCancelable(true);
						alertDialog.setMessage(msg.obj.toString());
						alertDialog.setOnPositiveButton("确定", new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								alertDialog.dismiss();
								Show_reset_qq();
							}
						});
						alertDialog.show();
						break;
					// Dismisses the spinner and starts a new Reset_QQ with msg.obj as the QQ
					// string; that thread shows its own spinner again.
					case MSG_QQ_RESET_RETRY:
						progressDialog.dismiss();
						Reset_QQ reset = new Reset_QQ(msg.obj.toString());
						reset.start();
						break;
					// The request was accepted. OK exits the whole application through
					// ExitApplication rather than returning to login.
					case MSG_QQ_RESET_SENT:
						progressDialog.dismiss();
						alertDialog = new CustomAlertDialog(LoginActivity.this);
						alertDialog.setTitle("重置密码");
						alertDialog.setCancelable(false);
						alertDialog.setMessage(msg.obj.toString());
						alertDialog.setOnPositiveButton("确定", new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								alertDialog.dismiss();
								ExitApplication.getInstance().exit();
							}
						});
						alertDialog.show();
						break;

					// msg.obj is the JSON reply from send_url, or null when that thread caught an
					// exception and sent an empty message.
					case MSG_VERIFY_CODE_RESPONSE:
						try
						{
							JSONObject result = (JSONObject) msg.obj;
							if (result != null)
							{
								if (result.getBoolean("success"))
								{
									Toast.makeText(
											LoginActivity.this,
											"验证码已获取成功，1分钟内未收到短信可重新获取",
											Toast.LENGTH_LONG).show();
									// The returned vcode is kept for the comparison in the phone
									// dialog's OK listener.
									indentyCode = result.getString("vcode");
									btn_reset_Code.setEnabled(false);
									user_phone.setEnabled(false);
									// Ticks every 1000 ms starting at once. The first tick shows
									// 59 and the sixtieth shows 00 after about 59 s; the next tick
									// drives count to -1, which re-enables the button and cancels
									// the timer.
									mTimer = new Timer();
									mTimer.schedule(new TimerTask()
									{
										@Override
										public void run()
										{
											// count is decremented on the timer thread but
											// compared and displayed on the main thread through
											// handler.post.
											count--;
											handler.post(new Runnable()
											{
												public void run()
												{
													if (count >= 0)
													{
														// Single digits get a leading zero, so 5 is shown as
														// (05).
														btn_reset_Code
																.setText("重新获取("
																		+ (count < 10 ? ("0" + count)
																				: count)
																		+ ")");
													} else
													{
														btn_reset_Code
																.setEnabled(true);
														btn_reset_Code
																.setText("重新获取验证码");
														mTimer.cancel();
													}
												}
											});
										}
									}, 0, 1000);
								} else
								{
									// A reply with success false puts the server's message on the
									// phone field and unlocks both controls for another try.
									user_phone.setError(result
											.getString("message"));
									btn_reset_Code.setEnabled(true);
									user_phone.setEnabled(true);
								}
							} else
							{
								Toast.makeText(LoginActivity.this, "验证码获取失败",
										Toast.LENGTH_SHORT).show();
								btn_reset_Code.setEnabled(true);
								user_phone.setEnabled(true);
							}
							break;
						}
						catch (JSONException e)
						{
							// A reply without success or vcode unlocks the controls so the user
							// can request again.
							e.printStackTrace();
							btn_reset_Code.setEnabled(true);
							user_phone.setEnabled(true);
							break;
						}
					// Unlike the QQ outcomes, both phone-reset outcomes only close the alert on OK
					// and leave the login screen open.
					case MSG_PHONE_RESET_SUCCESS:
						progressDialog.dismiss();
						alertDialog = new CustomAlertDialog(LoginActivity.this);
						alertDialog.setTitle("重置密码");
						alertDialog.setCancelable(false);
						alertDialog.setMessage(msg.obj.toString());
						alertDialog.setOnPositiveButton("确定", new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
						break;
					case MSG_PHONE_RESET_FAILED:
						progressDialog.dismiss();
						alertDialog = new CustomAlertDialog(LoginActivity.this);
						alertDialog.setTitle("重置密码");
						alertDialog.setCancelable(false);
						alertDialog.setMessage(msg.obj.toString());
						alertDialog.setOnPositiveButton("确定", new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
						break;
				}
			}
		};
	}

	/**
	 * Shows a single-button alert with the given text under the app name; unlike loginin's alerts,
	 * its OK does not touch the progress dialog.
	 */
	public void showMsgDialog(String message)
	{
		alertDialog = new CustomAlertDialog(mContext);
		alertDialog.setTitle(getString(R.string.app_name));
		alertDialog.setCancelable(true);
		alertDialog.setMessage(message);
		alertDialog.setOnPositiveButton("确定", new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Back exits the whole application via ExitApplication instead of just closing this activity,
	 * and returns true so the default handling is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			ExitApplication.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Worker for the QQ reset. It shows the spinner, calls user/retrievePassWord with the qq
	 * parameter, and reports MSG_QQ_RESET_SENT or MSG_QQ_RESET_FAILED with the server's message.
	 */
	class Reset_QQ extends Thread
	{
		String QQ;
		Message msg = null;

		Reset_QQ(String QQ)
		{
			this.QQ = QQ;
		}

		public void run()
		{
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("qq", QQ));
			try
			{
				JSONObject jsons = HttpJson.getJson(SystemConfig.URL_LOGIN,
						"user/retrievePassWord", params);
				if (jsons.getBoolean("success"))
				{
					msg = new Message();
					msg.what = MSG_QQ_RESET_SENT;
					msg.obj = jsons.getString("message");
					handler.sendMessage(msg);
				} else
				{
					msg = new Message();
					msg.what = MSG_QQ_RESET_FAILED;
					msg.obj = jsons.getString("message");
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any failure, including a null reply that makes getBoolean throw, maps to the
				// failed case with a generic server-error text.
				handler.sendMessage(handler.obtainMessage(MSG_QQ_RESET_FAILED, "服务端异常，请联系客服"));
			}
		}
	}

	/**
	 * Worker for the phone reset. It sends the phone number to user/resetPassWordFORPhone and
	 * reports success or failure with a message for the handler's alert.
	 */
	class Reset_phone extends Thread
	{
		String phone;
		Message msg = null;

		Reset_phone(String phone)
		{
			this.phone = phone;
		}

		public void run()
		{
			msg = new Message();
			msg.what = MSG_SHOW_PROGRESS;
			handler.sendMessage(msg);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			try
			{
				JSONObject json = HttpJson.getJson(SystemConfig.URL_LOGIN,
						"user/resetPassWordFORPhone", params);
				// A null reply is reported as a server error, with the same text the exception
				// branches use.
				if (json != null)
				{
					if (json.getBoolean("success"))
					{
						msg = new Message();
						msg.what = MSG_PHONE_RESET_SUCCESS;
						msg.obj = json.getString("message");
						handler.sendMessage(msg);
					} else
					{
						msg = new Message();
						msg.what = MSG_PHONE_RESET_FAILED;
						msg.obj = json.getString("message");
						handler.sendMessage(msg);
					}
				} else
				{
					msg = new Message();
					msg.what = MSG_PHONE_RESET_FAILED;
					msg.obj = "服务端异常，请联系客服";
					handler.sendMessage(msg);
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_PHONE_RESET_FAILED, "服务端异常，请联系客服"));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_PHONE_RESET_FAILED, "服务端异常，请联系客服"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_PHONE_RESET_FAILED, "服务端异常，请联系客服"));
			}

		}

	}

	/**
	 * Requests a verification code from user/resetPassVerify with type 2 and the number. It
	 * answers with MSG_VERIFY_CODE_RESPONSE on both the success and the exception path, so the
	 * handler can either start the countdown or unlock the controls.
	 */
	class send_url extends Thread
	{
		Message msg = null;
		String phonenumbe;

		send_url(String phonenumbe)
		{
			this.phonenumbe = phonenumbe;
		}

		public void run()
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "2"));
			params.add(new BasicNameValuePair("number", phonenumbe));
			try
			{
				JSONObject result = HttpJson.get(SystemConfig.URL_LOGIN
						+ "user/resetPassVerify", params);
				msg = new Message();
				msg.what = MSG_VERIFY_CODE_RESPONSE;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An empty message leaves obj null, which the handler treats as a failed request.
				handler.sendEmptyMessage(MSG_VERIFY_CODE_RESPONSE);
			}
		}
	}
}
