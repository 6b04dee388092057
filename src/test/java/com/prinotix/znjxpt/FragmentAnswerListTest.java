/*
 * Tests the question-list fragment, whose ListView sits inside a PullDownView. The list shows ten
 * questions a page with a 查看更多 row at its end and reloads on a "has" broadcast. A row's edit
 * button renames or deletes a question, and a tap opens the answer unless the question is
 * unanswered or the user is offline or expired. show() hosts the fragment through
 * ScreenSupport.host and polls until the list holds at least the given number of rows.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvaro.wedgit.PullDownView;

@RunWith(RobolectricTestRunner.class)
public class FragmentAnswerListTest {

	/**
	 * Returns as soon as the row count is reached, so callers that need a later page must wait
	 * again.
	 */
	static ListView show(FragmentAnswerList fragment, final int rows) throws Exception {
		FragmentActivity host = ScreenSupport.host(fragment);
		final ListView list = ((PullDownView) host.findViewById(R.id.listView)).getListView();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) >= rows);
		return list;
	}

	/** Ten questions a page, 查看更多 the rest; a question sent from the camera screen ("has") shows while the list lives. */
	@Test
	public void pagesMoreAndSentQuestions() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		FragmentAnswerList fragment = new FragmentAnswerList();
		// The first page holds ten questions and the one titled 对称轴 is not among them.
		final ListView list = show(fragment, 10);
		assertEquals(10, ScreenSupport.rows(list));
		assertEquals(-1, ScreenSupport.find(list, R.id.text_titleName, "对称轴"));

		// The adapter's last view is the 查看更多 row; clicking it appends the next page, which ends
		// with 对称轴.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) > 10);
		assertEquals(ScreenSupport.rows(list) - 1, ScreenSupport.find(list, R.id.text_titleName, "对称轴"));

		// A new question is asked on the server first, then the "has" broadcast reloads from the
		// first page: ten rows again, the newest unanswered physics question on top.
		WorkTestSupport.ask("student01", "666666", "201");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("has"));
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) == 10 && ScreenSupport.text(list, 0, R.id.text_state).equals("[未解答]"));
		assertEquals("物理", ScreenSupport.text(list, 0, R.id.text_questtype));

		// Removing the fragment must unregister its "has" receiver, checked through the
		// application's receiver list.
		fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
		fragment.getFragmentManager().executePendingTransactions();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("has")).isEmpty());
	}

	/** A next page that does not come ends the loading, and the same page is asked for again. */
	@Test
	public void aFailedNextPageIsAskedForAgain() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		final ListView list = show(new FragmentAnswerList(), 10);
		ScreenSupport.nextPageFailsThenLoads(list);
	}

	/** The edit button offers rename (at most 20 characters) and delete, each saved on the server and shown. */
	@Test
	public void renameAndDelete() throws Exception {
		AppTestSupport.pay("student03");
		AppTestSupport.login("student03", "666666");
		WorkTestSupport.ask("student03", "666666", "200");
		final ListView list = show(new FragmentAnswerList(), 1);
		final int before = ScreenSupport.rows(list);

		// The edit dialog's middle button leads to rename and its left button to delete.
		ScreenSupport.row(list, 0).findViewById(R.id.btn_edit).performClick();
		ScreenSupport.clickInDialog(R.id.dialog_mid_btn);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(rename).getView();
		// This name is 21 characters, one over the limit, so the rename is refused with a toast.
		name.setText("一二三四五六七八九十一二三四五六七八九十一");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenSupport.waitForToast("别名长度不能找过20个字符");
		ScreenSupport.row(list, 0).findViewById(R.id.btn_edit).performClick();
		ScreenSupport.clickInDialog(R.id.dialog_mid_btn);
		rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("因式分解");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitUntil(() -> ScreenSupport.text(list, 0, R.id.text_titleName).equals("因式分解"));

		ScreenSupport.row(list, 0).findViewById(R.id.btn_edit).performClick();
		// Delete asks for confirmation with 确定删除该题目吗？, and confirming removes exactly one row.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("确定删除该题目吗？", ScreenSupport.dialogText());
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) == before - 1);
		assertEquals(-1, ScreenSupport.find(list, R.id.text_titleName, "因式分解"));
	}

	/** A tap opens the answer, or TransErrorActivity for a photo that could not be read; unanswered, offline and expired are held back. */
	@Test
	public void tapRules() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		FragmentAnswerList fragment = new FragmentAnswerList();
		ListView list = show(fragment, 10);
		FragmentActivity host = fragment.getActivity();
		final ListView all = list;
		// Loads the second page so every dated row the taps below look for is in the list.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(all) > 10);

		// Rows are found by date; an unanswered one shows a placeholder text and a tap only shows
		// a dialog.
		int unanswered = ScreenSupport.find(list, R.id.text_date, "2014-03-03 19:00:00");
		assertEquals("老师正在解答，请稍候", ScreenSupport.text(list, unanswered, R.id.text_context));
		list.performItemClick(null, unanswered, 0);
		assertEquals("题目未解答，请稍后浏览", ScreenSupport.dialogText());

		// A row whose photo could not be read opens TransErrorActivity with a Bundle named "open"
		// carrying cmd openScjAnswer, the id and the title 翻译失败.
		list.performItemClick(null, ScreenSupport.find(list, R.id.text_date, "2014-03-04 19:00:00"), 0);
		Intent trans = shadowOf(host).getNextStartedActivity();
		assertEquals(TransErrorActivity.class.getName(), trans.getComponent().getClassName());
		Bundle open = trans.getBundleExtra("open");
		assertEquals("openScjAnswer", open.getString("cmd"));
		assertEquals("105", open.getString("id"));
		assertEquals("翻译失败", open.getString("title"));

		// An answered row opens NewAnswerActivity with cmd userAnswer, its id and its fileName.
		list.performItemClick(null, ScreenSupport.find(list, R.id.text_date, "2014-03-06 19:00:00"), 0);
		Intent answer = shadowOf(host).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("userAnswer", answer.getStringExtra("cmd"));
		assertEquals("107", answer.getStringExtra("id"));
		assertEquals("sx1001", answer.getStringExtra("fileName"));

		// student02 was never paid: a fresh fragment is hosted for it, and a tap shows the expiry
		// dialog.
		AppTestSupport.login("student02", "123456");
		fragment = new FragmentAnswerList();
		list = show(fragment, 1);
		list.performItemClick(null, 0, 0);
		assertEquals("您的账号已经过期\n为不影响您的使用请及时充值", ScreenSupport.dialogText());
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		// The recharge button opens one VIEW intent whose address carries the user name and
		// password, and nothing else is started.
		Intent pay = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertTrue(pay.getDataString().startsWith("http://www.portal.example/User/CheckUser.asp?UserName=student02&UserPassword="));
		assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());

		// The ConnectivityManager is shared, so clearing it through the first host also affects
		// the second; the network prompt then shows before the expiry check.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.performItemClick(null, 0, 0);
		assertEquals("没有可用的网络，是否设置网络？", ScreenSupport.dialogText());
	}
}
