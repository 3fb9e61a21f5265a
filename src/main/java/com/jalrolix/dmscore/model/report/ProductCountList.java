/*
 * Holds a list of items, each pairing a sale order with the customer's code and name. Both are
 * created with the item, so they start non-null unless a caller replaces them.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.SaleOrder;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductCountList implements Serializable {
    public ArrayList<ProductCountList.ProductCountItem> items = new ArrayList<>();

    public static class ProductCountItem implements Serializable {
        public SaleOrder order = new SaleOrder();
        public CustomerInfo customer = new CustomerInfo();
    }

    /**
     * Holds only a code and a name, which are null until set.
     */
    public static class CustomerInfo implements Serializable {
        public String code;
        public String name;
    }
}
