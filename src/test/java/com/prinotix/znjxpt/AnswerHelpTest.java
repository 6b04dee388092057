/*
 * Drives Answer_Help's two ways of asking under Robolectric, each after a real login through
 * AppTestSupport. The photo path follows intents from screen to screen: the photo button starts
 * MyCamerasActivity with type captureAndOcr. That screen asks the host camera for a picture in an
 * output file, and a good result goes on to DrawImageActivity with the same file path and type. A
 * cancelled shot closes the camera screen instead. The voice path sets
 * SpeechRecognizer.simulatedSpeech before each click, follows the recognised text into
 * SoundActivity, counts the answers on its WebView pages and calls the page's JavaScript bridge to
 * open one answer.
 */
package com.prinotix.znjxpt;

import static com.prinotix.znjxpt.AskingTestSupport.answers;
import static com.prinotix.znjxpt.AskingTestSupport.nextPage;
import static com.prinotix.znjxpt.AskingTestSupport.photo;
import static com.prinotix.znjxpt.ScreenSupport.callBridge;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.camera.snap.DrawImageActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.prinotix.camera.MyCamerasActivity;
import com.prinotix.znjxpt.page.Answer_Help;
import com.prinotix.znjxpt.page.SoundActivity;

/** 智能答疑 (Answer_Help): asking by photo through the camera, and by voice (SoundActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerHelpTest {

	@Test
	public void photoGoesThroughTheCameraToCropping() throws Exception {
		AppTestSupport.login("student01", "666666");
		Answer_Help help = Robolectric.buildActivity(Answer_Help.class).setup().get();
		help.findViewById(R.id.btn_photo).performClick();
		Intent camera = shadowOf(help).getNextStartedActivity();
		assertEquals(MyCamerasActivity.class.getName(), camera.getComponent().getClassName());
		// The same type extra must come out unchanged on the cropping intent, which is checked
		// further down.
		assertEquals("captureAndOcr", camera.getStringExtra("type"));

		// The camera screen issues its capture request while it is being set up, so mounted
		// storage and a media store provider must exist before buildActivity runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AskingTestSupport.mediaStore();
		MyCamerasActivity cameras = Robolectric.buildActivity(MyCamerasActivity.class, camera).setup().get();
		ShadowActivity.IntentForResult shot = shadowOf(cameras).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertTrue(shot.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		// the host's camera saves its photo in the file it was given
		String path = photo(Color.RED, null);
		// The result carries null data, so the path handed on to cropping can only be the file the
		// camera screen chose; photo(…, null) writes exactly there and must run before the result
		// is delivered.
		shadowOf(cameras).receiveResult(shot.intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(cameras).getNextStartedActivity();
		assertEquals(DrawImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(path, crop.getStringExtra("imagepath"));
		assertEquals("captureAndOcr", crop.getStringExtra("type"));

		// no photo taken: the camera screen closes
		cameras = Robolectric.buildActivity(MyCamerasActivity.class, camera).setup().get();
		// A fresh screen built from the same intent makes its own capture request, which is then
		// answered with RESULT_CANCELED.
		shot = shadowOf(cameras).getNextStartedActivityForResult();
		shadowOf(cameras).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		assertTrue(cameras.isFinishing());
	}

	@Test
	public void spokenQuestionFindsAnswers() throws Exception {
		AppTestSupport.login("student01", "666666");
		Answer_Help help = Robolectric.buildActivity(Answer_Help.class).setup().get();
		// An empty recognition result must start no screen, so nothing is searched for an empty
		// question.
		SpeechRecognizer.simulatedSpeech = "";
		help.findViewById(R.id.btn_yuyin).performClick();
		// A condition that is already true makes waitUntil idle the main looper once, which
		// delivers whatever the click posted.
		AppTestSupport.waitUntil(() -> true);
		assertNull(shadowOf(help).getNextStartedActivity());

		SpeechRecognizer.simulatedSpeech = "二次函数的顶点坐标";
		help.findViewById(R.id.btn_yuyin).performClick();
		Intent sound = waitForNext(help);
		assertEquals(SoundActivity.class.getName(), sound.getComponent().getClassName());
		// The recognised text travels to SoundActivity as the key extra.
		assertEquals("二次函数的顶点坐标", sound.getStringExtra("key"));

		SoundActivity answers = Robolectric.buildActivity(SoundActivity.class, sound).setup().get();
		WebView web = (WebView) answers.findViewById(R.id.sound_web_search);
		// With null as the page shown before, nextPage ends at the first non-empty page; answers
		// counts its 查看解答 links, five for this question.
		String page = nextPage(web, null);
		assertEquals(5, answers(page));
		assertTrue(page.contains("已知二次函数的顶点坐标为(2,-1)"));

		answers.findViewById(R.id.sound_btn_search).performClick();
		// Passing the page shown before makes nextPage wait for a new load; the search button's
		// page offers two answers.
		assertEquals(2, answers(nextPage(web, shadowOf(web).getLastLoadDataWithBaseURL())));

		// callBridge invokes openQuest on the interface named android of that WebView, as the
		// page's script would; the source argument 200 comes out as "2" in the intent.
		callBridge(answers, R.id.sound_web_search, "android", "openQuest", "sx1005", "200");
		Intent answer = shadowOf(answers).getNextStartedActivity();
		assertEquals(NewAnswerActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("soundAnswer", answer.getStringExtra("cmd"));
		assertEquals("sx1005", answer.getStringExtra("fileName"));
		assertEquals("2", answer.getStringExtra("source"));
	}
}
