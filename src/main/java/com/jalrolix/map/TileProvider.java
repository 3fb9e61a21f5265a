package com.jalrolix.map;

import android.graphics.Bitmap;

import com.jalrolix.dmscore.util.DebugLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Base for tile sources whose subclasses build one URL per tile; tile width and height are fixed
 * at construction.
 */
public abstract class TileProvider {
	private final int tileX;
	private final int tileY;

	public TileProvider(int tileWidth, int tileHeight) {
		tileX = tileWidth;
		tileY = tileHeight;
	}

	/**
	 * @param tileX x tile
	 * @param tileY y tile
	 * @param zoom zoom level
	 * @return url
	 */
	public abstract String getTileUrl(int tileX, int tileY, int zoom);

	/** PNG bytes of the cached tile, or null. */
	private byte[] loadTile(final int x, final int y, final int zoom) {
		// Construct the URL for the desired tile
		final String url = getTileUrl(x, y, zoom);
		// The URL is also the cache key, so getTileUrl must return the same string for the same x,
		// y and zoom.
		DebugLog.debug("getTileImage", "tileUrl" + url);
		try {
			File cachedImage = ImageLoader.getInstance().getDiskCache().get(url);
			// If the image exists in cache, return
			if (cachedImage != null && cachedImage.exists()) {
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
				if (bitmap == null) {
					DebugLog.debug("getTileImage", "bitmap null");
					return null;
				} else {
					DebugLog.debug("getTileImage", "bitmap not null");
					final ByteArrayOutputStream buf = new ByteArrayOutputStream();
					// Re-encodes the cached bitmap as PNG; the quality 100 has no effect on PNG.
					// Any error returns null.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, buf);
					return buf.toByteArray();
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return null;

	}

}
