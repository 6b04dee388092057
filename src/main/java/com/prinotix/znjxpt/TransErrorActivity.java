/*
 * Shows the image and explanation for an answer that could not be converted. onCreate reads the
 * "open" bundle for a title. When its cmd is "openScjAnswer", it runs loadSCJAnswerFromCloud with
 * the bundle's id. The task fetches JSON from the server's openExplainAnswer endpoint.
 * onPostExecute then decodes the Base64 imgStr onto the TouchImageView and shows the explain text.
 * A spinner dialog is shown and dismissed through messages to the handler, so the handler must
 * exist before the task starts.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvaro.Util.Base64;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.lorvaro.wedgit.TouchImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
/**
 * 无法转化答案
 *
 */
public class TransErrorActivity extends LftBaseActivity{
	TouchImageView touchImageview;
	String title;
	TextView errorShow;
	TextView error_text;
	private ProgressDialog pd;
	/**
	 * These are the message codes the handler switches on; any other code is ignored.
	 */
	private final static int MSG_SHOW_DIALOG = 0x00;
	private final static int MSG_DISMISS_DIALOG = 0x11;

	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cannot_trans_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		errorShow = (TextView)findViewById(R.id.error_show);
		error_text = (TextView)findViewById(R.id.error_text);
		touchImageview = (TouchImageView) findViewById(R.id.myimageview);

		Bundle bundle = getIntent().getBundleExtra("open");
		// Without the bundle, the title is null and no download starts.
		title = bundle != null ? bundle.getString("title") : null;
		error_text.setText(title);
		// Created in onCreate on the main thread, so handleMessage runs there even when the
		// message is sent from doInBackground.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_DIALOG:

					pd = new ProgressDialog(TransErrorActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setIndeterminate(false);
					pd.show();
					break;
				case MSG_DISMISS_DIALOG:

					pd.dismiss();
					break;
				}
			}
		};
		// The download starts once the handler it reports to exists.
		if (bundle != null
				&& "openScjAnswer".equals(bundle.getString("cmd"))) {
			String id = bundle.getString("id");
			loadSCJAnswerFromCloud load=new loadSCJAnswerFromCloud();
			load.execute(id);
		}
	}

	/**
	 * Handles btn_back only; any other id does nothing.
	 */
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.btn_back:
			finish();
			break;

		}
	}
	class loadSCJAnswerFromCloud extends AsyncTask<String, Integer, String> {
		/**
		 * This field is reused: it holds the show message first and the dismiss message later.
		 */
		Message msg = null;
		@Override
		protected String doInBackground(String... params) {
			msg = new Message();
            msg.what = MSG_SHOW_DIALOG;
            handler.sendMessage(msg);
			String answerJSON = null;
			try {

				// The id from the "open" bundle is sent as the "sid" parameter.
				String answerPathKey = params[0];
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("sid", answerPathKey));
				// Any exception during the request or toString leaves answerJSON null, and that
				// null becomes the task's result.
				JSONObject jObjAnswer = HttpJson.get(SystemConfig.WEB_SERVER_URL + "openExplainAnswer"
						, nvps);

				answerJSON = jObjAnswer.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return answerJSON;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String answerJSON) {
			// A null result skips parsing and leaves the views as they were.
			if (answerJSON != null) {
				try {
					JSONObject json = new JSONObject(answerJSON);
					// A missing "imgStr" or "explain" key, or a decode failure in
					// openTransFailedAnswer, lands in the catch below.
					openTransFailedAnswer(json.getString("imgStr"),json.getString("explain"));
				} catch (Exception e) {
					// 答案无法解析，解析文件损坏
					e.printStackTrace();
					touchImageview.setVisibility(View.GONE);
				}
			}
			// The dismiss message is sent on every path. The show message was queued from
			// doInBackground before this result was posted, so pd has already been created.
			msg = new Message();
            msg.what = MSG_DISMISS_DIALOG;
            handler.sendMessage(msg);

			super.onPostExecute(answerJSON);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

	}

	public void openTransFailedAnswer(String imgstr, String errorReasion) throws IOException{
		// BitmapFactory returns null when the decoded bytes are not an image it can read.
		byte[] imagebytes = Base64.decode(imgstr);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imagebytes, 0, imagebytes.length);
		touchImageview.setImage(bitmap);
		errorShow.setText(errorReasion);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
