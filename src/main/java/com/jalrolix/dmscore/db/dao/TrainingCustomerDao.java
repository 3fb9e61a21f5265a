/*
 * Stores and reads a supervisor's scoring of customers on training days, and builds the report
 * data for those days. saveCustomer writes one TRAINING_CUSTOMER row and its
 * TRAINING_CUSTOMER_RESULT rows, and can retire a parent record first. findCustomer reads the
 * newest such record back together with its results. getTrainingResults and getTrainingDays both
 * group RPT_STAFF_SALE_DETAIL rows by training plan detail, joined to active plans and details:
 * the first sums each day's customers, amounts and scores, and the second files the days of the
 * current cycle under their date. The methods share only the database handed to the constructor.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.training.model.TrainingCustomer;
import com.jalrolix.dmscore.training.model.TrainingCustomerResult;
import com.jalrolix.dmscore.util.CursorUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes the customers scored on a training day (TRAINING_CUSTOMER) and their criterion scores
 * (TRAINING_CUSTOMER_RESULT), the same rows the customer's SQL list sends to the server.
 */
public class TrainingCustomerDao extends BaseDao {

    /**
     * The inherited insert and delete calls in this class name no table, while
     * TRAINING_CUSTOMER_RESULT is always written through database with its name spelled out.
     */
    public TrainingCustomerDao(SQLiteDatabase database) {
        this.tableName = "TRAINING_CUSTOMER";
        this.columns = new String[] { "TRAINING_CUSTOMER_ID", "TRAINING_PLAN_DETAIL_ID", "CUSTOMER_ID",
                "SCORE", "NUM", "CREATE_STAFF_ID" };
        this.database = database;
    }

    /**
     * Inserts the customer and its results; with replaceParent the parent record is deleted
     * first, with its results of the customer's rate, and its other results are moved to the new
     * customer (as buildInsertListWithParent sends them). The row id of the customer, -1 when it
     * was not written.
     */
    public long saveCustomer(TrainingCustomer customer, boolean replaceParent) {
        // This block runs only when replaceParent is set and a parent is present; otherwise the
        // parent's rows are left as they are and the new customer is simply added.
        if (replaceParent && customer.parent != null) {
            String parentId = String.valueOf(customer.parent.trainingCustomerId);
            // The three steps must run in this order: the parent row goes first, then its results
            // for this rate, and only then are the remaining results re-pointed. Example: parent
            // 10 has results for rates 3 and 5, customer.rateId is 3 and the new id is 11. The
            // rate-3 rows are deleted and the rate-5 rows end up under 11. Re-pointing first would
            // carry the rate-3 rows over as well.
            delete("TRAINING_CUSTOMER_ID = ?", new String[] { parentId });
            database.delete("TRAINING_CUSTOMER_RESULT", "TRAINING_CUSTOMER_ID = ? AND TRAINING_RATE_ID = ?",
                    new String[] { parentId, String.valueOf(customer.rateId) });
            // Moved results take the new customer id and the new customer's update user and date;
            // their create fields are kept as they were.
            ContentValues moved = new ContentValues();
            moved.put("TRAINING_CUSTOMER_ID", customer.trainingCustomerId);
            moved.put("UPDATE_USER", customer.updateUser);
            moved.put("UPDATE_DATE", customer.updateDate);
            database.update("TRAINING_CUSTOMER_RESULT", moved, "TRAINING_CUSTOMER_ID = ?",
                    new String[] { parentId });
        }
        // The id comes from the customer object rather than from the database, and the result rows
        // below are linked through that same id.
        ContentValues values = new ContentValues();
        values.put("TRAINING_CUSTOMER_ID", customer.trainingCustomerId);
        values.put("TRAINING_PLAN_DETAIL_ID", customer.trainingPlanDetailId);
        values.put("CUSTOMER_ID", customer.customerId);
        values.put("SCORE", customer.score);
        values.put("NUM", customer.num);
        values.put("CREATE_STAFF_ID", customer.createStaffId);
        values.put("CREATE_USER", customer.createUser);
        values.put("CREATE_DATE", customer.createDate);
        values.put("UPDATE_USER", customer.updateUser);
        values.put("UPDATE_DATE", customer.updateDate);
        long row = insert(null, values);
        // A negative row from the customer insert is returned at once, so no result rows are
        // written for it.
        if (row < 0) {
            return row;
        }
        // Every result is written under customer.trainingCustomerId, whatever id the result itself
        // carries. An empty results list writes nothing here, and the customer's row id is
        // returned.
        for (TrainingCustomerResult result : customer.results) {
            ContentValues r = new ContentValues();
            r.put("TRAINING_CUSTOMER_RESULT_ID", result.trainingCustomerResultId);
            r.put("TRAINING_RATE_ID", result.trainingRateId);
            r.put("TRAINING_CUSTOMER_ID", customer.trainingCustomerId);
            r.put("CRITERIA_ID", result.criteriaId);
            r.put("VALUE_TYPE", result.valueType);
            r.put("VALUE", result.value);
            // A criteriaEnumId of 0 or below leaves CRITERIA_ENUM_ID out of the insert, so SQLite
            // stores the column's default, which is NULL when none is declared.
            if (result.criteriaEnumId > 0) {
                r.put("CRITERIA_ENUM_ID", result.criteriaEnumId);
            }
            r.put("CREATE_STAFF_ID", result.createStaffId);
            r.put("CREATE_USER", result.createUser);
            r.put("CREATE_DATE", result.createDate);
            r.put("UPDATE_USER", result.updateUser);
            r.put("UPDATE_DATE", result.updateDate);
            // The loop stops at the first result insert that fails and returns -1 in place of the
            // row id; the customer row and any results inserted before it stay in the table.
            if (database.insert("TRAINING_CUSTOMER_RESULT", null, r) < 0) {
                return -1;
            }
        }
        return row;
    }

