/*
 * Plain serializable record of a product group's planned, achieved and remaining amount and
 * quantity, each with an integer progress value, plus display flags.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductGroupItem implements Serializable {
    public String groupCode;
    public String groupName;
    public int displayType;
    public double remainAmount;
    public int amountProgress;
    public double planAmount;
    public double amount;
    public long remainQuantity;
    public int quantityProgress;
    public long planQuantity;
    public long quantity;
    public boolean isHeader;
}
