/*
 * Stand-in for the iFlytek speech SDK's dictation dialog (com.iflytek.cloud.ui): shows no window;
 * show() listens through a stand-in SpeechRecognizer and passes its result or error on.
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * Only results and errors reach the listener from setListener, so it must be set before any
 * arrives; the recognizer's other callbacks are dropped.
 */
public class RecognizerDialog {
	private SpeechRecognizer mRecognizer;
	private RecognizerDialogListener mListener;

	public RecognizerDialog(Context context, InitListener listener) {
		mRecognizer = SpeechRecognizer.createRecognizer(context, listener);
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		mRecognizer.startListening(new RecognizerListener() {
			@Override
			public void onBeginOfSpeech() {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				mListener.onResult(results, isLast);
			}

			@Override
			public void onVolumeChanged(int volume) {
			}

			@Override
			public void onError(SpeechError error) {
				mListener.onError(error);
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		});
	}
}
