package com.jalrolix.dmscore.model;

/**
 * A lot of a product in stock (STOCK_TOTAL_LOT).
 */
public class ExtraDetail extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public long stockTotalLotId;
    public String lot;
    public String expiryDate;
    public double quantity;
    public double availableQuantity;
    public String updateDate;
    public String updateUser;
}
