/*
 * Turns the camera app's result into a JPEG at a fixed path. processResult first reads the full
 * picture already written at that path, loaded scaled through ColorUtils and rotated by its EXIF
 * orientation in upright. If there is no such picture it uses the thumbnail bitmap in the Intent,
 * then overwrites the file with the result. The outcome lives in one flag that every is/has getter
 * returns. Read the getters only after processResult, or one of its two delegates, has run for the
 * current photo.
 */
package com.jalrolix.dmscore.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Finishes a photo taken with the camera app into a file: the picture at path is turned upright,
 * scaled down to fit maxSize x maxSize pixels and saved back there as JPEG. When the camera only
 * returned a small picture in the result (extra "data"), that one is saved instead.
 */
public class ImageCapture {

	private final Activity activity;
	private final String path;
	private final int maxSize;
	private boolean success;

	public ImageCapture(Activity activity, String path, int maxSize) {
		this.activity = activity;
		this.path = path;
		this.maxSize = maxSize;
	}

	/** Handles the camera's result; see isSuccess. */
	public void processResult(Intent data) {
		// The flag is reset first so that a previous photo's success never survives a failed or
		// empty result.
		success = false;
		try {
			File file = new File(path);
			Bitmap bitmap = null;
			// An empty file means the camera wrote nothing there, so the Intent's thumbnail is
			// tried next.
			if (file.isFile() && file.length() > 0) {
				bitmap = ColorUtils.loadScaledBitmap(path, maxSize, maxSize);
				if (bitmap != null) {
					bitmap = upright(bitmap, path);
				}
			}
			if (bitmap == null && data != null && data.getExtras() != null
					&& data.getExtras().get("data") instanceof Bitmap) {
				bitmap = ColorUtils.scaleBitmap((Bitmap) data.getExtras().get("data"), maxSize, maxSize);
			}
			if (bitmap == null) {
				return;
			}
			// The same file is overwritten. success takes compress's own return value, and any
			// exception resets it to false.
			try (FileOutputStream out = new FileOutputStream(file)) {
				success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} catch (Exception e) {
			DebugLog.error("ImageCapture", "photo not saved: " + e);
			success = false;
		}
	}

	public void handleResult(Intent data) {
		processResult(data);
	}

	public void setResultIntent(Intent data) {
		processResult(data);
	}

	/** Whether the photo was saved at the path. */
	public boolean isSuccess() {
		return success;
	}

	public boolean isSaved() {
		return success;
	}

	public boolean isCaptured() {
		return success;
	}

	public boolean hasImage() {
		return success;
	}

	public boolean isSucceeded() {
		return success;
	}

	private static Bitmap upright(Bitmap bitmap, String path) {
		try {
			// An EXIF read error ends in the catch and returns the unrotated bitmap. Orientation
			// values other than the three rotations map to 0 and leave the bitmap as it is.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) {
				return bitmap;
			}
			Matrix m = new Matrix();
			m.postRotate(degrees);
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (Exception e) {
			return bitmap;
		}
	}
}
