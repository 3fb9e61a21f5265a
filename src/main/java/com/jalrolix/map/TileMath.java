/*
 * Converts latitude and longitude to Web Mercator tile indices and lists every tile covering a
 * south-west/north-east box over a range of zoom levels. It builds a URL for each tile from a
 * fixed template and queues each one on the Universal Image Loader singleton with one shared
 * listener. Helpers map tile indices back to edge coordinates, and PlaceInfo is a serializable
 * labelled location.
 */
package com.jalrolix.map;

import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class TileMath {

	public static final int DEFAULT_ZOOM = 11;
	public static final int MAX_ZOOM = 20;
	/**
	 * Caps how many levels above zoom - 1 getTilesInBounds adds.
	 */
	public static final int MAX_ZOOM_SPAN = 4;

	public static void downloadTiles(List<TileCoord> tiles, ImageLoadingListener params) {
		// A null list loads nothing.
		if (tiles != null) {
			for (TileCoord tile : tiles) {
				String url = buildTileUrl(tile.tileX, tile.tileY, tile.zoom);
				ImageLoader.getInstance().loadImage(url, params);
			}
		}
	}

	public static List<TileCoord> getTilesInBounds(LatLng NE, LatLng SW, int zoom, int zoomSpan) {
		List<TileCoord> l = new ArrayList<TileCoord>();
		// bound inside
		// bound NE north east, direction East, direction North
		// bound SW south west,........
		int min_zoom = zoom - 1;
		// Levels run from zoom - 1 up to at most four more, capped at MAX_ZOOM; e.g. zoom 11 with
		// span 2 gives 10..12, span 9 gives 10..14, and a negative span gives an empty list.
		int max_zoom = Math.min(min_zoom + Math.min(zoomSpan, MAX_ZOOM_SPAN), MAX_ZOOM);
		boolean isFirst = true;
		for (int z = min_zoom; z <= max_zoom; z++) {
			TileCoord SWCoord = toTileCoord(SW.getLatitude(), SW.getLongitude(), z);
			TileCoord NECoord = toTileCoord(NE.getLatitude(), NE.getLongitude(), z);
			int minTileX = Math.min(SWCoord.tileX, NECoord.tileX);
			int maxTileX = Math.max(SWCoord.tileX, NECoord.tileX);
			int minTileY = Math.min(SWCoord.tileY, NECoord.tileY);
			int maxTileY = Math.max(SWCoord.tileY, NECoord.tileY);

			// ve o ngoai hinh chu nhat bao ao SW NE
			minTileX = isFirst ? minTileX - 1 : minTileX;
			maxTileX = isFirst ? maxTileX + 1 : maxTileX;
			minTileY = isFirst ? minTileY - 1 : minTileY;
			maxTileY = isFirst ? maxTileY + 1 : maxTileY;
			isFirst = false;

			for (int x = minTileX; x <= maxTileX; x++) {
				for (int y = minTileY; y <= maxTileY; y++) {
					TileCoord tile = new TileCoord(x, y, z);
					l.add(tile);
				}
			}
		}
		return l;
	}

	public static TileCoord toTileCoord(double lat, double lon, int zoom) {
		// Example at zoom 1, lat 0, lon 0: x = floor(180/360*2) = 1 and y = floor((1-0)/2*2) = 1.
		int xtile = (int) Math.floor((lon + 180) / 360 * (1 << zoom));
		int ytile = (int) Math.floor((1 - Math.log(Math.tan(Math.toRadians(lat)) + 1 / Math.cos(Math.toRadians(lat))) / Math.PI) / 2 * (1 << zoom));
		// Clamping keeps lon 180 and latitudes beyond the Mercator limit inside 0..2^zoom-1.
		if (xtile < 0) {
			xtile = 0;
		}
		if (xtile >= (1 << zoom)) {
			xtile = ((1 << zoom) - 1);
		}
		if (ytile < 0) {
			ytile = 0;
		}
		if (ytile >= (1 << zoom)) {
			ytile = ((1 << zoom) - 1);
		}
		return new TileCoord(xtile, ytile, zoom);
	}

	public static String buildTileUrl(int x, int y, int zoom) {
		return String.format("http://mt3.google.com/vt/lyrs=m&x=%1$s&y=%2$s&z=%3$s&s=Ga", x, y, zoom);
	}

	static double tileYToLatitude(int pixelY, int zoom) {
		// Gives the latitude of the northern edge of tile row pixelY; row 0 gives about 85.05
		// degrees.
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI - (2 * Math.PI * pixelY) / Math.pow(2, zoom))));
	}

	static double tileXToLongitude(int pixelX, int zoom) {
		// Gives the western-edge longitude of tile column pixelX: 0 gives -180 and 2^zoom gives
		// 180.
		return pixelX / Math.pow(2, zoom) * 360.0 - 180;
	}

	public static class TileCoord {
		public int tileX;
		public int tileY;
		public int zoom;

		public TileCoord(int x, int y, int z) {
			this.tileX = x;
			this.tileY = y;
			this.zoom = z;
		}

		@Override
		public String toString() {
			return String.format("x: %d y:%d z:%d", tileX, tileY, zoom);
		}
	}

	public static class PlaceInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		public String label;
		public double latitude;
		public double longitude;
		public float zoom;

		public PlaceInfo(String label, double latitude, double longitude, float zoom) {
			this.label = label;
			this.latitude = latitude;
			this.longitude = longitude;
			this.zoom = zoom;
		}

		@Override
		public String toString() {
			// Falls back to "Unknown data" when StringUtils.isEmpty reports the label empty.
			return (!StringUtils.isEmpty(label) ? String.valueOf(label) : "Unknown data");
		}
	}

}
