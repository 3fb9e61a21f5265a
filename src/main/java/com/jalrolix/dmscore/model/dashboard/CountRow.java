/*
 * Immutable row of sell-out data: all four values are fixed in the constructor and only read
 * through getters. The completion percent is stored as passed in; nothing here derives it from
 * target and actual.
 */
package com.jalrolix.dmscore.model.dashboard;

/** A row of the dashboard's sell-out list: target, actual and the percent reached. */
public class CountRow {
    private final String productName;
    private final int target;
    private final int actual;
    private final double completionPercent;

    public CountRow(String productName, int target, int actual, double completionPercent) {
        this.productName = productName;
        this.target = target;
        this.actual = actual;
        this.completionPercent = completionPercent;
    }

    public String getProductName() {
        return productName;
    }

    public int getTarget() {
        return target;
    }

    public int getActual() {
        return actual;
    }

    public double getCompletionPercent() {
        return completionPercent;
    }
}
