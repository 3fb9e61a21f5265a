/*
 * Holds one promotion level and the tree beneath it. fromCursor fills the level's own limits from
 * a GROUP_LEVEL row. The sub-level list, the id map and the product details are added by whoever
 * builds the tree.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A level of a promotion's product group (GROUP_LEVEL): its minimum and maximum volume and money,
 * its sub-levels and its products.
 */
public class GroupLevel implements Serializable {
    private static final long serialVersionUID = 1L;

    public long groupLevelId;
    public int orderNumber;
    public double minQuantity;
    public double maxQuantity;
    public double minAmount;
    public double maxAmount;
    public int hasProduct;
    public double promotionPercent;
    public int isRequired;
    public boolean isSaleLevel;
    public int levelMappingCount;
    public String productName;
    public int value;
    /**
     * subLevels and subLevelsById are filled separately, so code that adds a sub-level must put it
     * in both for lookups by id to find it.
     */
    public ArrayList<GroupLevel> subLevels = new ArrayList<GroupLevel>();
    public HashMap<Long, GroupLevel> subLevelsById = new HashMap<Long, GroupLevel>();
    public ArrayList<GroupLevelDetail> groupLevelDetails = new ArrayList<GroupLevelDetail>();

    /**
     * Only these eight columns are read; isRequired, isSaleLevel, levelMappingCount, productName
     * and value keep their current values.
     */
    public void fromCursor(Cursor c) {
        groupLevelId = CursorUtils.getLong(c, "GROUP_LEVEL_ID");
        orderNumber = CursorUtils.getInt(c, "ORDER_NUMBER");
        minQuantity = CursorUtils.getDouble(c, "MIN_QUANTITY");
        maxQuantity = CursorUtils.getDouble(c, "MAX_QUANTITY");
        minAmount = CursorUtils.getDouble(c, "MIN_AMOUNT");
        maxAmount = CursorUtils.getDouble(c, "MAX_AMOUNT");
        hasProduct = CursorUtils.getInt(c, "HAS_PRODUCT");
        promotionPercent = CursorUtils.getDouble(c, "PROMOTION_PERCENT");
    }
}
