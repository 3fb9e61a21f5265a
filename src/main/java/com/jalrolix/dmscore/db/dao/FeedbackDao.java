/*
 * Keeps the local copy of feedback: new notes with their staff, customer and media rows, status
 * and staff-result updates, and paged reads for the problem and note screens. saveFeedback first
 * gives every unsaved row a local id from SequenceDao and links children to their parent before
 * inserting anything, so the feedback, staff and customer rows share keys. The two list queries
 * build their SQL text and a parallel parameter list together, count the matching rows from that
 * same SQL, then read one page. Writes go through BaseDao's insert and update for FEEDBACK, or
 * straight to the database for FEEDBACK_STAFF and MEDIA_ITEM.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.os.Bundle;

import com.jalrolix.dmscore.customerinfo.FeedbackData;

import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.util.CursorReader;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Writes on FEEDBACK, the problems and notes staff post and follow up.
 */
public class FeedbackDao extends BaseDao {

    /**
     * columns names FEEDBACK's columns for BaseDao; the same database handle is handed to every
     * SequenceDao this class creates.
     */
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
        // feedbackId is bound as a parameter; an unknown id matches no row and 0 is returned.
        return update(values, "FEEDBACK_ID = ?", new String[] { feedbackId });
    }

    /**
     * Writes a new feedback with its staff and customer rows, the same rows that are sent to the
     * server, and the media attached to it; false when a row could not be written.
     */
    public boolean saveFeedback(Feedback feedback, ArrayList<FeedbackStaff> staffs,
            ArrayList<FeedbackStaffCustomer> customers, ArrayList<PhotoUploadRequest> media) throws SqlException {
        // a new feedback (id 0) takes the next local ids, its staff and customer rows joined to it
        SequenceDao sequence = new SequenceDao(database);
        // Only an id of 0 is replaced, so a feedback that already has an id is inserted under that
        // id.
        if (feedback.getFeedbackId() == 0) {
            feedback.setFeedbackId(sequence.getNextId("FEEDBACK"));
        }
        for (FeedbackStaff staff : staffs) {
            // A staff row is joined to this feedback only when it gets a new id here; a staff row
            // that already had an id keeps its own feedbackId.
            if (staff.feedbackStaffId == 0) {
                staff.feedbackStaffId = sequence.getNextId("FEEDBACK_STAFF");
                staff.feedbackId = feedback.getFeedbackId();
            }
        }
        for (FeedbackStaffCustomer customer : customers) {
            if (customer.feedbackStaffCustomerId == 0) {
                customer.feedbackStaffCustomerId = sequence.getNextId("FEEDBACK_STAFF_CUSTOMER");
                // The customer takes the feedbackStaffId of the staff row with the same staffId,
                // and staff ids were assigned in the loop above, so the new id is copied. For
                // example, staff 7 given FEEDBACK_STAFF id 12 gives each new customer of staff 7
                // feedbackStaffId 12. When several staff rows match, the last one in the list
                // wins; with none, the old value stays.
                for (FeedbackStaff staff : staffs) {
                    if (staff.staffId == customer.staffId) {
                        customer.feedbackStaffId = staff.feedbackStaffId;
                    }
                }
            }
        }
        // Rows are inserted parent first, then staff, customers and media; the first insert that
        // returns a negative id ends the method with false, without trying the rows after it.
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
        // Media rows go straight to MEDIA_ITEM and get no id from the sequence; the file path is
        // stored in the url column.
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

    /**
     * A page ("page", a limit clause) of the problems staff "staffId" created that are not
     * deleted, newest first: of the type "typeProblemGSNPP" and with a remind date in the
     * yyyy-MM-dd range "FROM_DATE".."TO_DATE" when given, with their type name (setting type
     * FEEDBACK_TYPE_GSNPP) and customer. totalSize is the number of all matching problems.
     */
    public com.jalrolix.dmscore.model.report.ProblemPageResult getCreatedProblems(android.os.Bundle bundle) {
        // params must follow the ? placeholders in order: the AP_PARAM type of the TYPE_NAME
        // subquery comes first, then the staff id, then each optional filter in the order its
        // clause is appended.
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT F.FEEDBACK_ID, F.TYPE, F.CONTENT, F.REMIND_DATE, F.STATUS, F.CREATE_DATE, ");
        sql.append("       (SELECT AP.AP_PARAM_NAME FROM AP_PARAM AP WHERE AP.TYPE = ? AND AP.AP_PARAM_CODE = F.TYPE ");
        sql.append("        AND AP.STATUS = 1) AS TYPE_NAME, ");
        sql.append("       C.CUSTOMER_ID, C.SHORT_CODE, C.CUSTOMER_NAME, ");
        // DONE_DATE is the latest done date over all the feedback's staff rows, null when none has
        // one.
        sql.append("       (SELECT max(FS.DONE_DATE) FROM FEEDBACK_STAFF FS WHERE FS.FEEDBACK_ID = F.FEEDBACK_ID) AS DONE_DATE ");
        sql.append("FROM FEEDBACK F ");
        // The customer is the first one found through any of the feedback's staff rows (LIMIT 1),
        // so each feedback appears once even with several customers; with none, the customer
        // columns are null.
        sql.append("LEFT JOIN CUSTOMER C ON C.CUSTOMER_ID = (SELECT FSC.CUSTOMER_ID FROM FEEDBACK_STAFF_CUSTOMER FSC ");
        sql.append("      JOIN FEEDBACK_STAFF FS ON FS.FEEDBACK_STAFF_ID = FSC.FEEDBACK_STAFF_ID ");
        sql.append("      WHERE FS.FEEDBACK_ID = F.FEEDBACK_ID LIMIT 1) ");
        sql.append("WHERE F.CREATE_USER_ID = ? AND ifnull(F.IS_DELETED, 0) = 0 ");
        params.add(com.jalrolix.dmscore.model.Feedback.FEEDBACK_TYPE_GSNPP);
        params.add(bundle.getString("staffId"));
        String type = bundle.getString("typeProblemGSNPP");
        if (type != null && type.length() > 0) {
            sql.append("AND F.TYPE = ? ");
            params.add(type);
        }
        String fromDate = bundle.getString("FROM_DATE");
        if (fromDate != null && fromDate.length() > 0) {
            // Only the first 10 characters of REMIND_DATE are compared, so a remind date with a
            // time part still falls inside a range ending on its own day; the comparison is on
            // text, which orders correctly for yyyy-MM-dd.
            sql.append("AND substr(F.REMIND_DATE, 1, 10) >= ? ");
            params.add(fromDate);
        }
        String toDate = bundle.getString("TO_DATE");
        if (toDate != null && toDate.length() > 0) {
            sql.append("AND substr(F.REMIND_DATE, 1, 10) <= ? ");
            params.add(toDate);
        }
        sql.append("ORDER BY F.CREATE_DATE DESC ");
        com.jalrolix.dmscore.model.report.ProblemPageResult result = new com.jalrolix.dmscore.model.report.ProblemPageResult();
        // The count wraps the same SQL and params before any page clause is added, so totalSize
        // counts every matching problem, not just the page.
        android.database.Cursor total = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
        try {
            result.totalSize = total.moveToFirst() ? total.getInt(0) : 0;
        } finally {
            total.close();
        }
        String page = bundle.getString("page");
        // page is appended as raw SQL after ORDER BY; without it every matching row is read.
        android.database.Cursor c = rawQuery(sql + (page == null ? "" : page), params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ProblemDetail problem = new com.jalrolix.dmscore.model.report.ProblemDetail();
                problem.feedbackId = c.getString(0);
                problem.type = c.getString(1);
                problem.content = c.getString(2);
                problem.remindDate = c.getString(3);
                problem.status = c.getInt(4);
                problem.createDate = c.getString(5);
                problem.problemTypeName = c.getString(6);
                problem.customer = new com.jalrolix.dmscore.model.Customer();
                // A missing customer gives customerId 0, and a Customer object is created for
                // every problem, even one with no customer.
                problem.customer.customerId = c.isNull(7) ? 0 : c.getLong(7);
                problem.customer.setShortCode(c.getString(8));
                problem.customer.setCustomerName(c.getString(9));
                problem.doneDate = c.getString(10);
                result.problems.add(problem);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** The review records of a staff (their FEEDBACK rows), as ReportFilter's staffs. */
    public com.jalrolix.dmscore.model.report.ReportFilter getReviewRecords(String staffId) {
        com.jalrolix.dmscore.model.report.ReportFilter data = new com.jalrolix.dmscore.model.report.ReportFilter();
        // Reads whole FEEDBACK rows that have at least one FEEDBACK_STAFF row for the staff; the
        // IN keeps a feedback from repeating when the staff has several rows for it.
        android.database.Cursor c = rawQuery("SELECT * FROM FEEDBACK WHERE FEEDBACK_ID IN (SELECT FEEDBACK_ID FROM FEEDBACK_STAFF WHERE STAFF_ID = ?)", new String[] { staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.FeedbackChange item = new com.jalrolix.dmscore.model.report.FeedbackChange();
                // Each item is marked type 1 before load fills it from the current cursor row.
                item.type = 1;
                item.load(c);
                data.staffs.add(item);
            }
        } finally {
            c.close();
        }
        return data;
    }

    /** Applies each statement of the records (ReportFilter.toSelection) here; the ones applied. */
    public int applyReviewRecords(com.jalrolix.dmscore.model.report.ReportFilter data) throws SqlException {
        com.jalrolix.dmscore.db.sql.request.ParamList statements = data.toSelection();
        int count = 0;
        // Every statement is tried; one whose result is negative is not counted and the loop goes
        // on, so the count can be below statements.size().
        for (int i = 0; i < statements.size(); i++) {
            if (execute(statements.get(i)) >= 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * A page ("page", from 1, 10 rows) of the notes given to the staff "staffId": each FEEDBACK
     * with its FEEDBACK_STAFF row, its customer and its type's name; "state" (the staff's RESULT),
     * "type" and "cusID" filter when not empty. With "getTotalPage" 1 selectedIndex holds the
     * number of all matching notes, else -1.
     */
    public FeedbackData getNoteList(Bundle data) throws Exception {
        // result is final so the row callback below can add to it.
        final FeedbackData result = new FeedbackData();
        ArrayList<String> params = new ArrayList<String>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT F.FEEDBACK_ID, F.TYPE, F.CREATE_USER_ID, F.CONTENT, F.REMIND_DATE, F.CREATE_DATE, ");
        sql.append("       FS.FEEDBACK_STAFF_ID, FS.STAFF_ID, FS.RESULT, FS.DONE_DATE, FS.UPDATE_DATE, ");
        sql.append("       FS.UPDATE_USER AS USER_UPDATE, FS.VIEW_STATUS, FSC.CUSTOMER_ID, ");
        sql.append("       C.SHORT_CODE AS CUSTOMER_CODE, C.CUSTOMER_NAME, C.HOUSENUMBER AS HOUSE_NUMBER, C.STREET, C.ADDRESS, ");
        // Unlike getCreatedProblems, the type name is looked up without an AP_PARAM type filter,
        // taking the first active row whose code matches.
        sql.append("       (SELECT AP.AP_PARAM_NAME FROM AP_PARAM AP WHERE AP.AP_PARAM_CODE = F.TYPE AND AP.STATUS = 1 LIMIT 1) AS AP_PARAM_NAME ");
        sql.append("FROM   FEEDBACK F ");
        // The inner join gives one row per FEEDBACK_STAFF row, and the LEFT JOINs one more per
        // customer of that staff row, so a note with two customers for a staff appears twice.
        sql.append("       JOIN FEEDBACK_STAFF FS ON FS.FEEDBACK_ID = F.FEEDBACK_ID ");
        sql.append("       LEFT JOIN FEEDBACK_STAFF_CUSTOMER FSC ON FSC.FEEDBACK_STAFF_ID = FS.FEEDBACK_STAFF_ID ");
        sql.append("       LEFT JOIN CUSTOMER C ON C.CUSTOMER_ID = FSC.CUSTOMER_ID ");
        sql.append("WHERE  ifnull(F.IS_DELETED, 0) = 0 ");
        // status 0: deleted on the notes screen (code 95)
        sql.append("       AND ifnull(F.STATUS, 1) <> 0 ");
        // Each filter is added only when its value is non-empty, and its parameter is pushed in
        // step with its ? so the two stay aligned.
        if (!StringUtils.isNullOrEmpty(data.getString("staffId"))) {
            sql.append("       AND FS.STAFF_ID = ? ");
            params.add(data.getString("staffId"));
        }
        if (!StringUtils.isNullOrEmpty(data.getString("state"))) {
            // The state is bound as text and cast to INTEGER so it compares with the numeric
            // RESULT; a null RESULT counts as 0.
            sql.append("       AND ifnull(FS.RESULT, 0) = CAST(? AS INTEGER) ");
            params.add(data.getString("state"));
        }
        if (!StringUtils.isNullOrEmpty(data.getString("type"))) {
            sql.append("       AND F.TYPE = ? ");
            params.add(data.getString("type"));
        }
        if (!StringUtils.isNullOrEmpty(data.getString("cusID"))) {
            sql.append("       AND FSC.CUSTOMER_ID = ? ");
            params.add(data.getString("cusID"));
        }
        String query = sql.toString();
        // The count runs on the query before ORDER BY is added; Bundle.getInt gives 0 for a
        // missing key, so without getTotalPage the count is skipped and -1 is kept.
        result.selectedIndex = data.getInt("getTotalPage") == 1 ? PagedQuery.count(query, params) : -1;
        // Sort columns 1, 27, 34 and 35 map to the named expressions; the default order puts the
        // newest first, with FEEDBACK_ID breaking ties between equal create dates.
        query += new OrderByBuilder().putColumnName(1, "CUSTOMER_CODE").putColumnName(27, "AP_PARAM_NAME")
                .putColumnName(34, "F.REMIND_DATE").putColumnName(35, "FS.DONE_DATE")
                .setDefaultOrder(" ORDER BY F.CREATE_DATE DESC, F.FEEDBACK_ID DESC ")
                .buildOrderBy((SortState) data.getSerializable("sortData"));
        // Pages start at 1 with 10 rows each, so page 3 holds rows 21 to 30.
        PagedQuery.query(query, params, data.getInt("page"), 10, new RowCallback() {
            @Override
            public void onRow(CursorReader row) throws Exception {
                Feedback note = new Feedback();
                // fillFromCursor reads the note's own columns from the raw cursor; customer code
                // and name are read afterwards by their aliases and are null when the note has no
                // customer.
                note.fillFromCursor(row.cursor);
                note.customerCode = row.getString("CUSTOMER_CODE", null);
                note.customerName = row.getString("CUSTOMER_NAME", null);
                result.feedbackItems.add(note);
            }
        });
        return result;
    }

    /**
     * Code 95: the feedback's status and its update date and user when given, the columns
     * Feedback.toUpdateRequest sends to the server; the rows changed.
     */
    public int updateFeedback(Feedback feedback) {
        ContentValues values = new ContentValues();
        // STATUS is always written; the update date and user only when non-null, so a null leaves
        // the stored value as it was.
        values.put("STATUS", feedback.getStatus());
        if (feedback.getUpdateDate() != null) {
            values.put("UPDATE_DATE", feedback.getUpdateDate());
        }
        if (feedback.getUpdateUser() != null) {
            values.put("UPDATE_USER", feedback.getUpdateUser());
        }
        return update(values, "FEEDBACK_ID = ?", new String[] { String.valueOf(feedback.getFeedbackId()) });
    }

    /**
     * Code 91: the note's staff row as Feedback.toUpdateStaffRequest sends it to the server (the
     * user and done date with a user, the update date, a result other than 0, the view status);
     * the rows changed.
     */
    public int updateStaffResult(Feedback note) {
        ContentValues values = new ContentValues();
        // The staff row's note field fills UPDATE_USER and its comment fills DONE_DATE; both are
        // written only when note is non-null, so a null note leaves both columns untouched.
        if (note.getFeedbackStaff().note != null) {
            values.put("UPDATE_USER", note.getFeedbackStaff().note);
            values.put("DONE_DATE", note.getFeedbackStaff().comment);
        }
        if (note.getFeedbackStaff().extra != null) {
            values.put("UPDATE_DATE", note.getFeedbackStaff().extra);
        }
        // A result of 0 is not written, so the stored RESULT stays.
        if (note.getFeedbackStaff().result != 0) {
            values.put("RESULT", note.getFeedbackStaff().result);
        }
        values.put("VIEW_STATUS", note.getFeedbackStaff().viewStatus);
        // Written to FEEDBACK_STAFF through the database itself, since this DAO's table is
        // FEEDBACK; the row is found by its staff row id.
        return database.update("FEEDBACK_STAFF", values, "FEEDBACK_STAFF_ID = ?",
                new String[] { String.valueOf(note.getFeedbackStaff().feedbackStaffId) });
    }

    /** Sets VIEW_STATUS of the note's staff row to the note's viewStatus; the rows changed. */
    public int updateViewStatus(Feedback note) {
        ContentValues values = new ContentValues();
        // Only VIEW_STATUS changes; a staff row id that matches nothing changes no row and 0 is
        // returned.
        values.put("VIEW_STATUS", note.getFeedbackStaff().viewStatus);
        return database.update("FEEDBACK_STAFF", values, "FEEDBACK_STAFF_ID = ?",
                new String[] { String.valueOf(note.getFeedbackStaff().feedbackStaffId) });
    }
}
