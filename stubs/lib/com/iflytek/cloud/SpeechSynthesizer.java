/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): speech synthesis. No sound is made:
 * startSpeaking reports, on the main thread, the start and the end of speaking.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		synthesizer.mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return synthesizer;
	}

	/**
	 * No engine here, so there is nothing to set.
	 */
	public void setParameter(String key, String value) {
	}

	/**
	 * Unlike the iFlytek SDK, this stub ignores the text and makes no onBufferProgress or
	 * onSpeakProgress calls before onCompleted.
	 */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		mHandler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
