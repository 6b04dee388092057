/*
 * Plays a video from the "url" intent extra in landscape with the screen kept on, using Player to
 * drive a SurfaceView and a SeekBar. Tapping the screen toggles the bottom play button and the
 * seek bar, and a timer hides them every ten seconds through the main-thread handler. The two play
 * buttons share state. btn_type says whether the bottom button plays or pauses next, and pause
 * becomes 2 once either button has been used. The first play loads the url on a new thread, and
 * later presses resume the existing player.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorvaro.wedgit.Player;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 微课播放页
 */
public class WeikeActivity extends Activity {
	/**
	 * Whether the controls are shown. It flips on each touch and is cleared by the hide message.
	 */
	boolean isShow = false;
	private Player player; // 多媒体播放类
	private SurfaceView surfaceView; // 视频输出的SurfaceView
	private SeekBar skbProgress; // 播放进度条
	private Button btnPlayUrl; // 播放

	private GestureDetector gd;
	private final static int MSG_HIDE_CONTROLS = 0;
	private final static int MSG_SHOW_TOAST = 1;
	/**
	 * Stays 1 until a play button is pressed, then becomes 2. onStop tears down playback only when
	 * it is 2.
	 */
	private int pause = 1;
	/**
	 * True when the next press of btnPlayUrl plays, false when it pauses.
	 */
	private boolean btn_type = true;
	private Button center_Play;
	String url = "";
	LinearLayout center_down, bottom_color;
	ProgressDialog pdg;
	
	/**
	 * Last position in milliseconds computed from the seek bar. While it is 0, the bottom button
	 * loads the url instead of resuming.
	 */
	private int pro = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weike);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 初始化播放器工具类
		init();
		// Assigned before the timer is scheduled, because the task reads this field each time it
		// runs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_HIDE_CONTROLS:
					btnPlayUrl.setVisibility(View.GONE);
					skbProgress.setVisibility(View.GONE);
					isShow = false;
					break;
				case MSG_SHOW_TOAST:
					// 显示toast
					Toast.makeText(WeikeActivity.this, "" + msg.obj, 2000)
							.show();
					break;
				}

			}

		};
		this.timer = new Timer();
		// The first hide comes after 10 seconds and then every 10 seconds, whenever the controls
		// were last shown.
		this.timer.schedule(task, 10000, 10000);
	}

	public void init() {

		Toast.makeText(this, "点击播放,视频加载可能需要几秒钟...", 2000).show();
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		this.url = getIntent().getStringExtra("url");
		btnPlayUrl = (Button) findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new ClickEvent());
		center_down = (LinearLayout) findViewById(R.id.center_down);
		bottom_color = (LinearLayout) findViewById(R.id.bottom_color);
		// An alpha of 100 out of 255 makes the bottom bar background partly transparent.
		bottom_color.getBackground().setAlpha(100);
		center_Play = (Button) findViewById(R.id.center_Play);
		center_Play.setOnClickListener(new ClickEvent());
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		player = new Player(surfaceView, skbProgress);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Only ACTION_DOWN toggles the controls, so one tap counts once. The event is then passed
		// on to the gesture detector.
		if (action == MotionEvent.ACTION_DOWN) {
			isShow = !isShow;
			if (isShow) {
				btnPlayUrl.setVisibility(View.VISIBLE);
				skbProgress.setVisibility(View.VISIBLE);
			} else {
				skbProgress.setVisibility(View.GONE);
				btnPlayUrl.setVisibility(View.GONE);

			}
		}
		return mGestureDetector.onTouchEvent(event);
	}

	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					return super.onDoubleTap(e);
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}
			});
	/** 播放url开启监听 */
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == btnPlayUrl) {
				// 播放url
				if (btn_type) {
					// The first play loads the url on a background thread. Once the seek bar has
					// produced a nonzero position, play resumes the existing player instead.
					if (pro == 0) {
						player_wk p = new player_wk();
						p.start();
					} else {
						player.play();
					}
					center_down.setVisibility(View.GONE);
					btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.stoper));
				} else {
					player.pause();
					btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.player));
				}
				// Flips after each press, so play and pause alternate.
				btn_type = btn_type ? false : true;
				pause = 2;
			} else if (v == center_Play) {
				// 播放url
				if (pause == 1) {
					player_wk p = new player_wk();
					p.start();
				} else {
					player.play();
				}
				center_down.setVisibility(View.GONE);
				btnPlayUrl.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.stoper));
				// Playing now, so the bottom button's next press pauses.
				btn_type = false;
				pause = 2;
			}
		}
	}

	/** 播放视频 */
	class player_wk extends Thread {
		@Override
		public void run() {
			player.playUrl(url);

		}
	}

	/** 进度处理监听 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Converts the bar position to milliseconds; for example, progress 50 of max 100 on a
			// 120000 ms video gives 60000. Multiplying before dividing keeps integer division from
			// rounding small positions to zero.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
			pro = this.progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the drag ends, to the position last computed in onProgressChanged.
			player.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Before any play button is pressed, the activity is left as it is. After that, leaving
		// the screen stops playback and the hide timer, then finishes the activity.
		if (pause == 2) {
			player.stop();
			timer.cancel();
			finish();
		}
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the activity and still passes the key on to the superclass.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 隐藏播放按钮 */
	Timer timer;
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// Runs on the timer thread, so it only posts a message and leaves the view changes to
			// the handler.
			Message msg = new Message();
			msg.what = MSG_HIDE_CONTROLS;
			handler.sendMessage(msg);
		}
	};
	Handler handler;
}
