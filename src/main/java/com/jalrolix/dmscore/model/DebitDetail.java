/*
 * Plain data holder for one debit detail row: its source object and number, amount, and create and
 * return dates.
 */
package com.jalrolix.dmscore.model;

public class DebitDetail extends BaseEntity {
    public long debitDetailId;
    public long debitId;
    public long fromObjectId;
    public String fromObjectNumber;
    public long amount;
    public String createDate;
    public String createUser;
    public String returnDate;
}
