/*
 * Drives the knowledge-point picker reached from the test home screen. KnowledgeActivity loads a
 * point tree over HTTP into an expandable list with an algebra tab and a geometry tab. It takes
 * ticked groups and points plus a question count and a difficulty, and starts WebActivity with a
 * getExam url. The second test serves the same tree with no Content-Length from its own
 * HttpServer, so the load must end and the wait dialog must close without a length to go by.
 */
package com.prinotix.zncp;

import static com.prinotix.znjxpt.AppTestSupport.startServer;
import static com.prinotix.znjxpt.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeActivityTest {

	@Test
	public void tickedPointsWithCountAndDifficultyOpenTheExam() throws Exception {
		startServer();
		ZNCPActivity home = Robolectric.buildActivity(ZNCPActivity.class).setup().get();
		// btn_questtyle on the home screen opens KnowledgeActivity.
		home.findViewById(R.id.btn_questtyle).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(KnowledgeActivity.class.getName(), intent.getComponent().getClassName());

		KnowledgeActivity a = Robolectric.buildActivity(KnowledgeActivity.class, intent).setup().get();
		TextView geometry = a.findViewById(R.id.btn_quest_jh);
		assertEquals(Color.parseColor("#1e88e5"), ((ColorDrawable) geometry.getBackground()).getColor());
		ExpandableListView list = a.findViewById(R.id.parent_listView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The list fills asynchronously; OK is pressed only after it has groups, so what is
		// refused is an empty choice, not an unloaded list.
		waitUntil(() -> adapter.getGroupCount() > 0);
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("没有选中任何知识点!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// 代数: tick the group 方程 (all its points); 几何: tick the point 勾股定理
		TextView group = adapter.getGroupView(1, false, null, list).findViewById(R.id.know_text_view);
		assertEquals("方程", group.getText().toString());
		((TextView) group.getRootView().findViewById(R.id.know_check_select)).performClick();
		// Switching to geometry changes the data behind the same adapter, so group 0 is now 三角形.
		geometry.performClick();
		assertEquals("三角形", ((TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.know_text_view)).getText().toString());
		android.view.View point = adapter.getChildView(0, 1, false, null, list);
		assertEquals("勾股定理", ((TextView) point.findViewById(R.id.know_childtext_view)).getText().toString());
		point.findViewById(R.id.know_childcheck_select).performClick();
		// scrolling shows the row's view again for another point; 勾股定理 stays ticked
		adapter.getChildView(0, 0, false, point, list);
		((Spinner) a.findViewById(R.id.spinner_questnum)).setSelection(1);
		((Spinner) a.findViewById(R.id.spinner_questdiff)).setSelection(2);
		a.findViewById(R.id.btn_ok).performClick();
		intent = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// points joins the ticked point ids with commas, each ending in @: 1201 and 1202 from 方程,
		// then 2102 for 勾股定理, with algebra points before geometry ones.
		assertEquals("http://www.portal.example:9095/papercheck/getExam.action?questDiff=较难&points=1201@,1202@,2102@&questCount=10",
				intent.getStringExtra("url"));
	}

	/** A tree sent with no length (chunked, as servers send generated files) still loads and the wait closes. */
	@Test
	public void treeWithoutLengthClosesTheWait() throws Exception {
		startServer();
		// The controller is built but not set up, so knowledgeTreeUrl can be changed before
		// onCreate fetches it.
		ActivityController<KnowledgeActivity> controller = Robolectric.buildActivity(KnowledgeActivity.class);
		// The tree body is fetched once from the main test server and replayed below.
		byte[] tree = AppTestSupport.page(controller.get().knowledgeTreeUrl).getBytes(StandardCharsets.UTF_8);
		// Port 0 makes the server pick a free port, which is read back when the url is set.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// A response length of 0 makes the JDK server send a chunked body with no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(tree);
			// Closing the exchange ends the chunked stream, and that is the only end-of-body sign
			// the client gets.
			ex.close();
		});
		chunked.start();
		try {
			controller.get().knowledgeTreeUrl = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/tree-point.json";
			KnowledgeActivity a = controller.setup().get();
			ExpandableListAdapter adapter = ((ExpandableListView) a.findViewById(R.id.parent_listView)).getExpandableListAdapter();
			waitUntil(() -> adapter.getGroupCount() > 0);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally, so a failed assertion still frees the port.
			chunked.stop(0);
		}
	}
}
