/*
 * Checks that DownLoadService finishes a download whose length the server never states, and then
 * asks Android to install the saved file. A local HttpServer sends the body in chunks. The test
 * starts the service through Robolectric, waits for SystemConfig.START_UPDATE to fall back to
 * false, and reads the activity Intent the service started. START_UPDATE and ALBUM_PATH are static
 * state shared with the service, so the finally block resets the flag for later tests.
 */
package com.prinotix.znjxpt.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;

import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {

	/** A server that sends the update in chunks tells no length: the download still ends and installs. */
	@Test
	public void anUpdateOfUnknownLengthIsInstalled() throws Exception {
		HttpServer server = chunked("an update".getBytes());
		try {
			new File(SystemConfig.ALBUM_PATH).mkdirs();
			// The assertion expects update.apk in ALBUM_PATH, so that folder is created and
			// Robolectric's external storage is pointed at it.
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(SystemConfig.ALBUM_PATH));
			// This must be true before the start, because the test waits for it to turn false;
			// left false, the wait would return before the download ends.
			SystemConfig.START_UPDATE = true;
			Intent start = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class).putExtra("filename", "update")
					.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk");
			DownLoadService service = Robolectric.buildService(DownLoadService.class, start).create().get();
			// buildService(...).create() runs only onCreate, so onStartCommand is called by hand
			// with the same Intent.
			service.onStartCommand(start, 0, 1);
			AppTestSupport.waitUntil(() -> !SystemConfig.START_UPDATE);
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("file://" + new File(SystemConfig.ALBUM_PATH, "update.apk"), install.getDataString());
		} finally {
			server.stop(0);
			SystemConfig.START_UPDATE = false;
		}
	}

	/** A local server that answers every request with the bytes, sent in chunks (no Content-Length). */
	private static HttpServer chunked(final byte[] body) throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort(); backlog 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes the JDK server use chunked transfer encoding, so no
			// Content-Length header is sent; -1 would mean no body at all.
			ex.sendResponseHeaders(200, 0);
			// Closing the body stream sends the final empty chunk; without it the client would
			// keep waiting for more.
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
