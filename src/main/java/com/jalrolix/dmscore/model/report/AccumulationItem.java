/*
 * A serializable row of an accumulation report: customer or shop, registered level and reward
 * levels, registered against done amounts and quantities, and reward and payment status codes.
 * Several figures appear twice under swapped names (registerAmount and amountRegister, doneQty and
 * quantityDone); they are separate fields, and nothing here keeps them in step.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import com.jalrolix.dmscore.model.PromotionLevel;

public class AccumulationItem implements Serializable {
    public ArrayList<PromotionLevel> levels = new ArrayList<>();
    public com.jalrolix.dmscore.model.DataRecord keyShop;
    public String productInfo;
    public String shop;
    public String level;
    public double registerAmount;
    public double doneAmount;
    public double registerQty;
    public double doneQty;
    public String levelName;
    public double amountRegister;
    public double amountDone;
    public double quantityRegister;
    public double quantityDone;
    public ArrayList<PromotionLevel> rewardLevels = new ArrayList<>();
    public String customer;
    public String levelRegister;
    public int result;
    public int rewardValue;
    public int paidStatus;
    public int award;
    public int paid;
    public String customerCode;
    public String customerName;
    public String address;
    public int awardId;
    public int awardStatus;
}
