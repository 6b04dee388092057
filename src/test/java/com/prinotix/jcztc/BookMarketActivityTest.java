/*
 * Robolectric tests of BookMarketActivity: a download from a subject tab lands on the shelf with
 * its cover and is reported back to the page, and a failed page load shows a retry that reloads
 * the store.
 */
package com.prinotix.jcztc;

import static com.prinotix.jcztc.JcztcTestSupport.download;
import static com.prinotix.jcztc.JcztcTestSupport.isOnShelf;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static com.prinotix.znjxpt.ScreenSupport.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class BookMarketActivityTest {

	/**
	 * The shelf's market button opens the store; a tab shows its subject's page and is
	 * highlighted; the page's download saves the book with its cover, the shelf shows it at once,
	 * the page hears aa(ind), and isBookDonloaded then knows the book.
	 */
	@Test
	public void downloadbookSavesTheBookWithItsCoverAndRefreshesTheShelf() throws Exception {
		// The account is marked paid before logging in, ahead of the download.
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
		shelf.findViewById(R.id.btn_market).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(BookMarketActivity.class.getName(), intent.getComponent().getClassName());
		BookMarketActivity market = Robolectric.buildActivity(BookMarketActivity.class, intent).setup().get();
		// The store opens on the shuxue tab.
		assertEquals(SystemConfig.books_url + "page/jcztc/bookstore.jsp?kemu=shuxue", url(market, R.id.bookmarkview));

		// download switches to the physics tab and runs the page's download call; the returned
		// array holds that call's arguments, with the name at index 3 and the page's key at index
		// 5.
		String[] book = download(market, R.id.btn_wuli);
		assertEquals(SystemConfig.books_url + "page/jcztc/bookstore.jsp?kemu=wuli", url(market, R.id.bookmarkview));
		// The selected tab is marked by a ColorDrawable background.
		assertEquals(0x33ffffff, ((ColorDrawable) market.findViewById(R.id.btn_wuli).getBackground()).getColor());
		assertEquals("八年级物理上册", book[3]);
		LinearLayout physics = (LinearLayout) shelf.findViewById(R.id.lay_wuli);
		// The new book appears only in the physics row, at once, with no reload of the shelf.
		assertEquals(1, physics.getChildCount());
		View item = physics.getChildAt(0);
		assertEquals("八年级物理上册", ((TextView) item.findViewById(R.id.imageView1)).getText().toString());
		assertEquals("八年级", ((TextView) item.findViewById(R.id.text_grade)).getText().toString());
		// the cover the stand-in drew for the book, 120 x 160
		assertEquals(160, ((BitmapDrawable) ((ImageView) item.findViewById(R.id.bookimg)).getDrawable()).getBitmap().getHeight());
		assertEquals(0, ((LinearLayout) shelf.findViewById(R.id.lay_shuxue)).getChildCount());

		assertEquals("添加到书架成功！", dialogText());
		clickInDialog(R.id.dialog_left_btn);
		// Confirming the success dialog tells the page through aa with the downloaded book's key.
		assertEquals("javascript:aa('" + book[5] + "')", url(market, R.id.bookmarkview));
		assertTrue(isOnShelf(market, book));
		book[3] = "八年级物理下册";
		// With another name the book is not found, so the name is part of the shelf match.
		assertFalse(isOnShelf(market, book));
	}

	/** A page that fails to load shows the retry, which loads the store again. */
	@Test
	public void failedPageShowsTheRetryWhichReloadsTheStore() throws Exception {
		AppTestSupport.login("student01", "666666");
		BookMarketActivity market = Robolectric.buildActivity(BookMarketActivity.class).setup().get();
		WebView view = market.findViewById(R.id.bookmarkview);
		String store = SystemConfig.books_url + "page/jcztc/bookstore.jsp?kemu=shuxue";
		// The client is driven by hand: a page start followed by a connection error.
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, store, null);
		client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "connect", store);
		assertEquals(View.VISIBLE, market.findViewById(R.id.lay_nonet).getVisibility());
		market.findViewById(R.id.btn_retry).performClick();
		// Retry makes the web view visible again and loads the store address anew.
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(store, url(market, R.id.bookmarkview));
	}
}
