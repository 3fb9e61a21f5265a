/*
 * A customer row for a chooser: code, name, address, opening and closing times as ints, the id,
 * and a checked flag.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CustomerItem implements Serializable {
    public boolean checked;
    public String customerCode;
    public String customerName;
    public String address;
    public int openTime;
    public int closeTime;
    public long customerId;
}
