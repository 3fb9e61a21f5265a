package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromotionList implements Serializable {
    public String items;

    public String getItems() {
        return items;
    }
}
