/*
 * Small text helpers built on Apache Commons IO: reading a stream into a string, checking a file
 * name, and writing a string to a file.
 */
package com.lorvaro.Util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class IOUtil {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String read(InputStream in) throws IOException {
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			// Closed in finally, so the stream is closed even when reading throws.
			in.close();
		}
	}

	/**
	 * A file name is valid when it is not empty and has none of \ / : * ? " < > |.
	 */
	public static boolean isValidFileName(String fileName) {
		// matches() must cover the whole string, hence the .* on both sides. Example: "a.txt"
		// passes, while "a/b" and "" fail.
		return fileName.length() > 0 && !fileName.matches(".*[\\\\/:*?\"<>|].*");
	}

	/**
	 * Writes the text as UTF-8 to the file at path, replacing it; missing folders are made.
	 */
	public static void SavedToText(Context context, String text, String path) throws IOException {
		FileUtils.writeStringToFile(new File(path), text, "UTF-8");
	}
}
