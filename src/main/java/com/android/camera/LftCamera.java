/*
 * Runs a landscape camera screen: surfaceCreated opens the camera and starts the preview, and
 * surfaceDestroyed stops and releases it, so mCamera is set only between those two callbacks. The
 * shutter button starts autofocus, then a JPEG capture. jpegCallback writes the bytes to the path
 * from MyUtil.getCamarePath and starts DrawImageActivity for a result. onActivityResult then
 * closes this screen whatever that result was, and passes the returned intent on only when the
 * code is 20.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.camera.snap.DrawImageActivity;
import com.lorvaro.Util.ExitApplication;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.util.MyUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's own camera: a landscape preview with a shutter button. The photo goes on to
 * DrawImageActivity with the caller's "type"; a result 20 from it ("onlyCapture" or
 * "onlyCaptureForOcr", with "imagePath") is handed back to the caller.
 */
public class LftCamera extends Activity implements SurfaceHolder.Callback {
	/**
	 * Request code for DrawImageActivity; onActivityResult ignores results that carry any other
	 * request code.
	 */
	private static final int REQUEST_DRAW_IMAGE = 50;
	private Camera mCamera;
	private View shutter_button;
	/**
	 * The caller's "type" extra, passed on unchanged to DrawImageActivity; it is null when the
	 * caller set none.
	 */
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.camera);
		// Registered so that ExitApplication.exit() can finish this screen together with the
		// others.
		ExitApplication.getInstance().addActivity(this);
		type = getIntent().getStringExtra("type");

		SurfaceView camera_preview = (SurfaceView) findViewById(R.id.camera_preview);
		camera_preview.getHolder().addCallback(this);
		shutter_button = findViewById(R.id.shutter_button);
		shutter_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns the first back-facing camera or null; a null result or any
			// failing call lands in the catch, which closes the screen.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Null when opening failed, so there is nothing to stop or release.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	// Focuses, then shoots; the shutter stays off until the photo is handled.
	private void takePicture() {
		// Blocks repeat taps while a capture is running; nothing turns it back on, because the
		// screen finishes once DrawImageActivity returns.
		shutter_button.setEnabled(false);
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// Shoots whether focus succeeded or not; the shutter and raw callbacks are null,
				// so only the JPEG bytes arrive.
				camera.takePicture(null, null, jpegCallback);
			}
		});
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String path = MyUtil.getCamarePath();
			try {
				File file = new File(path);
				// The folder of the target path is made first; if mkdirs fails, the
				// FileOutputStream below throws into the catch.
				file.getParentFile().mkdirs();
				FileOutputStream fo = new FileOutputStream(file);
				fo.write(data);
				fo.flush();
				fo.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while writing shows this toast and closes the screen without
				// starting DrawImageActivity.
				Toast.makeText(LftCamera.this, "没有储存卡", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			Intent intent = new Intent(LftCamera.this, DrawImageActivity.class);
			intent.putExtra("imagepath", path);
			intent.putExtra("type", type);
			startActivityForResult(intent, REQUEST_DRAW_IMAGE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DRAW_IMAGE) {
			// 20 means DrawImageActivity produced an image, and its intent is handed to the caller
			// untouched. Any other result, cancel included, leaves this screen's result at
			// RESULT_CANCELED.
			if (resultCode == 20) {
				setResult(20, data);
			}
			finish();
		}
	}
}
