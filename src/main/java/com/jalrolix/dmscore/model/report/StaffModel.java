/*
 * A serializable, selectable staff entry: an id, the text to show and a selected flag, exposed
 * through read-only getters.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class StaffModel implements Serializable {
    public long id;
    public String displayText;
    public boolean selected;

    public String getDisplayText() {
        return displayText;
    }

    public boolean isSelected() {
        return selected;
    }
}
