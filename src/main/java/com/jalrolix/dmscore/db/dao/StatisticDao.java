/*
 * Reads and writes per-staff score summaries for training criteria in the
 * TRAINING_STAFF_CUST_RESULT table. findCriteriaResults joins customer scores with any stored
 * summary row and returns one TrainingStaffCustResult per criterion, wrapped in a RateConfig. A
 * caller edits those results, then saves each one through insertResult or updateResult, which
 * build their column values with toContentValues or toUpdateValues. The generic delete, update and
 * deleteAll overrides do nothing, so all writes go through the two result methods.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.training.model.RateConfig;
import com.jalrolix.dmscore.training.model.TrainingCustomer;
import com.jalrolix.dmscore.training.model.TrainingStaffCustResult;
import com.jalrolix.dmscore.util.DebugLog;

/**
 * Table name and column list are set per instance in the constructor, and the constructor appends
 * the table name to the inherited create statements.
 */
public class StatisticDao extends BaseDao {
    public static final String TABLE_TRAINING_STAFF_CUST_RESULT = "TRAINING_STAFF_CUST_RESULT";
    public static final String COL_TRAINING_STAFF_CUST_RESULT_ID = "TRAINING_STAFF_CUST_RESULT_ID";
    public static final String COL_TRAINING_PLAN_DETAIL_ID = "TRAINING_PLAN_DETAIL_ID";
    public static final String COL_NUM = "NUM";
    public static final String COL_CRITERIA_ID = "CRITERIA_ID";
    public static final String COL_SCORE_CUS_AVG = "SCORE_CUS_AVG";
    public static final String COL_NOTE = "NOTE";
    public static final String COL_CREATE_STAFF_ID = "CREATE_STAFF_ID";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";

    public StatisticDao(SQLiteDatabase mDB) {
        tableName = "TRAINING_STAFF_CUST_RESULT";
        columns = new String[]{COL_TRAINING_STAFF_CUST_RESULT_ID, COL_TRAINING_PLAN_DETAIL_ID,
                COL_NUM, COL_CRITERIA_ID, COL_SCORE_CUS_AVG, COL_NOTE, COL_CREATE_STAFF_ID,
                COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER, "SYN_STATE"};
        CREATE_TABLE += tableName + ";";
        CREATE_INDEX += tableName + ";";
        this.database = mDB;
    }

    /**
     * Returns 0 without touching the table.
     */
    @Override
    protected long delete(BaseEntity obj) {
        return 0;
    }

    @Override
    protected long update(BaseEntity obj) {
        return 0;
    }

    protected long deleteAll(BaseEntity obj) {
        return 0;
    }

