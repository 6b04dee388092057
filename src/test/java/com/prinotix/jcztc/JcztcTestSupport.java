/*
 * Helpers shared by the jcztc tests. pageCall reads a page's source to find the arguments of its
 * first call into the app. download replays the market page's download button through the bridge
 * object the page would call, confirms the dialog, and waits until the book is both saved and
 * shown on the shelf.
 */
package com.prinotix.jcztc;

import static com.prinotix.znjxpt.ScreenSupport.web;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;

import android.os.Looper;

import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.ScreenSupport;

/** What the jcztc tests share: pages' calls into the app and books put on the shelf from the market. */
public class JcztcTestSupport {

	/** The arguments of a page's first call of fn (all strings), fetched as the web view would. */
	static String[] pageCall(String url, String fn) throws Exception {
		// fn is quoted, so its '.' matches literally. The lazy group stops at the first "')"; for
		// example "f('a','b')" gives ["a","b"]. An argument containing "','" would be split in
		// two.
		Matcher m = Pattern.compile(Pattern.quote(fn) + "\\('(.*?)'\\)").matcher(AppTestSupport.page(url));
		assertTrue(fn + " on " + url, m.find());
		return m.group(1).split("','");
	}

	/**
	 * Opens a store tab of the market and puts its first book on the shelf, as the page's button
	 * does (marketapp.downloadbook, then "是"). Returns the call's arguments.
	 */
	static String[] download(BookMarketActivity market, int tab) throws Exception {
		market.findViewById(tab).performClick();
		ShadowWebView web = web(market, R.id.bookmarkview);
		// The arguments are read from the same address the market's web view last loaded.
		String[] args = pageCall(web.getLastLoadedUrl(), "marketapp.downloadbook");
		((BookMarketActivity.MyJavaScript) web.getJavascriptInterface("marketapp")).downloadbook(args[0], args[1], args[2], args[3], args[4],
				args[5], args[6], args[7]);
		// The left button confirms the download.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		// The download runs asynchronously, so this polls the page's own "already downloaded"
		// check. That check takes six of the eight arguments, those at indices 0, 1, 3, 4, 6 and
		// 7.
		AppTestSupport.waitUntil(() -> isOnShelf(market, args));
		// and the shelf's reload, which the saved book's broadcast queued
		shadowOf(Looper.getMainLooper()).idle();
		return args;
	}

	static boolean isOnShelf(BookMarketActivity market, String[] args) {
		return ((BookMarketActivity.MyJavaScript) web(market, R.id.bookmarkview).getJavascriptInterface("marketapp")).isBookDonloaded(args[0],
				args[1], args[3], args[4], args[6], args[7]);
	}
}
