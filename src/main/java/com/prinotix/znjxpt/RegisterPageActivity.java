/*
 * Collects an account name, a real name and an account type, checks them on a background thread
 * and submits them to the server's open registration endpoint. The worker thread reaches the UI
 * only by sending messages to a Handler created on the main thread. That Handler shows a spinner,
 * then either a toast for a failure or a dialog with the server's reply. The radio group sets the
 * shared power field, which the thread reads. Confirming a successful registration or pressing
 * back finishes the activity with result code 30 and an Intent carrying username and userpwd
 * extras.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.CustomAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 * 
 */
@SuppressLint("HandlerLeak")
public class RegisterPageActivity extends LftBaseActivity {
    // handler辅助参数变量声明
    private static final int MSG_SHOW_PROGRESS = 0x00;
    /**
     * MSG_SHOW_PROGRESS shows the spinner, MSG_SHOW_ERROR dismisses it and toasts msg.obj, and MSG_REGISTERED dismisses it and shows
     * msg.obj in a dialog. Any other code is ignored.
     */
    private static final int MSG_SHOW_ERROR = 0x11;
    private static final int MSG_REGISTERED = 0x22;
    private static final int num3 = 0x33;
    private static final int num4 = 0x44;

    EditText reg_username;
    EditText reg_realname;
    RadioGroup reg_type;
    LinearLayout reg_step;

    /**
     * Stays 0 until a radio button is checked, and the worker rejects 0, so a type must be chosen
     * before registering.
     */
    int power = 0;// 权限

