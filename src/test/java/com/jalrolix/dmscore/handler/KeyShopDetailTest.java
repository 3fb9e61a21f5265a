/*
 * Checks SqlUtils.getKeyShopDetail for programme 7. It should give the code and description, the
 * levels with STATUS 1 ordered by level code, and the active products' codes joined into one
 * string. An id with no KS row gives null.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.DataRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The key shop detail an order line opens (request 499, BaseFragment.requestPromotionById): the
 * programme, its active levels and its products.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyShopDetailTest {

    @Test
    public void givesTheProgrammeWithItsActiveLevelsAndProducts() throws Exception {
        // Levels and products are inserted out of code order, and each set has one inactive row.
        // The assertions therefore test both the sort and the status filter.
        TestDatabase.create("1", "10",
                "INSERT INTO KS (KS_ID, KS_CODE, NAME, DESCRIPTION, FROM_DATE, TO_DATE, STATUS) VALUES "
                        + "(7, 'KS07', 'Gold shelf', 'Two shelves', '2024-01-01 00:00:00', '2024-06-30 00:00:00', 1)",
                "INSERT INTO KS_LEVEL (KS_LEVEL_ID, KS_ID, KS_LEVEL_CODE, NAME, AMOUNT, QUANTITY, STATUS) VALUES "
                        + "(2, 7, 'L2', 'Silver', 500000, 20, 1), (1, 7, 'L1', 'Gold', 1000000, 40, 1), (3, 7, 'L3', 'Old', 1, 1, 0)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE) VALUES (1, 'SP02'), (2, 'SP01'), (3, 'SP03')",
                "INSERT INTO KS_PRODUCT (KS_ID, PRODUCT_ID, STATUS) VALUES (7, 1, 1), (7, 2, 1), (7, 3, 0)");

        DataRecord keyShop = SqlUtils.getInstance().getKeyShopDetail("7");

        assertEquals("KS07", keyShop.ksCode);
        assertEquals("Two shelves", keyShop.description);
        assertEquals(2, keyShop.items.size());
        // Levels come back in the item type: the level code is in productCode and its QUANTITY is
        // in quantity. L1 comes first even though it was inserted after L2.
        assertEquals("L1", keyShop.items.get(0).productCode);
        assertEquals(40, keyShop.items.get(0).quantity);
        // PRODUCT_ID 2 carries SP01, so the join is ordered by code and not by id. SP03 is
        // inactive, and the codes are joined with a comma and a space.
        assertEquals("SP01, SP02", keyShop.productInfo);

        // Programme 8 has no row, so the result is null rather than an empty record.
        assertNull(SqlUtils.getInstance().getKeyShopDetail("8"));
    }
}
