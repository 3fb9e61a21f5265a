package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.CustomerListData2;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries on STAFF and the staff a manager looks after (PARENT_STAFF_MAP).
 */
public class StaffDao extends BaseDao {

    public StaffDao(SQLiteDatabase database) {
        this.tableName = "STAFF";
        this.columns = new String[] { "STAFF_ID", "STAFF_CODE", "STAFF_NAME", "SHOP_ID", "STATUS" };
        this.database = database;
    }

    /**
     * Comma separated ids of the active staff of the shop (every shop when shopId is empty) that
     * parentStaffId manages, leaving out those excluded in EXCEPTION_USER_ACCESS; "" when none.
     */
    public String getStaffIdList(String parentStaffId, String shopId) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT group_concat(ST.STAFF_ID) FROM STAFF ST ");
        sql.append("WHERE ST.STATUS = 1 ");
        sql.append("  AND ST.STAFF_ID IN (SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS ");
        sql.append("        WHERE PS.PARENT_STAFF_ID = ? AND PS.STATUS = 1 ");
        sql.append("        AND NOT EXISTS (SELECT * FROM EXCEPTION_USER_ACCESS EUA WHERE EUA.STAFF_ID = PS.STAFF_ID ");
        sql.append("             AND EUA.PARENT_STAFF_ID = PS.PARENT_STAFF_ID AND EUA.STATUS = 1)) ");
        String[] params;
        if (StringUtils.isNullOrEmpty(shopId)) {
            params = new String[] { parentStaffId };
        } else {
            sql.append("  AND ST.SHOP_ID = ? ");
            params = new String[] { parentStaffId, shopId };
        }
        Cursor c = rawQuery(sql.toString(), params);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** Code of the shop the staff works in, null when the staff is unknown. */
    public String getShopCode(String staffId) {
        Cursor c = rawQuery("SELECT SH.SHOP_CODE FROM STAFF ST JOIN SHOP SH ON SH.SHOP_ID = ST.SHOP_ID "
                + "WHERE ST.STAFF_ID = ?", new String[] { staffId });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Comma separated ids of the active staff that manage staffId; "" when none. */
    public String getSupervisorStaffIds(String staffId) {
        Cursor c = rawQuery("SELECT group_concat(PS.PARENT_STAFF_ID) FROM PARENT_STAFF_MAP PS "
                + "JOIN STAFF ST ON ST.STAFF_ID = PS.PARENT_STAFF_ID AND ST.STATUS = 1 "
                + "WHERE PS.STAFF_ID = ? AND PS.STATUS = 1", new String[] { staffId });
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /**
     * Comma separated ids of the active staff under parentStaffId at any depth of
     * PARENT_STAFF_MAP, of the shop when shopId is given; "" when none.
     */
    public String getSupervisedStaffIds(String parentStaffId, String shopId) {
        StringBuilder sql = new StringBuilder();
        sql.append("WITH RECURSIVE SUB(STAFF_ID) AS (SELECT STAFF_ID FROM PARENT_STAFF_MAP ");
        sql.append("    WHERE PARENT_STAFF_ID = ? AND STATUS = 1 ");
        sql.append("  UNION SELECT PS.STAFF_ID FROM PARENT_STAFF_MAP PS JOIN SUB ON PS.PARENT_STAFF_ID = SUB.STAFF_ID ");
        sql.append("    WHERE PS.STATUS = 1) ");
        sql.append("SELECT group_concat(ST.STAFF_ID) FROM STAFF ST WHERE ST.STATUS = 1 ");
        sql.append("  AND ST.STAFF_ID IN (SELECT STAFF_ID FROM SUB) ");
        String[] params;
        if (StringUtils.isNullOrEmpty(shopId)) {
            params = new String[] { parentStaffId };
        } else {
            sql.append("  AND ST.SHOP_ID = ? ");
            params = new String[] { parentStaffId, shopId };
        }
        Cursor c = rawQuery(sql.toString(), params);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** Id, code and name of each staff of the comma separated id list, by name. */
    public ArrayList<CustomerListData2.DashboardItem> getStaffItems(String staffIds) {
        ArrayList<CustomerListData2.DashboardItem> items = new ArrayList<>();
        if (StringUtils.isNullOrEmpty(staffIds)) {
            return items;
        }
        String[] ids = staffIds.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
            ids[i] = ids[i].trim();
        }
        Cursor c = rawQuery("SELECT STAFF_ID, STAFF_CODE, STAFF_NAME FROM STAFF WHERE STAFF_ID IN ("
                + marks + ") ORDER BY STAFF_NAME", ids);
        try {
            while (c.moveToNext()) {
                CustomerListData2.DashboardItem item = new CustomerListData2.DashboardItem();
                item.setData(c.getLong(0), c.getString(2), c.getString(1));
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }
}
