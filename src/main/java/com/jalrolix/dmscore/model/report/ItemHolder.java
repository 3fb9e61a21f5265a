/*
 * Serializable holder for a list of CustomerItem objects that starts empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

import com.jalrolix.dmscore.model.CustomerItem;

public class ItemHolder implements Serializable {
    public ArrayList<CustomerItem> items = new ArrayList<>();

}
