/*
 * Opens TransErrorActivity with the bundle sent for a question that could not be read, and checks
 * that the title comes straight from the bundle. The reason and the photo arrive later for
 * question 105. Native graphics mode lets the photo decode into a real drawable, which the final
 * assertion relies on.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransErrorActivityTest {

	/** The question list's untranslatable question: its photo and why it could not be read (openExplainAnswer). */
	@Test
	public void showsPhotoAndReason() throws Exception {
		AppTestSupport.login("student01", "666666");
		Bundle open = new Bundle();
		open.putString("cmd", "openScjAnswer");
		open.putString("id", "105");
		open.putString("title", "翻译失败");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransErrorActivity.class).putExtra("open", open);
		final TransErrorActivity a = Robolectric.buildActivity(TransErrorActivity.class, intent).setup().get();
		assertEquals("翻译失败", ((TextView) a.findViewById(R.id.error_text)).getText().toString());
		// The reason is filled in after a background fetch, so the test waits for text to appear
		// before comparing; the title above needs no wait.
		AppTestSupport.waitUntil(() -> ((TextView) a.findViewById(R.id.error_show)).getText().length() > 0);
		assertEquals("字迹无法识别，请把题目写清楚后重新拍照", ((TextView) a.findViewById(R.id.error_show)).getText().toString());
		assertNotNull(((ImageView) a.findViewById(R.id.myimageview)).getDrawable());
	}
}
