package com.lorvaro.wedgit;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

/**
 * Plays a video from a URL on a SurfaceView. The SeekBar follows the playing position (its
 * secondary progress shows how much is buffered); seeking is left to the owner through
 * mediaPlayer.
 */
public class Player implements OnBufferingUpdateListener, OnCompletionListener,
		OnPreparedListener, SurfaceHolder.Callback {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Handler handler = new Handler(Looper.getMainLooper());

	// Moves the SeekBar to the playing position once a second while the video plays
	private Runnable updateProgress = new Runnable() {

		@Override
		public void run() {
			int duration = mediaPlayer.getDuration();
			if (duration > 0 && !skbProgress.isPressed()) {
				skbProgress.setProgress((int) ((long) skbProgress.getMax()
						* mediaPlayer.getCurrentPosition() / duration));
			}
			handler.postDelayed(this, 1000);
		}
	};

	public Player(SurfaceView surfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		surfaceView.getHolder().addCallback(this);
	}

	public void play() {
		mediaPlayer.start();
		startProgress();
	}

	public void pause() {
		mediaPlayer.pause();
		handler.removeCallbacks(updateProgress);
	}

	/** Ends playing for good: the player is released. */
	public void stop() {
		handler.removeCallbacks(updateProgress);
		// release() is allowed in every state, even while a URL is still being prepared
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/** Loads the URL and starts playing it once prepared. Blocks: call it off the UI thread. */
	public void playUrl(String videoUrl) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startProgress() {
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		startProgress();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeCallbacks(updateProgress);
		skbProgress.setProgress(skbProgress.getMax());
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		skbProgress.setSecondaryProgress(skbProgress.getMax() * percent / 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// stop() may have released the player already
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
