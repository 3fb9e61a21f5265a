/*
 * Pairs a StaffInfo list with a count that adding entries does not update.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;

public class EntryList {
    public ArrayList<StaffInfo> entries = new ArrayList<>();
    public int count = 0;
}
