package com.prinotix.znjxpt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvaro.Util.MD5;
import com.lorvaro.config.SystemConfig;
import com.lorvaro.net.HttpJson;

/**
 * What the student work tests share: a list fragment shown as the menu shows it, a paper sent as
 * the teacher's screen sends it, answers handed in as the work page hands them in, and the rows
 * of a list.
 */
public class WorkTestSupport {

	/** Shows the fragment in a plain FragmentActivity, as MenuActivity shows its tabs. */
	public static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** teacher02 sends a paper to the students (a,b,) as Paper_SendHomeWork_Activity does; returns the sending's tag. */
	public static String send(String paperTag, String openAnswer, String students) throws Exception {
		String tag = UUID.randomUUID().toString();
		post(SystemConfig.PAPER_SERVER_URL + "sendHomeWork", "teacherId", "teacher02", "homeworkTag", tag, "paperTag", paperTag, "students", students,
				"homeworkMsg", "", "openAnswer", openAnswer);
		return tag;
	}

	/** Posts a form as the app's screens do: pairs of name and value. */
	public static String post(String url, String... pairs) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2)
			p.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return HttpJson.getJsonStr(url, "", p);
	}

	/** A page as the WebView gets it (UTF-8). */
	public static String page(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
		}
	}

	/** A question sent by photo from another device, as SendToAnswerActivity sends it; subject a code (201). */
	public static void ask(String userName, String password, String subject) throws Exception {
		BufferedImage photo = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(photo, "jpg", jpeg);
		post(SystemConfig.WEB_SERVER_URL + "newSendQuestImage", "userName", userName, "passWord", new MD5().getMD5ofStr(password),
				"subject", subject, "clientDeviceType", "2", "productType", "2", "grade", "9",
				"fdwFile", "<images>\n<image>\n" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\n</image>\n</images>");
	}

	/** The position of the list's row whose view shows that text, or -1. */
	public static int find(ListView list, int id, String text) {
		for (int i = 0; i < rows(list); i++)
			if (text(list, i, id).equals(text))
				return i;
		return -1;
	}

	/** The text of a view of a list's row. */
	public static String text(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The rows a list shows, its footer left out. */
	public static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}
}
