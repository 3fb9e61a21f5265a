/*
 * Holds a list of display programs and one count behind several accessor names. getTotal and
 * getTotalPage read the same field, and setTotal, setTotalPage and setTotalSize all write it.
 * setItems, setList and setPrograms all replace items.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of programmes with the count of all rows and the filter lists; the callers name the rows
 * items, list or programs and the count total, totalPage or totalSize.
 */
public class ComboboxData implements Serializable {
    public List<com.jalrolix.dmscore.model.DisplayProgram> items = new ArrayList<>();
    public ReportHeaderData reportData;
    public int total;

    public List<com.jalrolix.dmscore.model.DisplayProgram> getItems() {
        return items;
    }

    public int getTotalPage() {
        return total;
    }

    public ReportHeaderData getReportData() {
        return reportData;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<com.jalrolix.dmscore.model.DisplayProgram> items) {
        this.items = items;
    }

    public void setTotalPage(int totalPage) {
        this.total = totalPage;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalSize(int totalSize) {
        this.total = totalSize;
    }

    /**
     * setList takes only an ArrayList, while setItems and setPrograms take any List. All three
     * store the given list itself, so the caller's later changes show here.
     */
    public void setList(ArrayList<com.jalrolix.dmscore.model.DisplayProgram> list) {
        this.items = list;
    }

    public void setPrograms(List<com.jalrolix.dmscore.model.DisplayProgram> programs) {
        this.items = programs;
    }
}
