/*
 * Holds a GsnppContainer, the selected index into it, customer properties and a map of DayInfo
 * keyed by a String. The container is created at construction, while customerProperties and
 * dayInfos start null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import com.jalrolix.dmscore.model.CustomerProperties;

public class GsnppPlanListResponse implements Serializable {
    public GsnppContainer container = new GsnppContainer();
    public int selectedIndex;
    public CustomerProperties customerProperties;
    public java.util.HashMap<String, GsnppPlanListResponse.DayInfo> dayInfos;

    public static class DayInfo implements Serializable {
        public String date;
        public int staffId;
        public String name;
        public int supervisorStatus;
        public String supervisorName;
        public String label;
    }
}
