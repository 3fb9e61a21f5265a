package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ComboboxData implements Serializable {
    public List<com.jalrolix.dmscore.model.DisplayProgram> items = new ArrayList<>();
    public int totalPage;
    public ReportData3 reportData;
    public int total;
    public int totalSize;
    public ArrayList<com.jalrolix.dmscore.model.DisplayProgram> list = new ArrayList<>();
    public List<com.jalrolix.dmscore.model.DisplayProgram> programs = new ArrayList<>();

    public List<com.jalrolix.dmscore.model.DisplayProgram> getItems() {
        return items;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ReportData3 getReportData() {
        return reportData;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<com.jalrolix.dmscore.model.DisplayProgram> items) {
        this.items = items;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setList(ArrayList<com.jalrolix.dmscore.model.DisplayProgram> list) {
        this.list = list;
    }

    public void setPrograms(List<com.jalrolix.dmscore.model.DisplayProgram> programs) {
        this.programs = programs;
    }
}
