/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): speech recognition. Nothing is
 * recorded: the "speech" is the text in simulatedSpeech, which startListening hands back, on the
 * main thread, as one final result in the SDK's JSON form. Empty text is reported as an error,
 * as the SDK does when nobody speaks.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
	/**
	 * What the user "says"; set it (e.g. in a test) before listening starts.
	 */
	public static String simulatedSpeech = "";
	// The SDK's code for "no speech heard".
	private static final int ERROR_NO_SPEECH = 10118;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return recognizer;
	}

	/**
	 * No engine here, so there is nothing to set.
	 */
	public void setParameter(String key, String value) {
	}

	public int startListening(final RecognizerListener listener) {
		final String speech = simulatedSpeech;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The iFlytek SDK also calls onVolumeChanged while it records; this stub never
				// does.
				listener.onBeginOfSpeech();
				listener.onEndOfSpeech();
				if (speech.length() == 0)
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
				else
					listener.onResult(new RecognizerResult(toJson(speech)), true);
			}
		});
		return 0;
	}

	public void cancel() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private static String toJson(String text) {
		try {
			JSONArray cw = new JSONArray().put(new JSONObject().put("w", text));
			JSONArray ws = new JSONArray().put(new JSONObject().put("cw", cw));
			return new JSONObject().put("ws", ws).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
