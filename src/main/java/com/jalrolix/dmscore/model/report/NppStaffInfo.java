/*
 * Holds one row of that page: the ids, code and names as text, and the picture count as an int
 * that starts at zero.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * A distributor's supervisor and how many pictures were taken in the distributor's shop.
 */
public class NppStaffInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String nppShopId;
    public String nppShopCode;
    public String nppShopName;
    public String staffId;
    public String staffName;
    public int numImage;
}
