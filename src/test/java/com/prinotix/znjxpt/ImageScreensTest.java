/*
 * Builds each image screen straight from an intent made by ScreenSupport.intent, with no menu in
 * between, and checks what it shows. The class runs in Robolectric's native graphics mode so the
 * bitmaps it creates, compresses and reads back have real pixels and sizes. imageV needs a
 * logged-in user and the paper server. The other two tests work from a bitmap made in memory or
 * written to the app's cache directory.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvaro.config.SystemConfig;

/** The image screens, reached by their intents: ImageVActivity, ImageLookActivity, ImageViewActivity, XiangGuanZhiShidianActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScreensTest {

	/** ImageVActivity shows the address it is given, or the error page when the server does not hold it. */
	@Test
	public void imageV() throws Exception {
		AppTestSupport.login("student01", "666666");
		// questId 5006 is a question the server holds. The second screen gets the same address
		// with 5006 replaced by 1, a question the test expects the server not to have.
		String url = SystemConfig.PAPER_SERVER_URL + "loadDBAnswerHtml?questId=5006&subject=200";
		ImageVActivity a = Robolectric.buildActivity(ImageVActivity.class, intent(ImageVActivity.class, "url", url)).setup().get();
		// The web view loads off the main thread; ScreenSupport.url stays null until an address is
		// showing.
		AppTestSupport.waitUntil(() -> ScreenSupport.url(a, R.id.image_web) != null);
		assertEquals(url, ScreenSupport.url(a, R.id.image_web));
		ImageVActivity missing = Robolectric.buildActivity(ImageVActivity.class, intent(ImageVActivity.class, "url", url.replace("5006", "1"))).setup().get();
		// The error page replaces the layout, so image_web can no longer be found once it shows.
		AppTestSupport.waitUntil(() -> missing.findViewById(R.id.image_web) == null);
	}

	/** ImageLookActivity shows the logo page; the 答案预览 dialog shows the picture it is given. */
	@Test
	public void imageLookAndPreview() throws Exception {
		Activity a = Robolectric.buildActivity(ImageLookActivity.class).setup().get();
		// progress_msg belongs to the logo page layout, so finding it shows that layout was set.
		assertNotNull(a.findViewById(R.id.progress_msg));

		// ImageViewActivity takes the host activity and is shown like a dialog before its bitmap
		// is set.
		ImageViewActivity preview = new ImageViewActivity(a);
		preview.show();
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		preview.setBitmap(picture);
		RelativeLayout lay = (RelativeLayout) preview.findViewById(R.id.mainlay);
		// After setBitmap, mainlay holds exactly one child, an ImageView carrying the picture.
		assertEquals(1, lay.getChildCount());
		assertNotNull(((ImageView) lay.getChildAt(0)).getDrawable());
	}

	/** XiangGuanZhiShidianActivity shows a picture from the SD card ("sd") or the assets; a missing one closes it. */
	@Test
	public void knowledgePointPicture() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zsd.png");
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// PNG is lossless, so the 100 quality setting has no effect and the 60 by 40 size survives
		// the round trip.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity a = Robolectric.buildActivity(XiangGuanZhiShidianActivity.class,
				intent(XiangGuanZhiShidianActivity.class, "source", "sd", "path", file.getPath())).setup().get();
		LinearLayout preview = (LinearLayout) a.findViewById(R.id.imagePreview);
		// The drawable's width matching the 60 pixels written shows the screen loaded this very
		// file from the given path.
		assertEquals(60, ((ImageView) preview.getChildAt(0)).getDrawable().getIntrinsicWidth());

		a = Robolectric.buildActivity(XiangGuanZhiShidianActivity.class,
				intent(XiangGuanZhiShidianActivity.class, "path", "zsd/none.png")).setup().get();
		assertTrue(a.isFinishing());
	}
}
