/*
 * Holds one page of CustomerSaleInfo rows with a total count that is set separately from the list.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerSalePage implements Serializable {
    public int total;
    public ArrayList<CustomerSaleInfo> rows = new ArrayList<>();
}
