/*
 * Holds the category codes and names in static arrays that every caller shares. getInstance loads
 * them once on first use, and load replaces both arrays from SqlUtils' database, which must be
 * open when either runs.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * The product categories (active PRODUCT_INFO rows of type 1) that the sales reports show one
 * column each for, by code; read from the login's database when first asked for or on load().
 */
public class CatalogData {
    private static CatalogData instance;
    private static String[] categoryCodes = new String[0];
    private static String[] categoryNames = new String[0];

    private CatalogData() {
    }

    public static synchronized CatalogData getInstance() {
        if (instance == null) {
            instance = new CatalogData();
            // load runs inside this synchronized call, so a second getInstance call waits for the
            // data instead of seeing empty arrays.
            load();
        }
        return instance;
    }

    /** Reads the categories again. */
    public static synchronized void load() {
        ArrayList<String> codes = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(
                "SELECT PRODUCT_INFO_CODE, PRODUCT_INFO_NAME FROM PRODUCT_INFO WHERE TYPE = ? AND STATUS = 1 "
                        + "ORDER BY PRODUCT_INFO_CODE", new String[] { "1" });
        try {
            while (c.moveToNext()) {
                codes.add(c.getString(0));
                names.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        // Both arrays are built in full before they are assigned, so codes[i] and names[i] come
        // from the same row. Readers keep the old arrays until then.
        categoryCodes = codes.toArray(new String[0]);
        categoryNames = names.toArray(new String[0]);
        if (instance == null) {
            instance = new CatalogData();
        }
    }

    public static String[] getCategoryCodes() {
        return categoryCodes;
    }

    public static String[] getCategoryNames() {
        return categoryNames;
    }

    /** Column headers of the category reports: the category codes. */
    public static String[] getHeaders() {
        // Returns the same array object as getCategoryCodes.
        return categoryCodes;
    }
}
