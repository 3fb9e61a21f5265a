/*
 * A serializable page of visited customers, held in two VisitedCustomer lists (customers and
 * visitedList) that both start empty, with page and item totals.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopPage implements Serializable {
    public ArrayList<ShopPage.VisitedCustomer> customers = new ArrayList<>();
    public int totalPages;
    public String items;
    public int totalItem;
    public ArrayList<ShopPage.VisitedCustomer> visitedList = new ArrayList<>();

    public static class VisitedCustomer implements Serializable {
        public String customerName;
        public com.jalrolix.dmscore.model.Customer customer;
        public String visitTime;
        public String startTime;
        public String endTime;
        /**
         * The revenues are boxed Double and stay null when unset, whereas the quantities are
         * primitive long and default to 0. Unboxing a null revenue into a double throws
         * NullPointerException.
         */
        public Double revenueMode1;
        public long quantityMode1;
        public Double revenueMode3;
        public long quantityMode3;
        public Double revenue;
        public long quantity;
        public int visitStatus;
        public String startDate;
        public String endDate;
        public double amount;
        public int closeStatus;
        public String startDateTime;
        public String endDateTime;
    }
}
