/*
 * Mutable serializable card for one dashboard metric: title, unit, value, target, percent and
 * remaining. Each field is public and also has a getter and a setter.
 */
package com.jalrolix.dmscore.model.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardCard implements Serializable {
    public String title;
    public double target;
    public double value;
    public String unit;
    /**
     * percent and remaining are stored as given. No setter recomputes them, so changing value or
     * target leaves them as they were.
     */
    public double percent;
    public double remaining;

    public double getTarget() {
        return target;
    }

    public double getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public double getPercent() {
        return percent;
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

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setRemaining(double remaining) {
        this.remaining = remaining;
    }
}
