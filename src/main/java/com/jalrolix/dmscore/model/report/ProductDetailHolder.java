package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailHolder implements Serializable {
    public String productCodes;
    public String productNames;
    public String productCodeKeys;
    public ArrayList<SpinnerItem> categories = new ArrayList<>();
    public ArrayList<SpinnerItem> subCategories = new ArrayList<>();
}
