/*
 * Holds a product id and name as Strings, with a double quantity.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class InventoryItem implements Serializable {
    public String productId;
    public String productName;
    public double quantity;
}
