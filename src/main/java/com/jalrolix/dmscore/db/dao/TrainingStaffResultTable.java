/*
 * Stores and reads per-criterion training evaluation results in TRAINING_STAFF_RESULT, converting
 * between rows and RateResult objects. insertResult and updateResult turn a RateResult into
 * ContentValues and pass them to the inherited insert and update helpers. Updates and deletions
 * are matched on TRAINING_STAFF_RESULT_ID. The two getters select every column for one rate, plan
 * detail and creating staff member, with getResultsByNum also filtering by NUM, and build each
 * RateResult with initFromCursor. The generic BaseEntity insert, update and delete overrides write
 * nothing and return 0, so writes go through the RateResult-specific methods.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.util.DebugLog;

/**
 * lop thuc thi cho bang TRAINING_STAFF_RESULT
 */

public class TrainingStaffResultTable extends BaseDao {

    // id ket qua
    public final static String TRAINING_STAFF_RESULT_ID = "TRAINING_STAFF_RESULT_ID";
    public final static String TRAINING_RATE_ID = "TRAINING_RATE_ID";
    public final static String TRAINING_PLAN_DETAIL_ID = "TRAINING_PLAN_DETAIL_ID";
    // id criteria
    public final static String CRITERIA_ID = "CRITERIA_ID";
    public final static String VALUE_TYPE = "VALUE_TYPE";
    // gia tri
    public final static String VALUE = "VALUE";
    // id enum
    public final static String CRITERIA_ENUM_ID = "CRITERIA_ENUM_ID";
    public final static String CREATE_STAFF_ID = "CREATE_STAFF_ID";
    // ngay tao
    public final static String CREATE_DATE = "CREATE_DATE";
    // ngay update
    public final static String UPDATE_DATE = "UPDATE_DATE";

    public final static String CREATE_USER = "CREATE_USER";
    public final static String UPDATE_USER = "UPDATE_USER";

    // ten bang
    public final static String TRAINING_STAFF_RESULT = "TRAINING_STAFF_RESULT";

    public TrainingStaffResultTable(SQLiteDatabase mDB) {
        this.tableName = TRAINING_STAFF_RESULT;
        // The column list adds SYN_STATE, which has no constant here and is set by neither
        // ContentValues builder below.
        columns = new String[]{TRAINING_STAFF_RESULT_ID, TRAINING_RATE_ID,
                TRAINING_PLAN_DETAIL_ID, CRITERIA_ID, VALUE_TYPE, VALUE,
                CRITERIA_ENUM_ID, CREATE_STAFF_ID, CREATE_DATE, UPDATE_DATE,
                CREATE_USER, UPDATE_USER, "SYN_STATE"};
        CREATE_TABLE += tableName + ";";
        DROP_TABLE += tableName + ";";
        this.database = mDB;
    }

    /**
     * Deletes the row whose TRAINING_STAFF_RESULT_ID equals the result's id and returns the
     * inherited delete's result.
     */
    protected long deleteByResultId(RateResult data) {
        String where = TRAINING_STAFF_RESULT_ID + " = ? ";
        String[] selectionArgs = {String.valueOf(data.trainingStaffResultId)};

        return delete(where, selectionArgs);
    }

    /**
     * The generic entity hooks write nothing and return 0; row changes go through insertResult,
     * updateResult or deleteByResultId.
     */
    protected long insert(BaseEntity data) {
        return 0L;
    }

    protected long update(BaseEntity data) {
        return 0L;
    }

    protected long delete(BaseEntity data) {
        return 0L;
    }

