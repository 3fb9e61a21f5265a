/*
 * Pairs a customer's last sale order with its SKU count, which is kept as text.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class LastOrderInfo implements Serializable {
    /**
     * Created empty, so getOrder returns an object rather than null unless a caller assigns null.
     */
    public com.jalrolix.dmscore.model.SaleOrder order = new com.jalrolix.dmscore.model.SaleOrder();
    public String skuCount;

    public com.jalrolix.dmscore.model.SaleOrder getOrder() {
        return order;
    }

    public String getSkuCount() {
        return skuCount;
    }
}
