/*
 * Drives MscSoundResultActivity through its three ways of asking: typed text, simulated speech and
 * a camera photo. It checks the result pages its web_search WebView loads. Each test starts from
 * open(), which pays for and logs in student01, reports external storage as mounted and builds a
 * fresh activity. Pages are awaited with nextPage and counted with answers. more() must follow a
 * first search, since it waits for the page after the last one loaded. The photo tests hand each
 * intent and result between the search screen, LftCamera and DrawImageActivity themselves, because
 * Robolectric delivers activity results only through receiveResult.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AskingTestSupport.answers;
import static com.prinotix.znjxpt.AskingTestSupport.nextPage;
import static com.prinotix.znjxpt.AskingTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.camera.LftCamera;
import com.camera.snap.DrawImageActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.prinotix.znjxpt.util.MyUtil;
import com.prinotix.znjxpt.util.UMengCountHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MscSoundResultActivityTest {
	/**
	 * Rebuilt by open() before every test, so no screen state passes from one test to the next.
	 */
	MscSoundResultActivity activity;
	WebView web;

	@Before
	public void open() throws Exception {
		AppTestSupport.pay("student01");
		AppTestSupport.login("student01", "666666");
		// The photo tests write and read pictures on external storage, so it is reported mounted
		// before the activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the menu's analytics, which counts voice and photo searches
		MenuActivity.mUMengCountHelper = UMengCountHelper.getInstance(RuntimeEnvironment.getApplication(), "2");
		activity = Robolectric.buildActivity(MscSoundResultActivity.class).setup().get();
		web = (WebView) activity.findViewById(R.id.web_search);
	}

	String more() throws Exception {
		activity.findViewById(R.id.lay_more).performClick();
		// Passing the last loaded data makes nextPage wait for a newer load instead of handing
		// back the page of the first search.
		return nextPage(web, shadowOf(web).getLastLoadDataWithBaseURL());
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void typedTextFindsAnswersAndMore() throws Exception {
		((EditText) activity.findViewById(R.id.edittext)).setText("二次函数");
		// With text in the box this button runs a text search rather than the camera;
		// photoIsReadAndSearched shows the camera path with the box empty.
		activity.findViewById(R.id.btn_camera).performClick();
		// The first page holds 5 answers and the next one 8, while the spoken query below gets 7
		// on its second page, so the counts follow the query.
		assertEquals(5, answers(nextPage(web, null)));
		assertEquals(8, answers(more()));

		// Calls the page's "android" bridge object the way a click on an answer would, for
		// question sx1001.
		ScreenSupport.callBridge(activity, R.id.web_search, "android", "openAnswer", "sx1001", "200");
		assertEquals("查看答案后，此题将进入纠错本。", ScreenSupport.dialogText());
		// The left button accepts the warning that the question goes into the error book, and only
		// then is the answer screen started.
		ScreenSupport.clickInDialog(R.id.dialog_left_btn);
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		// With cmd soundAnswer, NewAnswerActivity loads searchNewAnswerBySid with fileName as sid
		// and passes source into the URL, as NewAnswerActivityTest checks.
		assertEquals("soundAnswer", answer.getStringExtra("cmd"));
		assertEquals("sx1001", answer.getStringExtra("fileName"));
		assertEquals("2", answer.getStringExtra("source"));
	}

	@Test
	public void spokenQuestionFindsAnswersAndMore() throws Exception {
		// Sets the text the recognizer reports as heard; the result page must then contain the
		// question that matches it.
		SpeechRecognizer.simulatedSpeech = "二次函数的顶点坐标";
		activity.findViewById(R.id.btn_yuyin).performClick();
		String page = nextPage(web, null);
		assertEquals(5, answers(page));
		assertTrue(page.contains("已知二次函数的顶点坐标为(2,-1)"));
		// Once a result is shown, new_layout is hidden and preview is shown.
		assertEquals(View.GONE, visibility(R.id.new_layout));
		assertEquals(View.VISIBLE, visibility(R.id.preview));
		assertEquals(7, answers(more()));
	}

	@Test
	public void photoIsReadAndSearched() throws Exception {
		// With the text box empty, the same button starts LftCamera for a result instead of
		// searching.
		activity.findViewById(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult shoot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LftCamera.class.getName(), shoot.intent.getComponent().getClassName());
		assertEquals("onlyCaptureForOcr", shoot.intent.getStringExtra("type"));

		// the app's camera: the host's surface appears, the shutter focuses and shoots
		LftCamera camera = Robolectric.buildActivity(LftCamera.class, shoot.intent).setup().get();
		// Robolectric never creates the preview surface, so the callback is called here with the
		// preview's own holder.
		camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.camera_preview)).getHolder());
		camera.findViewById(R.id.shutter_button).performClick();
		// mCamera is private. Reading it gives the Camera whose shadow can fire the auto-focus
		// callback the shutter waits on, and only after that callback does LftCamera start the
		// crop screen.
		Field lens = LftCamera.class.getDeclaredField("mCamera");
		lens.setAccessible(true);
		Camera hardware = (Camera) lens.get(camera);
		shadowOf(hardware).invokeAutoFocusCallback(true, hardware);
		Intent crop = shadowOf(camera).getNextStartedActivity();
		// The crop screen is told to read the picture from the app's camera path, the same path
		// photo() fills below.
		assertEquals(MyUtil.getCamarePath(), crop.getStringExtra("imagepath"));
		assertEquals("onlyCaptureForOcr", crop.getStringExtra("type"));

		// Robolectric's camera takes empty pictures: the photo of a question takes its place
		photo(Color.RED, null);
		DrawImageActivity draw = Robolectric.buildActivity(DrawImageActivity.class, crop).setup().get();
		draw.findViewById(R.id.Button_crop).performClick();
		// Two hand-fed results rebuild the device's chain: the crop result goes back to LftCamera,
		// which then finishes, and LftCamera's own result goes back to the search screen.
		shadowOf(camera).receiveResult(crop, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
		assertTrue(camera.isFinishing());
		shadowOf(activity).receiveResult(shoot.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		// Waits for the page loaded after the photo's text was read and searched.
		String page = nextPage(web, shadowOf(web).getLastLoadDataWithBaseURL());
		// The text read from the photo is shown in text_soundResult and also appears in the
		// results page.
		assertEquals("求二次函数y=x²-4x+3的顶点坐标。", ((TextView) activity.findViewById(R.id.text_soundResult)).getText().toString());
		assertTrue(page.contains("求二次函数y=x²-4x+3的顶点坐标。"));
		// A successful read shows both the not-found button and the more row.
		assertEquals(View.VISIBLE, visibility(R.id.btn_notFound));
		assertEquals(View.VISIBLE, visibility(R.id.lay_more));
	}

	@Test
	public void unreadablePhotoGoesToATeacher() throws Exception {
		activity.findViewById(R.id.btn_camera).performClick();
		// The camera intent is taken off the started list only so that it can be named when the
		// result is fed back; LftCamera is not run here.
		Intent shoot = shadowOf(activity).getNextStartedActivity();
		// the camera gives back a photo that shows no question
		Intent photo = new Intent().putExtra("imagePath", photo(Color.WHITE, null));
		shadowOf(activity).receiveResult(shoot, 20, photo);
		// Reading the blank photo ends some time after the result arrives, so the test polls for
		// error_show instead of asserting at once.
		AppTestSupport.waitUntil(() -> visibility(R.id.error_show) == View.VISIBLE);
		assertEquals(View.GONE, visibility(R.id.scro_view));
		assertEquals(View.GONE, visibility(R.id.lay_more));

		// From the error view, btn_notFound starts SendToAnswerActivity for a result, with the
		// camera path as the image.
		activity.findViewById(R.id.btn_notFound).performClick();
		ShadowActivity.IntentForResult send = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SendToAnswerActivity.class.getName(), send.intent.getComponent().getClassName());
		assertEquals(MyUtil.getCamarePath(), send.intent.getStringExtra("imagePath"));
	}
}
