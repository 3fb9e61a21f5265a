/*
 * Extends ShopListData with the lists a report screen filters by and the per-staff progress of a
 * programme. Every list starts empty, while total stays null until it is filled.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ShopTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The filter lists of a report screen (request 442 answers with one; its screens read it as a
 * ReportHeaderData or ShopListData: the shops as totals, the product categories as rowItems, their
 * sub-categories as columnItems) and a programme's progress by staff.
 */
public class ProgramStaffData extends ShopListData implements Serializable {
    public ArrayList<DisplayProgramInfo> programs = new ArrayList<>();
    public ArrayList<String> levels = new ArrayList<>();
    public ArrayList<StaffDto> staffs = new ArrayList<>();
    /**
     * Stays null until set, so code reading the total row must check it first.
     */
    public StaffDto total;
    public double progress;
    public ArrayList<ShopTable> shops = new ArrayList<>();
    public ArrayList<String> statuses = new ArrayList<>();
    public ArrayList<String> categories = new ArrayList<>();
    /**
     * Holds full ProductItem rows, while categories holds only names as strings.
     */
    public ArrayList<ProductItem> products = new ArrayList<>();
}
