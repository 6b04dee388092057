/*
 * Runs one conversation in ChatActivity from the teacher's side, with the other side played by
 * AppTestSupport.post calls to the stub server's loadNewMsg and sendMsg. The list fills from
 * worker tasks, so every check waits on the adapter's count. Who wrote a row is read from the
 * horizontal gravity of the row layout. At the end the controller takes the screen through pause,
 * stop and destroy.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.config.SystemConfig;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void conversationSendingAndNewMessages() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Intent intent = new Intent().putExtra("receiver", "student03").putExtra("realname", "陈刚");
		// The receiver and realname extras choose the conversation and the title shown.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity chat = controller.get();
		final ListView list = (ListView) chat.findViewById(R.id.listview);
		// The stub server already holds one message in this conversation, so one row means the
		// first load has ended.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("陈刚", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
		// the other's message in listitems_chat_right, one's own in listitems_chat
		assertRow(list, 0, "老师，明天交作业吗？", Gravity.RIGHT);

		((EditText) chat.findViewById(R.id.edittext)).setText("明天交");
		chat.findViewById(R.id.btn_send).performClick();
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
		assertRow(list, 1, "明天交", Gravity.LEFT);
		// Sending clears the input box once the message is in the list.
		assertEquals("", ((EditText) chat.findViewById(R.id.edittext)).getText().toString());
		// the student's device fetches it as new, then answers
		assertTrue(AppTestSupport.post(SystemConfig.PAPER_SERVER_URL + "loadNewMsg", "sender", "student03", "receiver", "teacher01")
				.contains("\\u660e\\u5929\\u4ea4"));
		AppTestSupport.post(SystemConfig.PAPER_SERVER_URL + "sendMsg", "msg", "{\"sender\":\"student03\",\"receiver\":\"teacher01\",\"msg\":\"谢谢老师\"}");

		// what the 20 s timer runs: only what is new comes, once
		chat.new loadMsg(chat).execute("loadNewMsg", "teacher01", "student03");
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
		assertRow(list, 2, "谢谢老师", Gravity.RIGHT);
		// The second run is awaited by its FINISHED status rather than by the count, which already
		// holds three; the count must then stay at three.
		final ChatActivity.loadMsg again = chat.new loadMsg(chat);
		again.execute("loadNewMsg", "teacher01", "student03");
		AppTestSupport.waitUntil(() -> again.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(3, list.getAdapter().getCount());
		controller.pause().stop().destroy();
	}

	static void assertRow(ListView list, int i, String text, int gravity) {
		// Only the horizontal part of the row's gravity is compared, so e.g. RIGHT |
		// CENTER_VERTICAL still matches RIGHT.
		LinearLayout row = (LinearLayout) ScreenSupport.row(list, i);
		assertEquals(text, ScreenSupport.text(row, R.id.text_context));
		assertEquals(gravity, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}
}
