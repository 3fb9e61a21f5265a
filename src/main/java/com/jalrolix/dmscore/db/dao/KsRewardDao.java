/*
 * Fills an order line's key shop reward fields from the customer's registration in a programme.
 * One query joins the registration to the sale order by customer and cycle, and optionally to the
 * reward row for the line's product.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.OrderLine;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The key shop reward of the order's customer (KS_CUSTOMER, KS_CUS_PRODUCT_REWARD) that a free
 * line of a key shop programme pays out.
 */
public class KsRewardDao extends BaseDao {

    public KsRewardDao(SQLiteDatabase database) {
        this.tableName = "KS_CUSTOMER";
        this.columns = new String[] { "KS_CUSTOMER_ID", "KS_ID", "CUSTOMER_ID", "CYCLE_ID", "REWARD_TYPE",
                "TOTAL_REWARD_MONEY", "TOTAL_REWARD_MONEY_DONE", "STATUS" };
        this.database = database;
    }

    /**
     * Sets the line's reward type, reward money and reward product quantities (each with the
     * part already paid) from the active reward of programme ksId for the customer of sale order
     * saleOrderId in the order's cycle. The line is left as it is when there is none.
     */
    public void loadKsProductRewards(OrderLine line, long ksId, int productId, long saleOrderId) {
        String sql = "SELECT KC.REWARD_TYPE, KC.TOTAL_REWARD_MONEY, KC.TOTAL_REWARD_MONEY_DONE, "
                + "KPR.PRODUCT_NUM, KPR.PRODUCT_NUM_DONE "
                + "FROM KS_CUSTOMER KC JOIN SALE_ORDER SO ON SO.CUSTOMER_ID = KC.CUSTOMER_ID "
                + "  AND SO.CYCLE_ID = KC.CYCLE_ID "
                + "LEFT JOIN KS_CUS_PRODUCT_REWARD KPR ON KPR.KS_CUSTOMER_ID = KC.KS_CUSTOMER_ID "
                + "  AND KPR.PRODUCT_ID = ? "
                + "WHERE SO.SALE_ORDER_ID = ? AND KC.KS_ID = ? AND KC.STATUS = 1";
        // productId is bound first because its placeholder in the join comes before the WHERE
        // placeholders.
        Cursor c = rawQuery(sql, new String[] { String.valueOf(productId), String.valueOf(saleOrderId),
                String.valueOf(ksId) });
        try {
            // Only the first matching row is used.
            if (c.moveToFirst()) {
                line.rewardType = c.getInt(0);
                line.rewardAmount = c.getDouble(1);
                line.rewardAmountDone = c.getDouble(2);
                line.rewardQuantity = c.getLong(3);
                line.rewardQuantityDone = c.getLong(4);
            }
        } finally {
            c.close();
        }
    }
}
