/*
 * Sets up what the host device gives the camera screens, and reads what the asking screens'
 * WebViews show. photo writes a solid-colour JPEG where the camera would. mediaStore registers a
 * minimal provider under MediaStore's authority, so any call made to it gets a content URI.
 * nextPage and answers turn a WebView's last loaded HTML into a count of answers; nextPage rests
 * on AppTestSupport.waitUntil, so it also runs the main looper while it waits.
 */
package com.prinotix.znjxpt;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.prinotix.znjxpt.util.MyUtil;

/**
 * What the tests of asking by photo, voice and text share: the host's camera (a photo of one
 * colour) and media store, and the result pages.
 */
public class AskingTestSupport {

	/**
	 * Takes a photo as the host's camera does: a JPEG of one colour (a question's printed picture,
	 * as the OCR stand-in sees it) at the camera path on the SD card, which is mounted.
	 */
	public static String photo(int color, String path) throws Exception {
		// Storage is mounted here as well, so photo works without the caller setting it first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null path means the app's own camera path, so the file lands where the camera screen
		// looks for it.
		File file = new File(path == null ? MyUtil.getCamarePath() : path);
		file.getParentFile().mkdirs();
		// A 640 by 480 ARGB_8888 bitmap filled with one colour is written at JPEG quality 90; the
		// returned path is the file written.
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/**
	 * The host's media store, as far as a camera intent with a file to write needs it: scanning a
	 * file gives a content URI for it.
	 */
	public static void mediaStore() {
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				// Every call, whatever its method, answers with the same content URI under
				// EXTRA_STREAM.
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
				return out;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				// The other operations give null or 0, since a camera intent with an output file
				// needs nothing more from the media store.
				return null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo binds the provider to the application and to its authority; the ProviderInfo
		// names only the authority.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registering under MediaStore.AUTHORITY routes the test's media store calls through the
		// content resolver to this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** Waits for a page other than the one shown before and returns its HTML. */
	public static String nextPage(WebView web, ShadowWebView.LoadDataWithBaseURL before) throws Exception {
		ShadowWebView shadow = shadowOf(web);
		// The comparison is by reference, so a new load counts even when its HTML equals the last
		// one. With before null, the first non-empty load ends the wait; an empty data string
		// keeps it waiting.
		AppTestSupport.waitUntil(() -> shadow.getLastLoadDataWithBaseURL() != before
				&& shadow.getLastLoadDataWithBaseURL().data.length() > 0);
		return shadow.getLastLoadDataWithBaseURL().data;
	}

	/** How many answers a result page offers. */
	public static int answers(String html) {
		// A limit of -1 keeps trailing empty parts, so parts minus one is the number of labels,
		// e.g. "x查看解答查看解答" splits into "x", "" and "", giving 2.
		return html.split("查看解答", -1).length - 1;
	}
}
