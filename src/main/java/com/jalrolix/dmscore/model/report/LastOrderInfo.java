package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class LastOrderInfo implements Serializable {
    public String order;
    public String skuCount;

    public String getOrder() {
        return order;
    }

    public String getSkuCount() {
        return skuCount;
    }
}
