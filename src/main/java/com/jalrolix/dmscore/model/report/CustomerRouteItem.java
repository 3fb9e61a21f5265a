/*
 * Pairs a salesman with a customer position. Both are created at construction, so callers can set
 * their fields without a null check.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.StaffDTO;

import java.io.Serializable;

public class CustomerRouteItem implements Serializable {
    public StaffDTO salesman = new StaffDTO();
    public com.jalrolix.dmscore.model.CustomerPosition position = new com.jalrolix.dmscore.model.CustomerPosition();
}
