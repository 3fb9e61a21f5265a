/*
 * Carries a report header, a list of com.jalrolix.dmscore.model.DisplayProgram rows (not the
 * report package's DisplayProgram) and a total, through plain getters and setters. It does not
 * implement Serializable, and its fields are package-private, so code in this package can bypass
 * the setters.
 */
package com.jalrolix.dmscore.model.report;

import java.util.List;

import com.jalrolix.dmscore.model.DisplayProgram;

/**
 * Groups a report header, its display program rows and a total. The total is stored on its own and
 * is not computed from the rows.
 */
public class DisplayProgramPage {
    /**
     * All three fields start as null or 0 until their setters are called.
     */
    ReportHeaderData header;
    List<DisplayProgram> rows;
    int total;

    /**
     * The getter method for header ReportHeaderData type
     *
     * @return header
     */
    public ReportHeaderData getHeader() {
        return header;
    }

    /**
     * The getter method for list rows List<DisplayProgram> type
     *
     * @return list rows
     */
    public List<DisplayProgram> getRows() {
        return rows;
    }

    /**
     * The getter method for total
     *
     * @return total
     */
    public int getTotal() {
        return total;
    }

    public void setHeader(ReportHeaderData header) {
        this.header = header;
    }

    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setRows(List<DisplayProgram> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
