/*
 * Helpers for the paper tests: they read the server's list actions and create papers and scheduled
 * sendings directly on the server, so a test can set up data and check it without going through
 * the editor screens.
 */
package com.prinotix.znjxpt;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvaro.config.SystemConfig;

/** What the paper tests share: the server's lists as the app asks for them, and papers saved and scheduled as the editor does. */
public class PaperTestSupport {

	/**
	 * The row of a list call (loadNoSendPaperList, loadTeacherHomeWorkList, ...) for one user (key
	 * and name) whose field has that value, or null.
	 */
	public static JSONObject row(String action, String key, String userName, String field, String value) throws Exception {
		// Posts one key/value pair and parses the reply as a JSON array; the first row whose field
		// equals the value as a string wins, and getString throws if a row lacks the field.
		JSONArray rows = new JSONArray(AppTestSupport.post(SystemConfig.PAPER_SERVER_URL + action, key, userName));
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString(field).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	/** Saves a paper of teacher01 as the editor does (a test when it has a time); returns its tag. */
	public static String savePaper(String title, String times) throws Exception {
		// A random tag makes each call a new paper, so repeated runs never meet an older paper
		// with the same tag.
		String tag = UUID.randomUUID().toString();
		// A null times picks savePaper, which makes homework; any time picks saveOnlinePaper,
		// which makes a test. Both use questions 5004 and 5005.
		AppTestSupport.call(SystemConfig.PAPER_SERVER_URL + (times == null ? "savePaper" : "saveOnlinePaper"), "questIds", "5004,5005",
				"paperTags", tag, "paperTitle", title, "username", "teacher01", "times", times, "subject", "初中数学");
		return tag;
	}

	/** Schedules sending the paper to student01 at that time, as Paper_SendHomeWork_Activity does. */
	public static void schedule(String paperTag, String date) throws Exception {
		AppTestSupport.call(SystemConfig.PAPER_SERVER_URL + "saveTaskSendHomeWork", "paperTag", paperTag, "teacherId", "teacher01",
				"students", "student01,", "taskSendDate", date, "openAnswer", "1");
	}
}
