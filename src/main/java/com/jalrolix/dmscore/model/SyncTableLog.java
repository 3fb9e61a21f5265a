/*
 * Holds a log entry of total rows, row count, error count and a sync date behind plain getters and
 * setters, and the constructor binds it to TableName.SYN_TABLEDATA_LOG_TABLE.
 */
package com.jalrolix.dmscore.model;

import java.util.Date;

public class SyncTableLog extends BaseEntity {

    /**
     * Boxed Integer fields stay null until set, so unboxing a getter's result to int before its
     * setter has run throws NullPointerException.
     */
    private Integer totalRows;
    private Integer rowCount;
    private Date syncDate;
    private Integer errorCount;

    public SyncTableLog() {
        super(TableName.SYN_TABLEDATA_LOG_TABLE);
    }

    public Integer getRowCount() {
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public Integer getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    public Integer getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(Integer totalRows) {
        this.totalRows = totalRows;
    }

}
