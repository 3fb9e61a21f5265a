/*
 * Serializable set of filter lists passed between supervisor report screens. Several lists share
 * one element type under different names, and each starts empty. newItem and DashboardItem.setData
 * build staff or route entries whose name and code are mirrored into staffName and staffCode.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.ShopTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter lists of a supervisor's report screen: shops, staff or routes, programs, and the
 * staff ids the next screen is given.
 */
public class ReportFilterLists implements Serializable {
    public ArrayList<ShopTable> shops = new ArrayList<>();
    public ArrayList<ShopTable> shopList = new ArrayList<>();
    public ArrayList<ShopTable> listShop = new ArrayList<>();
    public ArrayList<DashboardItem> staffs = new ArrayList<>();
    public ArrayList<DashboardItem> staffList = new ArrayList<>();
    public ArrayList<DashboardItem> routes = new ArrayList<>();
    public ArrayList<DashboardItem> items = new ArrayList<>();
    public ArrayList<DisplayProgram> programList = new ArrayList<>();
    public ArrayList<DisplayProgram> programs = new ArrayList<>();
    public ArrayList<PhotoItem> photoList = new ArrayList<>();
    public String staffIdList;
    public String staffIds;
    /** The date of the request (code 594). */
    public String currentDate;

    /**
     * Returns a new static nested instance with no outer state attached, so it is the same as new
     * DashboardItem().
     */
    public DashboardItem newItem() {
        return new DashboardItem();
    }

    /** A staff member or route of the filter lists. */
    public static class DashboardItem implements Serializable {
        public long id;
        public String code;
        public String name;
        public String staffCode;
        public String staffName;
        public int type;

        /**
         * Writes name and code twice, to name/code and to staffName/staffCode, so screens reading
         * either pair see the same values; type is left unchanged.
         */
        public void setData(long id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.staffName = name;
            this.staffCode = code;
        }
    }
}
