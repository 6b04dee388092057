/*
 * Hosts the class-list fragment as a teacher and reads its ExpandableListView through its adapter.
 * Groups are classes with their student counts, children are students with their last message to
 * the teacher, and a child tap starts ChatActivity. student01 is paid beforehand, so its head text
 * is red while the unpaid student's is white.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class FragmentClassListTest {

	@Test
	public void teacherSeesClassesWithStudentsAndTapOpensChat() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("teacher01", "666666");
		FragmentActivity host = ScreenSupport.host(new FragmentClassList());
		final ExpandableListView list = (ExpandableListView) host.findViewById(R.id.parent_listView);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The adapter exists at once but fills later, so the test polls until both classes are
		// present.
		AppTestSupport.waitUntil(() -> adapter.getGroupCount() == 2);

		View group = adapter.getGroupView(0, false, null, list);
		assertEquals("初三(1)班", text(group, R.id.text_className));
		assertEquals("2", text(group, R.id.text_classchildcount));
		// student01 is a member (red head) and has chatted with the teacher; student02's term is over
		View first = adapter.getChildView(0, 0, false, null, list);
		assertEquals("李明(student01)", text(first, R.id.text_stuName));
		assertEquals("先画出数轴，再比较大小。", text(first, R.id.text_msg));
		assertEquals(Color.RED, ((TextView) first.findViewById(R.id.text_head)).getCurrentTextColor());
		View second = adapter.getChildView(0, 1, false, null, list);
		assertEquals("张小红(student02)", text(second, R.id.text_stuName));
		assertEquals("", text(second, R.id.text_msg));
		assertEquals(Color.WHITE, ((TextView) second.findViewById(R.id.text_head)).getCurrentTextColor());
		// a member's row reused for a non-member turns white again
		View reused = adapter.getChildView(0, 1, false, first, list);
		assertEquals(Color.WHITE, ((TextView) reused.findViewById(R.id.text_head)).getCurrentTextColor());
		assertEquals("陈刚(student03)", text(adapter.getChildView(1, 0, false, null, list), R.id.text_stuName));

		// The group must be expanded for its children to have flat list positions; child (0, 1) is
		// the second student of the first class.
		list.expandGroup(0);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat gets the user name as receiver and the display name as realname.
		assertEquals("student02", chat.getStringExtra("receiver"));
		assertEquals("张小红", chat.getStringExtra("realname"));
	}
}
