/*
 * Checks getStaffAttendance for shop 10 and supervisor 201 against a shop with a position and
 * attendance parameters, and staff with positions on different days. The call depends on the login
 * profile in GlobalInfo. The test swaps in head 301 and shop 1 around the call and restores the
 * old values in finally, so later tests see the login unchanged even if the call throws.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.model.report.AttendanceItem;
import com.jalrolix.dmscore.model.report.AttendanceResponse;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's attendance list (request 474): the shop's attendance settings and
 * position, each staff of a supervisor with every position of the day and its distance from the
 * shop, and the head's supervisors to choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionStaffAttendanceTest {

    @Test
    public void listsEachStaffsPositionsWithTheirDistanceFromTheShop() throws Exception {
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Shop 10 sits at 21.0, 105.8 and has three attendance parameters; the CC_START row for
        // shop 11 must be ignored. Staff 101 has two positions today and one on another day, and
        // staff 102 has none.
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, LAT, LNG, STATUS) VALUES "
                        + "(1, 'RG01', 'Region', NULL, 0, 0, 1), (10, 'NPP10', 'Hoan Kiem', 1, 21.0, 105.8, 1)",
                "INSERT INTO SHOP_PARAM (SHOP_PARAM_ID, SHOP_ID, CODE, NAME, VALUE, STATUS) VALUES "
                        + "(1, 10, 'CC_DISTANCE', 'Distance', '300', 1), (2, 10, 'CC_END', 'End', '08:00', 1), "
                        + "(3, 10, 'CC_START', 'Start', '07:30', 1), (4, 11, 'CC_START', 'Start', '06:00', 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1), "
                        + "(102, 'NV102', 'Dung', 10, 1), (201, 'GS201', 'Binh', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (201, 102, 1), (301, 201, 1)",
                "INSERT INTO ACTION_LOG (ACTION_LOG_ID, STAFF_ID, START_TIME, LAT, LNG) VALUES (1, 101, '" + today
                        + " 07:40:10', 21.001, 105.8), (2, 101, '" + today + " 09:00:00', 21.0, 105.8), "
                        + "(3, 101, '2000-01-01 07:40:00', 21.0, 105.8)");
        // Keeps the current staff and shop ids so they can be put back after the call.
        OrgProfile login = GlobalInfo.getInstance().getProfile().getUserInfo();
        int staffId = login.getStaffId();
        String shopId = login.getShopId();
        login.setStaffId(301);
        login.setShopId("1");
        AttendanceResponse attendance;
        try {
            attendance = SqlUtils.getInstance().getStaffAttendance("10", "201");
        } finally {
            login.setStaffId(staffId);
            login.setShopId(shopId);
        }

        // The parameters come back as start, end, distance, which differs from the insert order of
        // distance, end, start.
        assertEquals(3, attendance.params.size());
        assertEquals("07:30", attendance.params.get(0).value);
        assertEquals("08:00", attendance.params.get(1).value);
        assertEquals("300", attendance.params.get(2).value);
        assertEquals(21.0, attendance.shopPosition.lat, 0);
        assertEquals(3, attendance.items.size());
        // The first position is 0.001 degrees of latitude north of the shop, about 111 metres, so
        // its distance falls between 100 and 120. The second position is at the shop itself, so
        // its distance is 0.
        AttendanceItem first = attendance.items.get(0);
        assertEquals(101, first.staffId);
        // The attendance time is cut to minutes.
        assertEquals(today + " 07:40", first.attendanceTime);
        assertTrue(first.distance > 100 && first.distance < 120);
        assertEquals(0, attendance.items.get(1).distance);
        // Staff 102 has no position but still gets a row, with an empty time. The other-day row
        // for staff 101 is left out, giving three items in all.
        assertEquals("", attendance.items.get(2).attendanceTime);
        assertEquals("NV102", attendance.items.get(2).staffCode);
        // staffList holds the head's supervisors, here only 201 with shop 10 as an int.
        assertEquals(1, attendance.staffList.size());
        assertEquals("201", attendance.staffList.get(0).staffId);
        assertEquals(10, attendance.staffList.get(0).shopId);
    }
}
