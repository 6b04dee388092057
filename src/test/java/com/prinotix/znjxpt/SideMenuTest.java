/*
 * Checks a teacher's side menu in MenuActivity, and the About and Help screens. items and texts
 * share one recursive walk of the window's view tree: a matching view is collected and its
 * children are skipped, and any other ViewGroup is descended in child order, so results come in
 * layout order. The menu controller is destroyed in finally, as ScreenSupport.closeMenus does, so
 * its background polling ends with the test.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenuItem;

/** The side menu's 反馈列表 and 帮助, and the 关于 and 帮助 screens. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	/** The side menu's items in their order. */
	static List<View> items(View view, List<View> items) {
		// ResideMenuItem is itself a ViewGroup, as title's cast shows, so this check must come
		// first to stop the walk at the item.
		if (view instanceof ResideMenuItem)
			items.add(view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				items(((ViewGroup) view).getChildAt(i), items);
		return items;
	}

	/** All the texts shown in the view. */
	static StringBuilder texts(View view, StringBuilder all) {
		if (view instanceof TextView)
			all.append(((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), all);
		return all;
	}

	static String title(View item) {
		// The item's second child is the TextView holding its title.
		return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
	}

	@Test
	public void feedbackAndHelpAreInTheMenu() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = controller.get();
		try {
			List<String> titles = new ArrayList<String>();
			List<View> items = items(menu.getWindow().getDecorView(), new ArrayList<View>());
			for (View item : items)
				titles.add(title(item));
			// The titles come in tree order, so a reordered layout changes this list.
			assertEquals("[个人信息, 我的班级, 修改登录密码, 反馈列表, 帮助, 关于乐辅通, 分享, 退出]", titles.toString());
			// Index 3 is 反馈列表 and index 4 is 帮助 in the list checked above.
			items.get(3).performClick();
			assertEquals(FeedBackActivity.class.getName(), screen(shadowOf(menu).getNextStartedActivity()));
			items.get(4).performClick();
			assertEquals(HelpActivity.class.getName(), screen(shadowOf(menu).getNextStartedActivity()));
		} finally {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aboutShowsTheVersionAndHelpItsNotes() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("智能教学平台 V1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
		// The back button finishes the screen.
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The texts are joined without separators, so contains can also match across neighbouring
		// views.
		assertTrue(texts(help.getWindow().getDecorView(), new StringBuilder()).toString().contains("纠错本"));
		help.findViewById(R.id.btn_back).performClick();
		assertTrue(help.isFinishing());
	}
}
