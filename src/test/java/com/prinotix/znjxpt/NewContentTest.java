/*
 * Runs MenuActivity with its background polling and checks what reaches the app: broadcasts, the
 * static membership flags, home-page rows and the offline dialog. Accounts, classes, homework and
 * messages are created through server calls before the menu is built, because the menu starts
 * polling as it sets up. sent() filters Robolectric's record of broadcasts by action, and row()
 * finds a home-page row by its title. Where bindServices(true) lets AppStatusServices run, the
 * finally block turns it off and destroys the menu, so no poller outlives the test.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AccountTestSupport.bindServices;
import static com.prinotix.znjxpt.AppTestSupport.call;
import static com.prinotix.znjxpt.ScreenSupport.screen;
import static com.prinotix.znjxpt.ScreenSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lorvaro.Util.MD5;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;
import com.prinotix.znjxpt.util.CheckNewMessage;

/**
 * The menu's background work: CheckNewMessage (haveNewContent, checkLogin) and the bound
 * AppStatusServices (detectLogin) with what their broadcasts bring.
 */
@RunWith(RobolectricTestRunner.class)
public class NewContentTest {
	static final String P = SystemConfig.PAPER_SERVER_URL;

	/** The broadcasts sent so far with that action. */
	static List<Intent> sent(String action) {
		// Robolectric keeps every broadcast sent during the test, so the counts include all
		// earlier sends, not just new ones.
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				found.add(intent);
		return found;
	}

	/** The position of the home page's row with that title, or -1. */
	static int row(ListView rows, String title) {
		// Every item must be a RowModel, or the cast throws; titles are compared exactly.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (title.equals(((RowModel) rows.getAdapter().getItem(i)).getTitle()))
				return i;
		return -1;
	}

