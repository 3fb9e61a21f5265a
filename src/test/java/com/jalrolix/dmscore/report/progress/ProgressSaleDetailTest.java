/*
 * Checks request 125 against a database seeded through TestDatabase. The load helper fills the
 * Bundle that the request handler reads, then unwraps the SaleReportData from the returned
 * ResponseEvent. The single test calls it twice on the same seed, once with type 0 and once with
 * type 1. The seed also holds a row for another programme (TB02) and one for another staff (102),
 * so the results show that both filters apply.
 */
package com.jalrolix.dmscore.report.progress;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.DmsRequestHandler;
import com.jalrolix.dmscore.model.report.SaleReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sale detail of a staff in a display programme (request 125 as ProgressSaleDetailFragment
 * sends it): first the customers still short of their plan with the amount left (in thousands),
 * then all of them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressSaleDetailTest {

    private static SaleReportData load(int type) throws Exception {
        Bundle data = new Bundle();
        // The page goes in as the text of an SQL limit clause: start at row 0 and return at most
        // ten rows.
        data.putString("page", " limit 0,10");
        data.putInt("staffId", 101);
        data.putString("programCode", "TB01");
        // "id" picks the list: 0 gives the customers short of their plan, 1 gives every customer.
        data.putInt("id", type);
        ThreadState request = new ThreadState();
        request.data = data;
        request.requestCode = 125;
        // parseResponse returns the ResponseEvent directly, so its data can be cast to the report
        // type and read at once.
        return (SaleReportData) ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(request)).getData();
    }

    @Test
    public void listsTheStaffsCustomersInTheProgramme() throws Exception {
        TestDatabase.create("2", "10",
                "INSERT INTO DISPLAY_PROGRAM (DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE, STATUS) VALUES (5, 'TB01', 1), (6, 'TB02', 1)",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS) VALUES (1, 'KH1', 'Anh', '1 Hang Bac'), (2, 'KH2', 'Binh', '2 Hang Gai')",
                "INSERT INTO RPT_DISPLAY_PROGRAM (DISPLAY_PROGRAM_ID, STAFF_ID, CUSTOMER_ID, AMOUNT, AMOUNT_PLAN, DISPLAY_PROGRAME_LEVEL_CODE, RESULT) VALUES "
                        + "(5, 101, 2, 400000, 1000000, 'L1', 0), (5, 101, 1, 2000000, 1500000, 'L2', 1), (6, 101, 1, 0, 900000, 'L1', 0), (5, 102, 1, 0, 700000, 'L1', 0)");

        SaleReportData summary = load(0);
        assertEquals(1, summary.items.size());
        assertEquals("KH2", summary.items.get(0).customerCode);
        assertEquals("2 Hang Gai", summary.items.get(0).customerAddress);
        // KH2 sold 400,000 of a 1,000,000 plan, which leaves 600,000. KH1 is left out because its
        // 2,000,000 already exceeds its 1,500,000 plan.
        assertEquals(600000, summary.items.get(0).remainSale, 0);
        // The total is in thousands, so 600,000 becomes 600.
        assertEquals(600, summary.total);

        SaleReportData all = load(1);
        // Only staff 101's two TB01 rows count; the TB02 row and staff 102's row are excluded.
        assertEquals(2, all.totalCount);
        assertEquals("KH1", all.items.get(0).customerCode);
        assertEquals("L2", all.items.get(0).customerLevel);
        assertEquals(1, all.items.get(0).status);
    }
}
