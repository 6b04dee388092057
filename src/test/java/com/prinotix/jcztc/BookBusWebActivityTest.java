/*
 * Robolectric tests of BookBusWebActivity. One runs the HEAD check for a page that exists, one
 * that is missing, a host with no answer and no network. The other follows the page's .doc
 * download into a viewer, or into the WPS offer through UpdateService when no viewer is found.
 */
package com.prinotix.jcztc;

import static com.prinotix.jcztc.JcztcTestSupport.pageCall;
import static com.prinotix.znjxpt.ScreenSupport.clickInDialog;
import static com.prinotix.znjxpt.ScreenSupport.dialogText;
import static com.prinotix.znjxpt.ScreenSupport.url;
import static com.prinotix.znjxpt.ScreenSupport.waitForNext;
import static com.prinotix.znjxpt.ScreenSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorvaro.Util.MD5forZhiShiDian;
import com.lorvaro.config.SystemConfig;
import com.prinotix.jcztc.config.ZNCPConfig;
import com.prinotix.services.UpdateService;
import com.prinotix.znjxpt.AppTestSupport;
import com.prinotix.znjxpt.R;
import com.prinotix.znjxpt.ScreenSupport;

@RunWith(RobolectricTestRunner.class)
public class BookBusWebActivityTest {

	/** The page of 1.1 正数和负数.doc, as BookTreeActivity sends it. */
	private static final String DOC_PAGE = "/52eftdochtml/bookmark/bookmark/sx7a%2Funit%201/" + MD5forZhiShiDian.md5("1-1") + ".htm";

	/**
	 * Opens the screen with the given url and the fixed title, as the book tree does.
	 */
	private static BookBusWebActivity open(String url) {
		Intent intent = new Intent().putExtra("url", url).putExtra("title", "1.1 正数和负数");
		return Robolectric.buildActivity(BookBusWebActivity.class, intent).setup().get();
	}

	/**
	 * The HEAD check asks for the address the page loads from: a page the server has is loaded, a
	 * missing one (404), a check with no answer and no network show the error layout.
	 */
	@Test
	public void pageCheckLoadsThePageOrShowsTheError() throws Exception {
		AppTestSupport.startServer();
		BookBusWebActivity a = open(DOC_PAGE);
		assertEquals("1.1 正数和负数", ((android.widget.TextView) a.findViewById(R.id.tv_head)).getText().toString());
		AppTestSupport.waitUntil(() -> url(a, R.id.bookmarkview) != null);
		// The loaded address is webSiteUrl followed by the path as it was given.
		assertEquals(SystemConfig.webSiteUrl + DOC_PAGE, url(a, R.id.bookmarkview));
		BookBusWebActivity html = open("/bookmark/bookmark/sx7a/unit 1/reading.htm");
		AppTestSupport.waitUntil(() -> url(html, R.id.bookmarkview) != null);
		// Only the raw space is encoded: "unit 1" becomes "unit%201" and the rest stays the same.
		assertEquals(SystemConfig.webSiteUrl + "/bookmark/bookmark/sx7a/unit%201/reading.htm", url(html, R.id.bookmarkview));

		BookBusWebActivity missing = open("/bookmark/bookmark/sx7a/unit 9/nosuch.htm");
		// A 404 answer removes the web view, so its id no longer resolves.
		AppTestSupport.waitUntil(() -> missing.findViewById(R.id.bookmarkview) == null);

		// a check that gets no answer shows it too
		String site = SystemConfig.webSiteUrl;
		// webSiteUrl is a shared static, so it is pointed at a dead host here and restored in
		// finally for later code.
		SystemConfig.webSiteUrl = "http://nosuch.example";
		try {
			BookBusWebActivity down = open(DOC_PAGE);
			AppTestSupport.waitUntil(() -> down.findViewById(R.id.bookmarkview) == null);
		} finally {
			SystemConfig.webSiteUrl = site;
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the check never starts, so the error layout is there right after
		// setup, without waiting.
		assertNull(open(DOC_PAGE).findViewById(R.id.bookmarkview));
	}

	/**
	 * The page's download link saves the .doc in the shelf's folder and opens it in a viewer; with
	 * no viewer the app offers WPS through UpdateService.
	 */
	@Test
	public void docDownloadOpensInAViewerOrOffersOne() throws Exception {
		AppTestSupport.login("student01", "666666");
		// The shelf screen is built first, since the doc is saved in the shelf's folder,
		// ZNCPConfig.bookbus_root.
		Robolectric.buildActivity(BookShelfActivity.class).setup();
		BookBusWebActivity a = open(DOC_PAGE);
		AppTestSupport.waitUntil(() -> url(a, R.id.bookmarkview) != null);
		String[] doc = pageCall(url(a, R.id.bookmarkview), "webactivity.downLoadDoc");
		BookBusWebActivity.MyJavaScript bridge = (BookBusWebActivity.MyJavaScript) web(a, R.id.bookmarkview).getJavascriptInterface("webactivity");
		bridge.downLoadDoc(doc[0], doc[1]);
		assertEquals("是否下载《1-1.doc》该文件？", dialogText());
		// The left dialog button confirms the download.
		clickInDialog(R.id.dialog_left_btn);
		Intent view = waitForNext(a);
		File file = new File(ZNCPConfig.bookbus_root, "1-1.doc");
		// openedDoc reads the file that the viewer intent points at, checking that the intent
		// names the saved file and that the file holds the document's text.
		assertEquals("大于0的数叫做正数，在正数前面加上负号的数叫做负数，0既不是正数也不是负数。",
				ScreenSupport.openedDoc(view, file));
		// The download must have closed its stream once the file was written.
		assertFalse(isOpen(file));

		// With strict activity checks Robolectric finds no viewer, so the screen falls back to
		// offering WPS.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		bridge.downLoadDoc(doc[0], doc[1]);
		clickInDialog(R.id.dialog_left_btn);
		AppTestSupport.waitUntil(() -> dialogText().startsWith("未安装"));
		// Confirming the offer starts UpdateService with WPS's name, icon and APK address.
		clickInDialog(R.id.dialog_left_btn);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("wps office", service.getStringExtra("appname"));
		assertEquals(R.drawable.toolswps, service.getIntExtra("applogo", 0));
		assertEquals(SystemConfig.webSiteUrl + "/androidTools/cn.wps.moffice.apk", service.getStringExtra("url"));
	}

	/** Whether this process still holds the file open (Linux lists a process's open files in /proc/self/fd). */
	private static boolean isOpen(File file) throws Exception {
		// Works only on Linux; each fd entry is a link to an open file, and toRealPath throws if
		// the file no longer exists.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				if (Files.isSymbolicLink(fd) && Files.readSymbolicLink(fd).equals(file.toPath().toRealPath()))
					return true;
		}
		return false;
	}
}
