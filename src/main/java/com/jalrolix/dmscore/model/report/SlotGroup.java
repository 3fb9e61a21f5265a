/*
 * Holds problem slots, a status summary, a selected position and a page total.
 */
package com.jalrolix.dmscore.model.report;

import java.util.ArrayList;
import java.util.List;

public class SlotGroup {
    public List<ProblemInfo> slots;
    public StatusGroups summary;
    public int selected = 0;
    public int totalPages;
    /**
     * Starts with exactly three empty ProblemInfo slots and an empty StatusGroups, so a selected
     * value of 0 points at an existing slot.
     */
    public SlotGroup() {
        slots = new ArrayList<>();
        this.slots.add(new ProblemInfo());
        this.slots.add(new ProblemInfo());
        this.slots.add(new ProblemInfo());
        summary = new StatusGroups();
        selected = 0;
    }
}
