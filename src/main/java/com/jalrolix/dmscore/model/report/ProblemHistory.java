/*
 * Holds one SKU's amounts and quantities in three columns; the amounts are boxed Doubles that may
 * be null, while the quantities default to 0.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ProblemHistory implements Serializable {
    public String stt;
    public String sku;
    public Double amountOne;
    public long quantityOne;
    public Double amountThree;
    public long quantityThree;
    public Double amount;
    public long quantity;
}
