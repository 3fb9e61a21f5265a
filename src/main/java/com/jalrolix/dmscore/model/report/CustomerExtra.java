/*
 * Maps one CUSTOMER_ATTRIBUTE_DETAIL row as public fields. The two-argument constructor fills only
 * itemId and value and leaves the rest at their defaults.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * One extra field a new customer is given on the create screen (a fridge, a map point, a text, a
 * choice), as stored in CUSTOMER_ATTRIBUTE_DETAIL.
 */
public class CustomerExtra implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int groupId;
    public int itemId;
    public String code;
    public String value;
    public int dataType;
    public int fieldType;
    public int status;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;

    public CustomerExtra() {
    }

    /** A chosen fridge item and how many of it. */
    public CustomerExtra(String quantity, long itemId) {
        this.itemId = (int) itemId;
        this.value = quantity;
    }
}
