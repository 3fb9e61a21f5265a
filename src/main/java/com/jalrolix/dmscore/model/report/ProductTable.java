/*
 * Holds a page of staff plan progress rows with their codes, the selected row, a count, a page
 * index and a total amount.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductTable implements Serializable {

    private static final long serialVersionUID = -4608777736056082246L;
    public ArrayList<StaffPlanProgress> products = new ArrayList<StaffPlanProgress>();
    public ArrayList<String> codes;
    public StaffPlanProgress selectedProduct = new StaffPlanProgress();
    public int count = 0;
    public int pageIndex = 0;
    public double totalAmount = 0.0;

    /**
     * Re-creates products and selectedProduct, which the field initializers already set. It also
     * creates codes, which has no initializer and would otherwise stay null.
     */
    public ProductTable() {
        super();
        products = new ArrayList<StaffPlanProgress>();
        selectedProduct = new StaffPlanProgress();
        codes = new ArrayList<String>();
    }
}
