/*
 * Holds CategoryReport rows plus a separate total row, which starts null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryReportSet implements Serializable {
    public ArrayList<CategoryReport> rows = new ArrayList<>();
    public CategoryReport total;
}
