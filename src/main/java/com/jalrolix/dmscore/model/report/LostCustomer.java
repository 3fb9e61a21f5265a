/*
 * Describes a customer shown as lost by code, name and address, with the date and code of its last
 * order.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class LostCustomer implements Serializable {
    public String cusCode;
    public String cusName;
    public String cusAddress;
    public String lastOrderDate;
    public String lastOrderCode;
}
