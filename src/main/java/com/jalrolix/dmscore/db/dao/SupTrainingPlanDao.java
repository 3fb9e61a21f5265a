/*
 * Loads the training plans a given supervisor has set for staff in shops under a given shop,
 * within one month. The only query method reads its inputs from a Bundle and builds one SQL
 * string. It joins the plan table with two staff rows and a derived shop set, binding four
 * parameters in placeholder order. Each row becomes a TrainingPlan stored in a map keyed by date.
 * Errors are logged, and the partly filled result is still returned.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;

public class SupTrainingPlanDao extends BaseDao {
    // table name
    public static final String TABLE_NAME = "SUP_TRAINING_PLAN";
    public static final String ID_COLUMN = "SUP_TRAINING_PLAN_ID";
    public static final String SUP_STAFF_ID_COLUMN = "SUP_STAFF_ID";
    public static final String STAFF_ID_COLUMN = "STAFF_ID";
    public static final String SHOP_ID_COLUMN = "SHOP_ID";
    public static final String TRAINING_MONTH_COLUMN = "TRAINING_MONTH";
    public static final String TRAINING_DATE_COLUMN = "TRAINING_DATE";
    public static final String IS_SEND_COLUMN = "IS_SEND";
    public static final String SEND_DATE_COLUMN = "SEND_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";

    /**
     * Sets the table name and column list for the base DAO, completes the inherited CREATE_TABLE
     * and DROP_TABLE text with the table name, and stores the database handle.
     */
    public SupTrainingPlanDao(SQLiteDatabase mDB) {
        tableName = "SUP_TRAINING_PLAN";
        columns = new String[]{ID_COLUMN, SUP_STAFF_ID_COLUMN, STAFF_ID_COLUMN, SHOP_ID_COLUMN, TRAINING_MONTH_COLUMN,
                TRAINING_DATE_COLUMN, IS_SEND_COLUMN, SEND_DATE_COLUMN, CREATE_USER_COLUMN, UPDATE_USER_COLUMN,
                CREATE_DATE_COLUMN, UPDATE_DATE_COLUMN, "SYN_STATE"};
        CREATE_TABLE = CREATE_TABLE + tableName + ";";
        DROP_TABLE = DROP_TABLE + tableName + ";";
        this.database = mDB;
    }

    /**
     * get the training plans of a supervisor's staff in a month
     */
    public TrainingHistoryData getSupTrainingPlans(Bundle data) {
        // Bundle.getInt returns 0 for a missing key, so an absent staffId or shopId binds "0". An
        // absent month binds null.
        TrainingHistoryData result = new TrainingHistoryData();
        int staffId = data.getInt("staffId");
        int shopId = data.getInt("shopId");
        String month = data.getString("month");
        ArrayList<String> paramList = new ArrayList<String>();

        StringBuffer sqlRequest = new StringBuffer();
        sqlRequest.append("select stp.sup_training_plan_id AS TRAINING_PLAN_ID, ");
        sqlRequest.append("       stp.training_month AS MONTH, ");
        sqlRequest.append("       stp.IS_SEND AS IS_SEND, ");
        sqlRequest.append("       stp.training_date AS DATE, ");
        sqlRequest.append("       stp.[SUP_STAFF_ID] AS SUP_STAFF_ID, ");
        sqlRequest.append("       s.staff_id AS STAFF_ID, ");
        sqlRequest.append("       s.staff_code AS STAFF_CODE, ");
        sqlRequest.append("       s.staff_name AS STAFF_NAME, ");
        // The staff table is joined a second time as gs, the staff member whose parent-map link
        // makes s visible.
        sqlRequest.append("       gs.staff_id AS STAFF_ID_GS, ");
        sqlRequest.append("       gs.staff_code AS STAFF_CODE_GS, ");
        sqlRequest.append("       gs.staff_name AS STAFF_NAME_GS, ");
        sqlRequest.append("       sh.shop_id AS SHOP_ID, ");
        sqlRequest.append("       sh.shop_code AS SHOP_CODE, ");
        sqlRequest.append("       sh.shop_name AS SHOP_NAME ");
        sqlRequest.append("from sup_training_plan stp, ");
        sqlRequest.append("     staff s, ");
        sqlRequest.append("     staff gs, ");
        // The sh set holds shops one or two levels below the given shop: children of its children,
        // or its direct children. Both branches bind the same shop id.
        sqlRequest.append("     (select shop_id, ");
        sqlRequest.append("             shop_code, ");
        sqlRequest.append("             shop_name ");
        sqlRequest.append("      from shop ");
        sqlRequest.append("      where [PARENT_SHOP_ID] in (select shop_id ");
        sqlRequest.append("                                     from shop ");
        sqlRequest.append("                                     where [PARENT_SHOP_ID] = ? ) ");
        // The parameters are added right after their placeholders, giving the bound order shopId,
        // shopId, staffId, month.
        paramList.add(shopId + "");
        sqlRequest.append("             OR SHOP_ID  in (select shop_id ");
        sqlRequest.append("                             from shop ");
        sqlRequest.append("                             where [PARENT_SHOP_ID] = ? )) sh ");
        paramList.add(shopId + "");
        sqlRequest.append("where 1=1 ");
        // s must be active and have a staff type listed in CHANNEL_TYPE under the given type,
        // object types and status.
        sqlRequest.append("      AND s.status =1 ");
        sqlRequest.append("      AND exists (select 1 from CHANNEL_TYPE CT where 1 = 1 ");
        sqlRequest.append("      AND CT.CHANNEL_TYPE_ID = S.STAFF_TYPE_ID ");
        sqlRequest.append("      AND CT.TYPE = 2 ");
        sqlRequest.append("      AND CT.OBJECT_TYPE  IN (1,2)  ");
        sqlRequest.append("      AND CT.STATUS = 1) ");
        // gs passes the same kind of check, but with object type 5 instead of 1 or 2.
        sqlRequest.append("      AND gs.status =1 ");
        sqlRequest.append("      AND exists (select 1 from CHANNEL_TYPE CT where 1 = 1 ");
        sqlRequest.append("      AND CT.CHANNEL_TYPE_ID = gs.STAFF_TYPE_ID ");
        sqlRequest.append("      AND CT.TYPE = 2 ");
        sqlRequest.append("      AND CT.OBJECT_TYPE = 5 ");
        sqlRequest.append("      AND CT.STATUS = 1) ");
        // s must be mapped under gs in PARENT_STAFF_MAP with an active link, and that pair must
        // have no active row in EXCEPTION_USER_ACCESS.
        sqlRequest.append("\t\tAND s.staff_id in (SELECT PS.staff_id FROM PARENT_STAFF_MAP PS WHERE 1=1\t");
        sqlRequest.append("\t\t\t\tAND PS.parent_staff_id = gs.staff_id AND PS.STATUS = 1 ");
        sqlRequest.append("\t\t\t\tAND not exists (select 1 from EXCEPTION_USER_ACCESS where STAFF_ID = PS.STAFF_ID and PARENT_STAFF_ID = PS.PARENT_STAFF_ID and status = 1))   ");
        // The supervisor filter applies to the plan row. gs is tied only through the parent map,
        // so one plan can come back once for each qualifying gs.
        sqlRequest.append("      and stp.sup_staff_id =? ");
        paramList.add(staffId + "");
        sqlRequest.append("      and s.staff_id = stp.staff_id ");
        // Months match on their first seven characters, so any text after that position, such as a
        // day part, is ignored on both sides.
        sqlRequest.append("      and substr(stp.training_month,1,7) = substr(?,1,7) ");
        paramList.add(month);
        // Plans whose shop is not in the sh set are dropped.
        sqlRequest.append("      and stp.shop_id = sh.shop_id");

        TrainingPlan trainingPlan;
        String sql = sqlRequest.toString();

        Cursor c = null;
        try {
            // Uses the rawQuery overload that takes the parameter list directly.
            c = rawQuery(sql, paramList);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        trainingPlan = new TrainingPlan();
                        trainingPlan.loadFromCursor(c);
                        // Plans are keyed by date, so a later row with the same date replaces an
                        // earlier one. With no ORDER BY, which row wins is not fixed.
                        result.planByDate.put(trainingPlan.getDate(), trainingPlan);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers get whatever plans were put
            // into the map before the failure.
            DebugLog.error("", CrashHandler.getStackTraceText(e));
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * Each of the three getMax methods ignores the item and returns 0.
     */
    protected long getMaxUpdateDate(BaseEntity item) {
        return 0;
    }

    protected long getMaxId(BaseEntity item) {
        return 0;
    }

    protected long getMaxVersion(BaseEntity item) {
        return 0;
    }
}
