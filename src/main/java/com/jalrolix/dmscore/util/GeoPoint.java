/*
 * A latitude and longitude pair in degrees, kept in public mutable fields, with a great-circle
 * distance in metres and a "lat,lng" text form.
 */
package com.jalrolix.dmscore.util;

import java.io.Serializable;

/**
 * A point on the earth in degrees.
 */
public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;

	public GeoPoint() {
	}

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Distance to another point in metres (haversine, mean earth radius). */
	public double distanceTo(GeoPoint other) {
		double r = 6371008.8;
		double dLat = Math.toRadians(other.latitude - latitude);
		double dLng = Math.toRadians(other.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// The central angle 2·atan2(√a, √(1−a)) is multiplied by the radius, so two points 1
		// degree of latitude apart come out at about 111,195 m.
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
