/*
 * Builds one customer with orders in this month and in the first, second and fifth month back. It
 * then checks the account that SqlUtils.getCustomerAccount assembles: the customer and its channel
 * type, this month's counts and sums, the two previous months' sales, and the latest orders. The
 * helpers write the SQL, and every date is taken relative to the day the test runs, so the month
 * buckets hold on any date.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CustomerAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The customer information screen (request 70): the customer and its type, its orders and
 * products this month, its sales in the months before and its latest orders.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAccountTest {

    /**
     * Returns the first day of the month monthsBack months before this one: 0 gives the first of
     * this month and 1 the first of last month. Setting the day to 1 keeps each date inside its
     * month.
     */
    private static String day(int monthsBack) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -monthsBack);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /**
     * Every order belongs to customer 1001 and is numbered 'DH' followed by its id.
     */
    private static String order(int id, int monthsBack, double amount) {
        return "INSERT INTO SALE_ORDER (SALE_ORDER_ID, CUSTOMER_ID, ORDER_NUMBER, ORDER_DATE, AMOUNT) VALUES ("
                + id + ", 1001, 'DH" + id + "', '" + day(monthsBack) + "', " + amount + ")";
    }

    private static String detail(int id, int orderId, int productId, double amount, int quantity) {
        return "INSERT INTO SALE_ORDER_DETAIL (SALE_ORDER_DETAIL_ID, SALE_ORDER_ID, PRODUCT_ID, AMOUNT, QUANTITY) VALUES ("
                + id + ", " + orderId + ", " + productId + ", " + amount + ", " + quantity + ")";
    }

    @Test
    public void showsTheCustomerWithItsSalesByMonth() throws Exception {
        TestDatabase.create("1", "10",
                "INSERT INTO CHANNEL_TYPE (CHANNEL_TYPE_ID, CHANNEL_TYPE_CODE, CHANNEL_TYPE_NAME) VALUES (11, 'TT', 'Grocery')",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, CUSTOMER_NAME, ADDRESS, CHANNEL_TYPE_ID, SHOP_ID, STATUS) VALUES (1001, 'KH1001', 'Minh Anh', '12 Hang Bac', 11, 10, 1)",
                order(1, 0, 300), order(2, 0, 100), order(3, 1, 500), order(4, 2, 50), order(5, 5, 999),
                detail(1, 1, 2001, 200, 4), detail(2, 1, 2002, 100, 1), detail(3, 2, 2001, 100, 2),
                detail(4, 3, 2003, 500, 10), detail(5, 4, 2001, 50, 1), detail(6, 5, 2001, 999, 9));

        CustomerAccount account = SqlUtils.getInstance().getCustomerAccount("1001", 1, 10);

        assertEquals("KH1001", account.getCustomer().getCustomerCode());
        assertEquals("12 Hang Bac", account.getCustomer().address);
        assertEquals("TT", account.getCategory().categoryCode);
        assertEquals("Grocery", account.getCategory().categoryName);
        // Orders 1 and 2 fall in this month, so the count is 2.
        assertEquals("2", account.orderCount);
        // This month's lines hold products 2001 and 2002, two distinct products. 2001 appears
        // twice but counts once.
        assertEquals("2", account.skuCount);
        // 300 + 100 from the order amounts, which also equals the line sum 200 + 100 + 100.
        assertEquals(400, account.salesInMonth, 0);
        // The line quantities of this month: 4 + 1 + 2 = 7.
        assertEquals(7, account.quantityInMonth, 0);
        // One month back holds only order 3 (500), and two months back only order 4 (50).
        assertEquals(500, account.salesMonthOne, 0);
        assertEquals(50, account.salesMonthTwo, 0);
        // All five orders are listed, including the one five months back that no month field
        // covers.
        assertEquals(5, account.lastOrders.size());
        // DH5, the oldest, is last at index 4. Its total is 999 and it has a single product, 2001.
        assertEquals("DH5", account.lastOrders.get(4).getOrder().orderCode);
        assertEquals(999, account.lastOrders.get(4).getOrder().getTotal(), 0);
        assertEquals("1", account.lastOrders.get(4).getSkuCount());
    }
}
