/*
 * Holds a display programme in three overlapping sets of fields. The id, code and name fields are
 * what a spinner shows. The program fields mirror them, and the displayProgram fields hold the
 * DISPLAY_PROGRAM columns. initFromCursor reads the displayProgram columns and copies them into
 * both of the other sets through setData. It also copies them into promotionCode and
 * promotionName. setData alone fills only the spinner and program sets, for entries that no row
 * stands behind.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * A display (key shop) program: its row in DISPLAY_PROGRAM and the id, code and name that the
 * program spinners show.
 */
public class DisplayProgram extends BaseEntity {
    public long id;
    public String code;
    public String name;
    public long programId;
    public String programCode;
    public String programName;
    public long displayProgramId;
    public String displayProgramCode;
    public String displayProgramName;
    public String fromDate;
    public String toDate;
    public String startDate;
    public String endDate;
    public String type;
    public int quantity;
    public String depart;
    public String promotionCode;
    public String promotionName;
    public String promotionType;
    public int usedQuantity;
    public int totalQuantity;
    public int status;
    public int relation;
    public String createDate;
    public String updateDate;
    public String createUser;
    public String updateUser;
    public String cat;
    public float percentFino;
    public float objTarget;
    public int failedCount;
    public String description;

    /** Sets the entry a spinner shows, e.g. the leading "all" entry. */
    public void setData(long id, String name, String code) {
        // Writes the same three values into both the spinner fields and the program fields, so the
        // two sets always agree after this call.
        this.id = id;
        this.name = name;
        this.code = code;
        this.programId = id;
        this.programName = name;
        this.programCode = code;
    }

    /** Reads a row that selects DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE and DISPLAY_PROGRAM_NAME. */
    public void initFromCursor(Cursor c) {
        // Only these three columns are read; dates, quantities and audit fields keep their
        // existing values.
        displayProgramId = CursorUtils.getLong(c, "DISPLAY_PROGRAM_ID");
        displayProgramCode = CursorUtils.getString(c, "DISPLAY_PROGRAM_CODE");
        displayProgramName = CursorUtils.getString(c, "DISPLAY_PROGRAM_NAME");
        setData(displayProgramId, displayProgramName, displayProgramCode);
        // the supervisor's display programme row reads them as promotionCode and promotionName
        promotionCode = displayProgramCode;
        promotionName = displayProgramName;
    }
}
