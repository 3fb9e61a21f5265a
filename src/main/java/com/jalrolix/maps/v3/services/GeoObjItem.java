/*
 * Holds one geographic result's name, address and position as three mutable fields, each filled by
 * its own setter after construction, with no other logic.
 */
package com.jalrolix.maps.v3.services;

import com.jalrolix.vtmsdk.geometry.LatLng;

/**
 * One geographic object in a GeoServiceResult: its name, its address and its position.
 */
public class GeoObjItem {
	private String name;
	private String address;
	private LatLng location;

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
