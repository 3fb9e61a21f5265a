/*
 * Holds visit rows and customer rows, both typed as CusItem, with three counts. VisitItem carries
 * customer and staff ids and dates as text plus a visit count. CusItem extends it with status,
 * address and order figures, so a CusItem can be used wherever a VisitItem is expected.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerList implements Serializable {
    public int totalCount;
    public ArrayList<CustomerList.CusItem> visits = new ArrayList<>();
    public int totalPage;
    public ArrayList<CustomerList.CusItem> customers = new ArrayList<>();
    public int totalItem;

    public static class CusItem extends VisitItem {
        public int status;
        public String address;
        public String orderCount;
        public String lastMonthAmount;
        public String lastOrderDate;
    }

    public static class VisitItem implements Serializable {
        public String customerCode;
        public String customerName;
        public int visitCount;
        public String staffId;
        public String customerId;
        public String startDate;
        public String endDate;
    }
}
