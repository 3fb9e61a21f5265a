/*
 * The number of days in a period, curTotalDay, and an amount progress value.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ProgramInfo implements Serializable {
    public int numDaysInperiod;
    public int curTotalDay;
    public double progressAmount;
}
