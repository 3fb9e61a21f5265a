package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductCountList implements Serializable {
    public ArrayList<?> items = new ArrayList<>();

    public static class ProductCountItem implements Serializable {
        public String order;
        public String customer;
    }
}
