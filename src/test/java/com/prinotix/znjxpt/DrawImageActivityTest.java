/*
 * Exercises the crop screen DrawImageActivity on a photo written to MyUtil.getCamarePath() by
 * AskingTestSupport.photo. Native graphics mode makes drawn pixels real, so crops can be checked
 * by colour. cropping() starts the screen with the image path and a type that decides where the
 * crop goes: "captureAndOcr" starts OcrResultActivity, while "onlyCaptureForOcr" returns result
 * code 20 with the crop's file path. Colours are sampled at fractions of a bitmap's size by
 * colorAt and compared loosely by near.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AskingTestSupport.photo;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.camera.snap.DrawImageActivity;
import com.edmodo.cropper.CropImageView;
import com.prinotix.znjxpt.util.MyUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawImageActivityTest {

	/** DrawImageActivity as MyCamerasActivity and LftCamera start it, on the photo they took. */
	static DrawImageActivity cropping(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawImageActivity.class)
				.putExtra("imagepath", MyUtil.getCamarePath()).putExtra("type", type);
		// setup() runs the screen through create, start and resume, so the photo is already loaded
		// when the test reads it.
		return Robolectric.buildActivity(DrawImageActivity.class, intent).setup().get();
	}

	/**
	 * Takes fractions of width and height: 0.5, 0.5 on a 640 by 480 bitmap reads pixel (320, 240).
	 */
	static int colorAt(Bitmap b, float x, float y) {
		return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
	}

	/**
	 * Each of red, green and blue must differ by less than 40; alpha is ignored, so encoding and
	 * scaling shifts do not fail a check.
	 */
	static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	@Test
	public void cropSendsThePhotoToOcrSearch() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		photo(Color.RED, null);
		DrawImageActivity activity = cropping("captureAndOcr");
		// the photo, twice as wide as Robolectric's 320-pixel screen, is decoded at half size
		ImageView shown = (ImageView) activity.findViewById(R.id.ImageView_image);
		assertEquals(320, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		activity.findViewById(R.id.Button_crop).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// With "captureAndOcr" the crop is written to a file and OcrResultActivity is started with
		// its path.
		assertEquals(OcrResultActivity.class.getName(), next.getComponent().getClassName());
		Bitmap sent = BitmapFactory.decodeFile(next.getStringExtra("imagePath"));
		// the crop window starts inside the photo's edges
		assertTrue(sent.getWidth() < 640 && sent.getHeight() < 480);
		assertTrue(near(Color.RED, colorAt(sent, 0.5f, 0.5f)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotateTurnsThePhoto() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		// left half red, right half blue
		Bitmap half = BitmapFactory.decodeFile(photo(Color.RED, null)).copy(Bitmap.Config.ARGB_8888, true);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(half).drawRect(half.getWidth() / 2, 0, half.getWidth(), half.getHeight(), blue);
		// Overwrites the camera path, so the screen built next reads the two-colour photo instead
		// of the plain red one.
		try (FileOutputStream out = new FileOutputStream(MyUtil.getCamarePath())) {
			half.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		DrawImageActivity activity = cropping("captureAndOcr");
		CropImageView crop = (CropImageView) activity.findViewById(R.id.CropImageView);
		// Before any turn the point 20% across the crop lies in the red half.
		assertTrue(near(Color.RED, colorAt(crop.getCroppedImage(), 0.2f, 0.5f)));

		activity.findViewById(R.id.Button_rotate).performClick();
		AppTestSupport.waitUntil(() -> true);
		// The rotate button also gets an animation set on it.
		assertNotNull(activity.findViewById(R.id.Button_rotate).getAnimation());
		// a quarter turn clockwise: the left half is now on top
		Bitmap turned = crop.getCroppedImage();
		assertTrue(near(Color.RED, colorAt(turned, 0.5f, 0.2f)));
		assertTrue(near(Color.BLUE, colorAt(turned, 0.5f, 0.8f)));
	}

	@Test
	public void photoForASearchGoesBackToTheAskingScreen() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		photo(Color.RED, null);
		DrawImageActivity activity = cropping("onlyCaptureForOcr");

		activity.findViewById(R.id.Button_crop).performClick();
		// With "onlyCaptureForOcr" the crop is returned as result code 20 with an existing file
		// path, and nothing else is started.
		assertEquals(20, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
		assertTrue(new File(path).exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noSendingOfflineOrWhenTheAccountExpired() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// student02 is not paid first, so its account counts as expired in the checks below.
		AppTestSupport.login("student02", "123456");
		photo(Color.RED, null);
		DrawImageActivity activity = cropping("captureAndOcr");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();

		// With no active network the crop is stopped at a network dialog before the account is
		// checked.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.Button_crop).performClick();
		assertEquals("网络异常！，请检查网络", dialogText());
		clickInDialog(R.id.dialog_left_btn);

		shadowOf(cm).setActiveNetworkInfo(online);
		activity.findViewById(R.id.Button_crop).performClick();
		assertTrue(dialogText().startsWith("您的账号已经过期"));
		clickInDialog(R.id.dialog_left_btn);
		// The left button of the expiry dialog opens a browser VIEW intent whose address carries
		// the user name, and the crop screen stays open.
		Intent recharge = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, recharge.getAction());
		assertTrue(recharge.getDataString().startsWith("http://www.portal.example/User/CheckUser.asp?UserName=student02"));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.Button_crop).performClick();
		// The middle button closes the crop screen without starting anything.
		clickInDialog(R.id.dialog_mid_btn);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
