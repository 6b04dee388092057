/*
 * Lets the user send a photographed question to the answering server: the picture passed in as the
 * "imagePath" extra is shown for preview, and the send button walks the user through dialogs to a
 * subject code. If no grade is stored, a grade dialog comes first; it saves the chosen grade and
 * then opens the middle-school or primary subject dialog. Once a subject is picked, Send_Answer
 * compresses the image, Base64-encodes it into a small text file on external storage, and hands
 * that file with the user's credentials to HttpMultipartPost. The upload task shows progress,
 * reports the server's JSON verdict, and always deletes the temporary file afterwards.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.LftCamera;
import com.lorvaro.Util.Base64;
import com.lorvaro.Util.BitmapUtils;
import com.lorvaro.Util.IOUtil;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.model.User;
import com.lorvaro.net.CustomMultipartEntity;
import com.lorvaro.wedgit.CustomAlertDialog;
import com.lorvaro.wedgit.TouchImageView;
import com.prinotix.camera.MyCamerasActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SendToAnswerActivity extends LftBaseActivity {
	TouchImageView imagePreview;
	TextView btn_recamera;
	/**
	 * Shared by every dialog in this screen; each dialog method reassigns it, so a positive-button
	 * handler dismisses whichever dialog was created most recently, and dismissing must happen
	 * before the next dialog is built.
	 */
	CustomAlertDialog c;
	public String filePath;
	public String imagePath; // 现于显示缩略图的图片
	private static final int num = 0;
	private static final int num1 = 17;
	Handler handler;
	Button btn_send;
	UserConfig save;
	User user;
	/**
	 * Subject code sent to the server: "100" for primary maths, "200"–"202" for middle-school
	 * subjects, and empty until a radio button is checked.
	 */
	String user_subject = "";
	/**
	 * Set only by a touch on the grade spinner and never cleared, so after the first touch every
	 * later selection counts.
	 */
	boolean bool_click = false;
	/**
	 * Grade picked in the grade dialog, "4" to "9", or empty while nothing real is chosen.
	 */
	String grade = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendtoanswer_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止屏幕自动休眠
		save = new UserConfig(this);
		user = save.getCurrentUser();

		initView();

		imagePath = getIntent().getStringExtra("imagePath");
		Bitmap image = BitmapFactory.decodeFile(imagePath);
		imagePreview.setImage(image);
	}

	private void initView() {
		imagePreview = (TouchImageView) findViewById(R.id.imagePreview);

		btn_recamera = (TextView) findViewById(R.id.btn_recamera);
		btn_send = (Button) findViewById(R.id.btn_send);

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored grade forces the grade dialog first; otherwise the number
				// decides the subject list, e.g. grade "8" is above 6 and opens the middle-school
				// subjects, while "5" opens the primary list.
				if (user.getGrade().equals("")) {
					Show_grade();
				} else {
					if (Integer.parseInt(user.getGrade()) > 6) {
						Show_subject();
					} else if (Integer.parseInt(user.getGrade()) <= 6) {
						Show_xiao_subject();
					}
				}
			}
		});

	}

	/**
	 * 初中年级选择科目后提交题目
	 */
	public void Show_subject() {
		// Cleared each time the dialog opens so a code left from an earlier dialog cannot be sent
		// without a fresh choice.
		user_subject = "";
		// 自定义对话框，让用户选择科目
		final View view = LayoutInflater.from(this).inflate(
				R.layout.answer_subject, null);
		RadioGroup subject_rg = (RadioGroup) view.findViewById(R.id.select_rg);
		subject_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) view.findViewById(id);
						String subject = rb.getText().toString();

						// The code is chosen by the radio button's visible text, so these strings
						// must match the labels in the layout exactly.
						if (subject.equals("初中数学")) {
							user_subject = "200";
						} else if (subject.equals("初中物理")) {
							user_subject = "201";
						} else if (subject.equals("初中化学")) {
							user_subject = "202";
						}
					}
				});
		c = new CustomAlertDialog(this);
		c.setTitle("请选择科目");
		c.setCancelable(true);
		c.setContentView(view);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				// Pressing OK with nothing checked only shows a toast; the dialog is already
				// dismissed, so the user must press send again.
				if (user_subject.equals("")) {
					Toast.makeText(SendToAnswerActivity.this, "你尚未选择任何科目，请选择具体科目",
							Toast.LENGTH_LONG).show();
				} else {
					Send_Answer();
				}
			}
		});
		c.show();
	}

	/**
	 * 选择学生年级
	 */
	public void Show_grade() {
		grade = "";
		// 自定义对话框，让用户选择年级
		final View view = LayoutInflater.from(this).inflate(
				R.layout.answer_grade, null);
		final Spinner spinner = (Spinner) view.findViewById(R.id.send_grade);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.grade, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 只处理用户触摸后的选择
				if (bool_click) {
					// Spinner positions map to grades by offset: positions 1 to 6 give "4" to "9",
					// so position 4 gives "7", and position 0 clears the choice.
					if (position == 0) {
						grade = "";
					} else if (position == 1) {// 四年级
						grade = "4";
					} else if (position == 2) {// 五年级
						grade = "5";
					} else if (position == 3) { // 六年级
						grade = "6";
					} else if (position == 4) {// 初一
						grade = "7";
					} else if (position == 5) {// 初二
						grade = "8";
					} else if (position == 6) { // 初三
						grade = "9";
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner.setOnTouchListener(new Spinner.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bool_click = true;
				return false;
			}
		});

		c = new CustomAlertDialog(this);
		c.setTitle("请选择年级");
		c.setCancelable(true);
		c.setContentView(view);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				// A valid grade is stored on the user and persisted before the subject dialog
				// opens, so later sends skip this dialog; e.g. "7" is above 6 and leads to
				// Show_subject.
				if (!grade.equals("")) {
					user.setGrade(grade);
					UserConfig saveUser = new UserConfig(
							SendToAnswerActivity.this);
					saveUser.saveUser(user);
					if (Integer.parseInt(grade) > 6) {
						Show_subject();
					} else if (Integer.parseInt(grade) <= 6) {
						Show_xiao_subject();
					}
				} else {
					Toast.makeText(SendToAnswerActivity.this, "您尚未选择年级,请选择年级",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		c.show();
	}

	/**
	 * 小学年级选择科目后提交题目
	 */
	public void Show_xiao_subject() {
		user_subject = "";
		final View view = LayoutInflater.from(this).inflate(
				R.layout.answer_xiao_subject, null);
		RadioGroup subject_rg = (RadioGroup) view.findViewById(R.id.xiao_rg);

		subject_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) view.findViewById(id);
						String subject = rb.getText().toString();

						// Only the primary-maths label sets a code here; any other checked button
						// leaves the code empty and OK shows the "no subject" toast.
						if (subject.equals("小学数学")) {
							user_subject = "100";
						}
					}
				});

		c = new CustomAlertDialog(this);
		c.setTitle("请选择科目");
		c.setCancelable(true);
		c.setContentView(view);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
				if (user_subject.equals("")) {
					Toast.makeText(SendToAnswerActivity.this, "你尚未选择任何科目，请选择具体科目",
							Toast.LENGTH_LONG).show();
				} else {
					Send_Answer();
				}
			}
		});
		c.show();
	}

	/**
	 * 提交题目图片
	 */
	public void Send_Answer() {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			// 等比例压缩图片
			bitmap = BitmapUtils.comp(bitmap);

			// 把图片转 byte[]进行压缩
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The image is encoded as JPEG at quality 100 into memory, then the bitmap is recycled
			// since only the bytes are needed from here on.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			System.gc();
			byte[] picBite = bos.toByteArray();
			String imgeStr = Base64.encodeBytes(picBite);

			// The Base64 text is wrapped in a fixed <images><image> envelope and written to a
			// fixed path under external storage, which becomes the file part of the upload; if
			// encoding gives null, filePath keeps its earlier value.
			if (imgeStr != null) {
				StringBuffer br = new StringBuffer();
				br.append("<images>").append("\n");
				br.append("<image>").append("\n");
				br.append(imgeStr).append("\n");
				br.append("</image>").append("\n");
				br.append("</images>").append("\n");
				// 向text文件中写入数据
				filePath = Environment.getExternalStorageDirectory()
						+ "/fdw/temp.mjw";
				IOUtil.SavedToText(SendToAnswerActivity.this, br.toString(),
						filePath);
			}

			// Form fields sent alongside the file: credentials and grade come from the stored
			// user, the subject from the dialog, and device and product type are fixed at "2".
			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", user.getUserName());
			params.put("passWord", user.getPassword());
			params.put("subject", user_subject);
			params.put("clientDeviceType", "2");
			params.put("productType", "2");
			params.put("grade", user.getGrade());

			System.gc();
			HttpMultipartPost post = new HttpMultipartPost(this, params,
					filePath);
			post.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转到拍照界面
	 */
	public void check_start_camera() {
		boolean isCallSystemCamara = new UserConfig(SendToAnswerActivity.this)
				.getCamreaDefault();
		// The stored camera preference picks the capture screen: false opens MyCamerasActivity,
		// true opens LftCamera; both get "onlyCapture" and request code 1024.
		if (!isCallSystemCamara) {

			Intent intent = new Intent(SendToAnswerActivity.this,
					MyCamerasActivity.class);
			intent.putExtra("type", "onlyCapture");
			startActivityForResult(intent, 1024);
		} else {

			Intent intent = new Intent(SendToAnswerActivity.this,
					LftCamera.class);
			intent.putExtra("type", "onlyCapture");
			startActivityForResult(intent, 1024);
		}
	}

	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back: {
			finish();
			break;
		}
		case R.id.btn_recamera: {
			check_start_camera();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The preview is reloaded from the extra of the intent that started this screen, not from
		// the result data, and request and result codes are not checked.
		imagePath = getIntent().getStringExtra("imagePath");
		Bitmap image = BitmapFactory.decodeFile(imagePath);
		imagePreview.setImage(image);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and the key is still handed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showMessageDialog(String message) {
		c = new CustomAlertDialog(this);
		c.setTitle(getString(R.string.app_name));
		c.setCancelable(true);
		c.setMessage(message);
		c.setOnPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.dismiss();
			}
		});
		c.show();
	}

	/**
	 * Uploads the parameter map and the temporary file as one multipart POST off the main thread,
	 * shows a horizontal progress dialog during the transfer, and turns the server's JSON reply
	 * into a dialog.
	 */
	class HttpMultipartPost extends AsyncTask<String, Integer, String> {
		private ProgressDialog pd;
		private Context context;
		Map<String, String> paramsList;
		private String filePath;
		HttpClient httpClient;

		public HttpMultipartPost(Context context, Map<String, String> params,
				String filePath) {
			this.context = context;
			this.paramsList = params;
			this.filePath = filePath;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			String serverResponse = null;
			try {
				httpClient = new DefaultHttpClient();
				// Connect and read timeouts are 30000 ms each and the socket buffer is 512 bytes.
				httpClient.getParams().setParameter("http.connection.timeout",
						30000);
				httpClient.getParams().setParameter(
						"http.socket.timeout", 30000);
				httpClient.getParams().setParameter(
						"http.socket.buffer-size", 512);
				HttpContext httpContext = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(SystemConfig.WEB_SERVER_URL
						+ "newSendQuestImage");
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							public void transferred(long num) {
								// Percent sent is bytes so far over totalSize, e.g. 50000 of
								// 200000 bytes gives 25; totalSize is read at transfer time, so it
								// must be set before execute.
								int process = ((int) ((num / (float) totalSize) * 100));
								publishProgress(process);
							}
						});

				// Every map entry becomes a UTF-8 text part, and the temp file is added last under
				// the part name "fdwFile".
				if (params != null) {
					Set<String> keys = paramsList.keySet();
					for (Iterator<String> i = keys.iterator(); i.hasNext();) {
						String key = i.next();
						String value = paramsList.get(key);
						multipartContent.addPart(key, new StringBody(value,
								Charset.forName("UTF-8")));
					}
				}
				// We use FileBody to transfer an image
				multipartContent.addPart("fdwFile", new FileBody(new File(
						filePath)));
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,
						httpContext);
				// The whole response body is returned as text; any exception leaves it null, which
				// onPostExecute reports as a network error.
				serverResponse = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The connection manager is shut down whether or not the request succeeded.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return serverResponse;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The file size is shown in megabytes with two decimals, e.g. 1572864 bytes gives
			// "1.50M".
			long filesize = new File(filePath).length();
			float size = (float) filesize / (1024f * 1024f);
			DecimalFormat df = new DecimalFormat("0.00");
			String sizeStr = df.format(size) + "M";
			pd.setMessage("正在上传文件...." + sizeStr);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Shown progress lags the transfer by 10 points and is capped at 90, e.g. 50% sent
			// shows 40; at the cap the message changes to waiting for the reply, and only
			// onPostExecute sets 100.
			int process = progress[0] - 10;
			if (process >= 90) {
				process = 90;
				pd.setMessage("正在接收返回消息....");
			}
			pd.setProgress(process);
		}

		@Override
		protected void onCancelled() {

		}

		private long totalSize;

		@Override
		protected void onPostExecute(String result) {
			pd.setProgress(100);
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// On success the value 5000 is passed to AppStatusServices.setSleepTimes and a
					// confirmation dialog opens; its OK sends a broadcast with action "has" and
					// closes this screen. On failure the server's "reason" text is shown instead.
					boolean success = json.getBoolean("success");
					if (success) {
						AppStatusServices.setSleepTimes(1000 * 5);
						c = new CustomAlertDialog(SendToAnswerActivity.this);
						c.setTitle(getString(R.string.app_name));
						c.setCancelable(true);
						c.setMessage("题目发送成功，请注意接收答案！");
						c.setOnPositiveButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								c.dismiss();
								Intent mIn = new Intent("has");
								sendBroadcast(mIn);
								finish();
							}
						});
						c.show();
					} else {
						showMessageDialog(json.getString("reason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessageDialog("网络异常！请检查网络。");
				}
			} else {
				showMessageDialog("网络异常！请检查网络。");
			}
			// The temporary file is removed after every outcome, so each send writes a fresh one.
			if (new File(filePath).exists()) {
				new File(filePath).delete();
			}
		}
	}

}
