/*
 * A bean whose fields are all private, so callers fill it one setter at a time and read it back
 * through the getters. serialVersionUID pins the serialized form, so stored or passed instances
 * keep loading as long as the fields stay the same.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * A product of the current sale plan with its stock and price, as listed on the van stock screen.
 */
public class SaleProductRow implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is the row's position in the listing, set by the caller; nothing in this class numbers
     * the rows.
     */
    private int rowNumber;
    private String productCode;
    private String productName;
    private int quantity;
    /**
     * price and amount are long, while quantity and convfact are int. No method here derives
     * amount from the other fields, so the caller must keep them consistent.
     */
    private long price;
    private int convfact;
    private long amount;

    public int getRowNumber() {
        return rowNumber;
    }

    public void setRowNumber(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getConvfact() {
        return convfact;
    }

    public void setConvfact(int convfact) {
        this.convfact = convfact;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
