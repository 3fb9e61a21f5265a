/*
 * Read-only holder: data stays null and status 0 unless filled reflectively, so a missing status
 * reads as 0.
 */
package com.jalrolix.maps.v3.response;

/**
 * Answer of a one-point address lookup: the address text in data and the service status code.
 */
public class GetAddressResponse {
    private String data;
    private int status;

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }
}
