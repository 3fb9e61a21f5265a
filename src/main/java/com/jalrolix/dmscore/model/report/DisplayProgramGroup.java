/*
 * Holds a group of choice items with a level and a total amount, adding no behavior to BaseEntity.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.BaseEntity;

import java.util.ArrayList;

public class DisplayProgramGroup extends BaseEntity {
    public ArrayList<ChoiceItem> programs = new ArrayList<ChoiceItem>();
    public int level;
    public long totalAmount;
}
