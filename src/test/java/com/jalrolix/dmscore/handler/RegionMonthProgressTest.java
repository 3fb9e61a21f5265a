/*
 * Checks the month-progress queries against head 301, supervisor 201, staff 101 in shop 10 and
 * staff 102 in shop 11. Every sale row carries today's date, and a single cycle covers any day the
 * test can run on, so all rows count for the current period. Each test calls create first. The
 * expected percentages and remainders are worked from the sale arguments.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.MonthProgressReport;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's month progress (request 201, keys "shopId" and "inheritID"): the month's
 * figures so far of the staff under each supervisor, one row per distributor, with the share
 * done of the plan and what remains.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionMonthProgressTest {

    /**
     * Builds one sale row that fills only the month columns. Unlike in the day test, the approved
     * amount and the approved pack quantity equal the done values.
     */
    private static String sale(int id, int staffId, int shopId, double plan, double done, int quantityPlan, int quantity) {
        return "INSERT INTO RPT_STAFF_SALE_DETAIL (ID, OBJECT_TYPE, OBJECT_ID, SHOP_ID, CUSTOMER_ID, SALE_DATE, AMOUNT_PLAN, "
                + "AMOUNT, AMOUNT_APPROVED, MONTH_QUANTITY_PLAN_PACK, MONTH_QUANTITY_PACK, MONTH_QUANTITY_APPROVED_PACK) VALUES ("
                + id + ", 1, " + staffId + ", " + shopId + ", " + id + ", '" + DateUtils.getCurrentDate("yyyy-MM-dd")
                + " 00:00:00', " + plan + ", " + done + ", " + done + ", " + quantityPlan + ", " + quantity + ", " + quantity + ")";
    }

    private static void create() throws Exception {
        // The single CYCLE row spans such a wide range that today falls inside it whatever day the
        // test runs.
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (1, 'RG01', 'Region', NULL, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (11, 'NPP11', 'Cau Giay', 1, 1)",
                "INSERT INTO CYCLE (CYCLE_ID, BEGIN_DATE, END_DATE, STATUS) VALUES (1, '2000-01-01 00:00:00', '2999-12-31 00:00:00', 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (102, 'NV102', 'Dung', 11, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (201, 'GS201', 'Binh', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (201, 102, 1), (301, 201, 1)",
                sale(1, 101, 10, 1000, 250, 10, 4), sale(2, 101, 10, 1000, 250, 10, 4),
                sale(3, 102, 11, 500, 700, 10, 12));
    }

    @Test
    public void sumsTheMonthBySupervisorAndDistributor() throws Exception {
        create();

        MonthProgressReport report = SqlUtils.getInstance().getMonthProgress("1", "301");

        assertEquals(2, report.nppList.size());
        NppMonthSummary hoanKiem = report.nppList.get(0);
        assertEquals(10, hoanKiem.shopId);
        assertEquals(201, hoanKiem.staffId);
        // In these rows the assertions expect fullName to hold the shop's name and nppNames to
        // hold the supervisor's name.
        assertEquals("Hoan Kiem", hoanKiem.fullName);
        assertEquals("Binh", hoanKiem.nppNames);
        // For shop 10, plan 1000 + 1000 = 2000 and done 250 + 250 = 500, giving 500 / 2000 = 25
        // percent with 1500 remaining. Quantity 4 + 4 = 8 against a plan of 10 + 10 = 20 gives 40
        // percent.
        assertEquals(2000, hoanKiem.planAmount, 0);
        assertEquals(500, hoanKiem.doneAmount, 0);
        assertEquals(25, hoanKiem.progressAmount, 0);
        assertEquals(1500, hoanKiem.remainAmount, 0);
        assertEquals(40, hoanKiem.progressQuantity, 0);
        assertEquals(2000, hoanKiem.amountPlan);
        // done beyond the plan leaves nothing to do
        NppMonthSummary cauGiay = report.nppList.get(1);
        // For shop 11, done 700 against plan 500 is 140 percent. The remaining amount stays at 0
        // instead of going to -200, and quantity 12 against a plan of 10 likewise leaves 0.
        assertEquals(0, cauGiay.remainAmount, 0);
        assertEquals(0, cauGiay.remainQuantity);
        assertEquals(140, cauGiay.progressAmount, 0);
    }

    /** The distributor's detail (213): a row per staff under the chosen supervisors, and the total. */
    @Test
    public void detailListsTheStaffOfTheDistributorWithATotal() throws Exception {
        create();

        // getStaffMonthProgress takes shop 10 and the supervisor ids. Only staff 101 sells there,
        // so there is one row and the total equals it.
        MonthProgressReport detail = SqlUtils.getInstance().getStaffMonthProgress("10", "201");

        assertEquals(1, detail.rows.size());
        NppMonthSummary an = detail.rows.get(0);
        assertEquals("Binh", an.shopName);
        assertEquals("An", an.supervisorName);
        assertEquals(2000, an.amountPlan);
        // amountProgress is a whole number here: 500 of 2000 gives 25.
        assertEquals(25, an.amountProgress);
        assertEquals(2000, detail.total.amountPlan);
        assertEquals(1500, detail.total.amountRemain, 0);
        // The remaining quantity is 20 - 8 = 12.
        assertEquals(12, detail.total.quantityRemain);
    }
}
