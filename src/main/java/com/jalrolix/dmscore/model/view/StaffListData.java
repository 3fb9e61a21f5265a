package com.jalrolix.dmscore.model.view;

import com.jalrolix.dmscore.model.report.ReportFilterLists;

import java.io.Serializable;

/**
 * The filter lists of a supervisor's report screen (shops, staff, programmes) as the first request
 * of codes 444, 455 and 594 builds them.
 */
public class StaffListData extends ReportFilterLists implements Serializable {
}
