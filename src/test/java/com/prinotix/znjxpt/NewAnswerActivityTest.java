/*
 * Opens NewAnswerActivity with each cmd its callers use and checks the address its list_web
 * WebView loads. It also covers the tabs that switch that page, the guardian-password gate, the
 * feedback dialog and the JavaScript bridge calls for micro-lessons and reading aloud. Every test
 * logs a user in first, because both the URLs and the gate depend on the account. open() builds
 * the activity from string extras plus cmd, and url() and title() read back the loaded address and
 * the title text. The feedback test confirms the server side by reading the list back through
 * selectFeedback.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.util.StringCRCTransform;

@RunWith(RobolectricTestRunner.class)
public class NewAnswerActivityTest {
	/**
	 * Expected URLs are built on the two configured server bases, so the tests still hold if
	 * SystemConfig points elsewhere.
	 */
	static final String W = SystemConfig.WEB_SERVER_URL, P = SystemConfig.PAPER_SERVER_URL;

	/**
	 * extras alternate key and value, as in open("userAnswer", "id", "107", ...), and all of them
	 * are strings.
	 */
	static NewAnswerActivity open(String cmd, String... extras) {
		Intent intent = ScreenSupport.intent(NewAnswerActivity.class, extras).putExtra("cmd", cmd);
		return Robolectric.buildActivity(NewAnswerActivity.class, intent).setup().get();
	}

	static String url(NewAnswerActivity a) {
		return ScreenSupport.url(a, R.id.list_web);
	}

	static String title(NewAnswerActivity a) {
		return ScreenSupport.text(a, R.id.text_title);
	}

	/** Each caller's cmd opens its page (the homework question's page, which the stand-in serves, too). */
	@Test
	public void eachCmdOpensItsPage() throws Exception {
		AppTestSupport.login("student01", "666666");
		// userAnswer loads the stored answer by id alone; fileName, questTyle and from do not
		// appear in its URL.
		assertEquals(W + "loadAnswerHtmlBySID?id=107&accessmode=AndroidSound",
				url(open("userAnswer", "id", "107", "fileName", "sx1001", "questTyle", "", "from", "")));
		NewAnswerActivity sound = open("soundAnswer", "fileName", "sx1001", "questTyle", "", "source", "3");
		// userName comes from the logged-in account, and source "3" is passed through unchanged.
		assertEquals(W + "lftAnswer/searchNewAnswerBySid?sid=sx1001&userName=student01&questStyle=&source=3&accessmode =Android"
				+ "&productType=2&clientType=2", url(sound));
		// The feedback button (img_btn) is hidden for an answer reached by search.
		assertEquals(View.GONE, sound.findViewById(R.id.img_btn).getVisibility());
		assertEquals(P + "loadDBAnswerHtml?questId=5006&subject=初中数学", url(open("loadDBAnswerHtml", "questId", "5006", "subject", "初中数学")));
		NewAnswerActivity homework = open("openhwAnswer", "tag", "hw0001", "questId", "5007", "userName", "student01");
		// The URL ends with an empty subject, and this intent carries no subject extra.
		assertEquals(P + "loadHomeWorkQuestPage?accessmode=Android&studentId=student01&homeWorktag=hw0001&questId=5007&actionType=1"
				+ "&writeLog=true&subject=", url(homework));
		assertEquals("题目", title(homework));
		// AppTestSupport.page fetches the address so the question text on the page itself can be
		// checked.
		assertTrue(AppTestSupport.page(url(homework)).contains("若x=1是方程ax+3=5的解"));
	}

	/**
	 * The tabs show their part of the page; 详细解答 asks a student for the guardian password unless
	 * the question says not to, and a teacher never.
	 */
	@Test
	public void tabsAndGuardianPassword() throws Exception {
		AppTestSupport.login("student01", "666666");
		NewAnswerActivity a = open("loadDBAnswerHtml", "questId", "5006", "subject", "初中数学");
		// Each tab swaps the page's address for a javascript: call of btnclick with the tab's key,
		// and sets the matching title.
		a.findViewById(R.id.radio_jhfs).performClick();
		assertEquals("javascript:btnclick('jhfs')", url(a));
		assertEquals("解后反思", title(a));
		a.findViewById(R.id.radio_zbts).performClick();
		assertEquals("javascript:btnclick('zbts')", url(a));
		assertEquals(View.GONE, a.findViewById(R.id.radio_weike).getVisibility());

		a.findViewById(R.id.radio_xxjd).performClick();
		// A student's click on 详细解答 first starts JianHuMiMa_dialog, and the page stays on the
		// previous tab until that screen returns.
		Intent password = shadowOf(a).getNextStartedActivity();
		assertEquals(JianHuMiMa_dialog.class.getName(), password.getComponent().getClassName());
		assertEquals("javascript:btnclick('zbts')", url(a));
		// Only this result, code 0x14, switches the page to xxjd and sets the title.
		shadowOf(a).receiveResult(password, 0x14, new Intent());
		assertEquals("javascript:btnclick('xxjd')", url(a));
		assertEquals("详细解答", title(a));

		// The intent is built by hand because checkJhmm is a boolean extra, and open() takes only
		// strings; false lets the tab open without the password.
		Intent intent = new Intent(a, NewAnswerActivity.class).putExtra("cmd", "userAnswer").putExtra("id", "103")
				.putExtra("from", "error").putExtra("checkJhmm", false);
		a = Robolectric.buildActivity(NewAnswerActivity.class, intent).setup().get();
		a.findViewById(R.id.radio_xxjd).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("javascript:btnclick('xxjd')", url(a));

		// For a teacher the same click starts nothing and switches the tab directly.
		AppTestSupport.login("teacher01", "666666");
		a = open("loadDBAnswerHtml", "questId", "5006", "subject", "初中数学");
		a.findViewById(R.id.radio_xxjd).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("javascript:btnclick('xxjd')", url(a));
	}

	/** 纠错反馈 sends the ticked faults and the words by saveIdea, where the feedback list finds them; nothing ticked is refused. */
	@Test
	public void feedback() throws Exception {
		AppTestSupport.login("student01", "666666");
		NewAnswerActivity a = open("userAnswer", "id", "107", "fileName", "sx1001", "questTyle", "", "from", "");
		// img_btn opens the feedback dialog. Confirming it with nothing ticked or typed only shows
		// a toast and sends nothing.
		a.findViewById(R.id.img_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenSupport.waitForToast("您未提出任何意见");

		a.findViewById(R.id.img_btn).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		View form = shadowOf(dialog).getView();
		((CheckBox) form.findViewById(R.id.check_tow)).setChecked(true);
		((EditText) form.findViewById(R.id.edit_one)).setText("第二步看不懂");
		// The sent content is the ticked box's label followed by the typed words, each ending in a
		// comma: check_tow gives "答案提示太简单," and the text adds "第二步看不懂,".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenSupport.waitForToast("谢谢您的意见，我们将会尽快处理！");
		// Polled because the toast can appear before selectFeedback returns the new item.
		AppTestSupport.waitUntil(() -> sent("答案提示太简单,第二步看不懂,"));
	}

	/** Whether the user's feedback list (selectFeedback) holds that text. */
	static boolean sent(String content) throws Exception {
		// Reads student01's feedback list from the server and compares each item's content
		// exactly; an empty list gives false.
		JSONArray items = new JSONObject(AppTestSupport.post(W + "selectFeedback", "username", "student01", "censortime", "0"))
				.getJSONArray("item");
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getString("content").equals(content))
				return true;
		return false;
	}

	/** The page's micro-lesson opens in WeikeActivity when it exists; reading aloud follows the speaker toggle. */
	@Test
	public void microLessonAndReadingAloud() throws Exception {
		AppTestSupport.login("student01", "666666");
		NewAnswerActivity a = open("userAnswer", "id", "107", "from", "error");
		// Calls openWeiKe on the page's "external" bridge object, as the page's own script would,
		// with a topic and a subject.
		ScreenSupport.callBridge(a, R.id.list_web, "external", "openWeiKe", "一元一次方程", "初中数学");
		Intent lesson = ScreenSupport.waitForNext(a);
		assertEquals(WeikeActivity.class.getName(), lesson.getComponent().getClassName());
		// The video address is weikeUrl, the folder MATH for 初中数学, then the topic's CRC file name
		// with .mp4 appended.
		assertEquals(SystemConfig.weikeUrl + "MATH/" + StringCRCTransform.getCRCfilename("一元一次方程") + ".mp4", lesson.getStringExtra("url"));
		// The second call, for 全等三角形 with "200", starts no screen and only toasts 微课正在制作中.
		ScreenSupport.callBridge(a, R.id.list_web, "external", "openWeiKe", "全等三角形", "200");
		ScreenSupport.waitForToast("微课正在制作中");

		a.findViewById(R.id.weike_button).performClick();
		assertEquals("javascript:weLesson();", url(a));

		// TTS is switched off first, so that the first speaker click turns it on.
		new UserConfig(a).setTTSStatus(false);
		View speaker = a.findViewById(R.id.new_select_sound);
		assertEquals(View.VISIBLE, speaker.getVisibility());
		speaker.performClick();
		assertTrue(new UserConfig(a).getTTSStatus());
		// The main looper is drained before each bridge call, so isIdle afterwards reflects only
		// what that call posted. With TTS on, Get_ifly_str leaves work queued; with TTS off, it
		// leaves none.
		shadowOf(Looper.getMainLooper()).idle();
		ScreenSupport.callBridge(a, R.id.list_web, "zbtslast", "Get_ifly_str", "第1步：把解析式配方");
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		speaker.performClick();
		assertFalse(new UserConfig(a).getTTSStatus());
		shadowOf(Looper.getMainLooper()).idle();
		ScreenSupport.callBridge(a, R.id.list_web, "zbtslast", "Get_ifly_str", "第1步：把解析式配方");
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}
}
