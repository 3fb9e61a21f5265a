package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * Records a customer's position as logged by a staff member, with the date, time and address.
 * getLat and getLng return latitude and longitude.
 */
public class CustomerPosition implements Serializable {
    public String logDate;
    public long customerId;
    public int staffId;
    public double latitude;
    public double longitude;
    public String logTime;
    public String staffCode;
    public String address;

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }
}
