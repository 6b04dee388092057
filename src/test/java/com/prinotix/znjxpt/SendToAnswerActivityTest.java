/*
 * Sends a photographed question from SendToAnswerActivity through its grade and subject dialogs.
 * The first test pays for student03 and follows the question until it shows in FragmentAnswerList.
 * The second uses student02, whose expired account makes the server refuse the question, and
 * checks the missing grade and missing subject toasts on the way. Both tests work the dialogs only
 * through the latest one ShadowDialog holds, so each click goes to the dialog opened last.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorvaro.Util.UserConfig;
import com.lorvaro.wedgit.PullDownView;
import com.prinotix.camera.MyCamerasActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendToAnswerActivityTest {

	/** SendToAnswerActivity as OcrResultActivity and MscSoundResultActivity start it, on a photo. */
	static SendToAnswerActivity sending() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendToAnswerActivity.class)
				.putExtra("imagePath", AskingTestSupport.photo(Color.RED, null));
		return Robolectric.buildActivity(SendToAnswerActivity.class, intent).setup().get();
	}

	/** Picks a grade in the grade dialog as a finger does (the dialog takes only touched choices). */
	static void pickGrade(int position) {
		Spinner grade = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.send_grade);
		// The touch down marks the choice as the user's; without it the dialog ignores
		// setSelection.
		grade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		grade.setSelection(position);
		// Spinner selection callbacks are posted, so the looper is idled before the dialog is
		// confirmed.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sentQuestionShowsInTheQuestionList() throws Exception {
		AppTestSupport.pay("student03");
		AppTestSupport.login("student03", "666666");
		FragmentAnswerList fragment = new FragmentAnswerList();
		// The list is hosted first and watched at the end for the sent question.
		final ListView list = ((PullDownView) ScreenSupport.host(fragment).findViewById(R.id.listView)).getListView();
		SendToAnswerActivity activity = sending();

		activity.findViewById(R.id.btn_send).performClick();
		pickGrade(1);
		clickInDialog(R.id.dialog_left_btn);
		// Position 1 in the grade spinner stores grade "4" on the current user.
		assertEquals("4", new UserConfig(activity).getCurrentUser().getGrade());
		// grades up to 6 ask only 小学数学
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_xiaoshu).performClick();
		clickInDialog(R.id.dialog_left_btn);
		ScreenSupport.waitForDialog("题目发送成功，请注意接收答案！");
		// Once the question is sent, the photo file is deleted.
		assertFalse(new File(activity.filePath).exists());
		clickInDialog(R.id.dialog_left_btn);
		assertTrue(activity.isFinishing());

		// The list fills asynchronously; the wait ends when its first row shows the 小数 subject.
		AppTestSupport.waitUntil(() -> ScreenSupport.rows(list) > 0 && ScreenSupport.text(list, 0, R.id.text_questtype).equals("小数"));
		assertEquals("[未解答]", ScreenSupport.text(list, 0, R.id.text_state));
	}

	@Test
	public void gradeSubjectAndMembershipAreNeeded() throws Exception {
		AppTestSupport.login("student02", "123456");
		SendToAnswerActivity activity = sending();

		activity.findViewById(R.id.btn_send).performClick();
		// Confirming the grade dialog with nothing picked gives the toast and no subject dialog.
		clickInDialog(R.id.dialog_left_btn);
		assertEquals("您尚未选择年级,请选择年级", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_send).performClick();
		pickGrade(1);
		clickInDialog(R.id.dialog_left_btn);
		// The first click confirms the grade, the second confirms the subject dialog with no
		// subject chosen.
		clickInDialog(R.id.dialog_left_btn);
		assertEquals("你尚未选择任何科目，请选择具体科目", ShadowToast.getTextOfLatestToast());

		// the grade is kept: straight to the subject; the server takes no question from an expired account
		activity.findViewById(R.id.btn_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.radio_xiaoshu).performClick();
		clickInDialog(R.id.dialog_left_btn);
		ScreenSupport.waitForDialog("您的账号已经过期，请充值后再发送题目");
		// The refused send leaves the form open, so the photo can be retaken below.
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.btn_recamera).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyCamerasActivity.class.getName(), camera.getComponent().getClassName());
		// Retaking starts MyCamerasActivity in onlyCapture mode.
		assertEquals("onlyCapture", camera.getStringExtra("type"));
	}
}