    /**
     * The customer's latest review on the training day trainingPlanDetailId made by staff
     * createStaffId, with its criterion results; null when there is none.
     */
    public TrainingCustomer findCustomer(long trainingPlanDetailId, long customerId, int createStaffId) {
        // When the same staff reviewed the same customer several times on one training day, the
        // highest NUM wins and CREATE_DATE breaks a tie. Example: NUM 2 created at 09:00 beats NUM
        // 1 created at 15:00.
        Cursor c = rawQuery("SELECT * FROM TRAINING_CUSTOMER WHERE TRAINING_PLAN_DETAIL_ID = ? AND CUSTOMER_ID = ?"
                + " AND CREATE_STAFF_ID = ? ORDER BY NUM DESC, CREATE_DATE DESC LIMIT 1",
                new String[] { String.valueOf(trainingPlanDetailId), String.valueOf(customerId),
                        String.valueOf(createStaffId) });
        TrainingCustomer customer;
        try {
            // The finally block closes the customer cursor even on this early return, before the
            // result query opens a second cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            customer = new TrainingCustomer();
            customer.loadFromCursor(c);
            // CUSTOMER_ID is read from the cursor by name after loadFromCursor has filled the
            // other fields.
            customer.customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
        } finally {
            c.close();
        }
        // Results are looked up by the record's own TRAINING_CUSTOMER_ID. No order is given, so
        // they come back in whatever order SQLite returns them.
        Cursor r = rawQuery("SELECT * FROM TRAINING_CUSTOMER_RESULT WHERE TRAINING_CUSTOMER_ID = ?",
                new String[] { String.valueOf(customer.trainingCustomerId) });
        try {
            while (r.moveToNext()) {
                TrainingCustomerResult result = new TrainingCustomerResult();
                result.loadFromCursor(r);
                customer.results.add(result);
            }
        } finally {
            r.close();
        }
        // Both fields now refer to the same list object, so adding to one also shows in the other.
        customer.criteriaResultList = customer.results;
        return customer;
    }

