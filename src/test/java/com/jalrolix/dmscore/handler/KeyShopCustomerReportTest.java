/*
 * Seeds one key shop programme and three KS_CUSTOMER registrations. It then calls
 * SqlUtils.getImageStandards with the report screen's Bundle and checks the total and the first
 * row for two result filters. The same Bundle is reused, with only the result key changed between
 * calls.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.AttendanceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The key shop customers report (request 496, KeyShopReportFragment): the customers the staff
 * registered, filtered by result (6 reached, 5 not).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyShopCustomerReportTest {

    @Test
    public void givesTheRegisteredCustomersOfTheResultAsked() throws Exception {
        // Customer 3 has done 120 against a target of 100, while customer 2 has done only 40. The
        // third row registers customer 2 again under staff 9, and a request for staff 4 must skip
        // it.
        TestDatabase.create("1", "10",
                "INSERT INTO KS (KS_ID, KS_CODE, NAME, STATUS) VALUES (7, 'KS07', 'Gold shelf', 1)",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS) VALUES "
                        + "(3, 'C03', 'Lan', '1 Main St'), (2, 'C02', 'Hoa', '2 Main St')",
                "INSERT INTO KS_CUSTOMER (KS_ID, CUSTOMER_ID, SHOP_ID, CREATE_USER_ID, STATUS, TOTAL_REWARD_MONEY, "
                        + "TOTAL_REWARD_MONEY_DONE) VALUES (7, 3, 10, 4, 1, 100, 120), (7, 2, 10, 4, 1, 100, 40), "
                        + "(7, 2, 10, 9, 1, 100, 100)");
        Bundle bundle = new Bundle();
        bundle.putInt("page", 1);
        bundle.putString("displayProgramId", "-1");
        bundle.putString("customerDTO", "");
        bundle.putString("shopId", "10");
        bundle.putString("staffId", "4");
        // Result 6 keeps only customer 3, the one whose done money reaches its reward money.
        bundle.putInt("result", 6);

        AttendanceRecord report = SqlUtils.getInstance().getImageStandards(bundle);

        assertEquals(1, report.total);
        assertEquals("C03", report.items.get(0).customerCode);
        // Each row carries its programme, so the KS code is read through keyShop.
        assertEquals("KS07", report.items.get(0).keyShop.ksCode);
        assertEquals(120, report.items.get(0).amountDone, 0);

        // With result 0 both of staff 4's registrations are counted.
        bundle.putInt("result", 0);
        assertEquals(2, SqlUtils.getInstance().getImageStandards(bundle).total);
    }
}
