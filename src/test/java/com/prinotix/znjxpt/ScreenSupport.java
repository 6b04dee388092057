/*
 * Static helpers the Robolectric screen tests share, working through the main looper and
 * Robolectric's shadows. Dialog and toast helpers find the app's dialogs by the text in
 * R.id.dialog_content and poll through AppTestSupport.waitUntil, since the app answers network
 * calls later. openMenu records each MenuActivity controller in a shared list that closeMenus must
 * empty after the test. The WebView helpers reach the page side through ShadowWebView and call the
 * registered bridge by reflection, with string arguments only.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.lorvaro.config.SystemConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * What the screen tests share: the app's dialogs, toasts and the screens it opens, the menu, a
 * fragment shown as the menu shows it, the texts and list rows a screen shows, its WebView's page
 * side (the address loaded, calls into the bridge it registered) and the guardian password.
 */
public class ScreenSupport {

	/** The message of the last dialog shown (CustomAlertDialog's text), or "" while that is another dialog or there is none. */
	public static String dialogText() {
		// The latest dialog may have no dialog_content view, as a plain AlertDialog does; that
		// gives "" rather than a null text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
		return text == null ? "" : text.getText().toString();
	}

	/** Clicks a view of the last dialog shown, e.g. R.id.dialog_left_btn (CustomAlertDialog's first button). */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The last dialog showing that message (a dismissed one does not count), or null. */
	public static Dialog shownDialog(String message) {
		Dialog found = null;
		// Scans every dialog shown so far and keeps the last match, so a newer dialog with the
		// same text wins over an older one still open.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) dialog.findViewById(R.id.dialog_content);
			if (dialog.isShowing() && text != null && message.equals(text.getText().toString()))
				found = dialog;
		}
		return found;
	}

	/** Waits until a dialog shows that message, and returns that dialog. */
	public static Dialog waitForDialog(final String message) throws Exception {
		// Looked up again after the wait because the lambda cannot hand its dialog out.
		AppTestSupport.waitUntil(() -> shownDialog(message) != null);
		return shownDialog(message);
	}

	/** Waits until the last toast shows that text. */
	public static void waitForToast(final String text) throws Exception {
		// Only the latest toast counts; an earlier toast with that text does not end the wait.
		AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen the activity starts and takes it. */
	public static Intent waitForNext(final Activity activity) throws Exception {
		// peek leaves the intent queued; getNextStartedActivity then removes it, so the next call
		// waits for a further screen.
		AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The class name of the screen the intent opens. */
	public static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** An intent for the screen with string extras: pairs of name and value. */
	public static Intent intent(Class<?> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras go in pairs; an odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/**
	 * Static, so it outlives a test: every controller added here stays until closeMenus destroys
	 * it and clears the list.
	 */
	static final List<ActivityController<MenuActivity>> menus = new ArrayList<ActivityController<MenuActivity>>();

	/** Logs the user in and opens the menu, as the login screen does. */
	public static MenuActivity openMenu(String userName, String password) throws Exception {
		AppTestSupport.login(userName, password);
		return openMenu(null);
	}

	/** Opens the menu with the intent its caller sends; closeMenus() closes it. */
	public static MenuActivity openMenu(Intent intent) {
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, intent).setup();
		menus.add(menu);
		// Runs what setup posted to the main thread, so the menu's first screen is in place before
		// the caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return menu.get();
	}

	/**
	 * Closes the menus openMenu opened. Call it after the test: a menu left open keeps its
	 * AppStatusServices polling, whose thread sets UserConfig's shared context to this test's
	 * application while later tests run.
	 */
	public static void closeMenus() {
		for (ActivityController<MenuActivity> menu : menus)
			menu.pause().stop().destroy();
		menus.clear();
	}

	/** Shows the fragment in a plain FragmentActivity, as MenuActivity shows its tabs. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// commit only schedules the transaction; executing it now makes the fragment's views exist
		// on return.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** The text a TextView of the screen shows. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text a TextView in the view (a row, a dialog, a screen's window) shows. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The text of a view of a list's row. */
	public static String text(ListView list, int position, int id) {
		return text(row(list, position), id);
	}

	/** The view of a list's row, as its adapter makes it. */
	public static View row(ListView list, int position) {
		// Passing null makes the adapter inflate a fresh row from its current data rather than
		// reuse one the list holds.
		return list.getAdapter().getView(position, null, list);
	}

	/** The rows a list shows, its footer left out. */
	public static int rows(ListView list) {
		// A ListView with footers counts them in its adapter, so subtracting leaves the data rows:
		// 10 rows plus the load-more footer give 11 - 1 = 10.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The position of the list's row whose view shows that text, or -1. */
	public static int find(ListView list, int id, String text) {
		// rows is evaluated again on each pass, and each text call builds a new row view.
		for (int i = 0; i < rows(list); i++)
			if (text(list, i, id).equals(text))
				return i;
		return -1;
	}

	/** The screen's WebView, as Robolectric sees it. */
	public static ShadowWebView web(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id));
	}

	/** The address the screen's WebView last loaded, or null when the screen shows no WebView (its error page). */
	public static String url(Activity screen, int id) {
		// A screen that fell back to its error page has no view with that id, which is the null
		// case.
		return screen.findViewById(id) == null ? null : web(screen, id).getLastLoadedUrl();
	}

	/** Calls a method of the bridge the screen's WebView registered under that name, as the page's script does. */
	public static void callBridge(Activity screen, int id, String name, String method, String... args) throws Exception {
		Object bridge = web(screen, id).getJavascriptInterface(name);
		// Every bridge method is looked up as taking only String parameters, one per argument.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// setAccessible lets the call reach a public method declared in a non-public bridge class,
		// which invoke would otherwise refuse.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/** Calls the bridge on a thread of its own, as the WebView does, then runs what it posted to the main thread. */
	public static void callOnBridgeThread(Activity screen, int id, String name, String method, String... args) throws Exception {
		// Exceptions are only printed, so a failing bridge call shows up later as a failed
		// assertion rather than here.
		Thread bridge = new Thread(() -> {
			try {
				callBridge(screen, id, name, method, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		bridge.start();
		// join makes sure everything the bridge posted is queued before the looper is idled.
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In a list of 10 answers: a next page that does not come ends the loading, and asking again loads that same page. */
	public static void nextPageFailsThenLoads(ListView list) throws Exception {
		// The last adapter position is the footer, and for it the adapter hands back the footer
		// view itself, so the clicks and the text check reach the real footer.
		final View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		String url = SystemConfig.WEB_SERVER_URL;
		try {
			// Port 1 on the local host refuses the connection, so the page request fails quickly;
			// the finally restores the address for the second click and for later tests.
			SystemConfig.WEB_SERVER_URL = "http://127.0.0.1:1/jcb/";
			footer.performClick();
			// The footer going back to 查看更多 marks the failed load as ended.
			AppTestSupport.waitUntil(() -> text(footer, R.id.pulldown_footer_text).equals("查看更多"));
		} finally {
			SystemConfig.WEB_SERVER_URL = url;
		}
		footer.performClick();
		AppTestSupport.waitUntil(() -> rows(list) > 10);
		// The retried page must end with the row 对称轴, at position rows - 1.
		assertEquals(rows(list) - 1, find(list, R.id.text_titleName, "对称轴"));
	}

	/** Types the digits on the guardian password keypad. */
	public static void typeOnKeypad(JianHuMiMa_dialog dialog, String digits) {
		for (char c : digits.toCharArray())
			dialog.findViewById(dialog.getResources().getIdentifier("jhmm_" + c, "id", dialog.getPackageName())).performClick();
	}

	/** Starts the guardian password screen the activity asked for with that request code, types the password and hands its result back. */
	public static void guardianPassword(Activity activity, int requestCode, String password) {
		// Takes the next started-for-result request, so call it after the activity asked and
		// before it asks for anything else.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(JianHuMiMa_dialog.class.getName(), screen(asked.intent));
		assertEquals(requestCode, asked.requestCode);
		JianHuMiMa_dialog dialog = Robolectric.buildActivity(JianHuMiMa_dialog.class, asked.intent).setup().get();
		typeOnKeypad(dialog, password);
		dialog.findViewById(R.id.sure_jhmm).performClick();
		// Returns the keypad screen's result code and intent to the asking activity as
		// onActivityResult would receive them.
		shadowOf(activity).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Checks that the intent opens the downloaded .doc in a viewer, and gives the file's text. */
	public static String openedDoc(Intent view, File doc) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/msword", view.getType());
		assertEquals(Uri.fromFile(doc), view.getData());
		// The file's bytes are read as UTF-8 text, whatever the msword type says.
		return new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8);
	}
}
