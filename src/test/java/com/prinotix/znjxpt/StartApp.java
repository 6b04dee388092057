/*
 * Each screen is built with the intent its predecessor started, and next polls the main looper for
 * up to three seconds for a further start; the chain ends at the first screen that starts nothing.
 * print then walks the final window's views, and the whole decor view is drawn into a bitmap the
 * size of the configured screen. build.dir, defaulting to target, decides where the picture is
 * written.
 */
package com.prinotix.znjxpt;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README, "Start"): runs LogoActivity (or the activity named by -Dactivity=)
 * in Robolectric as the host does, with the server stand-in, follows the screens the app opens
 * until one opens no other, prints that screen and its visible texts, and writes a picture of it
 * to target/start.png. Not a test of the suite: run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startServer();
		String start = System.getProperty("activity", LogoActivity.class.getName());
		// The class is loaded by name and checked to be an Activity, so a -Dactivity name that is
		// not one fails here with ClassCastException.
		Activity screen = Robolectric.buildActivity(Class.forName(start).asSubclass(Activity.class)).setup().get();
		// Only the first screen each activity starts is followed; any further intents it queued
		// are left.
		for (Intent next = next(screen); next != null; next = next(screen))
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		// let the screen's opening animations end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("Screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		View decor = screen.getWindow().getDecorView();
		// The size follows the configured screen, e.g. 360dp at xhdpi's two pixels per dp gives
		// 720 pixels across.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("build.dir", "target"), "start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/** The screen that the activity opens within three seconds, or null. */
	static Intent next(Activity activity) throws InterruptedException {
		// 150 rounds with 20 ms sleeps make the three seconds; idling each round runs what the
		// screen posted, such as a delayed start.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	/** Prints the texts (or, for an empty field, its hint) of the views that are shown. */
	static void print(View view) {
		// A view that is not shown hides its whole subtree, so its children are never printed.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A field with empty text prints its hint in brackets; one with neither prints
			// nothing.
			if (text.getText().length() > 0)
				System.out.println("  " + text.getText());
			else if (text.getHint() != null)
				System.out.println("  [" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
