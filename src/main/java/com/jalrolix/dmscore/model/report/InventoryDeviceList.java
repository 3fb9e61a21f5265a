/*
 * Reads an equipment inventory period from a cursor row that may use either of two column naming
 * schemes, and holds the page of devices counted in it. deviceList, devices and items start as the
 * same list object, so anything added through one name shows under the others. Assigning a new
 * list to any one of these fields breaks that link. initFromCursor always copies id into periodId,
 * so the two getters agree after a load. totalRow is set from outside and read back by two
 * getters.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;

/** An equipment inventory period (EQUIP_STATISTIC_RECORD) and the devices counted in it. */
public class InventoryDeviceList implements Serializable {
    public long id;
    public long periodId;
    public long recordId;
    public String code;
    public String name;
    public String fromDate;
    public String toDate;
    public int objectType;
    public int recordType;
    /** The number of devices of all pages (the screens page it by 10). */
    public int totalRow;
    public double allowedDistance;
    /** The devices of the page; the screens read it under all three names. */
    public ArrayList<EquipStatisticRecordDetail> deviceList = new ArrayList<>();
    /**
     * Points to the deviceList object itself, not a copy, because field initialisers run in order
     * and deviceList is already set here.
     */
    public ArrayList<EquipStatisticRecordDetail> devices = deviceList;
    public ArrayList<EquipStatisticRecordDetail> items = deviceList;

    /**
     * Reads a row of EquipStatisticRecordDao's period queries, which name the record's id, code
     * and name either EQUIP_STATISTIC_RECORD_ID, CODE, NAME or ID_RECORD_INVEN, CODE_RECORD_INVEN,
     * NAME_RECORD_INVEN.
     */
    public void initFromCursor(Cursor c) {
        // Cursor.getColumnIndex returns -1 for a missing column, so the presence of
        // ID_RECORD_INVEN alone picks the naming scheme. The code then reads that scheme's other
        // two columns with no further check.
        if (c.getColumnIndex("ID_RECORD_INVEN") >= 0) {
            id = CursorUtils.getLong(c, "ID_RECORD_INVEN");
            code = CursorUtils.getString(c, "CODE_RECORD_INVEN");
            name = CursorUtils.getString(c, "NAME_RECORD_INVEN");
        } else {
            id = CursorUtils.getLong(c, "EQUIP_STATISTIC_RECORD_ID");
            code = CursorUtils.getString(c, "CODE");
            name = CursorUtils.getString(c, "NAME");
        }
        // Set after either branch, so both naming schemes give the same periodId.
        periodId = id;
        fromDate = CursorUtils.getString(c, "FROM_DATE");
        toDate = CursorUtils.getString(c, "TO_DATE");
        objectType = CursorUtils.getInt(c, "OBJECT_TYPE");
        recordType = CursorUtils.getInt(c, "TYPE");
    }

    public long getId() {
        return id;
    }

    public long getPeriodId() {
        return periodId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    /**
     * Returns the stored totalRow unchanged, just as getTotalPage does.
     */
    public int getPageCount() {
        return totalRow;
    }

    public int getTotalPage() {
        return totalRow;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }
}
