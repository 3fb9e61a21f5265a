/*
 * Read-only holder: both fields are private with no setters, so they stay null unless filled
 * reflectively, and callers should expect null.
 */
package com.jalrolix.maps.v3.object;

/**
 * The address of one point asked for in a multi-point address lookup, with the point as an encoded
 * point string (decoded with MapUtils.decodePoints).
 */
public class Address {
    private String address;
    private String location;

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }
}
