/*
 * Holds a sales plan's code, name, date range, remark, areas, staff types and a status; every
 * field has a default, so none starts out null.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.OfficeDocument;
import com.jalrolix.dmscore.model.DocumentType;

import java.util.ArrayList;
import java.util.List;

public class SalesPlan {

    public String code = "";

    public String name = "";

    public String startDate = "";

    public String endDate = "";

    public String remark = "";

    public ArrayList<OfficeDocument> areas = new ArrayList<OfficeDocument>();

    public List<DocumentType> staffs = new ArrayList<DocumentType>();

    public int status = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
