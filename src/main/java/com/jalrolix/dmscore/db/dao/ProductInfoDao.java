/*
 * Reads catalogue data for the product screens from the encrypted database through BaseDao's
 * rawQuery. Each method builds one SQL statement, binds its values as positional parameters and
 * copies the cursor rows into a plain list or an ItemBundle. Every cursor is closed in a finally
 * block, so a failure while reading still releases it. getCategoryCodes supplies the codes that
 * getProductsByCategory takes. searchShopProducts returns one page of rows and, on request, the
 * total number of matches for paged search screens.
 */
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
        // Rows come back already sorted by code, so the list keeps the SQL order. A table with no
        // active category gives an empty list, never null.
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
        if (categoryCode == null) {
            // no category chosen yet: no products
            return products;
        }
        // The join keeps only products whose CAT_ID points at a category row of type 1, and the
        // code condition then narrows them to one category. Products with the same ORDER_INDEX
        // fall back to PRODUCT_CODE, so the order stays the same between calls.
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
        // The int is turned into text because the bind array passed to rawQuery here holds
        // strings.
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

    /**
     * A page ("page", a limit clause) of the active products, by display order and code: code
     * "productCode" and name "productName" match in part, "product cat" and "product sub cat"
     * are category and sub-category codes. Each comes with its category, the shop's ("shopId")
     * price in force today (a price of no shop when the shop has none) and whether it has images
     * or videos (MEDIA_ITEM of object type 3). With "getTotalPage" 1, count is the number of all
     * matching products.
     */
    public com.jalrolix.dmscore.model.ItemBundle searchShopProducts(android.os.Bundle bundle) {
        // today is built once as yyyy-MM-dd so it can be compared as text with the first ten
        // characters of the price dates. Dates in that form sort the same way as text and as
        // dates.
        String today = com.jalrolix.dmscore.util.DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, P.UOM1, P.CONVFACT, ");
        sql.append("       CAT.PRODUCT_INFO_CODE AS CATEGORY_CODE, SUB.PRODUCT_INFO_CODE AS SUB_CATEGORY_CODE, ");
        sql.append("       (SELECT PR.PRICE FROM PRICE PR WHERE PR.PRODUCT_ID = P.PRODUCT_ID AND PR.STATUS = 1 ");
        sql.append("          AND (PR.SHOP_ID = ? OR PR.SHOP_ID IS NULL) AND substr(PR.FROM_DATE, 1, 10) <= ? ");
        sql.append("          AND (PR.TO_DATE IS NULL OR substr(PR.TO_DATE, 1, 10) >= ?) ");
        // SHOP_ID IS NULL is 0 for the shop's own price and 1 for a price of no shop, so the
        // shop's price sorts first and the latest FROM_DATE breaks ties. For example, a general
        // price and a shop price that are both in force give the shop price.
        sql.append("          ORDER BY PR.SHOP_ID IS NULL, PR.FROM_DATE DESC LIMIT 1) AS PRICE, ");
        // EXISTS yields 1 or 0, so IMAGE and VIDEO are flags and never counts.
        sql.append("       EXISTS (SELECT 1 FROM MEDIA_ITEM MI WHERE MI.OBJECT_ID = P.PRODUCT_ID AND MI.OBJECT_TYPE = 3 ");
        sql.append("          AND MI.MEDIA_TYPE = 0 AND MI.STATUS = 1) AS IMAGE, ");
        sql.append("       EXISTS (SELECT 1 FROM MEDIA_ITEM MI WHERE MI.OBJECT_ID = P.PRODUCT_ID AND MI.OBJECT_TYPE = 3 ");
        sql.append("          AND MI.MEDIA_TYPE = 1 AND MI.STATUS = 1) AS VIDEO ");
        // These three values are added before any filter value because the price subquery's
        // placeholders come first in the text. The params list must follow the order of the
        // placeholders in the text.
        params.add(bundle.getString("shopId"));
        params.add(today);
        params.add(today);
        sql.append("FROM PRODUCT P LEFT JOIN PRODUCT_INFO CAT ON CAT.PRODUCT_INFO_ID = P.CAT_ID ");
        sql.append("     LEFT JOIN PRODUCT_INFO SUB ON SUB.PRODUCT_INFO_ID = P.SUB_CAT_ID ");
        sql.append("WHERE P.STATUS = 1 ");
        // Each pair is a bundle key and the condition it adds. The loop index decides how the
        // value is bound, so the two LIKE conditions must stay at positions 0 and 1.
        String[][] filters = { { "productCode", "upper(P.PRODUCT_CODE) LIKE upper(?) " },
                { "productName", "upper(P.PRODUCT_NAME) LIKE upper(?) " },
                { "product cat", "CAT.PRODUCT_INFO_CODE = ? " },
                { "product sub cat", "SUB.PRODUCT_INFO_CODE = ? " } };
        for (int i = 0; i < filters.length; i++) {
            String value = bundle.getString(filters[i][0]);
            // A missing or blank value adds no condition. productCode " ab " adds the code
            // condition bound as "%ab%", while a category code is bound trimmed and must match
            // exactly.
            if (value != null && value.trim().length() > 0) {
                sql.append("AND ").append(filters[i][1]);
                params.add(i < 2 ? "%" + value.trim() + "%" : value.trim());
            }
        }
        sql.append("ORDER BY P.ORDER_INDEX, P.PRODUCT_CODE ");
        com.jalrolix.dmscore.model.ItemBundle result = new com.jalrolix.dmscore.model.ItemBundle();
        // The count wraps the whole query before the page clause is added, so it counts every
        // matching product across all pages. It uses the same params list as the page query.
        if (bundle.getInt("getTotalPage") == 1) {
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                result.count = count.moveToFirst() ? count.getInt(0) : 0;
            } finally {
                count.close();
            }
        }
        String page = bundle.getString("page");
        // The page text is appended exactly as given. sql already ends with a space, so a clause
        // such as "LIMIT 20 OFFSET 40" fits after it.
        Cursor c = rawQuery(sql + (page == null ? "" : page), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.Product product = new com.jalrolix.dmscore.model.Product();
                product.loadFromCursor(c);
                result.items.add(product);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
