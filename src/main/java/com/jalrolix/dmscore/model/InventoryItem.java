/*
 * Holds one inventory programme through public fields and getters and setters. The programme's id
 * is the only key in use: getInventoryId derives its text from programId, and the inventoryId
 * field is never read or written by the methods here.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryItem extends BaseEntity implements Serializable {
    /**
     * getInventoryId does not read this field, and no method here assigns it.
     */
    public String inventoryId;
    public int programId;
    public String programCode;
    public String programName;
    public int status;
    public String fromDate;
    public String toDate;
    public String createDate;
    public String updateDate;
    public String createUser;
    public String updateUser;
    /**
     * False until setConditionMatched changes it.
     */
    public boolean conditionMatched;

    /** The inventory programme's id (programId), as the stock check sends it back. */
    public String getInventoryId() {
        // Example: programId 42 gives "42". Changing programId through setProgramId therefore
        // changes this result as well.
        return String.valueOf(programId);
    }

    public int getProgramId() {
        return programId;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public int getStatus() {
        return status;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public boolean isConditionMatched() {
        return conditionMatched;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setConditionMatched(boolean conditionMatched) {
        this.conditionMatched = conditionMatched;
    }
}
