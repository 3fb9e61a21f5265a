/*
 * Holds one choice of a form group: its id, name, selection state, and the quantity entered and
 * saved, kept as Strings. checked has a getter and a setter; selected is a separate int field that
 * neither of them touches.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class FridgeItem implements Serializable {
    public int id;
    public String name;
    public int selected;
    public String quantity;
    public String savedQuantity;
    public boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Value entered for the item, its code and its level code (key shop register groups). */
    public String value;
    public String code;
    public String levelCode;
}