    /**
     * The training days of the staff that supervisor staffId trained in the shop, newest first:
     * for each day the staff, the customers of the day (RPT_STAFF_SALE_DETAIL rows of the
     * training day), those with sales that day, those in and out of the route (IS_OR 0 / 1), the
     * day's amount and the day's score; with the sums over all days (totalPoint and resultCount
     * over the scored days).
     */
    public com.jalrolix.dmscore.model.report.TrainingResultData getTrainingResults(int staffId, String shopId) {
        StringBuilder sql = new StringBuilder();
        // Each group is one training plan detail, so the output has one row per training day. Only
        // details with STATUS 0 or 1 under a plan with STATUS 1 take part.
        sql.append("SELECT TPD.TRAINING_PLAN_DETAIL_ID, TPD.TRAINING_PLAN_ID, TPD.SCORE, ST.STAFF_ID, ST.STAFF_CODE, ");
        // The day's date is the latest SALE_DATE of the group, formatted as dd/MM/yyyy. The ORDER
        // BY uses the raw max, so rows sort by date rather than by the formatted text.
        sql.append("       ST.STAFF_NAME, RSSD.SHOP_ID, strftime('%d/%m/%Y', max(RSSD.SALE_DATE)) AS SALE_DATE, ");
        sql.append("       ifnull(SUM(RSSD.DAY_AMOUNT), 0), COUNT(DISTINCT RSSD.CUSTOMER_ID), ");
        // COUNT(DISTINCT CASE ...) counts a customer only when its CASE yields a value; rows that
        // fail the WHEN give NULL, which COUNT skips. Example: rows A with amount 5, A with 0 and
        // B with 0 give column 10 = 1 and column 9 = 2.
        sql.append("       COUNT(DISTINCT CASE WHEN RSSD.DAY_AMOUNT > 0 THEN RSSD.CUSTOMER_ID END), ");
        // A null IS_OR counts as 0, so it falls in column 11 with IS_OR 0. A customer with rows of
        // both values is counted in both columns.
        sql.append("       COUNT(DISTINCT CASE WHEN ifnull(RSSD.IS_OR, 0) = 0 THEN RSSD.CUSTOMER_ID END), ");
        sql.append("       COUNT(DISTINCT CASE WHEN RSSD.IS_OR = 1 THEN RSSD.CUSTOMER_ID END) ");
        sql.append("FROM RPT_STAFF_SALE_DETAIL RSSD ");
        sql.append("     JOIN TRAINING_PLAN_DETAIL TPD ON TPD.TRAINING_PLAN_DETAIL_ID = RSSD.TRAINING_PLAN_DETAIL_ID ");
        sql.append("          AND TPD.STATUS IN (0, 1) ");
        sql.append("     JOIN TRAINING_PLAN TP ON TP.TRAINING_PLAN_ID = TPD.TRAINING_PLAN_ID AND TP.STATUS = 1 ");
        sql.append("     JOIN STAFF ST ON ST.STAFF_ID = RSSD.STAFF_ID ");
        sql.append("WHERE RSSD.PARENT_STAFF_ID = ? AND RSSD.SHOP_ID = ? ");
        sql.append("GROUP BY TPD.TRAINING_PLAN_DETAIL_ID ");
        sql.append("ORDER BY max(RSSD.SALE_DATE) DESC, ST.STAFF_CODE");
        com.jalrolix.dmscore.model.report.TrainingResultData data = new com.jalrolix.dmscore.model.report.TrainingResultData();
        // These are running totals over all days. A customer present on two days counts twice,
        // because each day's counts are distinct only within that day.
        int customers = 0, psds = 0, tt = 0, nt = 0;
        android.database.Cursor c = rawQuery(sql.toString(), new String[] { String.valueOf(staffId), shopId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.TrainingResultData.TrainingResultAccReport r =
                        new com.jalrolix.dmscore.model.report.TrainingResultData.TrainingResultAccReport();
                r.trainingDetailId = c.getLong(0);
                r.staffTrainId = r.trainingDetailId;
                r.trainPlanId = c.getLong(1);
                r.point = c.getDouble(2);
                r.staffId = c.getInt(3);
                r.code = c.getString(4);
                r.staffName = c.getString(5);
                r.shopId = c.getInt(6);
                r.date = c.getString(7);
                r.reportDate = r.date;
                r.staffTrainDate = r.date;
                r.amount = c.getDouble(8);
                r.customerCount = String.valueOf(c.getInt(9));
                r.psdsCount = String.valueOf(c.getInt(10));
                r.ttCount = String.valueOf(c.getInt(11));
                r.ntCount = String.valueOf(c.getInt(12));
                data.results.add(r);
                data.totalAmount += r.amount;
                customers += c.getInt(9);
                psds += c.getInt(10);
                tt += c.getInt(11);
                nt += c.getInt(12);
                // Days with a null SCORE still add their amount and counts but are left out of
                // totalPoint and resultCount. Example: scores 8, null and 6 give totalPoint 14 and
                // resultCount 2.
                if (!c.isNull(2)) {
                    data.totalPoint += r.point;
                    data.resultCount++;
                }
            }
        } finally {
            c.close();
        }
        data.totalCustomers = String.valueOf(customers);
        data.totalPsds = String.valueOf(psds);
        data.totalTt = String.valueOf(tt);
        data.totalNt = String.valueOf(nt);
        return data;
    }

