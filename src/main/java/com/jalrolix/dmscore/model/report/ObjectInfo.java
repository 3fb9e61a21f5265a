/*
 * Describes one report object by code and name, with its staff, shop and customer, and two sale
 * lists, catList and items, that start empty and are filled separately.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ObjectInfo implements Serializable {
    public String objectCode;
    public String objectName;
    public ArrayList<StaffSaleItem> catList = new ArrayList<>();
    public String code;
    public String name;
    /**
     * objectId is a long, while staffId and shopId are strings.
     */
    public long objectId;
    public String staffId;
    public String shopCode;
    public String shopId;
    public String staffName;
    public String customerCode;
    public String customerName;
    public ArrayList<StaffSaleItem> items = new ArrayList<>();
}
