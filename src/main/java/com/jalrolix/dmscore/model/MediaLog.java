/*
 * Carries one media log entry as public fields with no behaviour: staff, customer and visit data,
 * position, and timing and upload state. Times and dates are kept as strings, and nothing here
 * parses them.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class MediaLog implements Serializable {
    public int staffId;
    public long mediaId;
    public long productId;
    public String startTime;
    public double lat;
    public double lng;
    public String createUser;
    public String createDate;
    public long customerId;
    public int customerStatus;
    public int routeType;
    public double distance;
    public long id;
    public String endTime;
    public int visitType;
    public int visitStatus;
    public String requestTime;
    public String staffIdText;
    public String requestDate;
    public int priority;
    public int status;
    public long videoId;
    public String uploadTime;
}
