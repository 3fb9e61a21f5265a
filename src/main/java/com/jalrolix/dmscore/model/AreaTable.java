/*
 * Holds one area record as public fields, all strings except areaLevel, and binds it to
 * TableName.AREA_TABLE through the constructor.
 */
package com.jalrolix.dmscore.model;

public class AreaTable extends BaseEntity {

    public String areaId;

    public String areaCode;

    public String areaName;

    public String parentAreaId;

    public String parentAreaCode;

    public String status;

    /**
     * The only primitive field, so it reads 0 rather than null when never set.
     */
    public int areaLevel;

    public String description;

    public String remark;

    public String createUser;

    public String createDate;

    public String updateUser;

    public String updateDate;

    public String note;

    public String shopId;

    public String shopCode;

    public AreaTable() {
        super(TableName.AREA_TABLE);
    }

}
