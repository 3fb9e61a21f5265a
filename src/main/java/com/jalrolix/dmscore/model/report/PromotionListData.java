package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionListData implements Serializable {
    public List<com.jalrolix.dmscore.model.PromotionProgram> promotions = new ArrayList<>();
    public int total;
    public List<com.jalrolix.dmscore.model.PromotionProgram> items = new ArrayList<>();
    public int totalCount;
    public int totalSize;

    public List<com.jalrolix.dmscore.model.PromotionProgram> getPromotions() {
        return promotions;
    }

    public int getTotal() {
        return total;
    }

    public List<com.jalrolix.dmscore.model.PromotionProgram> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setPromotions(List<com.jalrolix.dmscore.model.PromotionProgram> promotions) {
        this.promotions = promotions;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<com.jalrolix.dmscore.model.PromotionProgram> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
