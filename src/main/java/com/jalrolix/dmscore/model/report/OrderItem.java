/*
 * Holds one order row of the order list: the order and customer objects, the ids, date and code as
 * text, the amount, a status code and a reason.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.SaleOrder;

import java.io.Serializable;

public class OrderItem implements Serializable {
    public SaleOrder saleOrder;
    public Customer customer;
    public String statusCode;
    /**
     * Written only through setMessage; there is no getter, so readers use the public field.
     */
    public String message;
    /**
     * customerId is a long, while the staff order id and the order id are strings.
     */
    public long customerId;
    public String staffOrderId;
    public String orderId;
    public String createdDate;
    public String orderCode;
    public double amount;
    public String reason;

    public long getCustomerId() {
        return customerId;
    }

    public String getStaffOrderId() {
        return staffOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public double getAmount() {
        return amount;
    }

    public String getReason() {
        return reason;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
