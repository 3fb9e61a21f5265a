/*
 * Checks that saving a feedback with its staff, staff-customer and photo rows writes one row into
 * each table, and that a later status update changes the stored feedback. The objects are linked
 * by id: feedback 900, staff 901 pointing at 900, customer 902 pointing at 901, and the photo's
 * objectId 900. They go to SqlUtils.saveFeedbackAndMediaInTransaction in one call. The rows are
 * then read back through the handle TestDatabase.create returned, so the test relies on SqlUtils
 * writing to that same database.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Posting a problem (request 272): the feedback, the staff it is given to and its customers are
 * written locally as the same rows that go to the server, with the attached photo.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSaveTest {

    /**
     * Returns the first column of the first row as a string, or null when the query yields no row.
     * The finally block closes the cursor even when reading throws.
     */
    private static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void writesTheFeedbackWithItsStaffCustomersAndPhoto() throws Exception {
        // The handle is kept so the rows can be read back after SqlUtils has written them.
        SQLiteDatabase db = TestDatabase.create("2", "15");
        Feedback feedback = new Feedback();
        feedback.setFeedbackId(900);
        feedback.setContent("Shelf is empty");
        feedback.setStatus(1);
        feedback.setType("3");
        feedback.setCreateDate("2026-12-13 09:00:00");
        feedback.setCreateUserId(7);
        feedback.setRemindDateValue("2026-12-20");
        FeedbackStaff staff = new FeedbackStaff();
        // Its feedbackId must equal the feedback's id 900, and the customer below refers back to
        // this 901; the reads follow this chain.
        staff.feedbackStaffId = 901;
        staff.feedbackId = 900;
        staff.staffId = 8;
        // Here createUserId is a String, while the feedback's is an int set through a setter.
        staff.createUserId = "7";
        staff.createDate = "2026-12-13 09:00:00";
        FeedbackStaffCustomer customer = new FeedbackStaffCustomer();
        customer.feedbackStaffCustomerId = 902;
        customer.feedbackStaffId = 901;
        customer.staffId = 8;
        customer.customerId = 1001;
        PhotoUploadRequest photo = new PhotoUploadRequest();
        photo.objectId = 900;
        // The MEDIA_ITEM read below selects on this OBJECT_TYPE together with OBJECT_ID 900.
        photo.objectType = 5;
        photo.filePath = "/photos/shelf.jpg";
        photo.staffId = 7;
        photo.shopId = 15;
        ArrayList<FeedbackStaff> staffs = new ArrayList<>();
        staffs.add(staff);
        ArrayList<FeedbackStaffCustomer> customers = new ArrayList<>();
        customers.add(customer);
        ArrayList<PhotoUploadRequest> media = new ArrayList<>();
        media.add(photo);

        // The save must report true; each list holds one element, so each table is expected to
        // gain the one row with the id set above.
        assertTrue(SqlUtils.getInstance().saveFeedbackAndMediaInTransaction(feedback, staffs, customers, media));

        // In SQLite, || with a NULL operand gives NULL, so this one comparison also proves none of
        // the four columns was left empty; REMIND_DATE is filled from setRemindDateValue.
        assertEquals("Shelf is empty|1|2026-12-20|7", one(db,
                "SELECT CONTENT || '|' || STATUS || '|' || REMIND_DATE || '|' || CREATE_USER_ID FROM FEEDBACK WHERE FEEDBACK_ID = 900"));
        assertEquals("900|8", one(db, "SELECT FEEDBACK_ID || '|' || STAFF_ID FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 901"));
        assertEquals("901|1001", one(db,
                "SELECT FEEDBACK_STAFF_ID || '|' || CUSTOMER_ID FROM FEEDBACK_STAFF_CUSTOMER WHERE FEEDBACK_STAFF_CUSTOMER_ID = 902"));
        // The photo's filePath ends up in the url column.
        assertEquals("/photos/shelf.jpg", one(db, "SELECT url FROM MEDIA_ITEM WHERE OBJECT_ID = 900 AND OBJECT_TYPE = 5"));

        // the feedback is then closed (request 259)
        assertEquals(1, SqlUtils.getInstance().updateFeedbackStatus("900", "2", "2026-12-14"));
        // The status passed as the string "2" reads back as "2" through getString.
        assertEquals("2", one(db, "SELECT STATUS FROM FEEDBACK WHERE FEEDBACK_ID = 900"));
    }
}
