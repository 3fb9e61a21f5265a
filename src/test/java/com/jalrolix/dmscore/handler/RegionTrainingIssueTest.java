/*
 * Runs the issues of training plan 9 through a full cycle: add, page, update status, delete,
 * delete again, then send the plan. Each change goes through applyTrainingChange with the request
 * object the entity builds. The next listing, or a direct query on the database the seeding
 * returned, then checks that the local rows changed.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.model.report.VisitListData;
import com.jalrolix.dmscore.training.entity.TrainingIssue;
import com.jalrolix.dmscore.training.entity.TrainingPlan;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The things to do of a training plan (requests 380 to 384): added under a new id, listed a page
 * at a time, marked done, deleted, and the plan sent; each change is made here and handed back
 * as the statement for the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTrainingIssueTest {

    @Test
    public void addsListsUpdatesDeletesAndSends() throws Exception {
        // Issue 1 belongs to plan 9 and issue 2 to plan 8, so listing plan 9 must leave 'Other
        // plan' out.
        SQLiteDatabase db = TestDatabase.create("3", "1",
                "INSERT INTO SUP_TRAINING_PLAN (SUP_TRAINING_PLAN_ID, SUP_STAFF_ID, STAFF_ID, IS_SEND) VALUES (9, 301, 101, 0)",
                "INSERT INTO SUP_TRAINING_ISSUE (SUP_TRAINING_ISSUE_ID, SUP_TRAINING_PLAN_ID, ISSUE, STATUS, CREATE_DATE) "
                        + "VALUES (1, 9, 'Old', 1, '2020-01-01 00:00:00'), (2, 8, 'Other plan', 1, '2020-01-01 00:00:00')");
        // as ToDoDialogView and TrainingNeedToDoFragment.openFeedbackEdit make it
        TrainingIssue issue = new TrainingIssue();
        issue.setIssue("Shelf");
        issue.setJobContent("Tidy the shelf");
        issue.setDueDate("2026-05-20");
        // Plan id 9 ties the new issue to the seeded plan row, which the listing below filters by.
        issue.setPlanId(9);

        // One statement comes back for the server. The issue passed in also gets its new id, which
        // the listed row is compared with below.
        ParamList added = SqlUtils.getInstance().addTrainingIssue(issue);
        assertEquals(1, added.size());

        // A total of 2 is the new issue plus 'Old'; the new one is expected first on the page.
        VisitListData page = SqlUtils.getInstance().getTrainingIssues(9, 1, true);
        assertEquals(2, page.getTotal());
        TrainingIssue listed = page.getRows().get(0);
        assertEquals("Shelf", listed.getIssue());
        // The due date set as 2026-05-20 is shown in dd/MM/yyyy form.
        assertEquals("20/05/2026", listed.getDueDateView());
        assertEquals(issue.getIssueId(), listed.getIssueId());

        // Status 4 is set on the listed copy, and the next listing shows it stored.
        listed.setStatus(4);
        listed.setUpdateUser("tbhv01");
        SqlUtils.getInstance().applyTrainingChange(listed.buildUpdateRequest());
        assertEquals(4, SqlUtils.getInstance().getTrainingIssues(9, 1, false).getRows().get(0).getStatus());

        // Row 1 of the earlier page is 'Old', issue 1; after this delete only the new issue
        // remains.
        SqlUtils.getInstance().applyTrainingChange(page.getRows().get(1).buildDeleteRequest());
        assertEquals(1, SqlUtils.getInstance().getTrainingIssues(9, 1, true).getTotal());
        // nothing left to delete: nothing is sent
        assertNull(SqlUtils.getInstance().applyTrainingChange(page.getRows().get(1).buildDeleteRequest()));

        TrainingPlan plan = new TrainingPlan();
        plan.setPlanId(9);
        // The send date is stored as given, in dd/MM/yyyy form, unlike the ISO due date of the
        // issues.
        plan.setSendDate("12/05/2026");
        SqlUtils.getInstance().applyTrainingChange(plan.buildSendRequest());
        Cursor c = db.rawQuery("SELECT IS_SEND, SEND_DATE FROM SUP_TRAINING_PLAN WHERE SUP_TRAINING_PLAN_ID = 9", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        assertEquals("12/05/2026", c.getString(1));
        c.close();
    }
}
