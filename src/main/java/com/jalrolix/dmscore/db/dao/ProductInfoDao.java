package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.ProductItem;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The product categories (active PRODUCT_INFO rows of type 1), their products and the staff types
 * the programme reports filter on.
 */
public class ProductInfoDao extends BaseDao {

    public ProductInfoDao(SQLiteDatabase database) {
        this.tableName = "PRODUCT_INFO";
        this.columns = new String[] { "PRODUCT_INFO_ID", "PRODUCT_INFO_CODE", "PRODUCT_INFO_NAME", "TYPE", "STATUS" };
        this.database = database;
    }

    /** Codes of the active categories, by code. */
    public ArrayList<String> getCategoryCodes() {
        ArrayList<String> codes = new ArrayList<>();
        Cursor c = rawQuery("SELECT PRODUCT_INFO_CODE FROM PRODUCT_INFO WHERE TYPE = ? AND STATUS = 1 "
                + "ORDER BY PRODUCT_INFO_CODE", new String[] { "1" });
        try {
            while (c.moveToNext()) {
                codes.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return codes;
    }

    /** The active products of the category with this code, in display order. */
    public ArrayList<ProductItem> getProductsByCategory(String categoryCode) {
        ArrayList<ProductItem> products = new ArrayList<>();
        Cursor c = rawQuery("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, PI.PRODUCT_INFO_NAME, P.STATUS "
                + "FROM PRODUCT P JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID AND PI.TYPE = ? "
                + "WHERE PI.PRODUCT_INFO_CODE = ? AND P.STATUS = 1 ORDER BY P.ORDER_INDEX, P.PRODUCT_CODE",
                new String[] { "1", categoryCode });
        try {
            while (c.moveToNext()) {
                ProductItem item = new ProductItem();
                item.loadFromCursor(c);
                products.add(item);
            }
        } finally {
            c.close();
        }
        return products;
    }

    /** Ids of the active staff types whose specific type is specificType. */
    public ArrayList<String> getStaffTypeIds(int specificType) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = rawQuery("SELECT STAFF_TYPE_ID FROM STAFF_TYPE WHERE SPECIFIC_TYPE = ? AND STATUS = 1 "
                + "ORDER BY STAFF_TYPE_ID", new String[] { String.valueOf(specificType) });
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }
}
