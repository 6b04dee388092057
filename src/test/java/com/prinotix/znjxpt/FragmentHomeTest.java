/*
 * Drives the home fragment of MenuActivity through Robolectric. open logs a user in with
 * ScreenSupport.openMenu and keeps the menu and its row list, titles reads the feature rows, and
 * tap clicks one row and reports the activity it started. The membership gate reads the
 * process-wide flag SystemConfig.zong_contra, which the menu's background poll sets. Each student
 * test therefore first waits for the poll to settle the flag, then records the answer in member so
 * that tap can put it back before every click.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.openMenu;
import static com.prinotix.znjxpt.ScreenSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.lorvaro.config.SystemConfig;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.prinotix.zncp.ZNCPActivity;
import com.prinotix.znjxpt.page.Answer_Help;
import com.prinotix.znjxpt.page.KQCCActivity;
import com.prinotix.znjxpt.page.New_Error_AnswerListActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
	MenuActivity menu;
	ListView rows;
	/** What the user's new-content poll said about the membership. */
	boolean member;

	/**
	 * Runs after every test so the menus opened here are handed to ScreenSupport.closeMenus before
	 * the next test starts.
	 */
	@After
	public void close() {
		ScreenSupport.closeMenus();
	}

	void open(String userName, String password) throws Exception {
		menu = openMenu(userName, password);
		rows = (ListView) menu.findViewById(R.id.listview);
	}

	/** The titles of the feature rows (separators left out). */
	List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			RowModel row = (RowModel) rows.getItemAtPosition(i);
			// Separator rows have TYPE_TITLE_BAR; skipping them keeps the asserted lists equal to
			// the feature rows alone.
			if (row.getType() != RowModel.TYPE_TITLE_BAR)
				titles.add(row.getTitle());
		}
		return titles;
	}

	/** Taps the row with that title and returns the screen it starts, or null. */
	Intent tap(String title) {
		// menus of earlier tests keep polling for their users and set this process-wide flag too
		SystemConfig.zong_contra = member;
		// The loop does not stop at the first match, so a duplicated title would be clicked twice.
		// A title with no row clicks nothing, and getNextStartedActivity then returns null, which
		// the gated test relies on.
		for (int i = 0; i < rows.getCount(); i++)
			if (title.equals(((RowModel) rows.getItemAtPosition(i)).getTitle()))
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
		// getNextStartedActivity consumes the intent, so each tap sees only the screen its own
		// click started.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void studentRowsOpenTheirScreens() throws Exception {
		// Clearing the flag first means the wait below passes only once the poll has set it, not
		// because of a value left over from an earlier test.
		SystemConfig.zong_contra = false;
		AppTestSupport.pay("student01");
		open("student01", "666666");
		// the new-content poll tells the member's membership
		AppTestSupport.waitUntil(() -> SystemConfig.zong_contra);
		// Stored so that tap restores true even if another menu's poll has flipped the flag in the
		// meantime.
		member = true;
		assertEquals(Arrays.asList("教材直通车", "十年中考", "智能测评", "智能答疑", "考前总结", "考前冲刺", "自主测试", "微课堂", "纠错本"), titles());
		assertEquals(BookShelfActivity.class.getName(), screen(tap("教材直通车")));
		assertEquals(SJZXMainActivity.class.getName(), screen(tap("十年中考")));
		assertEquals(ZNCPActivity.class.getName(), screen(tap("智能测评")));
		assertEquals(Answer_Help.class.getName(), screen(tap("智能答疑")));
		assertEquals(SummaryActivity.class.getName(), screen(tap("考前总结")));
		assertEquals(KQCCActivity.class.getName(), screen(tap("考前冲刺")));
		// The intent is kept because its paperType extra is checked as well as its screen.
		Intent test = tap("自主测试");
		assertEquals(TrainOnlineActivity.class.getName(), screen(test));
		assertEquals("test", test.getStringExtra("paperType"));
		assertEquals(LftWeiKeActivity.class.getName(), screen(tap("微课堂")));
		assertEquals(New_Error_AnswerListActivity.class.getName(), screen(tap("纠错本")));
	}

	/** Teachers pass the membership gate by role. */
	@Test
	public void teacherRowsOpenTheirScreens() throws Exception {
		open("teacher01", "666666");
		// The teacher list begins with two rows students lack and has no 考前总结, 自主测试 or 纠错本.
		assertEquals(Arrays.asList("在线作业", "在线测试", "教材直通车", "十年中考", "智能测评", "智能答疑", "考前冲刺", "微课堂"), titles());
		// Only the paperType extra, homework against test, tells these two rows apart here.
		assertEquals("homework", tap("在线作业").getStringExtra("paperType"));
		assertEquals("test", tap("在线测试").getStringExtra("paperType"));
		assertEquals(BookShelfActivity.class.getName(), screen(tap("教材直通车")));
		assertEquals(SJZXMainActivity.class.getName(), screen(tap("十年中考")));
		assertEquals(ZNCPActivity.class.getName(), screen(tap("智能测评")));
		assertEquals(Answer_Help.class.getName(), screen(tap("智能答疑")));
		assertEquals(KQCCActivity.class.getName(), screen(tap("考前冲刺")));
		assertEquals(LftWeiKeActivity.class.getName(), screen(tap("微课堂")));
	}

	/** A student whose membership has ended gets the toast from the gated rows. */
	@Test
	public void gatedRowsToastForAStudentWhoIsNotAMember() throws Exception {
		// Starting from true means the wait for false proves the poll has answered for student02.
		SystemConfig.zong_contra = true;
		open("student02", "123456");
		AppTestSupport.waitUntil(() -> !SystemConfig.zong_contra);
		member = false;
		for (String title : new String[] { "智能答疑", "考前总结", "考前冲刺", "自主测试", "微课堂" }) {
			// Reset for each title so the toast read below comes from this tap and not the one
			// before.
			ShadowToast.reset();
			// The title doubles as the assertion message, so a failure names the row that opened a
			// screen.
			assertNull(title, tap(title));
			assertEquals(title, "您还不是乐辅通会员，请充值", ShadowToast.getTextOfLatestToast());
		}
		// 教材直通车 is outside the gate and still opens for a non-member.
		assertEquals(BookShelfActivity.class.getName(), screen(tap("教材直通车")));
	}
}
