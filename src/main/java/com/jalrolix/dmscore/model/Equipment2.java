/*
 * Holds one equipment record as public fields and fills part of them from an Android Cursor row by
 * column name through CursorUtils. The constructor binds the entity to the equipment table via
 * BaseEntity. loadFromCursor is the only loader, and the caller must position the cursor on a row
 * before calling it.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

/**
 * Equip Model
 *
 */
public class Equipment2 extends BaseEntity {
    private static final long serialVersionUID = 1L;
    public long equipId;
    public long equipGroupId;
    public long equipProviderId;
    public String equipCode;
    public String stockCode;
    public String serialNumber;
    public int usageStatus;
    public String healthStatus;
    public int tradeStatus;
    public int tradeType;
    public int stockType;
    public long stockId;
    public String warrantyExpiredDate;
    public int equipCount;
    public int equipStatus;
    public int equipLevel;
    public float weight;
    public String equipRemark;
    public String equipNote;
    public String equipCreatedBy;
    public String equipCreatedDate;
    public String equipUpdatedDate;
    public long equipUpdatedBy;

    public Equipment2() {
        super(TableName.EQUIPMENT_TABLE);
    }

    /**
     * load Equipment
     */
    public void loadFromCursor(Cursor c) throws Exception {
        // Only the id, code, serial, status, trade and stock columns are read; count, level,
        // weight, remark, note and the created and updated fields keep whatever values the object
        // already had.
        try
        {
            // ID_EQUIP is read as long to match equipId, so larger ids come
            // through intact.
            equipId = CursorUtils.getLong(c, "ID_EQUIP");
            equipGroupId = CursorUtils.getLong(c, "ID_EQUIP_GROUP");
            equipProviderId = CursorUtils.getLong(c, "ID_EQUIP_PROVIDER");
            equipCode = CursorUtils.getString(c, "CODE_EQUIP");
            stockCode = CursorUtils.getString(c, "STOCK_CODE");
            serialNumber = CursorUtils.getString(c, "SERIAL_EQUIP");
            // Usage and trade status pass -1 as the default argument, while tradeType and
            // stockType use the overload without one.
            usageStatus = CursorUtils.getInt(c, "USAGE_STATUS", -1);
            healthStatus = CursorUtils.getString(c, "HEALTH_STATUS");
            tradeStatus = CursorUtils.getInt(c, "TRADE_STATUS", -1);
            tradeType = CursorUtils.getInt(c, "TRADE_TYPE");

            stockCode = CursorUtils.getString(c, "STOCK_CODE");
            stockType = CursorUtils.getInt(c, "STOCK_TYPE");
            stockId = CursorUtils.getLong(c, "STOCK_ID");
            warrantyExpiredDate = CursorUtils.getString(c, "WARRANTY_EXPRIRED_DATE");
        }catch (Exception ex){
            throw ex;
        }
    }

}
