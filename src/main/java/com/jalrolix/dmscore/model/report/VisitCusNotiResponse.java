/*
 * A serializable reply with a list of staff entries, each naming a shop and a staff member. All
 * the ids here are strings, unlike the int ids in TakeAttendReport.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class VisitCusNotiResponse implements Serializable {
    public ArrayList<VisitCusNotiResponse.VisitCusNotiItem> items = new ArrayList<>();

    public static class VisitCusNotiItem implements Serializable {
        public String shopId;
        public String staffId;
        public String staffType;
        public String shopName;
        public String staffName;
    }
}
