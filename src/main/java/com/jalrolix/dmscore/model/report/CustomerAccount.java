/*
 * Holds a customer's account summary: order and SKU counts as text, sales and quantities for the
 * current month and earlier months, the month numbers, the last orders, the customer and its
 * category, and a list of programs. The third-month sales and quantity are Strings while the first
 * two months are doubles.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerAccount implements Serializable {
    public String orderCount;
    public String skuCount;
    public double salesInMonth;
    public double salesMonthOne;
    public double salesMonthTwo;
    public int monthOne;
    public int monthTwo;
    public int monthThree;
    public String salesMonthThree;
    public double quantityMonthOne;
    public double quantityMonthTwo;
    public double quantityInMonth;
    public String quantityMonthThree;
    public ArrayList<LastOrderInfo> lastOrders = new ArrayList<>();
    public int currentMonth;
    public com.jalrolix.dmscore.model.Customer customer;
    public Category category;
    /**
     * The wildcard type accepts any list, but nothing except null can be added through this field
     * without a cast.
     */
    public ArrayList<?> programs = new ArrayList<>();

    public com.jalrolix.dmscore.model.Customer getCustomer() {
        return customer;
    }

    public Category getCategory() {
        return category;
    }

    public ArrayList<?> getPrograms() {
        return programs;
    }

    /** The customer's category (customer type). */
    public static class Category implements Serializable {
        public long categoryId;
        public String categoryCode;
        public String categoryName;
    }
}
