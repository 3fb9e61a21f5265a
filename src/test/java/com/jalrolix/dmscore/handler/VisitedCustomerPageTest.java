/*
 * Checks SqlUtils.getVisitedCustomerPage against a database seeded with eleven visits by staff 5
 * in shop 10 today, plus visits that must not be listed and orders that feed each visit's amount
 * and quantity. The first call returns ten visits and the total count; the second returns the last
 * visit.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The general statistics screen's list of today's visited customers (request 333, ten a page).
 */
@RunWith(RobolectricTestRunner.class)
public class VisitedCustomerPageTest {

    @Test
    public void pagesTodaysVisitsWithWhatWasOrdered() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> rows = new ArrayList<String>();
        // Customer i starts its visit at hour 6 + i today, for example 07:00 for i = 1, and ends
        // 15 minutes 30 seconds later; customer 11 has no END_TIME.
        for (int i = 1; i <= 11; i++) {
            rows.add("INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS) VALUES (" + i + ", 'KH" + i
                    + "', 'Shop " + i + "', 'Street " + i + "')");
            rows.add("INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, OBJECT_TYPE, START_TIME, END_TIME) VALUES ("
                    + i + ", " + i + ", 5, 10, 0, '" + today + String.format(" %02d:00:00', ", 6 + i)
                    + (i == 11 ? "NULL" : "'" + today + String.format(" %02d:15:30'", 6 + i)) + ")");
        }
        // another day's visit, another staff's and a closing of the day (type 2) are not listed
        rows.add("INSERT INTO ACTION_LOG (ACTION_LOG_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, OBJECT_TYPE, START_TIME) VALUES "
                + "(20, 1, 5, 10, 0, '2000-01-01 08:00:00'), (21, 1, 6, 10, 0, '" + today + " 08:00:00'), "
                + "(22, 1, 5, 10, 2, '" + today + " 08:00:00')");
        // Only today's order counts toward the amount; the old order for 999 is excluded.
        rows.add("INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, STAFF_ID, SHOP_ID, ORDER_DATE, AMOUNT) VALUES "
                + "(1, 1, 5, 10, '" + today + " 07:10:00', 120000), (2, 1, 5, 10, '2000-01-01', 999)");
        // Detail 2 is a free item, so the expected quantity is 12 and not 13.
        rows.add("INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, QUANTITY, IS_FREE_ITEM) VALUES "
                + "(1, 1, 12, 0), (2, 1, 1, 1)");
        TestDatabase.create("1", "10", rows.toArray(new String[0]));

        ShopPage first = SqlUtils.getInstance().getVisitedCustomerPage("5", "10", 1, true);

        // All eleven visits are counted, although the page holds only ten.
        assertEquals(11, first.totalItem);
        assertEquals(10, first.visitedList.size());
        ShopPage.VisitedCustomer visit = first.visitedList.get(0);
        assertEquals("KH1", visit.customer.customerCode);
        assertEquals("Street 1", visit.customer.address);
        assertEquals("07:00", visit.startTime);
        assertEquals("07:15", visit.endTime);
        // The visit time is end minus start in minutes and seconds: 07:15:30 − 07:00:00 gives
        // "15:30".
        assertEquals("15:30", visit.visitTime);
        assertEquals(120000, visit.amount, 0);
        assertEquals(12, visit.quantity);

        // Page 2 holds the eleventh visit, whose missing END_TIME comes back as a null endTime.
        ShopPage second = SqlUtils.getInstance().getVisitedCustomerPage("5", "10", 2, false);
        assertEquals(1, second.visitedList.size());
        assertNull(second.visitedList.get(0).endTime);
    }
}
