/*
 * Holds the display programs read from a query, together with a list of names, the current
 * selection and a total.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.model.ShopTable;

import java.util.ArrayList;

public class DisplayProgramList {
    public ArrayList<DisplayProgramInfo> programs = new ArrayList<DisplayProgramInfo>();
    public ArrayList<String> names = new ArrayList<String>();
    public DisplayProgramInfo selected = new DisplayProgramInfo();
    public double total;
    public ArrayList<ShopTable> staffs;

    /**
     * Wraps the cursor's current row in a DisplayProgramInfo and appends it; names, selected and
     * total are left untouched.
     */
    public void addProgram(Cursor c) {
        DisplayProgramInfo display = new DisplayProgramInfo(c);
        programs.add(display);
    }
}
