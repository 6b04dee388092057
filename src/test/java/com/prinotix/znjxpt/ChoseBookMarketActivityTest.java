/*
 * Drives ChoseBookMarketActivity, a WebView book store whose subject tabs reload bookstore.jsp,
 * and its marketapp JavaScript interface as the page would use it. A shelf is opened first because
 * the store saves books into the folder the shelf sets. downloadbook is called from a separate
 * thread, as the WebView's bridge calls it, and its dialog shows only after the main looper runs.
 * Confirming downloads the book with its cover; confirming the next dialog tells the page through
 * javascript:aa with the id the page gave.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lorvaro.config.SystemConfig;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.jcztc.util.BookUtil;

@RunWith(RobolectricTestRunner.class)
public class ChoseBookMarketActivityTest {

	@Test
	public void storeTabsAndDownloadFromThePage() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// the shelf sets the folder the store saves into
		ChoseBookActivityTest.shelf("test");
		ChoseBookMarketActivity market = Robolectric.buildActivity(ChoseBookMarketActivity.class, new Intent()).setup().get();
		ShadowWebView web = ScreenSupport.web(market, R.id.bookmarkview);
		String store = SystemConfig.books_url + "page/jcztc/bookstore.jsp?kemu=";
		// The store opens on the shuxue tab without a tap.
		assertEquals(store + "shuxue", web.getLastLoadedUrl());

		market.findViewById(R.id.btn_wuli).performClick();
		assertEquals(store + "wuli", web.getLastLoadedUrl());
		// The chosen tab gets a ColorDrawable of white33, and the tab it replaced no longer has a
		// ColorDrawable.
		int white33 = market.getResources().getColor(R.color.white33);
		assertEquals(white33, ((ColorDrawable) market.findViewById(R.id.btn_wuli).getBackground()).getColor());
		assertFalse(market.findViewById(R.id.btn_shuxue).getBackground() instanceof ColorDrawable);

		// what the page calls
		ChoseBookMarketActivity.MyJavaScript page = (ChoseBookMarketActivity.MyJavaScript) web.getJavascriptInterface("marketapp");
		assertFalse(page.isBookDonloaded("shuxue", "7", "数学七年级上册", "", "", ""));
		// the page calls it on the WebView's bridge thread, which needs the annotation to see it
		Class<?>[] strings = new Class<?>[8];
		Arrays.fill(strings, String.class);
		assertTrue(page.getClass().getMethod("downloadbook", strings).isAnnotationPresent(JavascriptInterface.class));
		Thread bridge = new Thread(() -> page.downloadbook("shuxue", "7", "", "数学七年级上册",
				SystemConfig.PAPER_SERVER_URL + "bookImgs/sx7a.png", "3", "", ""));
		bridge.start();
		// join makes the call finish before the looper is idled, so the dialog it posted is shown
		// by the idle.
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("是否下载《数学七年级上册》该图书？", ScreenSupport.dialogText());
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		AppTestSupport.waitUntil(() -> page.isBookDonloaded("shuxue", "7", "数学七年级上册", "", "", ""));
		// The saved file name joins the subject, grade and name the page passed, and the image URL
		// given gave the book a cover.
		assertNotNull(BookUtil.readBookFromFile(new File(ZNCPConfig.bookbus_root, "shuxue_7_数学七年级上册.book")).getBookimg());
		assertTrue(new File(ZNCPConfig.bookbus_root).getName().startsWith("books_zuoye_teacher_"));

		// Confirming the next dialog makes the WebView load javascript:aa with the id from the
		// download call.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("javascript:aa('3')", web.getLastLoadedUrl());
	}
}
