/*
 * Home page with two entry points, voice dictation and photo capture. onCreate runs init, which
 * loads the current user, sets up the speech SDK with the app id, builds the recognizer and dialog
 * and opens preferences; then initView wires the buttons, and last the handler is created. The
 * voice button posts MSG_SHOW_DICTATION, and the handler applies recognizer settings from
 * preferences and then either shows the dictation dialog or listens without UI. Dialog text is
 * gathered in key and sent to SoundActivity on the last chunk. Get_time fetches a formatted time
 * from the server and posts it back to show or hide the time views.
 */
package com.prinotix.znjxpt.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.LftCamera;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.HttpJson;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.prinotix.camera.MyCamerasActivity;
import com.prinotix.znjxpt.LftBaseActivity;
import com.prinotix.znjxpt.MenuActivity;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.util.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class Answer_Help extends LftBaseActivity {
	private RecognizerDialog iatDialog;
	String key = "";

	/**
	 * Message codes for the handler; MSG_NONE is received but does nothing.
	 */
	private static final int MSG_NONE = 0;
	private static final int MSG_SHOW_DICTATION = 17;
	private static final int MSG_SHOW_TIME = 34;
	private static final int MSG_HIDE_TIME = 51;
	/**
	 * Assigned at the end of onCreate; clicks are delivered on the main thread only after onCreate
	 * returns, so the button listeners always find it set.
	 */
	Handler handler = null;
	TextView new_time;
	TextView week_day;
	ImageButton btn_yuyin;
	ImageButton btn_photo;
	User user;

	// 语音识别对象
	private SpeechRecognizer mIat;

	private SharedPreferences mSharedPreferences;

	// 函数调用返回值
	int ret = 0;
	private String mInitParams;

	// 初始化监听器。
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_page);
		init();
		initView();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MSG_NONE:
						
					break;
				case MSG_SHOW_DICTATION:
					showIatDialog();
					break;
				case MSG_SHOW_TIME:
					// Expects at least three space-separated tokens, matching the request format
					// in Get_time: index 0 is the date, 1 the hour and minute, 2 the weekday; a
					// shorter string throws ArrayIndexOutOfBoundsException here.
					String[] time = msg.obj.toString().split(" ");
					System.out.println(time[0] + "----" + time[1] + "-----" + time[2]);
					new_time.setText(time[0].toString());
					week_day.setText(time[2].toString());
					break;
				case MSG_HIDE_TIME:

					week_day.setVisibility(View.GONE);
					new_time.setVisibility(View.GONE);
					break;

				}
			};
		};
	}

	public void initView() {
		new_time = (TextView) findViewById(R.id.new_time);
		week_day = (TextView) findViewById(R.id.week_day);
		btn_yuyin = (ImageButton) findViewById(R.id.btn_yuyin);
		btn_yuyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches post the same message, so the power value does not change the
				// result; user and its power must still be non-null for equals to run.
				if ((user.getPower()).equals("1")) {
					Message msg = new Message();
					msg.what = MSG_SHOW_DICTATION;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_SHOW_DICTATION;
					handler.sendMessage(msg);
				}
			}
		});
		btn_photo=(ImageButton) findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				check_start_camera ();
			}
		});
	}
	
	public void check_start_camera (){
		// false opens MyCamerasActivity; true opens LftCamera and also shows a toast asking for
		// landscape shooting; both pass type "captureAndOcr".
		boolean isCallSystemCamara = new UserConfig(this).getCamreaDefault();
		if (!isCallSystemCamara) {
			Intent cameraIntent = new Intent (Answer_Help.this, MyCamerasActivity.class);
			cameraIntent.putExtra("type", "captureAndOcr");
			// If the target activity is already in the task, the activities above it are cleared
			// instead of a second copy being stacked.
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(cameraIntent);
		} else {
			Intent cameraIntent = new Intent(Answer_Help.this, LftCamera.class);
			cameraIntent.putExtra("type", "captureAndOcr");
			cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(cameraIntent);
			Toast.makeText(Answer_Help.this, "请横屏拍摄", Toast.LENGTH_LONG).show();
		}
	}

	public void init() {
		MenuActivity.setCheckNewMessage(1);
		// 获取用户信息
		UserConfig userConfig = new UserConfig(this);
		user = userConfig.getCurrentUser();

		// The utility is created with the app id before the recognizer and dialog are built on it.
		mInitParams = "appid=" + getString(R.string.app_id);
		SpeechUtility.createUtility(this, mInitParams);
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		iatDialog = new RecognizerDialog(Answer_Help.this, mInitListener);

		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

	}

	public void showIatDialog() {

		setParam();
		// Defaults to true when the preference was never saved, so the dialog path is the usual
		// one.
		boolean isShowDialog = mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true);
		// key is reset before each dialog session, so text from an earlier session never leaks
		// into the next search.
		if (isShowDialog) {
			// 显示听写对话框
			key = "";
			
			iatDialog.setListener(recognizerDialogListener);
			iatDialog.show();
		} else {
			// 不显示听写对话框
			ret = mIat.startListening(recognizerListener);
		}
	}
	
	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {

		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			JsonParser.parseIatResult(results.getResultString());
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int param1, int param2, Bundle obj) {
		}
	};
	
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		// 返回结果。
		// RecognizerResult识别结果。
		// isLast表示是否最后一包数据，
		// 如果不是最后一包上的isLast为false，如果是最后一包上的isLast为true。
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// Chunks are appended in arrival order; e.g. "ab" and then "c" with isLast true gives
			// key "abc" and starts SoundActivity once.
			key += text;
			if (isLast) {
				Intent intent = new Intent(Answer_Help.this, SoundActivity.class);
				intent.putExtra("key", key);
				startActivity(intent);
			}
		}

		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {
		}

	};

	@SuppressLint("SdCardPath")
	public void setParam() {

		// 清空参数
		mIat.setParameter("params", null);

		// Defaults to "mandarin": "en_us" sets only the language, and any other value sets zh_cn
		// with that value as the accent.
		String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

	}

	/**
	 * Runs off the main thread and only talks to the UI through handler: MSG_SHOW_TIME carries the
	 * raw result, and a null or empty reply sends MSG_HIDE_TIME; on an exception the trace is
	 * printed and no message is sent, so the time views keep what they show.
	 */
	class Get_time extends Thread {

		Message msg = null;

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The spaces in this pattern are what the handler splits on to get the date, time and
			// weekday tokens.
			params.add(new BasicNameValuePair("format", "yyyy年MM月dd日 HH:m EEEE"));
			try {
				String result = HttpJson.getJsonStr(SystemConfig.WEB_SERVER_URL, "getTime", params);
				if (result != null && !result.equals("")) {
					msg = new Message();
					msg.what = MSG_SHOW_TIME;
					msg.obj = result;
					handler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = MSG_HIDE_TIME;
					handler.sendMessage(msg);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
