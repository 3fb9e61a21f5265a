/*
 * Gathers display program items and adds each one's planned amount to totalDays as it is appended
 * through add.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;

public class DisplayAccumulator {

    public ArrayList<DisplayProgramItem> displayPrograms = new ArrayList<>();
    public ArrayList<StaffDto> products = new ArrayList<StaffDto>();
    public int count;
    public long totalDays;

    public void add(DisplayProgramItem display) {
        displayPrograms.add(display);
        // The compound assignment narrows the double sum back to long, so a total of 3 plus an
        // amountPlan of 2.7 stores 5; count is not changed here.
        totalDays += display.amountPlan;
    }

}
