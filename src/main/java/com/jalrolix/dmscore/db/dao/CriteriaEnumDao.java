/*
 * Reads the selectable options of one criterion from the CRITERIA_ENUM table and turns each row
 * into a RadioButtonTag, ordered for display. The constructor sets the table name and column list
 * used by the base class and keeps the database handle that rawQuery runs on. Only reading is
 * supported; the delete, insert and update hooks write nothing.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.report.RadioButtonTag;
import com.jalrolix.dmscore.util.DebugLog;
import net.sqlcipher.database.SQLiteDatabase;

public class CriteriaEnumDao extends BaseDao {
    public static final String CRITERIA_ENUM_ID_COLUMN = "CRITERIA_ENUM_ID";
    public static final String CRITERIA_ID_COLUMN = "CRITERIA_ID";
    public static final String CODE_COLUMN = "CODE";
    public static final String VALUE_COLUMN = "VALUE";
    public static final String DISPLAY_ORDER_COLUMN = "DISPLAY_ORDER";
    public static final String GROUP_NUM_COLUMN = "GROUP_NUM";
    public static final String GROUP_REF_COLUMN = "GROUP_REF";
    public static final String STATUS_COLUMN = "STATUS";
    public static final String NAME_TEXT_COLUMN = "NAME_TEXT";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";

    public static final String TABLE_NAME = "CRITERIA";

    public CriteriaEnumDao(SQLiteDatabase mDB){
        tableName = "CRITERIA";
        columns = new String[]{CRITERIA_ENUM_ID_COLUMN, CRITERIA_ID_COLUMN, CODE_COLUMN, VALUE_COLUMN, DISPLAY_ORDER_COLUMN, GROUP_NUM_COLUMN, GROUP_REF_COLUMN, DISPLAY_ORDER_COLUMN,
                STATUS_COLUMN, NAME_TEXT_COLUMN, CREATE_USER_COLUMN, UPDATE_USER_COLUMN, CREATE_DATE_COLUMN, UPDATE_DATE_COLUMN, "SYN_STATE"};
        // Completes the inherited SQL prefixes with this table's name and a closing semicolon.
        firstTableSql += tableName + ";";
        secondTableSql += tableName + ";";
        this.database = mDB;

    }

    /**
     * lay ve danh sach tieu chi cau hinh
     */
    public List<RadioButtonTag> findEnumsByCriteriaId(long criteriaId, boolean isActive) {
        Cursor c = null;
        // Stays null unless the query returns at least one row, so callers get null, not an empty
        // list, when nothing matches or the query fails before any row is read.
        List<RadioButtonTag> result = null;
        RadioButtonTag entity;
        try {
            StringBuffer sqlstatment = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();
            sqlstatment.append(" SELECT * ");
            sqlstatment.append(" FROM CRITERIA_ENUM CRE ");
            sqlstatment.append(" WHERE CRE.CRITERIA_ID = ? ");
            params.add(String.valueOf(criteriaId));
            // With isActive true only rows with STATUS 1 are kept; with false every status is
            // returned.
            if (isActive) {
                sqlstatment.append("       AND CRE.STATUS = 1 ");
            }
            // Rows sort by group, then display order, then code, so the options of one group stay
            // together; for example (group 1, order 2) comes before (group 2, order 1).
            sqlstatment.append(" ORDER BY CRE.GROUP_NUM, CRE.DISPLAY_ORDER, CRE.CODE ASC ");

            c = rawQuery(sqlstatment.toString(), params);
            if (c != null) {
                if (c.moveToFirst()) {
                    result = new ArrayList<RadioButtonTag>();
                    do {
                        entity = new RadioButtonTag();
                        // The requested id is set on each tag before the row's own columns are
                        // read into it.
                        entity.criteriaId = criteriaId;
                        entity.initFromCursor(c);
                        result.add(entity);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed; rows already collected are still returned.
            DebugLog.errorStackTrace("", ex);
        } finally {
            // The cursor is closed on every path, and a failure while closing is only logged.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return result;
    }

    /**
     * Writing is not supported in this class: each of these hooks returns 0 without touching the
     * database.
     */
    protected long deleteEntity(BaseEntity row) {
        return 0;
    }

    protected long insertEntity(BaseEntity baseEntity) {
        return 0;
    }

    protected long updateEntity(BaseEntity baseEntity) {
        return 0;
    }
}
