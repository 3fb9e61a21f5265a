/*
 * Holds the filter state of a sales report: the choice lists, the index chosen in each and the id
 * taken from the chosen entry. The list-based select methods check an index against their list's
 * size and copy the chosen entry's id into a selected field. An out-of-range index sets that id to
 * 0 instead. selectDate takes its amount directly from the caller.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class SalesReport implements Serializable {
    private static final long serialVersionUID = 916104348406749256L;

    /**
     * The shared row type for the areas, staffAreas and staffs lists, with its id and parent id
     * read from a cursor row.
     */
    public static class AreaItem implements Serializable {

        private static final long serialVersionUID = 1L;
        public String areaName = "";
        public long areaId = 0;
        public long parentAreaId = 0;

        public void load(Cursor c) {
            areaId = CursorUtils.getLong(c, "AREA_ID");
            areaName = CursorUtils.getString(c, "AREA_NAME");
            parentAreaId = CursorUtils.getLong(c, "PARENT_AREA_ID");
        }

    }

    public Customer dateRange;
    public ArrayList<ChoiceItem> programs;
    public ArrayList<DocumentType> products;
    public ArrayList<SalesReport.AreaItem> areas;
    public ArrayList<SalesReport.AreaItem> staffAreas;
    public ArrayList<SalesReport.AreaItem> staffs;

    public long selectedAreaId = 0;

    public long selectedStaffId = 0;

    public long selectedShopId = 0;

    public long selectedAmount = 0;

    public long selectedProgramId;

    /**
     * -1 marks that no choice has been made.
     */
    public int areaIndex = -1;
    public int staffIndex = -1;
    public int programIndex = -1;
    public int dateIndex = -1;
    public int productIndex = -1;

    public String searchText = "";

    /**
     * staffs must be set before this call, because its size is read first. The index is stored in
     * areaIndex: in a three-item list, index 2 picks the last item's areaId, while 3 or -1 resets
     * the index to -1 and the id to 0.
     */
    public void selectStaff(int index) {
        int size = staffs.size();
        if (index >= 0 && index < size) {
            areaIndex = index;
            SalesReport.AreaItem area = staffs.get(index);
            selectedStaffId = area.areaId;
        } else {
            areaIndex = -1;
            selectedStaffId = 0;
        }
    }

    /**
     * Reads from staffAreas, stores the index in staffIndex and copies the chosen item's areaId
     * into selectedShopId; staffAreas must be set before this call.
     */
    public void selectArea(int index) {
        int size = staffAreas.size();
        if (index >= 0 && index < size) {
            staffIndex = index;
            SalesReport.AreaItem area = staffAreas.get(index);
            selectedShopId = area.areaId;
        } else {
            staffIndex = -1;
            selectedShopId = 0;
        }
    }

    public void selectProgram(int index) {
        int size = areas.size();

        if (index >= 0 && index < size) {
            programIndex = index;

            SalesReport.AreaItem area = areas.get(index);
            selectedAreaId = area.areaId;

        } else {
            programIndex = index;
            selectedAreaId = 0;
        }

    }

    /**
     * Any non-negative index is accepted without a list check and the amount is stored as given,
     * while a negative index clears both.
     */
    public void selectDate(int index, long amount) {

        if (index >= 0) {
            dateIndex = index;
            selectedAmount = amount;
        } else {
            dateIndex = -1;
            selectedAmount = 0;
        }

    }

    /**
     * Copies the chosen document type's id into selectedProgramId; products must be set before
     * this call.
     */
    public void selectProduct(int index) {
        int size = products.size();

        if (index >= 0 && index < size) {
            productIndex = index;
            DocumentType result = products.get(index);
            selectedProgramId = result.getId();

        } else {
            productIndex = -1;
            selectedProgramId = 0;
        }

    }

}
