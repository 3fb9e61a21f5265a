/*
 * Holds one staff member's limits and usage for a promotion; initFromCursor fills it from a
 * PROMOTION_STAFF_MAP row and turns an empty limit into the largest value of its type.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;

/**
 * Per-staff promotion limits and usage counts, bound to PROMOTION_STAFF_MAP (and its TEMP copy).
 */
public class PromoRuleMatch extends BaseEntity {

    public long promotionStaffMapId;
    public long promotionShopMapId;
    public long shopId;
    public long staffId;
    public int quantityMax;
    public int quantityReceived;
    public int quantityReceivedTotal;
    public int numMax;
    public int numReceived;
    public int numReceivedTotal;
    public double amountMax;
    public double amountReceived;
    public double amountReceivedTotal;
    public int status;
    public int type;
    public String createUser;
    public String updateUser;
    public String createDate;
    public String updateDate;

    /**
     * Same rules as PromoFloor: an empty limit column means no limit.
     */
    public void initFromCursor(Cursor c) {
        // Ids, current counts, status and type fall back to -1 and the totals to 0, the third
        // argument handed to CursorUtils.
        promotionStaffMapId = CursorUtils.getLong(c, "PROMOTION_STAFF_MAP_ID", -1L);
        promotionShopMapId = CursorUtils.getLong(c, "PROMOTION_SHOP_MAP_ID", -1L);
        shopId = CursorUtils.getLong(c, "SHOP_ID", -1L);
        staffId = CursorUtils.getLong(c, "STAFF_ID", -1L);
        quantityMax = CursorUtils.getInt(c, "QUANTITY_MAX", -1);
        // Each limit is read twice: first as a number, then as a string to test for emptiness, and
        // the second read overrides the first. A QUANTITY_MAX of 5 stays 5, while an empty one
        // becomes Integer.MAX_VALUE, so any count stays below it.
        if (StringUtils.isEmpty(CursorUtils.getString(c, "QUANTITY_MAX"))) {
            quantityMax = Integer.MAX_VALUE;
        }
        quantityReceived = CursorUtils.getInt(c, "QUANTITY_RECEIVED", -1);
        quantityReceivedTotal = CursorUtils.getInt(c, "QUANTITY_RECEIVED_TOTAL", 0);
        numMax = CursorUtils.getInt(c, "NUM_MAX", -1);
        if (StringUtils.isEmpty(CursorUtils.getString(c, "NUM_MAX"))) {
            numMax = Integer.MAX_VALUE;
        }
        numReceived = CursorUtils.getInt(c, "NUM_RECEIVED", -1);
        numReceivedTotal = CursorUtils.getInt(c, "NUM_RECEIVED_TOTAL", 0);
        amountMax = CursorUtils.getDouble(c, "AMOUNT_MAX", -1.0);
        if (StringUtils.isEmpty(CursorUtils.getString(c, "AMOUNT_MAX"))) {
            // Double.MAX_VALUE plays the same part for amounts, so any finite amount compares
            // below it.
            amountMax = Double.MAX_VALUE;
        }
        amountReceived = CursorUtils.getDouble(c, "AMOUNT_RECEIVED", -1.0);
        amountReceivedTotal = CursorUtils.getDouble(c, "AMOUNT_RECEIVED_TOTAL", 0);
        status = CursorUtils.getInt(c, "STATUS", -1);
        type = CursorUtils.getInt(c, "TYPE", -1);
        createUser = CursorUtils.getString(c, "CREATE_USER");
        updateUser = CursorUtils.getString(c, "UPDATE_USER");
        createDate = CursorUtils.getString(c, "CREATE_DATE");
        updateDate = CursorUtils.getString(c, "UPDATE_DATE");
    }
}
