/*
 * Holds the maximum and received quantity, count and amount of one promotion rule as public
 * values, with no methods.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class PromoRule implements Serializable {
    public long id;
    public int quantityMax;
    public int numMax;
    public double quantityReceived;
    public double numReceived;
    public double amountMax;
    public double amountReceived;
}
