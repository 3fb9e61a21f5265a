/*
 * Exposes one list and one count under two naming schemes. The promotions/items and
 * total/totalCount getters and setters all read or write the same two fields.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A page of promotion programmes and their count; the screens read them as promotions or items. */
public class PromotionListData implements Serializable {
    public int total;
    public List<com.jalrolix.dmscore.model.PromotionProgram> items = new ArrayList<>();

    public List<com.jalrolix.dmscore.model.PromotionProgram> getPromotions() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public List<com.jalrolix.dmscore.model.PromotionProgram> getItems() {
        return items;
    }

    public int getTotalCount() {
        return total;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes made by the caller show
     * through getItems and getPromotions. Passing null makes both of them return null.
     */
    public void setPromotions(List<com.jalrolix.dmscore.model.PromotionProgram> promotions) {
        this.items = promotions;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<com.jalrolix.dmscore.model.PromotionProgram> items) {
        this.items = items;
    }

    public void setTotalCount(int totalCount) {
        this.total = totalCount;
    }
}
