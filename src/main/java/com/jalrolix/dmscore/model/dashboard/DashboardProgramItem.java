/*
 * Serializable row of one display program on the dashboard: its id, name, type and customer
 * counts. Setters fill the totalCustomer fields, and each attain-style getter reads back one of
 * those totals.
 */
package com.jalrolix.dmscore.model.dashboard;

import java.io.Serializable;

public class DashboardProgramItem implements Serializable {
    public int programId;
    public String programName;
    public int totalCustomer;
    public int totalCustomerReach;
    public int totalCustomerNoReach;
    public int totalCustomerNotReceivedProduct;
    public int programType;
    public int attain;
    public int notAttain;
    public int notReceived;
    public int attainCount;
    public int notAttainCount;
    public int notReceivedCount;

    public int getProgramType() {
        return programType;
    }

    /**
     * Reads totalCustomerReach as stored by setTotalCustomerReach; getAttainCount below returns
     * the same value.
     */
    public int getAttain() {
        return totalCustomerReach;
    }

    /**
     * Both getNotAttain and getNotAttainCount read totalCustomerNoReach.
     */
    public int getNotAttain() {
        return totalCustomerNoReach;
    }

    /**
     * Both getNotReceived and getNotReceivedCount read totalCustomerNotReceivedProduct.
     */
    public int getNotReceived() {
        return totalCustomerNotReceivedProduct;
    }

    public int getAttainCount() {
        return totalCustomerReach;
    }

    public int getNotAttainCount() {
        return totalCustomerNoReach;
    }

    public int getNotReceivedCount() {
        return totalCustomerNotReceivedProduct;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setTotalCustomer(int totalCustomer) {
        this.totalCustomer = totalCustomer;
    }

    public void setTotalCustomerReach(int totalCustomerReach) {
        this.totalCustomerReach = totalCustomerReach;
    }

    public void setTotalCustomerNoReach(int totalCustomerNoReach) {
        this.totalCustomerNoReach = totalCustomerNoReach;
    }

    public void setTotalCustomerNotReceivedProduct(int totalCustomerNotReceivedProduct) {
        this.totalCustomerNotReceivedProduct = totalCustomerNotReceivedProduct;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public String getProgramName() {
        return programName;
    }

    public int getTotalCustomer() {
        return totalCustomer;
    }
}
