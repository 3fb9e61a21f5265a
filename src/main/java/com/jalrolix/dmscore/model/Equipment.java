/*
 * Holds one piece of equipment as read from a query. fillFromCursor loads id, code, serial,
 * category and group names, usage and health status and stock code from the current cursor row,
 * and getters and setters expose each instance field. refId is the one field a cursor read never
 * sets; it starts at 0 and changes only through setRefId.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

/**
 * Thiet bi
 */
public class Equipment extends BaseEntity {
    private static final long CLASS_VERSION = 1L;

    /**
     * id thiet bi
     */
    private long equipId;
    /**
     * ma thiet bi
     */
    private String code;

    /**
     * serial
     */
    private String serial;

    /**
     * loai thiet bi
     */
    private String equipCategoryName;

    /**
     * nhom thiet bi
     */
    private String equipGroupName;

    private int usageStatus;

    /**
     * Zero means no reference has been set; fillFromCursor leaves this field alone, so a value
     * given through setRefId survives a later read.
     */
    private long refId = 0;

    private String healthStatus;

    private String stockCode;

    public void setHealthStatus(String healthStatus){
        this.healthStatus = healthStatus;
    }
    public void setSerial(String serial){
        this.serial = serial;
    }
    public void setStockCode(String stockCode){
        this.stockCode = stockCode;
    }
    public void setRefId(long refId) {
        this.refId = refId;
    }

    public void setUsageStatus(int usageStatus) {
        this.usageStatus = usageStatus;
    }

    public String getCode() {
        return code;
    }

    public String getEquipCategoryName() {
        return equipCategoryName;
    }

    public String getEquipGroupName() {
        return equipGroupName;
    }

    public long getEquipId() {
        return equipId;
    }

    public String getHealthStatus(){return healthStatus;}

    public String getSerial(){return serial;}

    public String getStockCode(){return stockCode;}

    public long getRefId() {
        return refId;
    }

    public int getUsageStatus(){
        return usageStatus;
    }

    /**
     * Doi qua dang dto
     */
    public void fillFromCursor(Cursor c) {
        // Reads each value by column name from the row the cursor currently points at, so the
        // caller must move the cursor onto a row before calling.
        equipId = CursorUtils.getLong(c, "EQUIP_ID");
        code = CursorUtils.getString(c, "CODE");
        serial = CursorUtils.getString(c, "SERIAL");
        equipCategoryName = CursorUtils.getString(c, "EQUIP_CATEGORY_NAME");
        equipGroupName = CursorUtils.getString(c, "EQUIP_GROUP_NAME");
        usageStatus = CursorUtils.getInt(c, "USAGE_STATUS");
        healthStatus = CursorUtils.getString(c, "HEALTH_STATUS");
        stockCode = CursorUtils.getString(c,"STOCK_CODE");

    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEquipCategoryName(String equipCategoryName) {
        this.equipCategoryName = equipCategoryName;
    }

    public void setEquipGroupName(String equipGroupName) {
        this.equipGroupName = equipGroupName;
    }

    public void setEquipId(long equipId) {
        this.equipId = equipId;
    }
}
