/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud): an error of recognition or synthesis.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * The code only goes into the message here; the SDK's SpeechError also returns it from
	 * getErrorCode.
	 */
	public SpeechError(int code, String description) {
		super(description + " (" + code + ")");
	}
}
