/*
 * Collects a report's selectable products with the distinct categories and sub-categories they
 * fall under. add is called once per CategoryItem, and each list keeps whichever item first
 * carried a given id.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of products to choose for a report, and the categories and sub-categories they belong to. */
public class ProductGroup implements Serializable {
    public ArrayList<ProductItem> products = new ArrayList<>();
    public ArrayList<CategoryItem> categories = new ArrayList<>();
    public ArrayList<CategoryItem> subCategories = new ArrayList<>();
    public int totalCount;

    /** Keeps the item's category and its sub-category, each once. */
    public void add(CategoryItem item) {
        // Example: adding (category 1, sub 10) and then (category 1, sub 11) stores the first item
        // in both lists and the second item only in subCategories.
        boolean hasCategory = false;
        for (CategoryItem c : categories) {
            if (c.categoryId == item.categoryId) {
                hasCategory = true;
                break;
            }
        }
        if (!hasCategory) {
            categories.add(item);
        }
        boolean hasSubCategory = false;
        for (CategoryItem c : subCategories) {
            if (c.subCategoryId == item.subCategoryId) {
                hasSubCategory = true;
                break;
            }
        }
        if (!hasSubCategory) {
            subCategories.add(item);
        }
    }
}
