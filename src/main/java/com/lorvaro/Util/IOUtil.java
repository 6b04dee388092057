package com.lorvaro.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int n;
			while ((n = in.read(buff)) != -1) {
				bos.write(buff, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A file name is valid when it is not empty and has none of \ / : * ? " < > |.
	 */
	public static boolean isValidFileName(String fileName) {
		return fileName.length() > 0 && !fileName.matches(".*[\\\\/:*?\"<>|].*");
	}

	/**
	 * Writes the text as UTF-8 to the file at path, replacing it; missing folders are made.
	 */
	public static void SavedToText(Context context, String text, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
