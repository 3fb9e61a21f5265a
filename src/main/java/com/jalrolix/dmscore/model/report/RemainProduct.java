package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/** A product of a customer's remaining stock count: what was counted and by whom. */
public class RemainProduct implements Serializable {
    public int stt;
    public int ordinal;
    public String productCode;
    public String productName;
    public String quantity;
    public String quantityText;
    public int remainCount;
    public String detail;
    public String createDate;
    public String createDateText;
    public long customerId;
    public int staffId;
    public String note;

    public RemainProduct() {
    }

    /** A copy of the product a row holds, for one more row of the same product. */
    public RemainProduct(Object data) {
        RemainProduct p = (RemainProduct) data;
        stt = p.stt;
        ordinal = p.ordinal;
        productCode = p.productCode;
        productName = p.productName;
        quantity = p.quantity;
        quantityText = p.quantityText;
        remainCount = p.remainCount;
        detail = p.detail;
        createDate = p.createDate;
        createDateText = p.createDateText;
        customerId = p.customerId;
        staffId = p.staffId;
        note = p.note;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = String.valueOf(quantity);
    }

    public String getCreateDateText() {
        return createDateText;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
