/*
 * Data holder for a role's id, name and status, bound to ROLE_TABLE.
 */
package com.jalrolix.dmscore.model;

/**
 * Model of ROLE
 */

public class Role extends BaseEntity {
    public int roleId;
    public String roleName;
    public int roleStatus;

    public Role() {
        super(TableName.ROLE_TABLE);
    }
}
