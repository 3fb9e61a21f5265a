/*
 * Immutable row of the completion list, fixed by its constructor. targetPercent, completed and
 * remaining are stored as passed, and nothing here checks that they add up to a total or lie in a
 * range.
 */
package com.jalrolix.dmscore.model.dashboard;

/** A row of the dashboard's completion list: the planned percent, the part done and what remains. */
public class SellOutRow {
    private final String name;
    private final double targetPercent;
    private final double completed;
    private final double remaining;

    public SellOutRow(String name, double targetPercent, double completed, double remaining) {
        this.name = name;
        this.targetPercent = targetPercent;
        this.completed = completed;
        this.remaining = remaining;
    }

    public String getName() {
        return name;
    }

    public double getTargetPercent() {
        return targetPercent;
    }

    public double getCompleted() {
        return completed;
    }

    public double getRemaining() {
        return remaining;
    }
}
