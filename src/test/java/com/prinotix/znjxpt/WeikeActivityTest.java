/*
 * Plays a lesson in WeikeActivity with Robolectric's fake media player and checks that the bottom
 * button pauses what the centre button started. The player's state is read through reflection on
 * the activity's private player field and the shadow of its MediaPlayer.
 */
package com.prinotix.znjxpt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.media.MediaPlayer;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.wedgit.Player;

@RunWith(RobolectricTestRunner.class)
public class WeikeActivityTest {

	/** Started with the centre button, the lesson pauses at the bottom button's press. */
	@Test
	public void bottomButtonPausesWhatTheCentreButtonStarted() throws Exception {
		String url = SystemConfig.weikeUrl + "MATH/lesson.mp4";
		// Registers a 60-second media entry with no delay for the URL; without it the shadow
		// player has no media for that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		WeikeActivity lesson = Robolectric.buildActivity(WeikeActivity.class, new Intent().putExtra("url", url)).setup().get();
		lesson.findViewById(R.id.center_Play).performClick();
		// Playback begins asynchronously, so the test waits for STARTED before pressing the other
		// button.
		AppTestSupport.waitUntil(() -> state(lesson) == State.STARTED);

		lesson.findViewById(R.id.btnPlayUrl).performClick();
		assertEquals(State.PAUSED, state(lesson));
	}

	private static State state(WeikeActivity lesson) throws Exception {
		// player is private, so reflection reads it; renaming the field breaks this helper.
		Field player = WeikeActivity.class.getDeclaredField("player");
		player.setAccessible(true);
		MediaPlayer media = ((Player) player.get(lesson)).mediaPlayer;
		return shadowOf(media).getState();
	}
}
