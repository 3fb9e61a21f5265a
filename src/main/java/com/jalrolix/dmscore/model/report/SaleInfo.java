/*
 * A serializable report holder that pairs a MonthProgressItem list and a LostCustomer list with a
 * page count. Both lists start empty, never null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleInfo implements Serializable {
    public ArrayList<MonthProgressItem> monthlySales = new ArrayList<>();
    public int totalPages;
    public ArrayList<LostCustomer> lostCustomers = new ArrayList<>();
}
