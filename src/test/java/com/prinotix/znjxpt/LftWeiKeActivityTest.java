/*
 * Drives LftWeiKeActivity, a tree of knowledge points for the chosen subject. Folder rows open
 * their children, and leaf rows look up a lesson video, starting WeikeActivity when it exists and
 * showing a toast when it does not. The tree reloads in the background whenever the SubjectSpinner
 * selection changes, so each wait checks a settled state as well as the row count. Back walks up a
 * level and, at the top, closes the screen.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.util.StringCRCTransform;
import com.prinotix.znjxpt.view.SubjectSpinner;

@RunWith(RobolectricTestRunner.class)
public class LftWeiKeActivityTest {

	/** The subject's points as a tree: folders open, a lesson that exists plays, one that does not says so; back goes up; another subject reloads. */
	@Test
	public void lessonTree() throws Exception {
		AppTestSupport.login("student01", "666666");
		final LftWeiKeActivity a = Robolectric.buildActivity(LftWeiKeActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.new_listView);
		// the spinner's first selections each load the tree: wait for the last load's wait dialog to close
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("方程与函数", ScreenSupport.text(list, 1, R.id.textView));

		list.performItemClick(null, 1, 0);
		// The folder 方程与函数 holds two lessons.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("方程与函数", ((TextView) a.findViewById(R.id.new_top_title)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent lesson = ScreenSupport.waitForNext(a);
		assertEquals(WeikeActivity.class.getName(), ScreenSupport.screen(lesson));
		// The address is weikeUrl, then "MATH/", then the CRC-based file name of the point's name,
		// then ".mp4", so renaming a point changes the file looked up.
		assertEquals(SystemConfig.weikeUrl + "MATH/" + StringCRCTransform.getCRCfilename("一元一次方程") + ".mp4", lesson.getStringExtra("url"));
		// The second lesson has no video; the lookup is asynchronous, so the toast is awaited
		// rather than read at once.
		list.performItemClick(null, 1, 0);
		ScreenSupport.waitForToast("微课正在制作中");

		a.onBackPressed();
		// Back from the folder restores the three top rows without closing the screen.
		assertEquals(3, list.getAdapter().getCount());
		((SubjectSpinner) a.findViewById(R.id.spn_grade_subject)).setSelection(2);
		// A count of 2 alone would also match the 方程与函数 level, so the first row being 力学 is what
		// proves the new subject's tree has loaded.
		AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2 && ScreenSupport.text(list, 0, R.id.textView).equals("力学"));
		// The spinner's choice is saved to UserConfig, here as 初中物理.
		assertEquals("初中物理", new UserConfig(a).getChoseSubject());
		// At the top level back finishes the screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
