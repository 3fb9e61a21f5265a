/*
 * Seeds one region with its distributors, staff and supervisor chain through createStaff. It then
 * checks that three queries for head 301 each return supervisor 201 paired once with each
 * distributor where that supervisor's staff work. Both tests reseed before they query. The asserts
 * read the pairs in a fixed order: Hoan Kiem (shop 10) first, Cau Giay (shop 11) second.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.ShopStaffList;
import com.jalrolix.dmscore.model.report.TakeAttendReport;
import com.jalrolix.dmscore.model.report.VisitCusNotiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's on-route screen (request 473): each supervisor under the head with each
 * distributor where the supervisor's staff work, once; the timekeeping screens list the same.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionStaffShopsTest {

    /**
     * Staff 101 and 105 sit at shop 10, 102 and 103 both sit at shop 11, and 104 sits at shop 20,
     * whose parent is 2 rather than region 1; 105 has status 0. All five report to supervisor 201,
     * who reports to 301. A correct answer therefore leaves Elsewhere out and lists shop 11 only
     * once, although two staff work there.
     */
    private static void createStaff() throws Exception {
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (1, 'RG01', 'Region', NULL, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (11, 'NPP11', 'Cau Giay', 1, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (20, 'NPP20', 'Elsewhere', 2, 1)",
                "INSERT INTO STAFF_TYPE (STAFF_TYPE_ID, SPECIFIC_TYPE, STATUS) VALUES (2, 2, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'An', 10, 1), (102, 'Dung', 11, 1), "
                        + "(103, 'Em', 11, 1), (104, 'Gone', 20, 1), (105, 'Left', 10, 0)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STAFF_TYPE_ID, STATUS) VALUES (201, 'GS201', 'Binh', 10, 2, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (201, 102, 1), "
                        + "(201, 103, 1), (201, 104, 1), (201, 105, 1), (301, 201, 1)");
    }

    @Test
    public void listsEachSupervisorWithTheDistributorsOfTheirStaff() throws Exception {
        createStaff();

        // Shop 1 is the region row and 301 is the head above supervisor 201 in PARENT_STAFF_MAP.
        VisitCusNotiResponse response = SqlUtils.getInstance().getStaffShops("1", "301");

        // Two rows, not three or four: the two staff at shop 11 collapse into one pair, and shop
        // 20, outside region 1, adds none.
        assertEquals(2, response.items.size());
        assertEquals("Hoan Kiem", response.items.get(0).shopName);
        assertEquals("Binh", response.items.get(0).staffName);
        assertEquals("201", response.items.get(1).staffId);
        assertEquals("11", response.items.get(1).shopId);
        // Supervisor 201's STAFF_TYPE row has both STAFF_TYPE_ID and SPECIFIC_TYPE equal to 2, so
        // this value does not show which column is read.
        assertEquals("2", response.items.get(1).staffType);
    }

    /** The timekeeping screen (438) and the attendance list's choice (440) list the same pairs. */
    @Test
    public void attendanceScreensListTheSamePairs() throws Exception {
        createStaff();

        TakeAttendReport report = SqlUtils.getInstance().getAttendanceStaffShops("1", "301");
        ShopStaffList choices = SqlUtils.getInstance().getShopStaffChoices("1", "301");

        // Here shop and staff ids come back as ints, while getStaffShops gave them as strings.
        assertEquals(2, report.items.size());
        assertEquals(11, report.items.get(1).shopId);
        assertEquals(201, report.items.get(1).staffId);
        assertEquals("Cau Giay", report.items.get(1).distributorName);
        assertEquals("Binh", report.items.get(1).supervisorName);
        assertEquals(2, choices.items.size());
        // The choices carry the distributor's code, NPP10 for shop 10, as well as its id.
        assertEquals("NPP10", choices.items.get(0).distributorCode);
        assertEquals(201, choices.items.get(0).staffId);
    }
}
