/*
 * Tags one option button with its CRITERIA_ENUM row. initFromCursor fills enumId and code, but
 * criteriaId is not read from the cursor and must be set by the caller.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * Tag of a criteria's option button on the training rating screens: the option (CRITERIA_ENUM)
 * and its criteria.
 */
public class RadioButtonTag implements Serializable {
    /**
     * An explicit id keeps the serialized form stable across recompiles that make no incompatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    public long criteriaId;
    public long enumId;
    public String code;

    public void initFromCursor(Cursor c) {
        enumId = CursorUtils.getLong(c, "CRITERIA_ENUM_ID");
        code = CursorUtils.getString(c, "CODE");
    }
}
