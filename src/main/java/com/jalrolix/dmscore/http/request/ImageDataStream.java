/*
 * Encodes an image file or bitmap into one byte array through JsonBuilder.encodeImage when the
 * object is built, together with the caption, reason and sql strings, and then serves those bytes
 * as an InputStream. The position field records how far the three-argument read has consumed,
 * while fillBuffer copies the whole array at once and ignores it. The path and bitmap constructors
 * that scale to 740 by 740 retry once after trimming the MemoryManager cache.
 */
package com.jalrolix.dmscore.http.request;

import android.graphics.Bitmap;

import cache.image.loader.memory.MemoryManager;

import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.IOException;
import java.io.InputStream;

public class ImageDataStream extends InputStream {
	/**
	 * Stays null if encoding failed without a retry, and every read method then returns -1.
	 */
	byte[] data = null;
	int position = 0;

	public ImageDataStream(String strDir, String path, String caption,
			String reason, String sql) throws Exception {
		try {
			data = JsonBuilder.encodeImage(strDir,
					ColorUtils.loadScaledBitmap(path, 740, 740), caption,
					reason, sql);
		} catch (OutOfMemoryError e) {
			DebugLog.errorStackTrace("", e);
			// Trims the shared image cache to free memory before the single retry, whose failure
			// propagates to the caller.
			MemoryManager.getInstance().getCache()
					.trim(MemoryManager.getInstance().memory);
			data = JsonBuilder.encodeImage(strDir,
					ColorUtils.loadScaledBitmap(path, 740, 740), caption,
					reason, sql);
		}
	}

	public ImageDataStream(String strDir, String path, String caption,
			String reason, String sql, String filePath) throws Exception {
		try {
			data = JsonBuilder.encodeImage(strDir,
					DialogUtils.loadBitmap(path), caption, reason, sql);
		} catch (OutOfMemoryError e) {
			// The error is only logged, so data stays null and the stream reads as empty.
			DebugLog.errorStackTrace("", e);
		}
	}

	public ImageDataStream(String strDir, Bitmap bitmap, String caption,
			String reason, String sql) throws Throwable {
		try {
			data = JsonBuilder.encodeImage(strDir,
					ColorUtils.scaleBitmap(bitmap, 740, 740), caption, reason,
					sql);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			MemoryManager.getInstance().getCache()
					.trim(MemoryManager.getInstance().memory);
			data = JsonBuilder.encodeImage(strDir,
					ColorUtils.scaleBitmap(bitmap, 740, 740), caption, reason,
					sql);
		}
	}

	@Override
	public void close() throws IOException {
	}

	/**
	 * The buffer must hold at least data.length bytes, and the returned count is the buffer's
	 * length, not the number of bytes copied.
	 */
	public int fillBuffer(byte[] buffer) {
		if (data == null) {
			return -1;
		}
		for (int i = 0; i < data.length; i++) {
			buffer[i] = data[i];
		}
		return buffer.length;
	}

	@Override
	public int read() throws IOException {
		return 0;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (data == null) {
			return -1;
		}
		// With 1000 bytes, position 900 and count 512, max is 100, so 100 bytes are copied and
		// position becomes 1000; the next call gets max 0 and returns -1.
		int max = Math.min(data.length - position, count);
		for (int i = 0; i < max; i++) {
			buffer[offset + i] = data[position + i];
		}
		position += max;
		return max != 0 ? max : -1;
	}
}
