/*
 * Holds a latitude and longitude as ints behind plain getters; nothing here converts or scales
 * them.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public int latitude;
    public int longitude;

    public int getLatitude() {
        return latitude;
    }

    public int getLongitude() {
        return longitude;
    }
}
