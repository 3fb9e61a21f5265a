/*
 * Pairs a Customer with a selected flag.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;

public class SelectableItem {
    public Customer item = new Customer();
    public boolean selected = false;

    /**
     * Shallow copy: the clone shares the same Customer object, so edits to that customer show in
     * both, while selected is copied by value.
     */
    @Override
    public Object clone() {
        SelectableItem ret = new SelectableItem();
        ret.item = item;
        ret.selected = selected;

        return ret;
    }
}
