package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import com.jalrolix.dmscore.model.ShopTable;

public class ShopListReport implements Serializable {
    public ArrayList<ShopTable> totals = new ArrayList<>();
}
