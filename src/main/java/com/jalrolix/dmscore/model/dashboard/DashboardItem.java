/*
 * Serializable row shared by the category, sub-category, focus product and KPI lists of
 * DashboardSummary, each kind filling only the fields it needs. Fields are public, and setters
 * exist only for the category, sub-category, product and plan ones, so target, actual, plan, name
 * and title are written directly.
 */
package com.jalrolix.dmscore.model.dashboard;

import java.io.Serializable;

public class DashboardItem implements Serializable {
    public String subCategoryName;
    public double target;
    public double actual;
    /**
     * catId, subCatId and productId are written only through setters here and have no getters.
     */
    public int catId;
    public String catName;
    public int totalOrder;
    public double amountApproved;
    public int subCatId;
    public String subCatName;
    public double kpi3Plan;
    public double amountPlan;
    public int productId;
    public String productName;
    /**
     * getPlan reads only this field. kpi3Plan and amountPlan are filled by their own setters and
     * have no getters.
     */
    public double plan;
    public String name;
    public String title;

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public double getTarget() {
        return target;
    }

    public double getActual() {
        return actual;
    }

    public double getAmountApproved() {
        return amountApproved;
    }

    public double getPlan() {
        return plan;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setTotalOrder(int totalOrder) {
        this.totalOrder = totalOrder;
    }

    public void setAmountApproved(double amountApproved) {
        this.amountApproved = amountApproved;
    }

    public void setSubCatId(int subCatId) {
        this.subCatId = subCatId;
    }

    public void setSubCatName(String subCatName) {
        this.subCatName = subCatName;
    }

    public void setKpi3Plan(double kpi3Plan) {
        this.kpi3Plan = kpi3Plan;
    }

    public void setAmountPlan(double amountPlan) {
        this.amountPlan = amountPlan;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /** An industry (category) row of the dashboard: its name and approved order count. */
    public String getIndustryName() {
        return catName;
    }

    /**
     * Returns totalOrder as stored by setTotalOrder; a row never given it reads 0.
     */
    public int getOrderCount() {
        return totalOrder;
    }
}
