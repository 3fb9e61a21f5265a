/*
 * Checks request 288 when several supervisor ids are passed comma-joined in staffOwnerId. Three
 * staff each have their own supervisor, and only two of those supervisors are asked for. The
 * GsnppContainer from the response data must hold just their staff.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.GsnppContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The staff list of CustomerNotPsdsDetailFragment (request 288) for its "all" supervisors entry:
 * the shop's staff under any of the comma-joined supervisor ids.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorsStaffTest {

    @Test
    public void listsTheStaffOfEverySupervisorGiven() throws Exception {
        // Supervisor 203 is not asked for, so staff 103 must be left out.
        TestDatabase.create("3", "10",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1), "
                        + "(102, 'NV102', 'Dung', 10, 1), (103, 'NV103', 'Em', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (202, 102, 1), (203, 103, 1)");
        Bundle b = new Bundle();
        b.putString("shopId", "10");
        b.putString("staffOwnerId", "201,202");
        ThreadState ts = new ThreadState();
        ts.requestCode = 288;
        ts.data = b;

        // This response carries its result in getData, not getModelData.
        GsnppContainer staff = (GsnppContainer) ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(ts)).getData();

        assertEquals(2, staff.items.size());
        // Of the two staff listed, NV102 comes second, after NV101.
        assertEquals("NV102", staff.items.get(1).staffCode);
    }
}
