/*
 * One serializable route point: latitude, longitude, a time string and accuracy.
 */
package com.jalrolix.dmscore.model.route;

import java.io.Serializable;

public class RouteItem implements Serializable {
    public double lat;
    public double lng;
    public String time;
    public double accuracy;
}
