/*
 * Describes one input group on a form: its id, code, label and kind, its input, data and required
 * types, and its current value, together with its choices. Choices are held in three lists
 * (preselected, fridgeItems and items) plus labels and itemArray, which start null. Only items,
 * labels and itemArray have getters, and none of these holders is derived from another.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class FridgeGroup implements Serializable {
    public int id;
    public String code;
    public String label;
    public int kind;
    public ArrayList<FridgeItem> preselected = new ArrayList<>();
    public int inputType;
    public String maxLength;
    public String value;
    public int dataType;
    public String title;
    public int requireType;
    public int groupType;
    public int groupId;
    public ArrayList<FridgeItem> fridgeItems = new ArrayList<>();
    public ArrayList<FridgeItem> items = new ArrayList<>();
    public String[] labels;
    public Object[] itemArray;
    public int required;

    public ArrayList<FridgeItem> getItems() {
        return items;
    }

    public String[] getLabels() {
        return labels;
    }

    public Object[] getItemArray() {
        return itemArray;
    }
}
