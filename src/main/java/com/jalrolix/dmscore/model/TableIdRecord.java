/*
 * A field-only record for the table-id table, bound to its table name through BaseEntity.
 */
package com.jalrolix.dmscore.model;

public class TableIdRecord extends BaseEntity {
    public TableIdRecord() {
        super(TableName.TABLE_ID_TABLE);
    }

    public long recordId;
    public String tableName;
    public int tableId;
    public int status;
    public long createDate;
    public long updateDate;
    public int type;
    public int version;
}
