package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * One payment against a debit detail: the amount paid and the discount, with the creating user
 * stored as a numeric id.
 */
public class DebitPaymentLine implements Serializable {
    public double amount;
    public double discount;
    public long debitDetailTempId;
    public long debitId;
    public long createUser;
}
