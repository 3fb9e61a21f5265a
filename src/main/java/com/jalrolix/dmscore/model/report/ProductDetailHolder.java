/*
 * Keeps product codes, names and code keys in three lists, and categories and subcategories in two
 * spinner lists. Nothing here keeps the three product lists the same length.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailHolder implements Serializable {
    public ArrayList<String> productCodes = new ArrayList<>();
    public ArrayList<String> productNames = new ArrayList<>();
    public ArrayList<String> productCodeKeys = new ArrayList<>();
    public ArrayList<SpinnerItem> categories = new ArrayList<>();
    public ArrayList<SpinnerItem> subCategories = new ArrayList<>();
}
