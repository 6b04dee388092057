package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvaro.net.NetServices;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.JianHuMiMa_dialog;
import com.prinotix.znjxpt.R;

/** What the jcztc tests share: pages' calls into the app, the app's dialogs, the guardian password. */
public class JcztcTestSupport {

	static ShadowWebView web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id));
	}

	/** The arguments of a page's first call of fn (all strings), fetched as the web view would. */
	static String[] pageCall(String url, String fn) {
		Matcher m = Pattern.compile(Pattern.quote(fn) + "\\('(.*?)'\\)").matcher(NetServices.executeHttpGet(url));
		assertTrue(fn + " on " + url, m.find());
		return m.group(1).split("','");
	}

	/** The message of the CustomAlertDialog on top. */
	static String dialogMessage() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_content)).getText().toString();
	}

	/** Clicks the CustomAlertDialog's first (positive) button. */
	static void clickYes() {
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(R.id.dialog_left_btn).performClick();
	}

	/**
	 * Opens a store tab of the market and puts its first book on the shelf, as the page's button
	 * does (marketapp.downloadbook, then "是"). Returns the call's arguments.
	 */
	static String[] download(BookMarketActivity market, int tab) throws Exception {
		market.findViewById(tab).performClick();
		ShadowWebView web = web(market, R.id.bookmarkview);
		String[] args = pageCall(web.getLastLoadedUrl(), "marketapp.downloadbook");
		((BookMarketActivity.MyJavaScript) web.getJavascriptInterface("marketapp")).downloadbook(args[0], args[1], args[2], args[3], args[4],
				args[5], args[6], args[7]);
		clickYes();
		AppTestSupport.waitUntil(() -> isOnShelf(market, args));
		// and the shelf's reload, which the saved book's broadcast queued
		shadowOf(Looper.getMainLooper()).idle();
		return args;
	}

	static boolean isOnShelf(BookMarketActivity market, String[] args) {
		return ((BookMarketActivity.MyJavaScript) web(market, R.id.bookmarkview).getJavascriptInterface("marketapp")).isBookDonloaded(args[0],
				args[1], args[3], args[4], args[6], args[7]);
	}

	/** Starts the guardian password screen the activity asked for with that request code, types the password and hands its result back. */
	static void guardianPassword(Activity a, int requestCode, String password) {
		IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(JianHuMiMa_dialog.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(requestCode, asked.requestCode);
		JianHuMiMa_dialog dialog = Robolectric.buildActivity(JianHuMiMa_dialog.class, asked.intent).setup().get();
		for (char c : password.toCharArray())
			dialog.findViewById(dialog.getResources().getIdentifier("jhmm_" + c, "id", dialog.getPackageName())).performClick();
		dialog.findViewById(R.id.sure_jhmm).performClick();
		Intent data = shadowOf(dialog).getResultIntent();
		shadowOf(a).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), data);
	}
}
