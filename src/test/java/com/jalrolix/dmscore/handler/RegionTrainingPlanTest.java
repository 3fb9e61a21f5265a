/*
 * Queries SqlUtils' training plan lookups directly on a seeded database, with the Bundle keys the
 * training screens send. The first test checks that a month's calendar keeps only the asking
 * head's plans of that month, keyed by a dd/MM/yyyy date and joined to the trained staff and their
 * supervisor. The second checks that a history request with the total asked for and no page
 * returns every plan and counts them.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's training plan calendar (request 385, answered like 388): the head's plans
 * of the chosen month, each with the sales person trained, the supervisor and the distributor.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTrainingPlanTest {

    @Test
    public void listsTheHeadsPlansOfTheMonth() throws Exception {
        // Region 1 holds distributor 10. NV101 reports to GS201, and GS201 reports to 301. Plans 1
        // and 3 fall in the same month and plan 2 in the next, while plan 3 belongs to head 302.
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (1, 'RG01', 'Region', NULL, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1, 1)",
                "INSERT INTO CHANNEL_TYPE (CHANNEL_TYPE_ID, TYPE, OBJECT_TYPE, STATUS) VALUES (1, '2', 1, 1), (2, '2', 5, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STAFF_TYPE_ID, STATUS) VALUES "
                        + "(101, 'NV101', 'An', 10, 1, 1), (201, 'GS201', 'Binh', 10, 2, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1), (301, 201, 1)",
                "INSERT INTO SUP_TRAINING_PLAN (SUP_TRAINING_PLAN_ID, SUP_STAFF_ID, STAFF_ID, SHOP_ID, TRAINING_MONTH, TRAINING_DATE) "
                        + "VALUES (1, 301, 101, 10, '2026-05-01', '2026-05-12'), (2, 301, 101, 10, '2026-06-01', '2026-06-02'), "
                        + "(3, 302, 101, 10, '2026-05-01', '2026-05-13')");
        // as TrainingPlanFragment.requestMonthPlan builds it
        Bundle data = new Bundle();
        // Asks as head 301 for plan 1's month, with shopId set to the region rather than the
        // distributor.
        data.putInt("staffId", 301);
        data.putString("month", "2026-05-01");
        data.putInt("shopId", 1);

        TrainingHistoryData plans = SqlUtils.getInstance().getSupTrainingPlans(data);

        // Only plan 1 remains: plan 2 is in another month and plan 3 is another head's.
        assertEquals(1, plans.planByDate.size());
        // Plans are keyed by dd/MM/yyyy, while getDateRaw keeps the stored yyyy-MM-dd form.
        TrainingPlan plan = plans.planByDate.get("12/05/2026");
        assertEquals("NV101", plan.getStaffCode());
        // The supervisor's name comes from GS201, NV101's parent in PARENT_STAFF_MAP.
        assertEquals("Binh", plan.getStaffNameGs());
        assertEquals("2026-05-12", plan.getDateRaw());
        assertNull(plans.planByDate.get("13/05/2026"));
    }

    @Test
    public void trainingHistoryWithoutPageCountsEveryPlan() throws Exception {
        // Today's ISO date serves as both the plan's month and its date, so the plan matches the
        // month sent whatever day the test runs.
        String today = java.time.LocalDate.now().toString();
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (1, 'RG01', 'Region', NULL, 1)",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, PARENT_SHOP_ID, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1, 1)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STAFF_TYPE_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1, 1)",
                "INSERT INTO PARENT_STAFF_MAP (PARENT_STAFF_ID, STAFF_ID, STATUS) VALUES (201, 101, 1)",
                "INSERT INTO SUP_TRAINING_PLAN (SUP_TRAINING_PLAN_ID, SUP_STAFF_ID, STAFF_ID, SHOP_ID, TRAINING_MONTH, TRAINING_DATE) "
                        + "VALUES (1, 301, 101, 10, '" + today + "', '" + today + "')");
        // request 373 with the total asked for and no page: every plan, and their count
        Bundle data = new Bundle();
        data.putInt("staffId", 301);
        data.putInt("shopId", 1);
        data.putString("month", today);
        // The total is asked for, but no page key is put.
        data.putInt("getTotalPage", 1);

        TrainingHistoryData history = SqlUtils.getInstance().getTrainingHistory(data);

        // The one seeded plan is listed and counted.
        assertEquals(1, history.items.size());
        assertEquals(1, history.getTotalRows());
    }
}
