/*
 * Checks MenuActivity, the main screen after login, for teachers and students. It covers the
 * bottom tabs and the fragment each puts into main_fragment, the side menu and the screens its
 * items start, the notices and version check that follow the splash, and the back and log-out
 * flow. tab clicks a radio and idles the main looper so the fragment transaction has run before
 * the fragment is read. sideMenu walks the window's views to find side-menu items by label, and
 * open clicks one and returns the started intent or null.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.openMenu;
import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.special.ResideMenu.ResideMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	MenuActivity menu;

	/**
	 * Hands this test's menus to ScreenSupport.closeMenus once it ends.
	 */
	@After
	public void close() {
		ScreenSupport.closeMenus();
	}

	/** Checks the tab and returns the fragment the menu puts in. */
	Fragment tab(int radio) {
		menu.findViewById(radio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** The side menu's items by title. */
	static Map<String, View> sideMenu(View view, Map<String, View> items) {
		// The label is read from the item's second child; if two items share a label, the later
		// one replaces the earlier in the map.
		if (view instanceof ResideMenuItem)
			items.put(((TextView) ((ViewGroup) view).getChildAt(1)).getText().toString(), view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sideMenu(((ViewGroup) view).getChildAt(i), items);
		return items;
	}

	/** Clicks the side menu's item and returns the screen it starts. */
	Intent open(String item) {
		sideMenu(menu.getWindow().getDecorView(), new LinkedHashMap<String, View>()).get(item).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	void back() {
		// The back key goes to onKeyDown so the menu's own key handling runs, and idling lets
		// whatever it posts finish before the next check.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void teacherTabsAndSideMenu() throws Exception {
		menu = openMenu("teacher01", "666666");
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FragmentHome);
		// The error-book tab is hidden for teachers.
		assertEquals(View.GONE, menu.findViewById(R.id.radio_errbook).getVisibility());
		assertEquals("班级", ((RadioButton) menu.findViewById(R.id.radio_pepole)).getText().toString());
		Fragment tests = tab(R.id.radio_paper);
		assertTrue(tests instanceof ChoseFragmentPublishList);
		Fragment homework = tab(R.id.radio_homework);
		assertTrue(homework instanceof ChoseFragmentPublishList);
		// Tests and homework use the same fragment class but get separate instances.
		assertNotSame(tests, homework);
		assertTrue(tab(R.id.radio_pepole) instanceof FragmentClassList);

		Map<String, View> items = sideMenu(menu.getWindow().getDecorView(), new LinkedHashMap<String, View>());
		// The payment and guardian-password items are absent for teachers.
		assertFalse(items.containsKey("充值续费"));
		assertFalse(items.containsKey("修改监护密码"));
		assertEquals(AccountInfoActivity.class.getName(), screen(open("个人信息")));
		assertEquals(ChoseClassActivity.class.getName(), screen(open("我的班级")));
		assertEquals(AccountChangePasswordActivity.class.getName(), screen(open("修改登录密码")));
		assertEquals(AboutActivity.class.getName(), screen(open("关于乐辅通")));
		// 分享 starts no activity, only a toast beginning with the app's name.
		assertNull(open("分享"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享: " + menu.getString(R.string.app_name)));
	}

	@Test
	public void studentTabsAndSideMenu() throws Exception {
		menu = openMenu("student01", "666666");
		assertEquals(View.VISIBLE, menu.findViewById(R.id.radio_errbook).getVisibility());
		assertTrue(tab(R.id.radio_errbook) instanceof FragmentAnswerList);
		Fragment tests = tab(R.id.radio_paper);
		assertTrue(tests instanceof ChoseFragmentHomeWorkList);
		Fragment homework = tab(R.id.radio_homework);
		assertTrue(homework instanceof ChoseFragmentHomeWorkList);
		assertNotSame(tests, homework);
		assertTrue(tab(R.id.radio_pepole) instanceof FragmentTeacherList);

		Intent pay = open("充值续费");
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		// The payment item opens a view intent for pay.html carrying the user name.
		assertEquals(SystemConfig.URL_LOGIN + "alipay/pay.html?userName=student01", pay.getDataString());
		// a billing stand-in: the page takes no payment, the student stays unpaid
		assertTrue(AppTestSupport.page(pay.getDataString()).contains("此处无法付款"));
		assertTrue(AppTestSupport.login("student01", "666666").isOverdue());
		assertEquals(AccountChangeJhPasswordActivity.class.getName(), screen(open("修改监护密码")));
		assertEquals(AccountInfoActivity.class.getName(), screen(open("个人信息")));
	}

	/** Through the splash (which loads res/raw/systemconfig): the notices show, no update is offered. */
	@Test
	public void noticesShowAndTheVersionCheckFindsNothingNewer() throws Exception {
		AppTestSupport.login("student01", "666666");
		AppTestSupport.firstRunDone();
		// Cleared so the wait below passes only after this run's version check has set the name
		// again.
		SystemConfig.UPDATE_APK_NAME = null;
		Intent toMenu = ScreenSupport.waitForNext(Robolectric.buildActivity(LogoActivity.class).setup().get());
		// openMenu takes the intent the splash started, so the menu is built the way the splash
		// sends a user there.
		menu = openMenu(toMenu);
		Dialog notice = waitForDialog("欢迎使用智能教学平台，新学期的课本已上架。");
		assertEquals("系统通知", ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());
		notice.findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(notice.isShowing());
		// the stand-in has answered the version check
		AppTestSupport.waitUntil(() -> "znjxpt.apk".equals(SystemConfig.UPDATE_APK_NAME));
		// The pause and idle give the version reply time to post any update dialog before the
		// check that none is showing; without them the loop could pass too early.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) shown.findViewById(R.id.dialog_title);
			assertFalse(title != null && title.getText().toString().equals("软件更新"));
		}
	}

	/** Back closes the side menu, then returns to the home tab, then asks; 退出 forgets the user. */
	@Test
	public void backAndLogOut() throws Exception {
		menu = openMenu("student01", "666666");
		menu.findViewById(R.id.title_bar_left_menu).performClick();
		assertTrue(menu.getResideMenu().isOpened());
		// The first back only closes the side menu.
		back();
		assertFalse(menu.getResideMenu().isOpened());
		tab(R.id.radio_pepole);
		// From another tab, back returns to the home tab instead of asking to quit.
		back();
		assertTrue(((RadioButton) menu.findViewById(R.id.radio_home)).isChecked());
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FragmentHome);
		back();
		// On the quit question the left button keeps the app open, while on the log-out question
		// below it confirms.
		waitForDialog("您确认要退出乐辅通吗？").findViewById(R.id.dialog_left_btn).performClick();
		assertFalse(menu.isFinishing());

		assertNull(open("退出"));
		waitForDialog("确定退出当前登录帐号？").findViewById(R.id.dialog_left_btn).performClick();
		assertTrue(menu.isFinishing());
		// Logging out clears the saved current user.
		assertNull(new UserConfig(menu).getCurrentUser());
	}
}
