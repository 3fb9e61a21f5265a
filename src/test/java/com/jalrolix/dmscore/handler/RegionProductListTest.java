/*
 * Checks how getProductPage pages, counts, filters and prices products, using four products (one
 * inactive) and three price rows. The request helper builds the same Bundle each time, changing
 * only the limit clause and whether to count. The test reads the first page, then the second page,
 * then a page filtered by name.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.ItemBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's product list (request 197): the active products a page at a time, filtered
 * by code and name, with their category and the price of the shop where it has its own.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionProductListTest {

    /**
     * NAME_TEXT holds the lower-cased name. Every product gets conversion factor 12 and unit
     * 'Box', and status 0 marks a product as inactive.
     */
    private static String product(int id, String code, String name, int catId, int status) {
        return "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, NAME_TEXT, CAT_ID, CONVFACT, UOM1, STATUS) VALUES ("
                + id + ", '" + code + "', '" + name + "', '" + name.toLowerCase() + "', " + catId + ", 12, 'Box', " + status + ")";
    }

    /**
     * "page" holds a raw SQL limit clause with a leading space. getTotalPage 1 asks for the total
     * count; with 0 the count comes back as 0, as the second page shows.
     */
    private static Bundle request(String page, int getTotalPage) {
        // as TbhvProductListFragment.loadProductPage builds it
        Bundle b = new Bundle();
        b.putString("page", page);
        b.putInt("getTotalPage", getTotalPage);
        b.putString("shopId", "10");
        return b;
    }

    @Test
    public void pagesFiltersAndPricesTheProducts() throws Exception {
        // Product 4 has status 0, so only three products are active. Product 1 has a price with no
        // shop and a price for shop 10; product 2 has only a price for shop 11.
        TestDatabase.create("3", "10",
                "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, PRODUCT_INFO_CODE, TYPE, STATUS) VALUES (1, 'MILK', '1', 1)",
                product(1, "SP01", "Fresh milk", 1, 1), product(2, "SP02", "Yoghurt", 1, 1),
                product(3, "SP03", "Fresh cream", 1, 1), product(4, "SP04", "Fresh butter", 1, 0),
                "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, FROM_DATE, STATUS) VALUES (1, 1, NULL, 7000, '2020-01-01', 1)",
                "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, FROM_DATE, STATUS) VALUES (2, 1, 10, 6500, '2020-01-01', 1)",
                "INSERT INTO PRICE (PRICE_ID, PRODUCT_ID, SHOP_ID, PRICE, FROM_DATE, STATUS) VALUES (3, 2, 11, 9000, '2020-01-01', 1)");

        // " limit 0,2" means offset 0 and two rows, so the page holds SP01 and SP02 out of three
        // active products.
        ItemBundle first = SqlUtils.getInstance().getProductPage(request(" limit 0,2", 1));
        assertEquals(3, first.count);
        assertEquals(2, first.items.size());
        assertEquals("SP01", first.items.get(0).productCode);
        assertEquals("MILK", first.items.get(0).categoryCode);
        // Product 1 gets 6500, the price for shop 10, rather than the 7000 that has no shop.
        assertEquals(6500, first.items.get(0).price, 0);
        // the other shop's price does not apply
        assertEquals(0, first.items.get(1).price, 0);

        // Offset 2 with counting off leaves SP03 as the only row, and the count is 0.
        ItemBundle second = SqlUtils.getInstance().getProductPage(request(" limit 2,2", 0));
        assertEquals(0, second.count);
        assertEquals(1, second.items.size());
        assertEquals("SP03", second.items.get(0).productCode);

        Bundle byName = request(" limit 0,10", 1);
        // The upper-case filter still matches names that begin with "Fresh". The inactive SP04 is
        // excluded, leaving SP01 and SP03.
        byName.putString("productName", "FRESH");
        ItemBundle fresh = SqlUtils.getInstance().getProductPage(byName);
        assertEquals(2, fresh.count);
        assertEquals("SP03", fresh.items.get(1).productCode);
    }
}
