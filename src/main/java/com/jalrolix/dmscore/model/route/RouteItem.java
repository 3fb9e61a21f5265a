package com.jalrolix.dmscore.model.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteItem implements Serializable {
    public double lat;
    public double lng;
    public String time;
    public String accuracy;

    public static class RouteVisitInfo implements Serializable {
    }
}
