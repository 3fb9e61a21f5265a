/*
 * Plain serializable holder of a staff member's id, code, name, phone, shop and role, with no
 * behavior.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class StaffDTO implements Serializable {
    public String staffName;
    public String staffCode;
    public int staffId;
    public String staffPhone;
    public int shopId;
    public String name;
    public String code;
    public String role;
}
