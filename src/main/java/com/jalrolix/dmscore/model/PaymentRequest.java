/*
 * Holds the fields of one payment or receipt as public values for callers to fill and read. It has
 * no methods, so every field keeps its Java default, null or 0, until it is set.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentRequest extends BaseEntity implements Serializable {
    public String paymentType;
    public int userId;
    public String payReceivedId;
    public String payReceivedNumber;
    public long amount;
    public String staffId;
    public String shopId;
    public String receiptType;
    public String createUser;
    public String createDate;
    public String type;
    public String paymentStatus;
    public String payerName;
    public String payerAddress;
    public String paymentReason;
    public int paidAmount;
    public String paymentMethod;
    public String userCode;
    public int status;
    public int discount;
}
