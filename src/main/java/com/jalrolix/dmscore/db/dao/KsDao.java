package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Queries on the key shop programmes (KS) and the shops and staff they are given to.
 */
public class KsDao extends BaseDao {

    public KsDao(SQLiteDatabase database) {
        this.tableName = "KS";
        this.columns = new String[] { "KS_ID", "KS_CODE", "NAME", "FROM_DATE", "TO_DATE", "STATUS" };
        this.database = database;
    }

    /**
     * The active programmes given to the shop or to one of the staff of the comma separated id
     * list, of the customer sale type when saleType is not null, by code.
     */
    public ArrayList<DisplayProgram> getPrograms(String shopId, String staffIds, Integer saleType) {
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT KS.KS_ID, KS.KS_CODE, KS.NAME, KS.FROM_DATE, KS.TO_DATE FROM KS ");
        sql.append("WHERE KS.STATUS = 1 AND (KS.KS_ID IN (SELECT KS_ID FROM KS_SHOP_MAP ");
        sql.append("    WHERE SHOP_ID = ? AND STATUS = 1) ");
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(staffIds)) {
            String[] ids = staffIds.split(",");
            sql.append("  OR KS.KS_ID IN (SELECT KS_ID FROM KS_STAFF_MAP WHERE STATUS = 1 AND STAFF_ID IN (");
            for (int i = 0; i < ids.length; i++) {
                sql.append(i == 0 ? "?" : ",?");
                params.add(ids[i].trim());
            }
            sql.append("))");
        }
        sql.append(") ");
        if (saleType != null) {
            sql.append("AND KS.CUSTOMER_SALE_TYPE = ? ");
            params.add(String.valueOf(saleType));
        }
        sql.append("ORDER BY KS.KS_CODE");
        ArrayList<DisplayProgram> programs = new ArrayList<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                DisplayProgram program = new DisplayProgram();
                program.setData(c.getLong(0), c.getString(2), c.getString(1));
                program.fromDate = c.getString(3);
                program.toDate = c.getString(4);
                programs.add(program);
            }
        } finally {
            c.close();
        }
        return programs;
    }
}
