package com.jalrolix.maps.v3.services;

import com.jalrolix.vtmsdk.geometry.LatLng;

/**
 * One geographic object in a GeoServiceResult: its name, its address and its position.
 */
public class GeoObjItem {
	private String name;
	private String address;
	private LatLng location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
}
