/*
 * A serializable reply holder: a list of ProgressSaleRowDto rows that starts empty, with a row
 * count and a long total.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleReportData implements Serializable {
    public ArrayList<ProgressSaleRowDto> items = new ArrayList<>();
    public int totalCount;
    public long total;
}
