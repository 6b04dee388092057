package com.prinotix.znjxpt;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;

/**
 * What the paper tests share: the server's lists as the app asks for them, a paper saved as the
 * editor saves one, and the page side of a screen: the address its WebView loaded and calls into
 * the bridge it registered.
 */
public class PaperTestSupport {

	/** The rows of a list call (loadNoSendPaperList, loadTeacherHomeWorkList, ...) for one user. */
	public static JSONArray list(String action, String key, String userName) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair(key, userName));
		return new JSONArray(HttpJson.getJsonStr(SystemConfig.PAPER_SERVER_URL, action, p));
	}

	/** The row of a list whose field has that value, or null. */
	public static JSONObject row(JSONArray rows, String field, String value) throws Exception {
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString(field).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	/** Saves a paper of teacher01 as the editor does (a test when it has a time); returns its tag. */
	public static String savePaper(String title, String times) throws Exception {
		String tag = UUID.randomUUID().toString();
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("questIds", "5004,5005"));
		p.add(new BasicNameValuePair("paperTags", tag));
		p.add(new BasicNameValuePair("paperTitle", title));
		p.add(new BasicNameValuePair("username", "teacher01"));
		if (times != null)
			p.add(new BasicNameValuePair("times", times));
		p.add(new BasicNameValuePair("subject", "初中数学"));
		if (!HttpJson.getJson(SystemConfig.PAPER_SERVER_URL, times == null ? "savePaper" : "saveOnlinePaper", p).getBoolean("success"))
			throw new AssertionError("paper not saved");
		return tag;
	}

	/** Schedules sending the paper to student01 at that time, as Paper_SendHomeWork_Activity does. */
	public static void schedule(String paperTag, String date) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("paperTag", paperTag));
		p.add(new BasicNameValuePair("teacherId", "teacher01"));
		p.add(new BasicNameValuePair("students", "student01,"));
		p.add(new BasicNameValuePair("taskSendDate", date));
		p.add(new BasicNameValuePair("openAnswer", "1"));
		if (!HttpJson.getJson(SystemConfig.PAPER_SERVER_URL, "saveTaskSendHomeWork", p).getBoolean("success"))
			throw new AssertionError("not scheduled");
	}

	/** The address the screen's WebView last loaded. */
	public static String url(Activity activity, int id) {
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
	}

	/** Calls a method of the bridge the screen's WebView registered under that name, as the page does. */
	public static void callBridge(Activity activity, int id, String name, String method, String... args) throws Exception {
		Object bridge = shadowOf((WebView) activity.findViewById(id)).getJavascriptInterface(name);
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}
}
