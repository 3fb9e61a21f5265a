/*
 * Read-only holder: name, address and location have getters only, so each stays null unless filled
 * reflectively. Check location before decoding it.
 */
package com.jalrolix.maps.v3.object;

/**
 * One place found by the geocoding service: its name, its address and its position as an encoded
 * point string (decoded with MapUtils.decodePoints).
 */
public class Location {
    private String name;
    private String address;
    private String location;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }
}