    /**
     * Code 146: the current cycle and the training days in it of the staff whose sales rows name
     * the supervisor staffId as parent in the shop (as getTrainingResults reads them), keyed by
     * the date as dd/MM/yyyy.
     */
    public com.jalrolix.dmscore.model.CustomerProperties getTrainingDays(int staffId, String shopId) {
        com.jalrolix.dmscore.model.CustomerProperties result = new com.jalrolix.dmscore.model.CustomerProperties();
        result.dayStatuses = new java.util.HashMap<>();
        // getCurrentCycle supplies the cycle's beginDate and endDate. Without a cycle the map
        // stays empty and no query runs.
        result.cycleInfo = getCurrentCycle();
        if (result.cycleInfo == null) {
            return result;
        }
        // Uses the same joins and grouping as getTrainingResults, plus a LEFT JOIN to SHOP, so a
        // missing shop leaves code and name null. Sale dates are limited to beginDate through
        // endDate inclusive, and each day is dated by its earliest SALE_DATE.
        Cursor c = rawQuery("SELECT TPD.TRAINING_PLAN_DETAIL_ID, TPD.TRAINING_PLAN_ID, TPD.SCORE, ST.STAFF_ID, ST.STAFF_NAME,"
                + " ST.SALE_TYPE_CODE, RSSD.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME, strftime('%d/%m/%Y', min(RSSD.SALE_DATE))"
                + " FROM RPT_STAFF_SALE_DETAIL RSSD JOIN TRAINING_PLAN_DETAIL TPD"
                + " ON TPD.TRAINING_PLAN_DETAIL_ID = RSSD.TRAINING_PLAN_DETAIL_ID AND TPD.STATUS IN (0, 1)"
                + " JOIN TRAINING_PLAN TP ON TP.TRAINING_PLAN_ID = TPD.TRAINING_PLAN_ID AND TP.STATUS = 1"
                + " JOIN STAFF ST ON ST.STAFF_ID = RSSD.STAFF_ID LEFT JOIN SHOP SH ON SH.SHOP_ID = RSSD.SHOP_ID"
                + " WHERE RSSD.PARENT_STAFF_ID = ? AND RSSD.SHOP_ID = ? AND date(RSSD.SALE_DATE) >= date(?)"
                + " AND date(RSSD.SALE_DATE) <= date(?) GROUP BY TPD.TRAINING_PLAN_DETAIL_ID"
                + " ORDER BY min(RSSD.SALE_DATE), ST.STAFF_CODE", new String[] { String.valueOf(staffId), shopId,
                result.cycleInfo.beginDate, result.cycleInfo.endDate });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.CustomerProperties.DayStatus day = new com.jalrolix.dmscore.model.CustomerProperties.DayStatus();
                day.staffTrainId = c.getInt(0);
                day.trainingDetailId = day.staffTrainId;
                day.trainPlanId = c.getLong(1);
                day.staffTrainScore = c.getDouble(2);
                day.staffId = c.getInt(3);
                day.staffName = c.getString(4);
                day.name = day.staffName;
                day.saleTypeCode = c.getString(5);
                day.shopId = c.getInt(6);
                day.shopCode = c.getString(7);
                day.shopName = c.getString(8);
                day.staffTrainDate = c.getString(9);
                day.date = com.jalrolix.dmscore.util.DateUtils.parseDate(day.staffTrainDate, "dd/MM/yyyy");
                // The map key is the dd/MM/yyyy text itself. Days sharing a date share one list in
                // query order, so staff with the same first sale date appear sorted by STAFF_CODE.
                java.util.ArrayList<com.jalrolix.dmscore.model.CustomerProperties.DayStatus> days =
                        result.dayStatuses.get(day.staffTrainDate);
                if (days == null) {
                    days = new java.util.ArrayList<>();
                    result.dayStatuses.put(day.staffTrainDate, days);
                }
                days.add(day);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
