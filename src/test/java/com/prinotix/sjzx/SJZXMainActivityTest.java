package com.prinotix.sjzx;

import static com.prinotix.znjxpt.AppTestSupport.login;
import static com.prinotix.znjxpt.AppTestSupport.waitUntil;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.lorvaro.Util.MD5forZhiShiDian;
import com.prinotix.sjzx.utils.NetUtil;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;

@RunWith(RobolectricTestRunner.class)
public class SJZXMainActivityTest {

	/**
	 * Reads every entry of the spinner's adapter as text, including the placeholder at position 0.
	 */
	static List<String> items(Spinner s) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++)
			list.add(s.getAdapter().getItem(i).toString());
		return list;
	}

	static void select(Spinner s, int position) {
		// Selection listeners run through the main looper, so idling makes the dependent spinners
		// react before the test reads them.
		s.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A paid student lists ten-year papers by subject and year and opens one, with the answer
	 * address riding along. The automatic paper's title and addresses follow the chosen subject.
	 * The paid account may then switch to the teachers' tab.
	 */
	@Test
	public void tenYearPapersAreListedBySubjectAndYearAndOpen() throws Exception {
		AppTestSupport.pay("student03");
		login("student03", "666666");
		SJZXMainActivity a = Robolectric.buildActivity(SJZXMainActivity.class).setup().get();
		Spinner subject = a.findViewById(R.id.spClass1), year = a.findViewById(R.id.spYear1), title = a.findViewById(R.id.spTitle1);
		// The spinners fill asynchronously, and a count above 1 means entries beyond the
		// placeholder have arrived.
		waitUntil(() -> subject.getCount() > 1);
		assertEquals(Arrays.asList("请选择", "数学", "物理", "化学"), items(subject));
		assertEquals(Arrays.asList("请选择", "2013", "2012"), items(year));
		// the trial link is only for trial users
		assertFalse(a.findViewById(R.id.tiyan_text).performClick());

		// The title list loads only once both the subject and the year are chosen.
		select(subject, 1);
		select(year, 1);
		waitUntil(() -> title.getCount() > 1);
		assertEquals(Arrays.asList("请选择", "2013年北京市中考数学试卷", "2013年上海市中考数学试卷"), items(title));
		a.findViewById(R.id.btnOpen1).performClick();
		// Opening with the placeholder still selected shows a toast and starts nothing.
		assertEquals("- 请选择一份试卷", ShadowToast.getTextOfLatestToast());

		select(title, 2);
		a.findViewById(R.id.btnOpen1).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Type 0 tells WebActivity this is a ten-year paper.
		assertEquals(0, web.getIntExtra("type", -1));
		assertEquals("2013年上海市中考数学试卷", web.getStringExtra("title"));
		// The query carries the year, the escaped exam name and the subject code, which is shuxue
		// for 数学. The answer address adds td, whose value varies, so the replaceAll below compares
		// only what comes before it.
		String query = "?years=2013&examName=" + NetUtil.escape("2013年上海市中考数学试卷") + "&kemu=shuxue";
		assertEquals("http://www.portal.example/bookmark/tenyears/context.asp" + query, web.getStringExtra("url"));
		assertEquals("http://www.portal.example/bookmark/tenyears/anwser.asp" + query + "&td=",
				web.getStringExtra("answerurl").replaceAll("td=.*", "td="));

		// the auto paper follows the subject: 数学 first, 理化 for the others, a new one each time
		a.findViewById(R.id.btnAutoOpen1).performClick();
		web = shadowOf(a).getNextStartedActivity();
		assertEquals("数学自动组卷", web.getStringExtra("title"));
		assertEquals("http://www.portal.example/bookmark/tenyears/androidAutoExam.asp?sum=1", web.getStringExtra("url"));
		// Position 3 is 化学, so the auto paper becomes 理化 and its answer address changes with it.
		select(subject, 3);
		a.findViewById(R.id.btnAutoOpen1).performClick();
		web = shadowOf(a).getNextStartedActivity();
		assertEquals("理化自动组卷", web.getStringExtra("title"));
		assertEquals("http://www.portal.example/bookmark/tenyears/autoExamAnwserLH.asp?td=2", web.getStringExtra("answerurl"));

		// a member (popedom 1) opens the teachers' tab
		((TabWidget) a.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		// The tab click takes effect only for this paid account; the next test shows an unpaid one
		// held on tab 0.
		assertEquals(1, ((TabHost) a.findViewById(android.R.id.tabhost)).getCurrentTab());
	}

	@Test
	public void teachersTabIsLockedAndStudentsTabOffersTheSubjectsOfTheGrade() throws Exception {
		// student01 is unpaid, and the userType extra "tiyan" marks a trial user, which makes the
		// trial link live.
		login("student01", "666666");
		SJZXMainActivity a = Robolectric.buildActivity(SJZXMainActivity.class,
				new Intent().putExtra("userType", "tiyan")).setup().get();
		waitUntil(() -> ((Spinner) a.findViewById(R.id.spClass1)).getCount() > 1);
		TabHost host = a.findViewById(android.R.id.tabhost);
		TabWidget tabs = a.findViewById(android.R.id.tabs);

		// an unpaid student's popedom is not 1: the teachers' tab offers the upgrade instead
		tabs.getChildAt(1).performClick();
		// The tab stays at 0, and the dialog's left button starts a view intent for the portal's
		// address.
		assertEquals(0, host.getCurrentTab());
		assertEquals("当前为体验用户，即刻成为正式用户学习全部内容吧！", dialogText());
		clickInDialog(R.id.dialog_left_btn);
		assertEquals(Uri.parse("http://www.exam-portal.example"), shadowOf(a).getNextStartedActivity().getData());
		// a trial user's link goes there too
		a.findViewById(R.id.tiyan_text).performClick();
		assertEquals(Uri.parse("http://www.exam-portal.example"), shadowOf(a).getNextStartedActivity().getData());

		// The students' tab opens for any user and fills its grade list asynchronously.
		tabs.getChildAt(2).performClick();
		assertEquals(2, host.getCurrentTab());
		Spinner grade = a.findViewById(R.id.spGrade3), subject = a.findViewById(R.id.spClass3), title = a.findViewById(R.id.spTitle3);
		waitUntil(() -> grade.getCount() > 1);
		assertEquals(Arrays.asList("请选择", "七年级", "八年级", "九年级"), items(grade));
		// Grade position 2 is 八年级, which offers only the subjects that grade has.
		select(grade, 2);
		assertEquals(Arrays.asList("请选择", "数学", "物理"), items(subject));
		select(subject, 2);
		waitUntil(() -> title.getCount() > 1);
		assertEquals(Arrays.asList("请选择", "八年级物理第一单元测试", "八年级物理期中考试"), items(title));
		select(title, 2);
		a.findViewById(R.id.btnOpen3).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(2, web.getIntExtra("type", -1));
		// For 八年级 (8) and 物理 (wuli), the page is the MD5 of the exam name plus .htm. The file in
		// the same folder uses the Uri-encoded name plus .doc.
		assertEquals("http://www.portal.example/52eftdochtml/bookmark/ExamCenter/stexamname/8/wuli/"
				+ MD5forZhiShiDian.md5("八年级物理期中考试") + ".htm", web.getStringExtra("url"));
		assertEquals("/ExamCenter/stexamname/8/wuli/" + Uri.encode("八年级物理期中考试") + ".doc", web.getStringExtra("file"));
	}
}
