/*
 * Checks getRequirementChoices for head 301 against staff and link rows with mixed statuses, and
 * feedback types of two kinds with mixed statuses.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.StaffListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's new requirement (request 254): the supervisors it can go to and the kinds
 * of problem a supervisor handles.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionRequirementChoicesTest {

    @Test
    public void offersTheHeadsSupervisorsAndTheSupervisorsProblemKinds() throws Exception {
        // Among the head's links, staff 202 is inactive and the link to 203 is inactive, so only
        // 201 qualifies. Staff 101 sits under 201, not under the head.
        TestDatabase.create("3", "1",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (201, 'GS201', 'Binh', 10, 1), "
                        + "(202, 'GS202', 'Gone', 10, 0), (203, 'GS203', 'Other', 11, 1), (101, 'NV101', 'An', 10, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (301, 201, 1), (301, 202, 1), "
                        + "(301, 203, 0), (201, 101, 1)",
                "INSERT INTO AP_PARAM (AP_PARAM_CODE, AP_PARAM_NAME, TYPE, STATUS) VALUES ('1', 'Display', 'FEEDBACK_TYPE_GSNPP', 1), "
                        + "('2', 'Stock', 'FEEDBACK_TYPE_GSNPP', 1), ('3', 'Old', 'FEEDBACK_TYPE_GSNPP', 0), ('4', 'Price', 'FEEDBACK_TYPE_NVBH', 1)");

        // Only active AP_PARAM rows of type FEEDBACK_TYPE_GSNPP count, which are codes 1 and 2.
        // Code 3 is inactive and code 4 is of another type.
        StaffListResponse choices = SqlUtils.getInstance().getRequirementChoices("301");

        assertEquals(1, choices.staffs.size());
        assertEquals("201", choices.staffs.get(0).id);
        assertEquals("GS201", choices.staffs.get(0).code);
        // The shown name joins the code and the name with " - ".
        assertEquals("GS201 - Binh", choices.staffs.get(0).name);
        assertEquals(2, choices.statuses.size());
        assertEquals("2", choices.statuses.get(1).id);
        assertEquals("Stock", choices.statuses.get(1).name);
    }
}
