/*
 * Carries the columns of a PRICE row as public fields, with price and packagePrice held as
 * doubles; this class has no methods that read or write them.
 */
package com.jalrolix.dmscore.model;

/**
 * A row of PRICE: the price of a product over a date range.
 */
public class PriceDto extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public long priceId;
    public long productId;
    public int status;
    public String fromDate;
    public String toDate;
    public String createUser;
    public String updateUser;
    public String createDate;
    public String updateDate;
    public double price;
    public double packagePrice;
}