    /**
     * lay danh sach ket qua danh gia
     *
     * @param trainingRateId
     * @param trainingPlanDetailId
     * @param staffCreateId
     * @return
     */
    public List<RateResult> getResults(long trainingRateId, long trainingPlanDetailId, int staffCreateId) {
        // Binds the three ids in the order of the WHERE clauses. Returns null, not an empty list,
        // when no row matches. A failure is logged and swallowed, and the method then returns
        // whatever list was built before the error, or null if it failed before the first row.
        StringBuffer sqlQuery = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        sqlQuery.append(" SELECT * ");
        sqlQuery.append(" FROM TRAINING_STAFF_RESULT TSR ");
        sqlQuery.append(" WHERE TSR.TRAINING_RATE_ID = ? ");
        params.add(String.valueOf(trainingRateId));
        sqlQuery.append("       and TSR.TRAINING_PLAN_DETAIL_ID = ? ");
        params.add(String.valueOf(trainingPlanDetailId));
        sqlQuery.append("       AND TSR.CREATE_STAFF_ID = ? ");
        params.add(String.valueOf(staffCreateId));

        Cursor c = null;
        List<RateResult> arrDTO = null;
        try {
            c = rawQuery(sqlQuery.toString(), params);
            if (c != null && c.moveToFirst()) {
                arrDTO = new ArrayList<RateResult>();
                do {
                    RateResult dto = new RateResult();
                    // initFromCursor fills the new object from the current row of the SELECT *
                    // result.
                    dto.initFromCursor(c);
                    arrDTO.add(dto);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return arrDTO;
    }

    /**
     * Lay danh sach ket qua theo field num tren bang ket qua
     *
     * @param trainingRateId
     * @param trainingPlanDetailId
     * @param staffCreateId
     * @param num
     * @return
     */
    public List<RateResult> getResultsByNum(long trainingRateId, long trainingPlanDetailId, int staffCreateId, int num) {
        // Uses the same filter as getResults plus TSR.NUM = num, so num is the fourth bind value.
        // There is no catch clause, so an exception reaches the caller after the finally block
        // closes the cursor. Returns null when nothing matches.
        StringBuffer sqlQuery = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        sqlQuery.append(" SELECT * ");
        sqlQuery.append(" FROM TRAINING_STAFF_RESULT TSR ");
        sqlQuery.append(" WHERE TSR.TRAINING_RATE_ID = ? ");
        params.add(String.valueOf(trainingRateId));
        sqlQuery.append("       and TSR.TRAINING_PLAN_DETAIL_ID = ? ");
        params.add(String.valueOf(trainingPlanDetailId));
        sqlQuery.append("       AND TSR.CREATE_STAFF_ID = ? ");
        params.add(String.valueOf(staffCreateId));
        sqlQuery.append("       AND TSR.NUM = ? ");
        params.add(String.valueOf(num));
        Cursor c = null;
        List<RateResult> arrDTO = null;
        try {
            c = rawQuery(sqlQuery.toString(), params);
            if (c != null && c.moveToFirst()) {
                arrDTO = new ArrayList<RateResult>();
                do {
                    RateResult dto = new RateResult();
                    dto.initFromCursor(c);
                    arrDTO.add(dto);
                } while (c.moveToNext());
            }
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return arrDTO;

    }

    /**
     * toContentValues
     *
     * @param item
     * @return: ContentValues
     */
    public ContentValues toContentValues(RateResult item) {
        ContentValues value = new ContentValues();
        // Sets every column except UPDATE_USER, UPDATE_DATE and SYN_STATE, including the
        // caller-supplied result id. Some fields map to differently named columns:
        // trainingDetailId to TRAINING_PLAN_DETAIL_ID, optionId to CRITERIA_ENUM_ID, and staffId
        // to CREATE_STAFF_ID.
        value.put(TRAINING_STAFF_RESULT_ID, item.trainingStaffResultId);
        value.put(TRAINING_RATE_ID, item.trainingRateId);
        value.put(TRAINING_PLAN_DETAIL_ID, item.trainingDetailId);
        value.put(CRITERIA_ID, item.criteriaId);
        value.put(VALUE_TYPE, item.valueType);
        value.put(VALUE, item.value);
        value.put(CRITERIA_ENUM_ID, item.optionId);
        value.put(CREATE_STAFF_ID, item.staffId);
        value.put(CREATE_DATE, item.createDate);
        value.put(CREATE_USER, item.createUser);

        return value;
    }

    /**
     * toUpdateValues
     *
     * @param item
     * @return: ContentValues
     */
    public ContentValues toUpdateValues(RateResult item) {
        ContentValues value = new ContentValues();
        // Only the answer (VALUE and CRITERIA_ENUM_ID) and the update audit fields change. The
        // rate, plan detail, criterion and creator of the row stay fixed.
        value.put(VALUE, item.value);
        value.put(CRITERIA_ENUM_ID, item.optionId);
        value.put(UPDATE_USER, item.updateUser);
        value.put(UPDATE_DATE, item.updateDate);

        return value;
    }

    public long insertResult(RateResult item) {
        // Inserts the full value set from toContentValues and returns the result of the inherited
        // insert.
        ContentValues initialValues = toContentValues(item);
        return insert(null, initialValues);
    }

    public long updateResult(RateResult item) {
        ContentValues update = toUpdateValues(item);
        // Matches the row by trainingStaffResultId, so that id must already be set on item; if it
        // matches no row, nothing changes.
        String filter = TRAINING_STAFF_RESULT_ID + " = ?";
        String[] filterArgs = {String.valueOf(item.trainingStaffResultId)};
        return update(update, filter, filterArgs);
    }

}
