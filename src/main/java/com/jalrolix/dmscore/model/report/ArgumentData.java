/*
 * Pairs a Debit with a Customer in one serializable object.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ArgumentData implements Serializable {
    public com.jalrolix.dmscore.model.Debit debit;
    public com.jalrolix.dmscore.model.Customer customer;
}
