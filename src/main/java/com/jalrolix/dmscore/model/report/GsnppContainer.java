/*
 * Keeps four lists of the same Gsnpp entry type (items, gsnppList, staffs and positions), all
 * created empty and filled separately. newItem only creates an entry, so the caller must add it to
 * a list itself. addAllItem works only on items.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Supervisors (GSNPP) or staff of a shop as the regional head's screens list them, with their
 * last positions.
 */
public class GsnppContainer implements Serializable {
    public ArrayList<Gsnpp> items = new ArrayList<>();
    public ArrayList<Gsnpp> gsnppList = new ArrayList<>();
    public ArrayList<Gsnpp> staffs = new ArrayList<>();
    public ArrayList<Gsnpp> positions = new ArrayList<>();

    public Gsnpp newItem() {
        return new Gsnpp();
    }

    /** Puts an "all" entry first; the caller sets its id. */
    public void addAllItem() {
        // Inserting at 0 shifts every existing entry up by one, so an index saved before the call
        // now picks the entry that was before the intended one. Calling the method twice adds two
        // blank entries.
        items.add(0, new Gsnpp());
    }

    /** One supervisor or staff member. */
    public static class Gsnpp implements Serializable {
        public String id;
        public String code;
        public String name;
        public String ownerCode;
        public String staffId;
        public String staffCode;
        public String staffName;
        public String shopId;
        public String planDate;
        public String planCode;
        public String staffOwnerId;
        public String staffOwnerCode;
        public String staffOwnerName;
        /**
         * Coordinates are held as doubles and stay 0 until set.
         */
        public double lat;
        public double lng;
    }
}
