package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.Customer;

import java.io.Serializable;

/**
 * A customer as a row of the customer lists: the customer and the list's own columns.
 */
public class CustomerListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public Customer customer = new Customer();
    public String address;
    public String province;
    public String contactName;
    public int channelLevel;
    public int areaLevel;
    public String createUser;
    public int channelTypeId;
}
