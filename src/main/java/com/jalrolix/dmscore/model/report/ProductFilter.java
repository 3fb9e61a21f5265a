/*
 * Keeps the products chosen for a filter and turns them into a parameter list through toSelection,
 * one entry per product.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.model.ProgramProductDetail;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductFilter implements Serializable {
    private static final long serialVersionUID = 1480141343561183336L;
    private ArrayList<ProgramProductDetail> products = new ArrayList<ProgramProductDetail>();

    public ArrayList<ProgramProductDetail> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProgramProductDetail> products) {
        this.products = products;
    }

    /**
     * Replaces the list from the field initializer with a fresh empty one through the setter.
     */
    public ProductFilter() {
        super();
        setProducts(new ArrayList<ProgramProductDetail>());
    }

    /**
     * Appends each product's toParams result in list order, so products A then B give A's entry
     * then B's; an empty product list yields an empty ParamList.
     */
    public ParamList toSelection() {
        ParamList selection = new ParamList();
        int size = products.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            selection.add(products.get(i).toParams());
        }
        return selection;

    }

}
