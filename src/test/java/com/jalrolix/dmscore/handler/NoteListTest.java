/*
 * Seeds twelve notes for staff 5 plus two that must stay out, then checks getNoteList's paging,
 * total, filters and joined fields. It also checks that markNotesViewed updates FEEDBACK_STAFF.
 * Both tests share rows(). The second reads the first page before marking, because the marking
 * acts on exactly the items that call returned.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.customerinfo.FeedbackData;
import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.Feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales person's note list (request 56, as NoteListFragment.loadPage asks for it) and the
 * marking of the notes shown as viewed (670).
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListTest {

    /**
     * Returns one FEEDBACK and one FEEDBACK_STAFF insert joined by "; " so that callers can split
     * them. The staff row's id is 100 + the note id. A null result is concatenated as null, which
     * SQL reads as NULL.
     */
    private static String note(int id, String type, String content, String created, int staffId, Integer result, int viewStatus) {
        return "INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, CREATE_USER_ID, IS_DELETED) VALUES (" + id + ", '"
                + type + "', '" + content + "', '" + created + "', 5, 0); "
                + "INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, RESULT, VIEW_STATUS) VALUES (" + (100 + id)
                + ", " + id + ", " + staffId + ", " + result + ", " + viewStatus + ")";
    }

    /**
     * cusID and done_date are sent empty. A getTotalPage of 1 fills in the total, and 0 leaves
     * selectedIndex at -1.
     */
    private static Bundle page(String state, String type, int page, int getTotalPage) {
        Bundle b = new Bundle();
        b.putString("state", state);
        b.putString("type", type);
        b.putString("staffId", "5");
        b.putString("cusID", "");
        b.putString("done_date", "");
        b.putInt("page", page);
        b.putInt("getTotalPage", getTotalPage);
        return b;
    }

    private static String[] rows() {
        java.util.ArrayList<String> rows = new java.util.ArrayList<String>();
        rows.add("INSERT INTO AP_PARAM (AP_PARAM_CODE, AP_PARAM_NAME, STATUS) VALUES ('T1', 'Display', 1), ('T2', 'Price', 1)");
        rows.add("INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME) VALUES (900, 'KH900', 'Hoa Mai')");
        rows.add("INSERT INTO FEEDBACK_STAFF_CUSTOMER (FEEDBACK_STAFF_ID, CUSTOMER_ID) VALUES (101, 900)");
        // Notes 1 to 12 are dated the first to the twelfth of March. Odd notes are T1 and even
        // notes are T2. Notes 1 and 2 have RESULT 1, and only note 12 is already viewed.
        for (int i = 1; i <= 12; i++) {
            for (String s : note(i, i % 2 == 0 ? "T2" : "T1", "note " + i, String.format("2024-03-%02d", i), 5,
                    i <= 2 ? 1 : null, i == 12 ? 1 : 0).split("; ")) {
                rows.add(s);
            }
        }
        // another staff's note and a deleted one are not listed
        for (String s : note(20, "T1", "other", "2024-03-20", 6, null, 0).split("; ")) {
            rows.add(s);
        }
        // The deleted note 21 still has a FEEDBACK_STAFF row for staff 5, so only IS_DELETED keeps
        // it out.
        rows.add("INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, CREATE_DATE, IS_DELETED) VALUES (21, 'T1', 'gone', '2024-03-21', 1)");
        rows.add("INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID) VALUES (121, 21, 5)");
        return rows.toArray(new String[0]);
    }

    @Test
    public void listsTheStaffsNotesNewestFirstTenAPage() throws Exception {
        TestDatabase.create("1", "10", rows());

        FeedbackData first = SqlUtils.getInstance().getNoteList(page("", "", 1, 1));
        // The total of 12 leaves out notes 20 and 21. The first page holds the ten newest, with
        // note 12 on top.
        assertEquals(12, first.selectedIndex);
        assertEquals(10, first.feedbackItems.size());
        assertEquals("note 12", first.feedbackItems.get(0).getContent());

        FeedbackData second = SqlUtils.getInstance().getNoteList(page("", "", 2, 0));
        // Page 2 holds the two oldest, notes 2 and 1, and with no total asked selectedIndex stays
        // -1.
        assertEquals(-1, second.selectedIndex);
        assertEquals(2, second.feedbackItems.size());
        Feedback oldest = second.feedbackItems.get(1);
        assertEquals("note 1", oldest.getContent());
        // Only FEEDBACK_STAFF row 101, which is note 1's, is linked to customer 900, so only that
        // note gets "code - name". Note 2's customer info stays null.
        assertEquals("KH900 - Hoa Mai", oldest.getCustomerInfo());
        // In this result getUpdateStaffId carries the type's AP_PARAM_NAME: "Display" for T1.
        assertEquals("Display", oldest.getUpdateStaffId());
        assertEquals(1, oldest.getFeedbackStaff().result);
        assertNull(second.feedbackItems.get(0).getCustomerInfo());

        // the status ("1" done) and type filters
        assertEquals(2, SqlUtils.getInstance().getNoteList(page("1", "", 1, 1)).selectedIndex);
        // State "1" matched notes 1 and 2, which have RESULT 1. State "0" with type T2 leaves the
        // even notes 4 to 12, five of them.
        assertEquals(5, SqlUtils.getInstance().getNoteList(page("0", "T2", 1, 1)).selectedIndex);
    }

    @Test
    public void marksTheNotesShownViewed() throws Exception {
        TestDatabase.create("1", "10", rows());
        // The first page is notes 3 to 12. Note 12 already has VIEW_STATUS 1, so marking returns
        // the other nine.
        FeedbackData first = SqlUtils.getInstance().getNoteList(page("", "", 1, 1));

        // note 12 was viewed already
        assertEquals(9, SqlUtils.getInstance().markNotesViewed(first.feedbackItems).size());

        // After marking, the rows still at 0 are notes 1 and 2, which were not on the page, and
        // staff 6's note 20: three in all.
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(*) FROM FEEDBACK_STAFF WHERE VIEW_STATUS = 0", null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
    }
}