    /**
     * Created anew for each MSG_SHOW_PROGRESS and dismissed by the next error or success message.
     */
    ProgressDialog progressDialog;
    CustomAlertDialog alertDialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registpage);
        init();
        // A Handler built without a Looper binds to the calling main thread, so handleMessage does
        // its UI work there. It is assigned after init() but before onCreate returns, so no click
        // can start a worker while it is still null.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SHOW_PROGRESS:
                    // 创建ProgressDialog对象
                    progressDialog = new ProgressDialog(RegisterPageActivity.this);
                    // 设置进度条风格，风格为圆形，旋转的
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // 设置ProgressDialog 提示信息
                    progressDialog.setMessage("正在注册...");
                    progressDialog.setCancelable(true);
                    // 显示
                    progressDialog.show();
                    break;
                case MSG_SHOW_ERROR:
                    // Every run() sends a MSG_SHOW_PROGRESS message first, and this handler processes messages
                    // in order. So progressDialog is already set by the time a MSG_SHOW_ERROR or MSG_REGISTERED
                    // message arrives.
                    progressDialog.dismiss();
                    Toast.makeText(RegisterPageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REGISTERED:
                    progressDialog.dismiss();
                    alertDialog = new CustomAlertDialog(RegisterPageActivity.this);
                    alertDialog.setTitle(getString(R.string.app_name));
                    // Not cancelable, so the confirm button is the only way out, which makes sure
                    // the result is set before the activity finishes.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(msg.obj.toString());
                    alertDialog.setOnPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            Intent data = new Intent();
                            data.putExtra("username", reg_username.getText().toString());
                            // Returns the entered account name with a fixed password value to the
                            // caller under result code 30.
                            data.putExtra("userpwd", "666666");
                            setResult(30, data);
                            finish();
                        }
                    });
                    alertDialog.show();
                    break;
                default:
                    // 默认不处理
                    break;
                }
            }
        };
    }

    public void init() {
        reg_username = (EditText) findViewById(R.id.reg_username);
        reg_realname = (EditText) findViewById(R.id.reg_realname);
        reg_type = (RadioGroup) findViewById(R.id.reg_type);
        // rb_student maps to 2 and any other checked id to 1, including -1 when the group is
        // cleared, so power never returns to 0 once set.
        reg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int c_id = group.getCheckedRadioButtonId();
                if (R.id.rb_student == c_id) {
                    power = 2;
                } else {
                    power = 1;
                }
            }
        });
        reg_step =(LinearLayout) findViewById(R.id.reg_step);
        reg_step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a fresh worker thread that runs the whole validate-and-submit
				// sequence.
				reg_userinfo reg =new reg_userinfo();
				reg.start();
			}
		});
    }

    // 确定注册步骤
    class reg_userinfo extends Thread {
        /**
         * Replaced with a new Message before each send, because a Message handed to sendMessage
         * belongs to the queue and must not be reused.
         */
        Message msg;

        @Override
        public void run() {
            // The spinner is requested before validation, so every early return below must send a
            // MSG_SHOW_ERROR message to dismiss it.
            msg = new Message();
            msg.what = MSG_SHOW_PROGRESS;
            handler.sendMessage(msg);

            // Checks run in a fixed order, account type, then account name, then real name, and
            // only the first failure is reported.
            String username = reg_username.getText().toString();
            String realname = reg_realname.getText().toString();
            // 判断权限
            if (power == 0) {
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "请选择帐号类型：学生或老师";
                handler.sendMessage(msg);
                return;
            }

            // 判断用户名
            if (username.equals("")) {
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "注册帐号不能为空";
                handler.sendMessage(msg);
                return;
            } else if (username.getBytes().length < 4 || username.getBytes().length > 32) {
                // Length is counted in bytes of the default charset, UTF-8 on Android, not in
                // characters: "abc" (3 bytes) is rejected, "abcd" (4) passes, and each Chinese
                // character counts as 3 bytes.
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "注册帐号长度不正确";
                handler.sendMessage(msg);
                return;
            }

            // 真实姓名
            if (realname.equals("")) {
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "真实姓名不能为空";
                handler.sendMessage(msg);
                return;
            } else if (realname.getBytes().length < 6 || realname.getBytes().length > 15) {
                // With the same byte count, a Chinese real name of 2 to 5 characters passes (2 × 3
                // = 6, 5 × 3 = 15), while 1 character (3 bytes) or 6 characters (18) is rejected;
                // an ASCII name needs 6 to 15 letters.
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "真实姓名输入格式不正确";
                handler.sendMessage(msg);
                return;
            }

            // 说明可以进行注册
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userName", username));
            // power is sent as its decimal text, "1" or "2".
            params.add(new BasicNameValuePair("power", power + ""));
            params.add(new BasicNameValuePair("realName", realname));

            JSONObject json;
            try {
                // Requests the user/openRegUser path relative to SystemConfig.URL_LOGIN with the
                // three parameters; a null result is handled like a server failure.
                json = HttpJson.getJson(SystemConfig.URL_LOGIN, "user/openRegUser", params);
                if (json != null) {
                    // The server's success flag picks the branch, and its message text is shown
                    // either way; a missing success or message key throws JSONException and ends
                    // in the generic error below.
                    if (json.getBoolean("success")) {
                        msg = new Message();
                        msg.what = MSG_REGISTERED;
                        msg.obj = json.getString("message");
                        handler.sendMessage(msg);
                    } else {
                        msg = new Message();
                        msg.what = MSG_SHOW_ERROR;
                        msg.obj = json.getString("message");
                        handler.sendMessage(msg);
                    }
                } else {
                    msg = new Message();
                    msg.what = MSG_SHOW_ERROR;
                    msg.obj = "服务器异常,请稍候再试";
                    handler.sendMessage(msg);
                }
            } catch (ClientProtocolException e) {
                // Protocol, I/O and JSON failures all produce the same generic server-error toast,
                // so each of these paths still dismisses the spinner.
                e.printStackTrace();
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "服务器异常,请稍候再试";
                handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "服务器异常,请稍候再试";
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                msg.obj = "服务器异常,请稍候再试";
                handler.sendMessage(msg);
            }
        }
    }

    // 判断是否只含字母、数字或汉字
    public boolean isName(String userName) {
        // matches() requires the whole string to fit the pattern, and the + makes an empty string
        // fail; the last range covers U+4E00 to U+9FA5.
        String regex = "([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])+";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(userName);
        return m.matches();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back returns empty username and userpwd extras under the same result code 30 used on
    	// success, so only the empty values set it apart.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		Intent data=new Intent();
    		data.putExtra("username", "");
    		data.putExtra("userpwd", "");
			setResult(30, data);
			finish();
    	}
    	// super.onKeyDown still runs after finish(), including for the back key.
    	return super.onKeyDown(keyCode, event);
    }
}
