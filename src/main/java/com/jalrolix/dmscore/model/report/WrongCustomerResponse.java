/*
 * A serializable reply with a list of CustomerItem entries, alongside a name, plan, time and
 * revenue for each. Each entry starts with a fresh Customer, so its customer is non-null until
 * reassigned.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;

import java.io.Serializable;
import java.util.ArrayList;

public class WrongCustomerResponse implements Serializable {
    public ArrayList<WrongCustomerResponse.CustomerItem> items = new ArrayList<>();

    public static class CustomerItem implements Serializable {
        public String name;
        public Customer customer = new Customer();
        public String plan;
        public String time;
        public double revenue;
    }
}
