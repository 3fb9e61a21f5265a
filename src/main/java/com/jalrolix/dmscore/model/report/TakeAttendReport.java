/*
 * A serializable list of items, each giving a staff member's shop, name and type with supervisor
 * and distributor details.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class TakeAttendReport implements Serializable {
    public ArrayList<TakeAttendReport.Item> items = new ArrayList<>();

    public static class Item implements Serializable {
        public int shopId;
        public int staffId;
        public String staffType;
        public String staffName;
        public String supervisorName;
        public String distributorName;
        public String distributorCode;
        public String supervisorCode;
        /**
         * supervisorId is a String, although shopId and staffId are ints.
         */
        public String supervisorId;
    }
}
