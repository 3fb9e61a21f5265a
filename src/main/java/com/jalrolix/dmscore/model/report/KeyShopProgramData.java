/*
 * Holds one key shop program's counts of shops registered, passed and failed, achieved and target
 * amounts as ints, register and done amounts as doubles, and percentages. staff, keyShop and
 * program start null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class KeyShopProgramData implements Serializable {
    public int shopCount;
    public int registeredCount;
    public int passedCount;
    public int failedCount;
    public int achievedAmount;
    public int targetAmount;
    public ObjectInfo staff;
    public com.jalrolix.dmscore.model.DataRecord keyShop;
    public ObjectInfo program;
    public double amountRegister;
    public double amountDone;
    public String customerRegister;
    public String customerPass;
    public double percent;
    public double achievedPercent;
}
