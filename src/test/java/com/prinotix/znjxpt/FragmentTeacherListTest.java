/*
 * Logs student01 in, hosts FragmentTeacherList in a bare FragmentActivity through
 * ScreenSupport.host, and waits for the background load to fill the PullDownView's list. It then
 * checks each teacher row's name and latest-message text, and that tapping a row starts
 * ChatActivity with that teacher's receiver name and real name as extras.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvaro.wedgit.PullDownView;

@RunWith(RobolectricTestRunner.class)
public class FragmentTeacherListTest {

	@Test
	public void studentSeesTeachersOfClassAndTapOpensChat() throws Exception {
		AppTestSupport.login("student01", "666666");
		FragmentActivity host = ScreenSupport.host(new FragmentTeacherList());
		ListView list = ((PullDownView) host.findViewById(R.id.listView)).getListView();
		final ListAdapter rows = list.getAdapter();
		// The rows arrive asynchronously; without this wait the text lookups would read an empty
		// adapter.
		AppTestSupport.waitUntil(() -> rows.getCount() == 2);

		// both teachers of class 1; only teacher01 has chatted with student01
		assertEquals("王建国(teacher01)", ScreenSupport.text(list, 0, R.id.text_context));
		assertEquals("先画出数轴，再比较大小。", ScreenSupport.text(list, 0, R.id.text_date));
		assertEquals("赵丽华(teacher02)", ScreenSupport.text(list, 1, R.id.text_context));
		// A teacher with no messages with this student shows an empty text_date.
		assertEquals("", ScreenSupport.text(list, 1, R.id.text_date));

		// A null view is enough for the click, so the fragment's listener uses only the position.
		list.performItemClick(null, 1, 0);
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("teacher02", chat.getStringExtra("receiver"));
		assertEquals("赵丽华", chat.getStringExtra("realname"));
	}
}
