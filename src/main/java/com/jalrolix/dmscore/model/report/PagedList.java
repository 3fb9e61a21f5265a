/*
 * Pairs a list of promotion programs with a total count that the caller sets separately.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.PromotionProgram;

import java.util.List;

public class PagedList {

    /**
     * Null until setItems is called.
     */
    List<PromotionProgram> items;
    int total;

    public List<PromotionProgram> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<PromotionProgram> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
