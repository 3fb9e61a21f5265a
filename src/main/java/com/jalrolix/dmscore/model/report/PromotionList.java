/*
 * Wraps a list of RunningProgramCount entries behind getItems, which returns the live list, not a
 * copy.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotionList implements Serializable {
    public ArrayList<RunningProgramCount> items = new ArrayList<>();

    public ArrayList<RunningProgramCount> getItems() {
        return items;
    }
}
