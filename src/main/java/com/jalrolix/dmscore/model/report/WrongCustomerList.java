/*
 * A serializable list of WrongCustomer entries, each with a name, street, visit start and end
 * times and revenue, plus a lessThan2Min flag for the whole list.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class WrongCustomerList implements Serializable {
    public boolean lessThan2Min;
    public ArrayList<WrongCustomerList.WrongCustomer> customers = new ArrayList<>();

    public static class WrongCustomer implements Serializable {
        public String customerName;
        public String street;
        public String startTime;
        public String endTime;
        public double revenue;
    }
}
