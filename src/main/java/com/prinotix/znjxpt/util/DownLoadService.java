/*
 * Downloads one file from a URL given in the start Intent and shows its progress in an ongoing
 * notification; on success it renames the temporary file to an .apk and opens the system package
 * installer. onStartCommand reads "filename" and "url" and starts a DownLoad thread, which reports
 * only through Messages to handler. handler runs on the main thread and so owns every notification
 * change. MSG_START must arrive first because it builds mNotification, which the progress, finish
 * and failure cases reuse. Finish and failure both stop the service and clear
 * SystemConfig.START_UPDATE.
 */
package com.prinotix.znjxpt.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.MenuActivity;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class DownLoadService extends Service {
	private static final int NOTIFY_ID = 0;
	public static final int MSG_FAILED = 0;
	public static final int MSG_FINISHED = 1;
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_START = 3;
	public static final int num4 = 4;
	public static final int num5 = 5;
	private DownLoad down;
	private String TAG = "DownLoadService";
	private NotificationManager myNotiManager;
	Notification myNoti;
	RemoteViews mRemoteView = null;
	Notification mNotification;
	/**
	 * Kept so the handler can stop exactly the start request that launched the current download.
	 */
	public int startID = 0;
	String fileName;
	/**
	 * Running count of bytes written, divided by the content length to derive the percentage.
	 */
	int updateProgress = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any failure while reading the extras or starting the thread, such as a null intent,
		// stops this start request instead of crashing the service.
		try {

			fileName = intent.getStringExtra("filename");

			down = new DownLoad();
			down.setUrl(intent.getStringExtra("url"));

			down.start();
			startID = startId;
		} catch (Exception e) {
			stopSelf(startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created on the main thread along with the service, so handleMessage runs there and
	 * notification updates never happen on the download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_FINISHED:
				File file = new File(SystemConfig.ALBUM_PATH + "/" + fileName
						+ ".tmp");
				File to = new File(SystemConfig.ALBUM_PATH + "/" + fileName
						+ ".apk");
				// Renaming only after the finish message keeps a partial download from ever
				// carrying the .apk name that installApk looks for.
				file.renameTo(to);

				mNotification.icon = R.drawable.application;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView = null;
				Intent doneIntent = new Intent(DownLoadService.this, MenuActivity.class);
				PendingIntent donePendingIntent = PendingIntent.getActivity(
						DownLoadService.this, 0, doneIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(DownLoadService.this, "下载完成",
						"文件已下载完毕", donePendingIntent);
				myNotiManager.notify(NOTIFY_ID, mNotification);
				stopSelf(startID);
				// The completion notice is posted and then cancelled at once, so nothing about
				// this download stays in the status bar once the installer opens.
				myNotiManager.cancel(NOTIFY_ID);
				SystemConfig.START_UPDATE = false;
				installApk();
				break;
			case MSG_FAILED:

				mNotification.icon = R.drawable.noti_img;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView = null;
				Intent failIntent = new Intent(DownLoadService.this, MenuActivity.class);
				PendingIntent failPendingIntent = PendingIntent.getActivity(
						DownLoadService.this, 0, failIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setLatestEventInfo(DownLoadService.this, "下载失败",
						"文件未下载完毕", failPendingIntent);
				stopSelf(startID);
				myNotiManager.notify(NOTIFY_ID, mNotification);
				SystemConfig.START_UPDATE = false;
				break;
			case MSG_PROGRESS:
				// arg1 carries the threshold the loop had reached, a multiple of 4 from 0 to 96,
				// not the exact percentage.
				int percent = msg.arg1;
				RemoteViews contentview = mNotification.contentView;
				contentview.setTextViewText(R.id.baifenbi, "    " + percent + "%");
				contentview.setProgressBar(R.id.progressbar, 100, percent, false);

				myNotiManager.notify(NOTIFY_ID, mNotification);
				break;
			case MSG_START:
				setUpNotification();
				break;
			}

		}
	};

	private void setUpNotification() {

		int icon = R.drawable.application;
		CharSequence tickerText = fileName + "——开始下载";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_ONGOING_EVENT keeps the user from swiping the notice away while bytes are still
		// arriving; the finish and failure cases replace it with FLAG_AUTO_CANCEL.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.remote_view_layout);
		contentView.setTextViewText(R.id.name, fileName);
		notification.contentView = contentView;
		mNotification = notification;
		Intent notificationIntent = new Intent(this, MenuActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		myNotiManager.notify(NOTIFY_ID, mNotification);

	}

	public class DownLoad extends Thread {
		/**
		 * Next percentage at which a progress message may be sent; it starts at 0 and grows by 4
		 * after each send.
		 */
		private int porcInt = 0;
		String url;
		Message msg = null;

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public void run() {

			msg = new Message();
			msg.what = MSG_START;
			// Sent before the request so the notification exists before any progress message
			// touches mNotification.contentView; the handler processes messages in the order they
			// were sent.
			handler.sendMessage(msg);

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			try {
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();

				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;
				if (is != null) {
					File file = new File(Environment
							.getExternalStorageDirectory(), fileName + ".tmp");

					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {

						fileOutputStream.write(buf, 0, ch);
						updateProgress += ch;

						// Example: 2600 of 10000 bytes gives 26.0, so nowPorcInt is 26; with
						// porcInt at 24, a message carrying 24 is sent and porcInt moves to 28, so
						// about 25 progress messages go out per download.
						float progress = (float) updateProgress / (float) length * 100;
						int nowPorcInt = (int) progress;
						if (porcInt <= nowPorcInt) {
							// Exactly 100 percent is reached on the read that completes the
							// content length, and that read sends the finish message instead of a
							// progress message.
							if (nowPorcInt == 100) {
								msg = new Message();
								msg.what = MSG_FINISHED;
								msg.arg1 = porcInt;
								handler.sendMessage(msg);
								Log.d(TAG, "------" + porcInt);
							} else {
								msg = new Message();
								msg.what = MSG_PROGRESS;
								msg.arg1 = porcInt;
								msg.obj = handler.sendMessage(msg);
								porcInt = porcInt + 4;
							}
						}
					}

				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				// An unknown length is reported as a negative number, so progress is negative,
				// porcInt <= nowPorcInt never holds and the loop sends nothing; finishing is
				// signalled here once reading ends.
				if (length < 0) {// 服务器未给出长度：读完即下载完成
					msg = new Message();
					msg.what = MSG_FINISHED;
					handler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_FAILED;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg = new Message();
				msg.what = MSG_FAILED;
				handler.sendMessage(msg);
			}
		}
	}

	private void installApk() {
		File apkfile = new File(SystemConfig.ALBUM_PATH + "/" + fileName
				+ ".apk");
		// Returns quietly when the rename did not produce the .apk file.
		if (!apkfile.exists()) {
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to launch an
		// activity into.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}
}
