/*
 * Read-only holder: addresses stays null and status 0 unless filled reflectively, so check the
 * list for null before iterating the per-point entries.
 */
package com.jalrolix.maps.v3.response;

import com.jalrolix.maps.v3.object.Address;

import java.util.List;

/**
 * Answer of a multi-point address lookup: one address for each point and the service status code.
 */
public class GetAddressesResponse {
    private List<Address> addresses;
    private int status;

    public List<Address> getAddresses() {
        return addresses;
    }

    public int getStatus() {
        return status;
    }
}
