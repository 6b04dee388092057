/*
 * Turns one JSON dictation result into plain text by walking its ws array and taking one word from
 * each entry.
 */
package com.prinotix.znjxpt.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads iFlytek dictation results.
 */
public class JsonParser {

	/**
	 * Joins the words of one result {"ws":[{"cw":[{"w":"..."}]}]} into text; each "ws" entry
	 * contributes its first candidate word.
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// If a cw array is empty or malformed, the exception ends the loop and the catch
				// returns only the words joined so far.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Input that is not valid JSON gives an empty string, not null.
		return ret.toString();
	}
}
