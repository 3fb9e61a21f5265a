package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class PromotionList implements Serializable {
    public ArrayList<PromotionItem2> items = new ArrayList<>();

    public ArrayList<PromotionItem2> getItems() {
        return items;
    }
}
