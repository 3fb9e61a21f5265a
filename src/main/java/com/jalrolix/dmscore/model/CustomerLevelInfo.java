package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * The level a key-shop customer registered for, and how much.
 */
public class CustomerLevelInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public long ksCustomerLevelId;
    public long ksCustomerId;
    public long levelId;
    public long amountLevel;
    public int multiplier;
    public int minCount;
    public int maxCount;
    public long registeredAmount;
    public int registeredCount;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
