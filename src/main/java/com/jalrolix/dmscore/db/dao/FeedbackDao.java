package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Writes on FEEDBACK, the problems and notes staff post and follow up.
 */
public class FeedbackDao extends BaseDao {

    public FeedbackDao(SQLiteDatabase database) {
        this.tableName = "FEEDBACK";
        this.columns = new String[] { "FEEDBACK_ID", "CONTENT", "STATUS", "TYPE", "CREATE_DATE", "CREATE_USER_ID",
                "REMIND_DATE", "IS_DELETED", "UPDATE_DATE", "UPDATE_USER", "SYN_STATE" };
        this.database = database;
    }

    /** Sets the status of the feedback, as the change sent to the server does; the rows changed. */
    public int updateStatus(String feedbackId, String status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        return update(values, "FEEDBACK_ID = ?", new String[] { feedbackId });
    }

    /**
     * Writes a new feedback with its staff and customer rows, the same rows that are sent to the
     * server, and the media attached to it; false when a row could not be written.
     */
    public boolean saveFeedback(Feedback feedback, ArrayList<FeedbackStaff> staffs,
            ArrayList<FeedbackStaffCustomer> customers, ArrayList<PhotoUploadRequest> media) throws SqlException {
        if (insert(feedback.toInsertRequestWithRemind(feedback.getRemindDateValue())) < 0) {
            return false;
        }
        for (FeedbackStaff staff : staffs) {
            if (insert(staff.buildInsertQuery()) < 0) {
                return false;
            }
        }
        for (FeedbackStaffCustomer customer : customers) {
            if (insert(customer.toInsertRequest()) < 0) {
                return false;
            }
        }
        for (PhotoUploadRequest item : media) {
            ContentValues values = new ContentValues();
            values.put("OBJECT_ID", item.objectId);
            values.put("OBJECT_TYPE", item.objectType);
            values.put("MEDIA_TYPE", item.mediaType);
            values.put("url", item.filePath);
            values.put("CREATE_DATE", item.createDate);
            values.put("STAFF_ID", item.staffId);
            values.put("SHOP_ID", item.shopId);
            values.put("STATUS", item.status);
            if (database.insert("MEDIA_ITEM", null, values) < 0) {
                return false;
            }
        }
        return true;
    }
}
