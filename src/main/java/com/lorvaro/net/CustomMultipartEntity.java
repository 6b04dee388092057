/*
 * Wraps the stream that MultipartEntity writes its body to in a CountingOutputStream, so every
 * write goes through a counter. The counter reports the running byte total to the listener after
 * each write.
 */
package com.lorvaro.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that tells its listener how many bytes it has written so far.
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter for each call, so writing the entity again counts from zero.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	// counts the bytes going through and reports the running total
	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Overriding the array write matters: FilterOutputStream's own version would pass the
			// bytes one at a time through write(int).
			out.write(b, off, len);
			transferred += len;
			// Runs on whatever thread writes the entity, once per chunk, with the total so far
			// rather than the chunk size.
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
