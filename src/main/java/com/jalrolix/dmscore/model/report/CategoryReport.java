/*
 * Holds one category's code and name with parallel amount and quantity arrays; both arrays start
 * null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CategoryReport implements Serializable {
    public String categoryCode;
    public String categoryName;
    public double[] amounts;
    public double[] quantities;
}
