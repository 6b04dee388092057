package com.prinotix.znjxpt;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

/** What the start, login and menu tests share: the app's dialogs, toasts and the screens it opens. */
public class ScreenSupport {

	/** The message of the last dialog shown (CustomAlertDialog's text), or null. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_content);
		return text == null ? null : text.getText().toString();
	}

	/** Clicks a view of the last dialog shown, e.g. R.id.dialog_left_btn (CustomAlertDialog's first button). */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Waits until the last dialog shown shows that message, and returns that dialog. */
	public static Dialog waitForDialog(final String message) throws Exception {
		AppTestSupport.waitUntil(() -> message.equals(dialogText()));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until the last toast shows that text. */
	public static void waitForToast(final String text) throws Exception {
		AppTestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the next screen the activity starts and takes it. */
	public static Intent waitForNext(final Activity activity) throws Exception {
		AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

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

	/** The class name of the screen the intent opens. */
	public static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}
}
