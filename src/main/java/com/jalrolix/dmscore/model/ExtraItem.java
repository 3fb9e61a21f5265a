/*
 * Plain holder with no behaviour. The money and volume fields are doubles, but quantity,
 * quantityTotal and discountTotal are longs, so those three hold whole numbers only.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * What an order gives towards one condition of a promotion level while the promotion is worked
 * out: amount holds the volume and quantity the money, each with its total, and what the reward
 * used up of them.
 */
public class ExtraItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public double amount;
    public double amountTotal;
    public long quantity;
    public long quantityTotal;
    public double discount;
    public long discountTotal;
}
