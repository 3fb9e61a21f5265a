/*
 * Turns an encoded polyline string back into a list of coordinates in one static pass, keeping no
 * state between calls. Each point costs two variable-length numbers, latitude then longitude, and
 * both are added to running totals.
 */
package com.jalrolix.maps.v3.util;

import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the map services' answers.
 */
public class MapUtils {

	/**
	 * Decodes a string in the encoded polyline format (each latitude and longitude as a signed
	 * difference from the previous point, in 1e-5 degrees, written five bits a character from
	 * '?') into its points.
	 * @param encoded String, the encoded points; null gives an empty list
	 * @param points int, how many points the string is expected to hold (sizes the list)
	 * @return List<LatLng>, the decoded points in order
	 */
	public static List<LatLng> decodePoints(String encoded, int points) {
		// The expected count only sets the starting capacity, so a wrong count changes no result.
		List<LatLng> result = new ArrayList<LatLng>(points);
		if (encoded == null) {
			return result;
		}
		int index = 0;
		int len = encoded.length();
		int lat = 0;
		int lng = 0;
		// Each pass reads exactly two numbers, so a string that ends partway through a number
		// makes charAt throw StringIndexOutOfBoundsException.
		while (index < len) {
			int b;
			int shift = 0;
			int value = 0;
			do {
				b = encoded.charAt(index++) - 63;
				value |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Undoes the sign folding, where the lowest bit marks a negative value: 4 gives 2 and
			// 3 gives ~1, which is -2.
			lat += ((value & 1) != 0) ? ~(value >> 1) : (value >> 1);
			shift = 0;
			value = 0;
			do {
				b = encoded.charAt(index++) - 63;
				value |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((value & 1) != 0) ? ~(value >> 1) : (value >> 1);
			// The totals are whole units of 1e-5 degrees, so a total of 1079000 becomes 10.79.
			result.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return result;
	}
}
