/*
 * Sends the notes screen's two writes through DmsRequestHandler.parseResponse and checks the rows
 * they leave in the test database. The test seeds one note and its staff link, then reads the note
 * back through getNoteList so the Feedback object carries the loaded ids. It sends request 91 and
 * then request 95 with that same object, so the staff fields set for the first write are still on
 * it during the second.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The notes screen's writes as NoteListFragment sends them: a note marked done (91, its
 * ACTION_CONFIRM_DONE) and a note's status set to 0 (95, its ACTION_SAVE), written locally.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWritesTest {

    /**
     * Runs a query and returns the first column of its first row as text. It assumes the query
     * finds at least one row, since the result of moveToFirst is not checked, and it closes the
     * cursor before returning.
     */
    private static String column(String sql) {
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(sql, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * Wraps a request code and its payload in a fresh ThreadState and returns the code of the
     * resulting ResponseEvent. The test treats 200 as a successful write.
     */
    private static int send(int code, Object data) throws Exception {
        ThreadState ts = new ThreadState();
        ts.requestCode = code;
        ts.data = data;
        return ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(ts)).getCode();
    }

    @Test
    public void marksTheNoteDoneAndSetsItsStatus() throws Exception {
        // Seeds login values "1" and "10", one note with status 1, and that note's link to staff 5
        // with link id 101.
        TestDatabase.create("1", "10",
                "INSERT INTO FEEDBACK (FEEDBACK_ID, TYPE, CONTENT, STATUS, CREATE_DATE, IS_DELETED) VALUES (1, 'T1', 'Check shelf', 1, '2026-12-01', 0)",
                "INSERT INTO FEEDBACK_STAFF (FEEDBACK_STAFF_ID, FEEDBACK_ID, STAFF_ID, VIEW_STATUS) VALUES (101, 1, 5, 1)");
        // The Bundle has empty state and type for no filter, staff 5 and page 1. The same Bundle
        // is reused at the end to count the notes that remain.
        Bundle page = new Bundle();
        page.putString("state", "");
        page.putString("type", "");
        page.putString("staffId", "5");
        page.putInt("page", 1);
        Feedback note = SqlUtils.getInstance().getNoteList(page).feedbackItems.get(0);
        // Request 91 writes these two fields back to the staff link: extra lands in UPDATE_DATE
        // and result lands in RESULT, as the assertions below check.
        note.getFeedbackStaff().extra = "2026-12-14";
        note.getFeedbackStaff().result = 1;
        Bundle done = new Bundle();
        // Request 91 takes the note inside a Bundle under "dto", while request 95 takes the
        // Feedback itself.
        done.putSerializable("dto", note);

        assertEquals(200, send(91, done));
        assertEquals("1", column("SELECT RESULT FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 101"));
        assertEquals("2026-12-14", column("SELECT UPDATE_DATE FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 101"));

        note.setStatus(0);
        note.setUpdateUser("NV101");
        assertEquals(200, send(95, note));
        assertEquals("0", column("SELECT STATUS FROM FEEDBACK WHERE FEEDBACK_ID = 1"));
        assertEquals("NV101", column("SELECT UPDATE_USER FROM FEEDBACK WHERE FEEDBACK_ID = 1"));
        // status 0 is the screen's delete: the note leaves the list
        assertEquals(0, SqlUtils.getInstance().getNoteList(page).feedbackItems.size());
    }
}
