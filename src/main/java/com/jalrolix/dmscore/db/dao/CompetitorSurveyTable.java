/*
 * Maps competitor survey records onto the COMPETITOR_SURVEY table through the BaseDao hooks. The
 * constructor sets the table name, the column list and the count and delete-all statements, and
 * takes its database from the SqlUtils singleton instead of receiving one. Inserts write every
 * mapped field through toContentValues. Updates write only the id and the survey date, matched by
 * the survey id, through toSurveyDateValues. The delete hook returns 0 without touching the table.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.report.CompetitorSurvey;

public class CompetitorSurveyTable extends BaseDao {
    public static final String COL_CUSTOMER_ID = "CUSTOMER_ID";
    public static final String COL_SURVEY_DATE = "SURVEY_DATE";
    public static final String CODE = "CODE";
    public static final String COL_COMPETITOR_SURVEY_ID = "COMPETITOR_SURVEY_ID";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    /**
     * This constant holds the table name, not a column; the constructor uses it as tableName.
     */
    public static final String COL_COMPETITOR_SURVEY = "COMPETITOR_SURVEY";

    public CompetitorSurveyTable() {
        this.tableName = CompetitorSurveyTable.COL_COMPETITOR_SURVEY;
        // SYN_STATE is listed here, but neither mapping method puts it, so an insert from this
        // class gives it no value from the record.
        this.columns = new String[]{
                CompetitorSurveyTable.COL_COMPETITOR_SURVEY_ID,
                CompetitorSurveyTable.CODE,
                CompetitorSurveyTable.COL_SHOP_ID,
                CompetitorSurveyTable.COL_STAFF_ID,
                CompetitorSurveyTable.COL_CUSTOMER_ID,
                CompetitorSurveyTable.COL_SURVEY_DATE,
                CompetitorSurveyTable.COL_CREATE_DATE,
                CompetitorSurveyTable.COL_CREATE_USER,
                CompetitorSurveyTable.COL_UPDATE_USER,
                CompetitorSurveyTable.COL_UPDATE_DATE,
                "SYN_STATE"
        };
        // Appends this table's name to the statement prefixes inherited from BaseDao, completing
        // the count and delete-all SQL.
        this.countSql = this.countSql + this.tableName + ";";
        this.deleteSql = this.deleteSql + this.tableName + ";";
        database = SqlUtils.getInstance().getDatabase();
    }

    @Override
    protected long insert(BaseEntity row) {
        // The cast requires a CompetitorSurvey; any other BaseEntity throws ClassCastException
        // here.
        ContentValues value = toContentValues((CompetitorSurvey) row);
        return insert(null, value);
    }

    @Override
    protected long update(BaseEntity object) {
        CompetitorSurvey m = (CompetitorSurvey) object;
        // Only the id and the survey date are put, so every other column of the matched row keeps
        // its stored value.
        ContentValues value = toSurveyDateValues(m);
        // The id is bound as text, so an id of 15 becomes the argument 15 in the selection.
        return update(value, CompetitorSurveyTable.COL_COMPETITOR_SURVEY_ID + " = ?",
                new String[]{"" + m.competitorSurveyId});
    }

    @Override
    protected long delete(BaseEntity object) {
        return 0;
    }

    /**
     * Copies all ten mapped fields under their column constants, with no checks for zero or null
     * values.
     */
    public ContentValues toContentValues(CompetitorSurvey m) {
        ContentValues values = new ContentValues();
        values.put(CompetitorSurveyTable.COL_COMPETITOR_SURVEY_ID, m.competitorSurveyId);
        values.put(CompetitorSurveyTable.CODE, m.code);
        values.put(CompetitorSurveyTable.COL_STAFF_ID, m.staffId);
        values.put(CompetitorSurveyTable.COL_SHOP_ID, m.shopId);
        values.put(CompetitorSurveyTable.COL_CUSTOMER_ID, m.customerId);
        values.put(CompetitorSurveyTable.COL_SURVEY_DATE, m.surveyDate);
        values.put(CompetitorSurveyTable.COL_CREATE_DATE, m.createDate);
        values.put(CompetitorSurveyTable.COL_UPDATE_DATE, m.updateDate);
        values.put(CompetitorSurveyTable.COL_CREATE_USER, m.createUser);
        values.put(CompetitorSurveyTable.COL_UPDATE_USER, m.updateUser);
        return values;
    }

    public ContentValues toSurveyDateValues(CompetitorSurvey m) {
        ContentValues values = new ContentValues();
        // The id is also put, so an update rewrites COMPETITOR_SURVEY_ID with the same value it
        // matched on.
        values.put(CompetitorSurveyTable.COL_COMPETITOR_SURVEY_ID, m.competitorSurveyId);
        values.put(CompetitorSurveyTable.COL_SURVEY_DATE, m.surveyDate);
        return values;
    }

}
