/*
 * Groups selectable customer entries under a name, id, code and type.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;
import java.util.List;

public class NamedGroup {
    public String name;
    public int id;
    public String code;
    public List<SelectableItem> entries = new ArrayList<>();
    public int type;
}
