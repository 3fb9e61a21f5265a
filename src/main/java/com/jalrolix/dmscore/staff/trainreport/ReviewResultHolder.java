/*
 * Holds a public, initially empty HashMap from Long keys to ReportFilter values.
 */
package com.jalrolix.dmscore.staff.trainreport;

import com.jalrolix.dmscore.model.report.ReportFilter;

import java.util.HashMap;
import java.util.Map;

public class ReviewResultHolder {
    public Map<Long, ReportFilter> resultsByCustomer = new HashMap<>();
}
