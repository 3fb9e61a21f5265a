/*
 * Holds one office document row read from a cursor; initFromCursor fills the id, code, name, type
 * and validity dates, and takes the file url from the url column.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/** An office document of a shop (OFFICE_DOCUMENT) with the url of its file. */
public class OfficeDocument implements Serializable {
    public long id;
    public String code;
    public String name;
    public int type;
    public String fromDate;
    public String toDate;
    public String imageUrl;
    public String fileName;
    /**
     * The create and update fields are not filled by initFromCursor and stay null after it.
     */
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;

    /** Reads a row of OfficeDocumentDao's document query. */
    public void initFromCursor(Cursor c) {
        id = CursorUtils.getLong(c, "OFFICE_DOCUMENT_ID");
        code = CursorUtils.getString(c, "DOC_CODE");
        name = CursorUtils.getString(c, "DOC_NAME");
        type = CursorUtils.getInt(c, "TYPE");
        fromDate = CursorUtils.getString(c, "FROM_DATE");
        toDate = CursorUtils.getString(c, "TO_DATE");
        imageUrl = CursorUtils.getString(c, "url");
        // The file name is not read from a column of its own: it takes the same url string, so
        // both fields change together on each read.
        fileName = imageUrl;
    }
}
