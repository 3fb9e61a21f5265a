/*
 * A single counter triple, achieved, done and total, as plain ints with a fixed serialVersionUID.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * How many of a total were achieved (done).
 */
public class ReportItemData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int achieved;
    public int done;
    public int total;
}
