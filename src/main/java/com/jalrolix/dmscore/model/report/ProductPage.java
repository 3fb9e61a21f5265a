/*
 * A page of RemainProduct rows held as two list-and-count pairs, products with totalCount and
 * items with totalItems.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductPage implements Serializable {
    public ArrayList<RemainProduct> products = new ArrayList<>();
    public int totalCount;
    public ArrayList<RemainProduct> items = new ArrayList<>();
    public int totalItems;
}
