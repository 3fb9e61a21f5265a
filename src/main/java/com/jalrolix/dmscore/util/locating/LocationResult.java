/*
 * Holds one position fix as plain mutable fields that other code reads and overwrites in place.
 * set copies all five values from another fix, clear returns them to zeros and an empty provider,
 * and isKnown treats any non-zero coordinate as a real fix. Several getters return the same
 * latitude or longitude under different names, so code written against any of those names reads
 * the same two fields.
 */
package com.jalrolix.dmscore.util.locating;

import java.io.Serializable;

/**
 * A position fix of the device: latitude and longitude in degrees, accuracy in metres, the time
 * it was taken (ms since 1970) and the provider that gave it. 0/0 means no position yet.
 */
public class LocationResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private float accuracy;
	private long time;
	/**
	 * Starts as an empty string, the same value clear sets, so a new fix and a cleared one look
	 * alike.
	 */
	private String provider = "";

	public LocationResult() {
	}

	public LocationResult(double latitude, double longitude, float accuracy, long time, String provider) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.time = time;
		this.provider = provider;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLat() {
		return latitude;
	}

	public double getLng() {
		return longitude;
	}

	public double getCurrentLat() {
		return latitude;
	}

	public double getCurrentLng() {
		return longitude;
	}

	public double getCurrentLatitude() {
		return latitude;
	}

	public double getCurrentLongitude() {
		return longitude;
	}

	public double getVisitLatitude() {
		return latitude;
	}

	public double getVisitLongitude() {
		return longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public long getTime() {
		return time;
	}

	public String getProvider() {
		return provider;
	}

	/** True once a position has been found. */
	public boolean isKnown() {
		// A fix lying exactly at latitude 0 and longitude 0 counts as unknown. One non-zero
		// coordinate is enough to count as known: latitude 0.0 with longitude 105.8 is known.
		return latitude != 0 || longitude != 0;
	}

	/** Takes over another fix's values. */
	public void set(LocationResult other) {
		// Copies field by field instead of swapping objects, so every holder of this instance,
		// such as the profile's location that PositionManager fills, sees the new values.
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.accuracy = other.accuracy;
		this.time = other.time;
		this.provider = other.provider;
	}

	/** Back to "no position". */
	public void clear() {
		latitude = 0;
		longitude = 0;
		accuracy = 0;
		time = 0;
		provider = "";
	}
}
