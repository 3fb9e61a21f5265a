/*
 * Checks the day-progress queries of SqlUtils against a seeded hierarchy. Head 301 is over
 * supervisor 201, who is over sales staff 101 in shop 10 and staff 102 and 103 in shop 11; both
 * shops sit under region 1. create builds that hierarchy with today's sale lines and one line from
 * another day. Each test calls it first, so every test starts from the same rows. The expected
 * sums are worked by hand from the arguments passed to sale.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.ShopDayReport;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's daily progress (request 195): today's sales of the staff under each of the
 * head's supervisors, one row per distributor they sell in, and the detail of one distributor
 * (requests 205 and 206): its supervisors, then each of their staff's row.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionDayProgressTest {

    /**
     * Builds one staff sale row with OBJECT_TYPE 1 and a customer id equal to the row id. The
     * approved amount is always half the done amount, and the quantity plan is always 10. For
     * example, sale(2, 102, 11, today, 2000, 1500, 6) gives approved 750.0 and leaves 4 of the
     * quantity plan. Since done is a double, done / 2 is not truncated.
     */
    private static String sale(int id, int staffId, int shopId, String date, double plan, double done, int quantity) {
        return "INSERT INTO RPT_STAFF_SALE_DETAIL (ID, OBJECT_TYPE, OBJECT_ID, SHOP_ID, CUSTOMER_ID, SALE_DATE, DAY_AMOUNT_PLAN, "
                + "DAY_AMOUNT, DAY_AMOUNT_APPROVED, DAY_QUANTITY_PLAN, DAY_QUANTITY) VALUES (" + id + ", 1, " + staffId + ", "
                + shopId + ", " + id + ", '" + date + " 00:00:00', " + plan + ", " + done + ", " + done / 2 + ", 10, " + quantity + ")";
    }

    private static void create() throws Exception {
        // Sale rows are stamped with today's date from DateUtils followed by midnight, so they
        // fall on the day the queries read whenever the test runs.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Only shops 10 and 11 get shop type 3, whose SPECIFIC_TYPE is 1. Region 1 has a different
        // type.
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, SHOP_TYPE_ID, STATUS) VALUES (1, 'RG01', 'Region', NULL, 1, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, SHOP_TYPE_ID, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1, 3, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, SHOP_TYPE_ID, STATUS) VALUES (11, 'NPP11', 'Cau Giay', 1, 3, 1)",
                "INSERT INTO SHOP_TYPE (SHOP_TYPE_ID, SPECIFIC_TYPE, STATUS) VALUES (3, 1, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (102, 'NV102', 'Dung', 11, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (103, 'NV103', 'Em', 11, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (201, 'GS201', 'Binh', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (201, 102, 1), (201, 103, 1), (301, 201, 1)",
                sale(1, 101, 10, today, 1000, 400, 4),
                sale(2, 102, 11, today, 2000, 1500, 6), sale(3, 103, 11, today, 500, 100, 1),
                // another day's line does not count
                sale(4, 102, 11, "2000-01-01", 9999, 9999, 99));
    }

    @Test
    public void sumsTodaysSalesBySupervisorAndDistributor() throws Exception {
        create();

        // getDayProgress takes the shop and the head's staff id. From region 1 both distributors
        // are below it, giving one row each, with shop 10 first and shop 11 second.
        ShopDayReport report = SqlUtils.getInstance().getDayProgress("1", "301");

        assertEquals(2, report.rows.size());
        // For these rows the assertions expect supervisorName to hold the shop's name, and for
        // shop 11 they expect shopName to hold the shop code.
        ShopDayReport.ShopDayRow hoanKiem = report.rows.get(0);
        assertEquals("10", hoanKiem.shopId);
        assertEquals("201", hoanKiem.supervisorId);
        assertEquals("Hoan Kiem", hoanKiem.supervisorName);
        assertEquals("GS201", hoanKiem.supervisorCode);
        // Shop 10 has a single line, plan 1000 and done 400, so the remaining amount is 1000 - 400
        // = 600.
        assertEquals(1000, hoanKiem.dayAmountPlan, 0);
        assertEquals(600, hoanKiem.dayAmountRemaining, 0);
        ShopDayReport.ShopDayRow cauGiay = report.rows.get(1);
        assertEquals("NPP11", cauGiay.shopName);
        assertEquals(2500, cauGiay.dayAmountPlan, 0);
        assertEquals(1600, cauGiay.dayAmount, 0);
        assertEquals(800, cauGiay.dayAmountApproved, 0);
        assertEquals(7, cauGiay.dayQuantity);
        assertEquals(13, cauGiay.dayQuantityRemaining);

        // a distributor below another shop lists only its own staff
        assertEquals(1, SqlUtils.getInstance().getDayProgress("11", "301").rows.size());
    }

    /** The detail screen: the supervisors of a distributor (205), then their staff's rows (206). */
    @Test
    public void detailListsTheSupervisorsThenTheirStaff() throws Exception {
        create();

        // For shop 11 and head 301, the only supervisor is 201, because shop 11's staff report to
        // it, even though 201's own shop is 10.
        GsnppContainer supervisors = SqlUtils.getInstance().getShopSupervisors("11", "301");
        assertEquals(1, supervisors.staffs.size());
        assertEquals("GS201", supervisors.staffs.get(0).staffCode);

        // Supervisor ids arrive as a comma-separated string. Id 999 matches no staff and adds no
        // row, so only staff 102 and 103 appear.
        ShopDayReport staff = SqlUtils.getInstance().getStaffDayProgress("11", "201,999");
        assertEquals(2, staff.rows.size());
        assertEquals("GS201", staff.rows.get(0).supervisorCode);
        assertEquals("Dung", staff.rows.get(0).staffName);
        assertEquals(1500, staff.rows.get(0).dayAmount, 0);
        assertEquals("Em", staff.rows.get(1).staffName);
        // Staff 103 sold a quantity of 1 against the plan of 10, leaving 9.
        assertEquals(9, staff.rows.get(1).dayQuantityRemaining);
    }
}
