/*
 * Holds one customer category level record as public fields, and the constructor binds it to its
 * table through BaseEntity.
 */
package com.jalrolix.dmscore.model;

public class CustomerCategoryLevel extends BaseEntity {

    public int levelId;
    public String note;
    public String levelCode;
    public String levelName;
    public int status;
    public String createdDate;
    public String createdBy;


    public CustomerCategoryLevel() {
        super(TableName.CUSTOMER_CATEGORY_LEVEL_TABLE);
    }

}
