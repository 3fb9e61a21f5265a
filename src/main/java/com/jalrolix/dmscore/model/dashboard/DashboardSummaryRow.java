/*
 * Mutable serializable row of the dashboard summary with the same six fields as DashboardCard:
 * title, unit, value, target, percent and remaining. Each is public and also reachable through a
 * getter and a setter.
 */
package com.jalrolix.dmscore.model.dashboard;

import java.io.Serializable;

public class DashboardSummaryRow implements Serializable {
    public String title;
    public double value;
    /**
     * percent and remaining are stored as set. No setter derives them from value and target, so
     * each must be set on its own.
     */
    public double percent;
    public double target;
    public double remaining;
    public String unit;

    public String getTitle() {
        return title;
    }

    public double getValue() {
        return value;
    }

    public double getPercent() {
        return percent;
    }

    public double getTarget() {
        return target;
    }

    public double getRemaining() {
        return remaining;
    }

    public String getUnit() {
        return unit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setTarget(double target) {
        this.target = target;
    }

    public void setRemaining(double remaining) {
        this.remaining = remaining;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
