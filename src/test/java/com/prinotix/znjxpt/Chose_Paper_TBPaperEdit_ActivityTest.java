/*
 * Drives the paper-editing screen under Robolectric and checks what it shows and starts. The
 * checks cover the page address it loads into web_paper, the question count it keeps as the page
 * reports additions and removals, its save-name dialog, and what it starts afterwards. intent()
 * writes TrainOnlineActivity's static ChoiceType and TYPE before any activity is built, and
 * start() adds one knowledge point and builds the screen through setup(). bridge() calls the
 * methods the loaded page itself would call on the "android" interface, so questions and save
 * results can be reported without a real page. Saved papers are then looked up on the server by
 * user name and title through PaperTestSupport.row.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class Chose_Paper_TBPaperEdit_ActivityTest {

	@Test
	public void homeworkByPointsPickedPreviewedSavedThenPublished() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// With the knowledge-point choice in homework mode the screen opens the random-selection
		// page: knows is the URL-encoded knowledge list with its trailing comma, questNum is 2,
		// type is 选择题 and quesclass and diff start empty.
		Chose_Paper_TBPaperEdit_Activity edit = start("homework", TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE);
		assertEquals(base() + "showRandomSelectQuest?knows=" + URLEncoder.encode("一元一次方程,", "UTF-8")
				+ "&questNum=2&subject=" + URLEncoder.encode("初中数学", "UTF-8")
				+ "&accessmode=ForAndroid&type=选择题&quesclass=&diff=", ScreenSupport.url(edit, R.id.web_paper));

		// the page adds and removes questions through the bridge; the preview button counts them
		bridge(edit, "addQuest", "5006");
		bridge(edit, "addQuest", "5007");
		// 5006 is already picked, so this second add is refused with the 已添加 toast and does not
		// raise the count.
		bridge(edit, "addQuest", "5006");
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		// 5008 is added and then removed, so only 5006 and 5007 remain and the button reads
		// 预览(2道).
		bridge(edit, "addQuest", "5008");
		bridge(edit, "removeQuest", "5008");
		// The label is polled rather than read at once, so an update that lands after the bridge
		// call returns is still seen.
		AppTestSupport.waitUntil(() -> "预览(2道)".equals(text(edit, R.id.btn_hadstow)));

		// Preview loads showSelectQuestByIds with the picked ids comma-joined in the order they
		// were added and no trailing comma, and turns the button into 继续编辑 with the save button
		// shown.
		edit.findViewById(R.id.btn_hadstow).performClick();
		assertEquals(base() + "showSelectQuestByIds?questIds=5006,5007&subject=初中数学&accessmode=ForAndroid",
				ScreenSupport.url(edit, R.id.web_paper));
		assertEquals("继续编辑", text(edit, R.id.btn_hadstow));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.btn_save).getVisibility());

		// publishing before a save is refused
		edit.findViewById(R.id.btn_saveHw).performClick();
		assertEquals("请先保存试卷", ShadowToast.getTextOfLatestToast());

		// The name dialog suggests today's date in yyyy年MM月dd日 form followed by the subject and
		// 作业, built with the same pattern here.
		edit.findViewById(R.id.btn_save).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		EditText field = (EditText) name.findViewById(R.id.paper_name);
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "初中数学作业", field.getText().toString());
		field.setText("");
		// An empty name sets an error on the field and leaves the dialog open, which is why the
		// same field and button are used again for the second try.
		name.findViewById(R.id.dialog_ok).performClick();
		assertEquals("试卷名称不能为空", field.getError().toString());
		field.setText("方程作业");
		name.findViewById(R.id.dialog_ok).performClick();
		ScreenSupport.waitForToast("保存成功!");

		// the saved paper is in the teacher's unpublished homework
		JSONObject saved = PaperTestSupport.row("loadNoSendWorkList", "username", "teacher01", "title", "方程作业");
		// The saved homework row reports its question count as content, here 共2题 for 5006 and
		// 5007.
		assertEquals("共2题", saved.getString("content"));

		// After a successful save the publish button starts Paper_SendHomeWork_Activity with the
		// saved row's tag as paperTag, the teacher and the type, and closes the editor.
		edit.findViewById(R.id.btn_saveHw).performClick();
		Intent send = shadowOf(edit).getNextStartedActivity();
		assertEquals(Paper_SendHomeWork_Activity.class.getName(), ScreenSupport.screen(send));
		assertEquals(saved.getString("tag"), send.getStringExtra("paperTag"));
		assertEquals("teacher01", send.getStringExtra("teacherId"));
		assertEquals("homework", send.getStringExtra("type"));
		assertTrue(edit.isFinishing());
	}

	/** A question the server no longer holds: the save fails, and there is no paper to publish. */
	@Test
	public void aFailedSaveIsNotPublished() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Chose_Paper_TBPaperEdit_Activity edit = start("homework", TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE);
		// Per the test's description, 9999 is an id the server holds no question for, so the save
		// that follows fails.
		bridge(edit, "addQuest", "9999");
		saveAs(edit, "方程作业");
		ScreenSupport.waitForToast("保存失败!");
		edit.findViewById(R.id.btn_saveHw).performClick();
		assertEquals("请先保存试卷", ShadowToast.getTextOfLatestToast());
		// A failed save leaves nothing to publish: the toast repeats and no activity is started.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void testIsSavedWithTheTimeChosenAfterItsName() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// In test mode preview is refused with 请先选择题目 while no question is picked.
		Chose_Paper_TBPaperEdit_Activity edit = start("test", TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE);
		edit.findViewById(R.id.btn_hadstow).performClick();
		assertEquals("请先选择题目", ShadowToast.getTextOfLatestToast());
		bridge(edit, "addQuest", "5001");
		AppTestSupport.waitUntil(() -> "预览(1道)".equals(text(edit, R.id.btn_hadstow)));
		edit.findViewById(R.id.btn_hadstow).performClick();
		// taken out on the preview page: the button stays 继续编辑, and a test with no question is not saved
		bridge(edit, "removeQuest", "5001");
		AppTestSupport.waitUntil(() -> "继续编辑".equals(text(edit, R.id.btn_hadstow)));
		saveAs(edit, "有理数小测");
		// Saving a test with no questions is refused before the time screen is asked for, so
		// nothing was started for a result.
		assertEquals("请添加题目", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivityForResult());

		bridge(edit, "addQuest", "5002");
		// With one question a test is not saved at once; the save first starts
		// ChoseTitleTimeActivity for a result.
		saveAs(edit, "有理数小测");

		ShadowActivity.IntentForResult forTime = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(ChoseTitleTimeActivity.class.getName(), ScreenSupport.screen(forTime.intent));
		// The time screen is built from the very intent the editor started, confirmed with its
		// defaults, and its result is fed back through receiveResult, which is what lets the save
		// go on.
		ChoseTitleTimeActivity time = Robolectric.buildActivity(ChoseTitleTimeActivity.class, forTime.intent).setup().get();
		time.findViewById(R.id.btn_sure).performClick();
		shadowOf(edit).receiveResult(forTime.intent, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		ScreenSupport.waitForToast("保存成功!");

		// A test is stored among the unsent papers (loadNoSendPaperList) and not among the unsent
		// homework.
		JSONObject saved = PaperTestSupport.row("loadNoSendPaperList", "username", "teacher01", "title", "有理数小测");
		assertEquals("共1题", saved.getString("content"));
		assertNull(PaperTestSupport.row("loadNoSendWorkList", "username", "teacher01", "title", "有理数小测"));
	}

	@Test
	public void filtersReloadTheQuestionsAndConfirmingNoneClearsThem() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Chose_Paper_TBPaperEdit_Activity edit = start("test", TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE);

		// Choosing 中考真题 in the source dialog and confirming with the left button relabels the
		// button and reloads the page with quesclass set, unencoded.
		edit.findViewById(R.id.btn_source).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_zhenti).performClick();
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("中考真题", text(edit, R.id.btn_source));
		assertTrue(ScreenSupport.url(edit, R.id.web_paper).endsWith("&quesclass=中考真题&diff="));

		edit.findViewById(R.id.btn_difficulty_number).performClick();
		Dialog diff = ShadowDialog.getLatestDialog();
		// The second child of rg_difficulty is shown on the button as 中等 but sent in the address
		// as the URL-encoded 中等题.
		View middle = ((android.view.ViewGroup) diff.findViewById(R.id.rg_difficulty)).getChildAt(1);
		middle.performClick();
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("中等", text(edit, R.id.btn_difficulty_number));
		assertTrue(ScreenSupport.url(edit, R.id.web_paper).endsWith("&quesclass=中考真题&diff=" + URLEncoder.encode("中等题", "UTF-8")));

		// opened again and confirmed with nothing picked: no limit
		edit.findViewById(R.id.btn_difficulty_number).performClick();
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("不限难度", text(edit, R.id.btn_difficulty_number));
		// Confirming with nothing picked relabels the button 不限难度 and sends diff empty again.
		assertTrue(ScreenSupport.url(edit, R.id.web_paper).endsWith("&quesclass=中考真题&diff="));
	}

	@Test
	public void questionsAreCappedAtTheAccountsMaximum() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		Chose_Paper_TBPaperEdit_Activity edit = start("homework", TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE);
		// Ids 1 to 31 are added: the 31st is refused with a toast naming 30 as the limit, so the
		// count stops at 30.
		for (int i = 1; i <= 31; i++)
			bridge(edit, "addQuest", String.valueOf(i));
		assertEquals("组卷题目数不能超过30道", ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitUntil(() -> "预览(30道)".equals(text(edit, R.id.btn_hadstow)));
	}

	@Test
	public void bookPapersAreSavedByThePageWhichReportsBack() throws Exception {
		AppTestSupport.login("teacher01", "666666");
		// The book choice type takes bookId, the knowledge ids, a count per question kind (xuan,
		// tian, jie) and a difficulty.
		Intent intent = intent("homework", TrainOnlineActivity.CHOICE_TYPE_BOOK).putExtra("bookId", "101")
				.putExtra("selectKnows", "10111,").putExtra("xuan", 2).putExtra("tian", 1).putExtra("jie", 0).putExtra("diff", "易");
		Chose_Paper_TBPaperEdit_Activity edit = Robolectric.buildActivity(Chose_Paper_TBPaperEdit_Activity.class, intent).setup().get();
		// The page address maps those extras to xuanzeNum=2, tiankongNum=1, jiedaNum=0 and
		// paperDiff=易, with knowIds unencoded and keeping its trailing comma.
		assertEquals(base() + "createBookPaperToPage?username=teacher01&accessmode=Android&knowIds=10111,&subject="
				+ URLEncoder.encode("初中数学", "UTF-8") + "&bookId=101&xuanzeNum=2&tiankongNum=1&jiedaNum=0&paperDiff=易",
				ScreenSupport.url(edit, R.id.web_paper));
		assertEquals(View.GONE, edit.findViewById(R.id.btn_tostow).getVisibility());

		// Here the save hands the name to the page as a single-quoted JavaScript argument, with
		// the apostrophe backslash-escaped so it cannot end the string early.
		saveAs(edit, "王老师's 作业");
		assertEquals("javascript:savePaper('王老师\\'s 作业')", ScreenSupport.url(edit, R.id.web_paper));

		// a failed save stays here; a saved one goes on to publishing
		bridge(edit, "saveOk", "false", "");
		// The page reports the result through saveOk; false gives a toast asking for new knowledge
		// points and starts nothing.
		assertEquals("保存失败,请重新选择知识点出题!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());
		// saveOk true carries the new paper's tag, which goes straight to the publishing screen as
		// paperTag.
		bridge(edit, "saveOk", "true", "paper0003");
		Intent send = shadowOf(edit).getNextStartedActivity();
		assertEquals(Paper_SendHomeWork_Activity.class.getName(), ScreenSupport.screen(send));
		assertEquals("paper0003", send.getStringExtra("paperTag"));
		assertEquals("homework", send.getStringExtra("type"));
	}

	@Test
	public void studentsOwnTestIsAnsweredOnThePage() throws Exception {
		AppTestSupport.login("student01", "666666");
		Intent intent = intent("test", TrainOnlineActivity.CHOICE_TYPE_KNOWLADGE).putExtra("selectKnows", "有理数,").putExtra("questNum", "10");
		Chose_Paper_TBPaperEdit_Activity edit = Robolectric.buildActivity(Chose_Paper_TBPaperEdit_Activity.class, intent).setup().get();
		// A student's own test loads bookOnlineByStudentDIY for the logged-in user and hides every
		// editing and publishing button.
		assertTrue(ScreenSupport.url(edit, R.id.web_paper).startsWith(base() + "bookOnlineByStudentDIY?username=student01&"));
		for (int id : new int[] { R.id.btn_tostow, R.id.btn_hadstow, R.id.btn_source, R.id.btn_difficulty_number, R.id.btn_save, R.id.btn_saveHw })
			assertEquals(View.GONE, edit.findViewById(id).getVisibility());

		// startPaperTime shows the page's text in a dialog; confirming it calls
		// startPaperTimeCallBack on the page.
		bridge(edit, "startPaperTime", "本次测试共3题，点确定开始答题");
		assertEquals("本次测试共3题，点确定开始答题", ScreenSupport.dialogText());
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("javascript:startPaperTimeCallBack();", ScreenSupport.url(edit, R.id.web_paper));
		// submitPaper asks for confirmation and then calls savePaper on the page with no argument,
		// unlike the teacher's named save.
		bridge(edit, "submitPaper", "确定交卷吗？");
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		assertEquals("javascript:savePaper();", ScreenSupport.url(edit, R.id.web_paper));
		// alertDialog only shows the page's message, here the marking result.
		bridge(edit, "alertDialog", "交卷成功，答对2题，共3题");
		assertEquals("交卷成功，答对2题，共3题", ScreenSupport.dialogText());
	}

	/**
	 * Opens the name dialog, replaces the suggested name and confirms; it waits for nothing, so
	 * callers check the toast, page address or started activity themselves.
	 */
	static void saveAs(Activity edit, String title) {
		edit.findViewById(R.id.btn_save).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.paper_name)).setText(title);
		name.findViewById(R.id.dialog_ok).performClick();
	}

	/**
	 * Sets the static choice type and mode before returning an intent that carries the same type
	 * and the subject 初中数学; callers add the remaining extras.
	 */
	static Intent intent(String type, String choice) {
		TrainOnlineActivity.ChoiceType = choice;
		TrainOnlineActivity.TYPE = type;
		return new Intent(RuntimeEnvironment.getApplication(), Chose_Paper_TBPaperEdit_Activity.class)
				.putExtra("type", type).putExtra("subject", "初中数学");
	}

	/**
	 * Uses the single knowledge point 一元一次方程, with the trailing comma the screen's addresses keep.
	 */
	static Chose_Paper_TBPaperEdit_Activity start(String type, String choice) {
		Intent intent = intent(type, choice).putExtra("selectKnows", "一元一次方程,");
		Chose_Paper_TBPaperEdit_Activity edit = Robolectric.buildActivity(Chose_Paper_TBPaperEdit_Activity.class, intent).setup().get();
		assertNotNull(edit);
		return edit;
	}

	/**
	 * Every argument is passed as a string, as the page itself would pass it.
	 */
	static void bridge(Activity edit, String method, String... args) throws Exception {
		ScreenSupport.callBridge(edit, R.id.web_paper, "android", method, args);
	}

	/**
	 * The paper server prefix every expected page address starts with.
	 */
	static String base() {
		return com.lorvaro.config.SystemConfig.PAPER_SERVER_URL;
	}
}
