package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of report items with the selected item and a running amount total.
 */
public class ProductTable implements Serializable {

    private static final long serialVersionUID = -4608777736056082246L;
    public ArrayList<ReportItem2> products = new ArrayList<ReportItem2>();
    public ArrayList<String> codes;
    public ReportItem2 selectedProduct = new ReportItem2();
    public int count = 0;
    public int pageIndex = 0;
    public double totalAmount = 0.0;

    /**
     * Builds the lists again, so codes, which has no field initializer, is never null after
     * construction.
     */
    public ProductTable() {
        super();
        products = new ArrayList<ReportItem2>();
        selectedProduct = new ReportItem2();
        codes = new ArrayList<String>();
    }
}
