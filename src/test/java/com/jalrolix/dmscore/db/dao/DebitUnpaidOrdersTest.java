/*
 * Builds two cycles, a debit holding two sale orders and one return order, and one payment against
 * order 11. It then calls loadUnpaidSaleOrders on debit 5 and checks the order and content of the
 * three items. DebitDao is built directly on the database that TestDatabase.create returns.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.report.DebitPaymentData;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A customer's unpaid sale orders as the debit screen lists them: orders of the debit created
 * since the previous cycle began, a paid order followed by its payment record, and the rows that
 * already carry a payment moved to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class DebitUnpaidOrdersTest {

    @Test
    public void paidRowsGoLastAndAPartlyPaidOrderGetsItsPaymentRow() throws Exception {
        // The earlier cycle starts in 2000 and the current one runs to 2099, so every order dated
        // 2026 falls after the previous cycle's start.
        SQLiteDatabase db = TestDatabase.create("2", "15",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES (1, '2000-01-01', '2000-01-31', 1)",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES (2, '2000-02-01', '2099-12-31', 1)",
                "INSERT INTO DEBIT (DEBIT_ID) VALUES (5)",
                // order 11: 500, 300 paid on 05/11, 200 left
                "INSERT INTO DEBIT_DETAIL_TEMP (DEBIT_DETAIL_TEMP_ID, DEBIT_ID, FROM_OBJECT_ID, FROM_OBJECT_NUMBER, ORDER_TYPE, ORDER_DATE, CREATE_DATE, TOTAL, TOTAL_PAY, REMAIN)"
                        + " VALUES (11, 5, 101, 'SO101', 'SO', '2026-11-01', '2026-11-01 08:00:00', 500, 300, 200)",
                // order 12: nothing paid yet
                "INSERT INTO DEBIT_DETAIL_TEMP (DEBIT_DETAIL_TEMP_ID, DEBIT_ID, FROM_OBJECT_ID, FROM_OBJECT_NUMBER, ORDER_TYPE, ORDER_DATE, CREATE_DATE, TOTAL, TOTAL_PAY, REMAIN)"
                        + " VALUES (12, 5, 102, 'SO102', 'SO', '2026-12-01', '2026-12-01 08:00:00', 400, 0, 400)",
                // a return order is not listed here
                "INSERT INTO DEBIT_DETAIL_TEMP (DEBIT_DETAIL_TEMP_ID, DEBIT_ID, FROM_OBJECT_ID, ORDER_TYPE, ORDER_DATE, CREATE_DATE, TOTAL, REMAIN)"
                        + " VALUES (13, 5, 103, 'CO', '2026-12-02', '2026-12-02 08:00:00', -50, -50)",
                "INSERT INTO PAY_RECEIVED_TEMP (PAY_RECEIVED_ID, PAY_RECEIVED_NUMBER, APPROVED) VALUES (1, 'PT001', 0)",
                "INSERT INTO PAYMENT_DETAIL_TEMP (PAYMENT_DETAIL_ID, PAY_RECEIVED_ID, FOR_OBJECT_ID, AMOUNT, DISCOUNT, PAY_DATE, STATUS)"
                        + " VALUES (1, 1, 101, 300, 0, '2026-11-05', 1)");

        // Two sale orders give three items: order 11 appears twice (once as its own row and once
        // with its payment), order 12 once, and the return order 13 not at all.
        DebitPaymentData data = new DebitDao(db).loadUnpaidSaleOrders(5);

        assertEquals(3, data.items.size());
        // the payment record of order 11 (no pay date) comes first, then order 12
        assertEquals(11, data.items.get(0).detail.debitDetailTempId);
        assertTrue(StringUtils.isNullOrEmpty(data.items.get(0).payDate));
        assertEquals(12, data.items.get(1).detail.debitDetailTempId);
        assertEquals("SO102", data.items.get(1).orderCode);
        assertEquals(400, data.items.get(1).detail.remain, 0);
        // the order with a payment moved to the end, with the receipt and the amount paid
        assertEquals(11, data.items.get(2).detail.debitDetailTempId);
        // The pay date stored as 2026-11-05 comes back as dd/MM/yyyy.
        assertEquals("05/11/2026", data.items.get(2).payDate);
        assertEquals("PT001", data.items.get(2).receipt);
        // The paid amount is the 300 of the PAYMENT_DETAIL_TEMP row whose FOR_OBJECT_ID matches
        // the order's FROM_OBJECT_ID 101, and the receipt number comes from its PAY_RECEIVED_TEMP
        // row.
        assertEquals(300, data.items.get(2).paidAmount);
        // The debit itself is loaded alongside the items.
        assertEquals(5, data.debit.debitId);
    }
}