    /**
     * Returns null when the query yields no row or throws, so callers must check for null before
     * reading results. Each criterion comes back even if no customer has scored it, because both
     * result tables are LEFT JOINed.
     */
    public RateConfig findCriteriaResults(TrainingCustomer trainingCustomer, int number) {
        RateConfig rateConfig = null;
        Cursor c = null;
        StringBuffer sql = new StringBuffer();
        ArrayList<String> params = new ArrayList<>();
        // SCORE_CUS_AVG averages the customer values for a criterion and rounds them to two
        // places: scores 3, 4 and 4 give 3.67. A criterion with no customer scores gets a null
        // average.
        sql.append("\tSELECT\t")
                .append("\t    C.CRITERIA_ID                     CRITERIA_ID,\t")
                .append("\t    TC.TRAINING_PLAN_DETAIL_ID          TRAINING_PLAN_DETAIL_ID,\t")
                .append("\t    TC.NUM                              NUM,\t")
                .append("\t    TSCR.TRAINING_STAFF_CUST_RESULT_ID  TRAINING_STAFF_CUST_RESULT_ID,\t")
                .append("\t    TSCR.NOTE                           NOTE,\t")
                .append("\t    TSCR.CREATE_STAFF_ID                CREATE_STAFF_ID,\t")
                .append("\t    ROUND(AVG(TCR.VALUE),2)             SCORE_CUS_AVG\t") // avg
                .append("\tFROM\t")
                .append("\t    TRAINING_CUSTOMER TC,\t")
                .append("\t    CRITERIA C\t");

        // Only the scores this staff member recorded are counted, so the staff filter sits in the
        // join condition and not in the WHERE clause, which keeps unscored criteria in the output.
        sql.append("\t    LEFT JOIN TRAINING_CUSTOMER_RESULT TCR\t")
                .append("\t    \tON TCR.TRAINING_CUSTOMER_ID = TC.TRAINING_CUSTOMER_ID ")
                .append("\t    \t    AND C.CRITERIA_ID = TCR.CRITERIA_ID ")
                .append("\t            AND TCR.CREATE_STAFF_ID = ?\t");
        // Values are added in the order their placeholders appear in the text: customer-result
        // staff, result number, result staff, plan detail, customer staff, customer number. Moving an append
        // without its add shifts every binding after it.
        params.add(String.valueOf(trainingCustomer.createStaffId));
        // Matching on plan detail, number and staff links each criterion to at most the summary
        // row this staff member saved for this round; unmatched criteria get null TSCR columns.
        sql.append("\t    LEFT JOIN TRAINING_STAFF_CUST_RESULT TSCR\t")
                .append("\t        ON C.CRITERIA_ID = TSCR.CRITERIA_ID\t")
                .append("\t            AND TC.TRAINING_PLAN_DETAIL_ID = TSCR.TRAINING_PLAN_DETAIL_ID\t")
                .append("\t            AND TSCR.NUM = ?\t")
                .append("\t            AND TSCR.CREATE_STAFF_ID = ?\t");
        params.add(String.valueOf(number));
        params.add(String.valueOf(trainingCustomer.createStaffId));
        sql.append("\tWHERE\t")
                .append("\t    1 = 1\t")
                .append("\t    AND TC.TRAINING_PLAN_DETAIL_ID = ?\t");
        params.add(String.valueOf(trainingCustomer.trainingPlanDetailId));
        // The criteria id list is spliced directly into the SQL text, so it adds no entry to
        // params.
        sql.append("\t    AND C.CRITERIA_ID IN (\t").append(trainingCustomer.joinCriteriaIds())
                .append("\t    )\t")
                .append("\t    AND TC.CREATE_STAFF_ID = ?\t");
        params.add(String.valueOf(trainingCustomer.createStaffId));
        sql.append("\t            AND TC.NUM = ?\t");
        params.add(String.valueOf(number));

        // Only criteria with DATA_TYPE 1 are returned; grouping by criterion and number gives one
        // row per criterion, listed in display order.
        sql.append("\t            AND C.DATA_TYPE = 1\t")
                .append("\tGROUP BY C.CRITERIA_ID, TC.NUM\t")
                .append("\tORDER BY C.DISPLAY_ORDER\t");

        try {
            c = rawQuery(sql.toString(), params);
            if (c != null && c.moveToFirst()) {
                rateConfig = new RateConfig();
                do {
                    TrainingStaffCustResult scr = new TrainingStaffCustResult();
                    scr.loadFromCursor(c);
                    // a new result row is stored as the staff's own, so the join above finds it again
                    scr.createStaffId = trainingCustomer.createStaffId;
                    rateConfig.results.add(scr);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so a failed query looks the same to the caller as
            // an empty one.
            DebugLog.errorStackTrace("", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }

        }
        return rateConfig;
    }

    /**
     * Builds a full row for insertion. It leaves out the update audit columns and SYN_STATE.
     */
    public ContentValues toContentValues(TrainingStaffCustResult object) {
        ContentValues value = new ContentValues();
        value.put(COL_TRAINING_STAFF_CUST_RESULT_ID, object.trainingStaffCustResultId);
        value.put(COL_TRAINING_PLAN_DETAIL_ID, object.trainingPlanDetailId);
        value.put(COL_NUM, object.num);
        value.put(COL_CRITERIA_ID, object.criteriaId);
        value.put(COL_SCORE_CUS_AVG, object.scoreCusAvg);
        value.put(COL_NOTE, object.note);
        value.put(COL_CREATE_STAFF_ID, object.createStaffId);
        value.put(COL_CREATE_DATE, object.createDate);
        value.put(COL_CREATE_USER, object.createUser);
        return value;
    }

    /**
     * Writes only the editable fields and the update audit columns. Id, plan detail, criterion,
     * staff and creation fields are left unchanged.
     */
    public ContentValues toUpdateValues(TrainingStaffCustResult object) {
        ContentValues value = new ContentValues();
        value.put(COL_NUM, object.num);
        value.put(COL_SCORE_CUS_AVG, object.scoreCusAvg);
        value.put(COL_NOTE, object.note);
        value.put(COL_UPDATE_USER, object.updateUser);
        value.put(COL_UPDATE_DATE, object.updateDate);
        return value;
    }

    public long insertResult(TrainingStaffCustResult object) {
        return insert(null, toContentValues(object));
    }

    /**
     * Matches the single row by its id, so trainingStaffCustResultId must already be set.
     */
    public long updateResult(TrainingStaffCustResult object) {
        String whereClause = COL_TRAINING_STAFF_CUST_RESULT_ID + " = ?";
        String whereArgs[] = {String.valueOf(object.trainingStaffCustResultId)};
        return update(toUpdateValues(object), whereClause, whereArgs);
    }

}
