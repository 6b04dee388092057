/*
 * Stand-in for the iFlytek speech SDK's dialog (com.iflytek.cloud.ui): what RecognizerDialog reports.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
