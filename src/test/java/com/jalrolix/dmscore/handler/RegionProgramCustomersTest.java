/*
 * Checks how getProgramCustomers pages programme 7 for staff 101, using twelve generated
 * customers. The loop fills two multi-row inserts side by side, so customer i has result row i.
 * Extra result rows for another staff member and another programme must stay out of both the list
 * and the total.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.DisplayProgramItem;
import com.jalrolix.dmscore.model.report.ProgramDetailResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's display programme detail (request 233): the chosen staff's customers in
 * the programme, ten a page, with their level and results, and how many there are.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionProgramCustomersTest {

    @Test
    public void pagesTheStaffsCustomersOfTheProgramme() throws Exception {
        // Result row i has programme 7, staff 101, shop 10, customer i, level 'L' followed by i %
        // 2 + 1, amount i * 100 and plan 1000. So customer 1 gets level L2 and amount 100.
        StringBuilder results = new StringBuilder("INSERT INTO RPT_DISPLAY_PROGRAM (RPT_DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_ID, "
                + "STAFF_ID, SHOP_ID, CUSTOMER_ID, DISPLAY_PROGRAME_LEVEL_CODE, AMOUNT, AMOUNT_PLAN, RESULT) VALUES ");
        StringBuilder customers = new StringBuilder("INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, ADDRESS, STATUS) VALUES ");
        for (int i = 1; i <= 12; i++) {
            // The separator is added only from the second row on, so each builder ends up as one
            // valid VALUES list.
            results.append(i > 1 ? ", " : "").append("(").append(i).append(", 7, 101, 10, ").append(i)
                    .append(", 'L").append(i % 2 + 1).append("', ").append(i * 100).append(", 1000, 1)");
            // Codes are zero-padded to two digits, KH01 to KH12, so their text order matches their
            // number order.
            customers.append(i > 1 ? ", " : "").append("(").append(i).append(", 'KH").append(i < 10 ? "0" : "")
                    .append(i).append("', 'Shop ").append(i).append("', '").append(i).append(" Street', 1)");
        }
        // Row 20 belongs to staff 102 and row 21 to programme 8, so neither counts toward the
        // twelve.
        TestDatabase.create("3", "1", results.toString(), customers.toString(),
                "INSERT INTO RPT_DISPLAY_PROGRAM (RPT_DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_ID, STAFF_ID, CUSTOMER_ID) VALUES (20, 7, 102, 1), (21, 8, 101, 1)",
                "INSERT INTO DISPLAY_PROGRAM (DISPLAY_PROGRAM_ID, DISPLAY_PROGRAM_CODE, DISPLAY_PROGRAM_NAME, TYPE, STATUS) VALUES "
                        + "(7, 'CTTB07', 'Shelf display', '1', 1), (8, 'CTTB08', 'Fridge', '2', 1)");

        // The last argument selects the page; 0 returns the first ten of twelve.
        ProgramDetailResponse first = SqlUtils.getInstance().getProgramCustomers("7", 101, 0);
        assertEquals(12, first.total);
        assertEquals(10, first.items.size());
        DisplayProgramItem item = first.items.get(0);
        assertEquals("KH01", item.customerCode);
        assertEquals("1 Street", item.customerAddress);
        assertEquals("L2", item.levelName);
        assertEquals(100, item.amount, 0);
        // programType 1 comes from programme 7's TYPE '1'.
        assertEquals(1, item.programType);

        // Asking for page 2 returns the last two customers, 11 and 12, and the total is still 12.
        ProgramDetailResponse second = SqlUtils.getInstance().getProgramCustomers("7", 101, 2);
        assertEquals(12, second.total);
        assertEquals(2, second.items.size());
        assertEquals("Shop 12", second.items.get(1).customerName);
    }
}
