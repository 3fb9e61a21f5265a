package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/** A report's shop list, as totals (request 442's reply, ProgramStaffData, is one). */
public class ShopListData extends ReportHeaderData implements Serializable {
}
