/*
 * Checks SqlUtils.getInactiveCustomers for shop 10. Only that shop's customers with STATUS 0 come
 * back, ordered by short code, and a search text narrows them.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CustomerSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shop's inactive customers that can be reopened (request 639), searched by code or name, a
 * page at a time with their total.
 */
@RunWith(RobolectricTestRunner.class)
public class InactiveCustomersTest {

    @Test
    public void listsTheShopsInactiveCustomers() throws Exception {
        TestDatabase.create("1", "10",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS, MOBIPHONE, SHOP_ID, STATUS) VALUES "
                        + "(1, 'C03', 'Hoa Mart', '3 Le Loi', '0901', 10, 0), (2, 'C01', 'An Shop', '1 Le Loi', NULL, 10, 0), "
                        + "(3, 'C02', 'Binh Store', '2 Le Loi', '0902', 10, 1), (4, 'C04', 'Other shop', '4 Le Loi', '0904', 11, 0)");

        // With an empty search both inactive customers of shop 10 come back, and selectedIndex
        // carries their total of 2. Binh Store is active, and customer 4 belongs to shop 11.
        CustomerSearchResult all = SqlUtils.getInstance().getInactiveCustomers("10", "", 1, 10, true, null);
        assertEquals(2, all.selectedIndex);
        // C01 comes first although it was inserted second, so the rows are sorted by code.
        assertEquals("C01", all.items.get(0).shortCode);
        // The NULL MOBIPHONE comes back as an empty string.
        assertEquals("", all.items.get(0).mobiphone);
        assertEquals("Hoa Mart", all.items.get(1).customerName);

        // The lower-case "hoa" still finds "Hoa Mart", customer 1.
        CustomerSearchResult found = SqlUtils.getInstance().getInactiveCustomers("10", "hoa", 1, 10, true, null);
        assertEquals(1, found.selectedIndex);
        assertEquals(1, found.items.get(0).customerId);
    }
}
