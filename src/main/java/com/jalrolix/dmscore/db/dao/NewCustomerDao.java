package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The customers the staff created (CUSTOMER.CREATE_USER_ID) that the supervisor approves or
 * rejects (CUSTOMER.STATUS, ACTION_STEP).
 */
public class NewCustomerDao extends BaseDao {

    public NewCustomerDao(SQLiteDatabase database) {
        this.tableName = "CUSTOMER";
        this.database = database;
    }

    /**
     * Code 610: a page of 10 of the shop's customers created by the staff (staffId, or any of
     * staffIds when staffId is 0) in the status "state" (any when -2) whose name contains cusName;
     * the selection's level is their count.
     */
    public ReportSelection getNewCustomers(String shopId, long staffId, String staffIds, int state, String cusName,
            int page) {
        StringBuilder where = new StringBuilder(" FROM CUSTOMER CT WHERE CT.SHOP_ID = ?");
        ArrayList<String> params = new ArrayList<>();
        params.add(shopId);
        if (staffId > 0) {
            where.append(" AND CT.CREATE_USER_ID = ?");
            params.add(String.valueOf(staffId));
        } else {
            where.append(" AND (',' || ? || ',') LIKE ('%,' || CT.CREATE_USER_ID || ',%')");
            params.add(staffIds == null ? "" : staffIds);
        }
        if (state != -2) {
            where.append(" AND CT.STATUS = ?");
            params.add(String.valueOf(state));
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            where.append(" AND upper(CT.NAME_TEXT) LIKE upper(?)");
            params.add("%" + StringUtils.getEngStringFromUnicodeString(cusName.trim()) + "%");
        }
        ReportSelection result = new ReportSelection();
        Cursor c = rawQuery("SELECT COUNT(*)" + where, params);
        try {
            result.setLevel(c.moveToFirst() ? c.getInt(0) : 0);
        } finally {
            c.close();
        }
        params.add(String.valueOf(Math.max(0, page - 1) * 10));
        c = rawQuery("SELECT CT.CUSTOMER_ID, CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, CT.CONTACT_NAME, CT.STATUS,"
                + " CT.CREATE_USER, CT.CHANNEL_TYPE_ID, CT.CREATE_DATE, CT.PHONE, CT.MOBIPHONE" + where
                + " ORDER BY CT.CREATE_DATE DESC LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                CustomerListItem item = new CustomerListItem();
                item.customer.customerId = c.getLong(0);
                item.customer.customerCode = c.getString(1);
                item.customer.customerName = c.getString(2);
                item.customer.address = c.getString(3);
                item.customer.setStatus(c.getInt(5));
                item.address = c.getString(3);
                item.contactName = c.getString(4);
                item.createUser = c.getString(6);
                item.channelTypeId = c.getInt(7);
                result.getItems().add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** Code 611: sets the status and action step of the customers; the number of rows changed. */
    public int updateStatus(ArrayList<CustomerListItem> customers, int state, int action) {
        int changed = 0;
        String now = DateUtils.now();
        for (CustomerListItem item : customers) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("STATUS", state);
            values.put("ACTION_STEP", action);
            values.put("UPDATE_DATE", now);
            changed += update(values, "CUSTOMER_ID = ?", new String[] { String.valueOf(item.customer.customerId) });
        }
        return changed;
    }
}
