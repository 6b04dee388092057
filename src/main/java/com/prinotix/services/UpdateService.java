package com.prinotix.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads an app's APK (extras "appname", "applogo" drawable id, "url") in a thread, shows the
 * progress in a notification and then opens the installer. Each download has its own
 * notification, numbered by its start id.
 */
@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	private static final int DOWN_FAIL = 0;
	private static final int DOWN_OK = 1;
	private static final int DOWN_PROGRESS = 2;
	private NotificationManager myNotiManager;

	@Override
	public void onCreate() {
		super.onCreate();
		myNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		DownLoad down = new DownLoad(startId, intent.getStringExtra("appname"),
				intent.getIntExtra("applogo", R.drawable.application), url);
		down.setUpNotification();
		down.start();
		return super.onStartCommand(intent, flags, startId);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownLoad down = (DownLoad) msg.obj;
			switch (msg.what) {
			case DOWN_PROGRESS:
				down.contentView.setTextViewText(R.id.update_tvProcess, down.appName + "  " + msg.arg1 + "%");
				down.contentView.setProgressBar(R.id.update_pbDownload, 100, msg.arg1, false);
				myNotiManager.notify(down.startId, down.notification);
				break;
			case DOWN_OK:
				myNotiManager.cancel(down.startId);
				installApk(down.file);
				stopSelf(down.startId);
				break;
			case DOWN_FAIL:
				down.notification.flags = Notification.FLAG_AUTO_CANCEL;
				down.notification.contentView = null;
				down.notification.setLatestEventInfo(UpdateService.this, down.appName + "下载失败",
						"文件未下载完毕", down.notification.contentIntent);
				myNotiManager.notify(down.startId, down.notification);
				stopSelf(down.startId);
				break;
			}
		}
	};

	class DownLoad extends Thread {
		int startId;
		String appName;
		int appLogo;
		String url;
		File file;
		Notification notification;
		RemoteViews contentView;

		DownLoad(int startId, String appName, int appLogo, String url) {
			this.startId = startId;
			this.appName = appName;
			this.appLogo = appLogo;
			this.url = url;
			// The APK keeps the name the url gives it.
			file = new File(SystemConfig.ALBUM_PATH, url.substring(url.lastIndexOf('/') + 1));
		}

		void setUpNotification() {
			notification = new Notification(appLogo, appName + "——开始下载", System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			contentView = new RemoteViews(getPackageName(), R.layout.update);
			contentView.setImageViewResource(R.id.update_ivLogo, appLogo);
			contentView.setTextViewText(R.id.update_tvProcess, appName + "  0%");
			contentView.setProgressBar(R.id.update_pbDownload, 100, 0, false);
			notification.contentView = contentView;
			notification.contentIntent = PendingIntent.getActivity(UpdateService.this, startId,
					new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			myNotiManager.notify(startId, notification);
		}

		private void send(int what, int progress) {
			Message msg = handler.obtainMessage(what, progress, 0, this);
			handler.sendMessage(msg);
		}

		@Override
		public void run() {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(new HttpGet(url));
				if (response.getStatusLine().getStatusCode() != 200) {
					send(DOWN_FAIL, 0);
					return;
				}
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				long count = 0;
				int shown = 0;
				int ch;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					// The notification is refreshed every 5 percent.
					if (length > 0) {
						int progress = (int) (count * 100 / length);
						if (progress >= shown + 5) {
							shown = progress;
							send(DOWN_PROGRESS, progress);
						}
					}
				}
				fileOutputStream.flush();
				fileOutputStream.close();
				is.close();
				send(DOWN_OK, 100);
			} catch (Exception e) {
				e.printStackTrace();
				send(DOWN_FAIL, 0);
			}
		}
	}

	private void installApk(File apkfile) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
}