	/**
	 * A teacher sends a student homework, a test and a message: the student's menu polls
	 * haveNewContent (the lists are told, membership set) and its bound AppStatusServices
	 * (detectLogin) puts the new message row on the home page, which opens the teachers.
	 */
	@Test
	public void newContentIsBroadcastAndANewMessageShowsOnTheHomePage() throws Exception {
		// Both flags start false so that the wait below can see the poll set them.
		SystemConfig.qiuzhu = false;
		SystemConfig.zong_contra = false;
		bindServices(true);
		ActivityController<MenuActivity> controller = null;
		try {
			// h8head acts as teacherId and sender and h8news as the receiver; both join class 3,
			// then h8news gets two homework papers and one message.
			AccountTestSupport.newUser("h8head", "1");
			call(P + "addToClass", "userName", "h8head", "classId", "3");
			AccountTestSupport.newUser("h8news", "2");
			AppTestSupport.pay("h8news");
			call(P + "addToClass", "userName", "h8news", "classId", "3");
			call(P + "sendHomeWork", "teacherId", "h8head", "homeworkTag", "h8hw1", "paperTag", "paper0001", "students", "h8news", "homeworkMsg", "");
			call(P + "sendHomeWork", "teacherId", "h8head", "homeworkTag", "h8hw2", "paperTag", "paper0002", "students", "h8news", "homeworkMsg", "");
			call(P + "sendMsg", "msg", "{\"sender\":\"h8head\",\"receiver\":\"h8news\",\"msg\":\"明天交作业\"}");

			// The menu is built only after the data exists, so its first poll already finds all
			// three items.
			controller = Robolectric.buildActivity(MenuActivity.class).setup();
			MenuActivity menu = controller.get();
			// Waits for exactly one broadcast of each action.
			AppTestSupport.waitUntil(() -> sent("com.prinotix.action.newmsg").size() == 1 && sent("BROADCAST_TEST").size() == 1);
			// the poll sets the membership flags after it has broadcast
			AppTestSupport.waitUntil(() -> SystemConfig.qiuzhu && SystemConfig.zong_contra);
			ListView rows = (ListView) menu.findViewById(R.id.listview);
			// The new-message row is placed at the top, position 0.
			AppTestSupport.waitUntil(() -> row(rows, "有新消息了") == 0);
			assertEquals(1, sent(MenuActivity.BROADCAST_NEWMSG).size());
			// both the poll and the service told the homework lists
			assertEquals(2, sent("hasnewhomework").size());

			// performItemClick needs the row's view. The click removes the row and switches the
			// menu to the people tab.
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			assertEquals(-1, row(rows, "有新消息了"));
			// Lets the fragment transaction run before the tab and fragment are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(((RadioButton) menu.findViewById(R.id.radio_pepole)).isChecked());
			assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FragmentTeacherList);
		} finally {
			bindServices(false);
			// controller stays null if building the menu throws, so only a built menu is torn
			// down.
			if (controller != null)
				controller.pause().stop().destroy();
		}
	}

	/** An expired student's poll clears the membership flags. */
	@Test
	public void anExpiredStudentIsNoMember() throws Exception {
		// Both flags start true so the wait shows that the poll for student02 clears them.
		SystemConfig.qiuzhu = true;
		SystemConfig.zong_contra = true;
		AppTestSupport.login("student02", "123456");
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		try {
			AppTestSupport.waitUntil(() -> !SystemConfig.qiuzhu && !SystemConfig.zong_contra);
		} finally {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * The account logs in on another device: checkLogin (CheckNewMessage) and detectLogin
	 * (AppStatusServices) both say so, and the menu shows "下线通知"; 重新登录 goes to the start.
	 */
	@Test
	public void loggedInElsewhereBringsTheOfflineNotice() throws Exception {
		bindServices(true);
		ActivityController<MenuActivity> controller = null;
		try {
			AccountTestSupport.newUser("h8twice", "1");
			// Makes AppStatusServices check every 300 instead of the 5000 restored in finally.
			AppStatusServices.setSleepTimes(300);
			controller = Robolectric.buildActivity(MenuActivity.class).setup();
			MenuActivity menu = controller.get();
			// Logs the same account in directly, with another macAddress, as a second device
			// would, which takes the session away from the menu's login.
			List<NameValuePair> other = new ArrayList<NameValuePair>();
			other.add(new BasicNameValuePair("userName", "h8twice"));
			other.add(new BasicNameValuePair("passWord", new MD5().getMD5ofStr("666666")));
			other.add(new BasicNameValuePair("loginType", "2"));
			other.add(new BasicNameValuePair("macAddress", "860000000000099"));
			JSONObject json = HttpJson.get(SystemConfig.URL_LOGIN + "user/login", other);
			assertTrue(json.getBoolean("success"));

			// checkLogin asks at most once a minute: as if the last time was long ago
			Field last = CheckNewMessage.class.getDeclaredField("mLastCheckLoginTime");
			last.setAccessible(true);
			// setLong works with a null target because mLastCheckLoginTime is static.
			last.setLong(null, 0);
			MenuActivity.mCheckNewMessage.checkLogin();
			// The two sources are told apart by the time extra, which only detectLogin's broadcast
			// carries; the wait needs at least one broadcast of each kind.
			AppTestSupport.waitUntil(() -> {
				boolean checkLogin = false, detectLogin = false;
				for (Intent intent : sent(MenuActivity.BROADCAST_LOGINOUT)) {
					checkLogin |= !intent.hasExtra("time");
					detectLogin |= intent.hasExtra("time");
				}
				return checkLogin && detectLogin;
			});
			// The menu restarts itself with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
			Intent again = shadowOf(menu).getNextStartedActivity();
			assertEquals(MenuActivity.class.getName(), screen(again));
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags());

			// The left button finishes the menu. Every intent it started is then drained, because
			// other screens may have been started before LogoActivity.
			waitForDialog("你的账号在另一设备登录。\n如非本人操作，请注意帐号安全。").findViewById(R.id.dialog_left_btn).performClick();
			AppTestSupport.waitUntil(() -> menu.isFinishing());
			List<String> started = new ArrayList<String>();
			for (Intent next; (next = shadowOf(menu).getNextStartedActivity()) != null;)
				started.add(screen(next));
			assertTrue(started.toString(), started.contains(LogoActivity.class.getName()));
		} finally {
			bindServices(false);
			AppStatusServices.setSleepTimes(5000);
			if (controller != null)
				controller.pause().stop().destroy();
			// this device holds the session again
			AppTestSupport.login("h8twice", "666666");
		}
	}
}
