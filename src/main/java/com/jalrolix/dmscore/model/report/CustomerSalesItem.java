/*
 * Holds a customer's code, name, level and remaining sales, all as Strings. The getters return the
 * public fields unchanged, so reading a field directly or through its getter gives the same value.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CustomerSalesItem implements Serializable {
    public String code;
    public String name;
    public String level;
    public String salesRemain;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getSalesRemain() {
        return salesRemain;
    }
}
