/*
 * Holds plan and sold amounts and a percent as numbers, with the amount left kept as text.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class PlanProgress implements Serializable {
    public double planAmount;
    public double soldAmount;
    public String leftAmount;
    public double percent;
}
