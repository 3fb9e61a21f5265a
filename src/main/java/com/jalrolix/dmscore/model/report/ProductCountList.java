package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductCountList implements Serializable {
    public ArrayList<ProductCountList.ProductCountItem> items = new ArrayList<>();

    public static class ProductCountItem implements Serializable {
        public String order;
        public String customer;
    }
}
