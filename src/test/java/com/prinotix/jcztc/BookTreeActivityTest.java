/*
 * Opens BookTreeActivity on a book outline served by the local test server and moves through it
 * with list clicks and the back button. A chapter replaces the list in place and extends the
 * title. A leaf starts a web or answer screen, and its intent carries an address derived from the
 * leaf's link. A second test covers an outline the server does not have.
 */
package com.prinotix.jcztc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.MD5forZhiShiDian;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class BookTreeActivityTest {

	/**
	 * Builds the intent the shelf sends for a book: its outline path under class1 and its header.
	 * It then waits for the adapter, because the outline loads asynchronously. A failed load still
	 * sets an adapter, so the wait also ends for a missing book.
	 */
	private static BookTreeActivity open(String book) throws Exception {
		AppTestSupport.startServer();
		Intent intent = new Intent().putExtra("downpath", "/bookmark/bookmark/class1/" + book + ".js").putExtra("Headtitle", book + ".add");
		BookTreeActivity a = Robolectric.buildActivity(BookTreeActivity.class, intent).setup().get();
		AppTestSupport.waitUntil(() -> ((ListView) a.findViewById(R.id.listView)).getAdapter() != null);
		return a;
	}

	/**
	 * The item click uses a null view and id 0. The result is null when the click only changed the
	 * list, as it does for a chapter.
	 */
	private static Intent click(BookTreeActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		list.performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The outline from class1/sx7a.js: a chapter opens in place, a .doc leaf opens its page's
	 * address, a .htm leaf its own, a question the answer screen; back goes up, and at the top
	 * closes the screen.
	 */
	@Test
	public void outlineMovesDownAndBackUpAndOpensEachKindOfLeaf() throws Exception {
		BookTreeActivity a = open("sx7a");
		ListView list = (ListView) a.findViewById(R.id.listView);
		TextView title = (TextView) a.findViewById(R.id.top_title);
		assertEquals("七年级数学上册", title.getText().toString());
		assertEquals(2, list.getAdapter().getCount());

		// A chapter opens in place, and the title gains "-" and the chapter's name.
		click(a, 0);
		assertEquals("七年级数学上册-第一章 有理数", title.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		Intent doc = click(a, 0);
		assertEquals(BookBusWebActivity.class.getName(), doc.getComponent().getClassName());
		// For a .doc link such as "sx7a/unit 1/1-1.doc", the folder "sx7a/unit 1" is encoded into
		// one segment, giving %2F and %20. The file becomes the MD5 of "1-1" plus .htm.
		assertEquals("/52eftdochtml/bookmark/bookmark/sx7a%2Funit%201/" + MD5forZhiShiDian.md5("1-1") + ".htm", doc.getStringExtra("url"));
		assertEquals("1.1 正数和负数", doc.getStringExtra("title"));
		Intent htm = click(a, 1);
		assertEquals(BookBusWebActivity.class.getName(), htm.getComponent().getClassName());
		// A .htm link is used as it stands under /bookmark/bookmark/, with the space left
		// unencoded.
		assertEquals("/bookmark/bookmark/sx7a/unit 1/reading.htm", htm.getStringExtra("url"));
		Intent question = click(a, 2);
		assertEquals(AnswerActivity.class.getName(), question.getComponent().getClassName());
		// A question's address is passed on relative, and its title is the item's own title rather
		// than the node path.
		assertEquals("question.asp?id=101", question.getStringExtra("url"));
		assertEquals("例题 有理数的加法", question.getStringExtra("title"));

		// Back first goes up one level, restoring the book title and both top items.
		a.findViewById(R.id.btn_back).performClick();
		assertEquals("七年级数学上册", title.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		// At the top level, back finishes the activity.
		a.findViewById(R.id.btn_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** An outline the server does not have: the failure toast and an empty list. */
	@Test
	public void missingOutlineSaysSo() throws Exception {
		// The failure shows a toast and leaves an empty adapter rather than none.
		BookTreeActivity a = open("nosuch");
		assertEquals("列表加载失败，请稍候再试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
