/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): its set-up. There is no iFlytek
 * service here; the stand-in recognizer and synthesizer do without one.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	/**
	 * Ignores params, where the SDK takes its appid.
	 */
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}

	/**
	 * The stand-in synthesizer needs no speech service app, so it counts as installed.
	 */
	public boolean checkServiceInstalled() {
		return true;
	}
}
