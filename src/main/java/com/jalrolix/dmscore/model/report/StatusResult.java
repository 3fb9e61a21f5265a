package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * Outcome flag with a message; the defaults are false and an empty string.
 */
public class StatusResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean success = false;
    public String message = "";
    /** Sort order of a chooser dialog (BaseDialog.sortBy): the column and its direction. */
    public String orderBy;
    public boolean isAscending;

    public StatusResult() {
    }

    public StatusResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

}
