/*
 * Holds three lists of the same CustomerItem row type: customers, items and visits. Each list is
 * created empty, so callers can add to it or loop over it without a null check. Nothing ties the
 * three lists to one another.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerListResponse implements Serializable {
    public ArrayList<CustomerListResponse.CustomerItem> customers = new ArrayList<>();
    public ArrayList<CustomerListResponse.CustomerItem> items = new ArrayList<>();
    public ArrayList<CustomerListResponse.CustomerItem> visits = new ArrayList<>();

    /**
     * One row of the lists. Every value, even the index and the row number, is kept as a String.
     */
    public static class CustomerItem implements Serializable {
        public String index;
        public String stt;
        public String visitTime;
        public String visitStatus;
        public String rowNumber;
    }
}
