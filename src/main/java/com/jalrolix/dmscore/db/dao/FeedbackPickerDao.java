/*
 * Reads the lookup lists behind the feedback screens' pickers: staff types for a spinner, a shop's
 * staff filtered by code and type, and a shop's customers one page at a time. Each query is built
 * with "?" placeholders and a parameter list that must stay in the same order as the placeholders.
 * Cursor rows are then copied into model objects, and the cursor is closed in a finally block. The
 * customer query shares one filter text between an optional count and the page fetch.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.SelectableItem;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.report.StaffFeedback;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The staff and customer pickers of the feedback screens: staff of a shop (STAFF, STAFF_TYPE)
 * and customers of a shop (CUSTOMER), searched by code or name.
 */
public class FeedbackPickerDao extends BaseDao {

    /**
     * tableName is set to STAFF, but every query below names its own tables.
     */
    public FeedbackPickerDao(SQLiteDatabase database) {
        this.tableName = "STAFF";
        this.database = database;
    }

    /** The active staff types, as spinner items (value: STAFF_TYPE_ID). */
    public ArrayList<SpinnerItem> getStaffTypes() {
        ArrayList<SpinnerItem> result = new ArrayList<>();
        Cursor c = rawQuery("SELECT STAFF_TYPE_ID, NAME FROM STAFF_TYPE WHERE STATUS = 1 ORDER BY NAME", new String[0]);
        try {
            while (c.moveToNext()) {
                SpinnerItem item = new SpinnerItem();
                // The id column fills both value and code, and the name fills both name and label,
                // so the item reads the same whichever pair a caller uses.
                item.value = c.getString(0);
                item.code = c.getString(0);
                item.name = c.getString(1);
                item.label = c.getString(1);
                result.add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The active staff of the shop, those whose code contains staffCode (any when empty) and of
     * the staff type staffTypeId (any when empty).
     */
    public ArrayList<StaffFeedback> getShopStaff(String shopId, String staffCode, String staffTypeId) {
        StringBuilder sql = new StringBuilder();
        ArrayList<String> params = new ArrayList<>();
        sql.append("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, SH.SHOP_ID, SH.SHOP_CODE, SH.SHOP_NAME");
        // shopId is always the first parameter; each optional filter adds its clause and its value
        // together, so placeholders and parameters stay in step.
        sql.append(" FROM STAFF ST JOIN SHOP SH ON SH.SHOP_ID = ST.SHOP_ID WHERE ST.STATUS = 1 AND ST.SHOP_ID = ?");
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(staffCode)) {
            sql.append(" AND upper(ST.STAFF_CODE) LIKE upper(?)");
            // The code is trimmed and wrapped in % so it matches anywhere in STAFF_CODE, and upper
            // on both sides ignores case, e.g. " ab " becomes "%ab%" and matches "XAB01".
            params.add("%" + staffCode.trim() + "%");
        }
        if (!StringUtils.isNullOrEmpty(staffTypeId)) {
            sql.append(" AND ST.STAFF_TYPE_ID = ?");
            params.add(staffTypeId);
        }
        sql.append(" ORDER BY ST.STAFF_CODE");
        ArrayList<StaffFeedback> result = new ArrayList<>();
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                StaffFeedback staff = new StaffFeedback();
                // STAFF_ID is read twice, as an int for staffId and as text for id.
                staff.staffId = c.getInt(0);
                staff.id = c.getString(0);
                staff.staffCode = c.getString(1);
                staff.staffName = c.getString(2);
                staff.shopId = c.getString(3);
                staff.shopCode = c.getString(4);
                staff.shopName = c.getString(5);
                result.add(staff);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * A page of 10 of the shop's active customers whose code or name contains the given text;
     * the group's type carries their count when getTotal is set.
     */
    public NamedGroup getShopCustomers(String shopId, String cusCode, String cusName, int page, boolean getTotal) {
        // The clause starts at FROM so the same text can follow both "SELECT COUNT(*)" and the
        // column list, keeping the count and the page on one filter.
        StringBuilder where = new StringBuilder(" FROM CUSTOMER CT WHERE CT.STATUS = 1 AND CT.SHOP_ID = ?");
        ArrayList<String> params = new ArrayList<>();
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(cusCode)) {
            where.append(" AND upper(CT.SHORT_CODE) LIKE upper(?)");
            params.add("%" + cusCode.trim() + "%");
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            where.append(" AND upper(CT.NAME_TEXT) LIKE upper(?)");
            // The name is passed through getEngStringFromUnicodeString and matched against
            // NAME_TEXT, while CUSTOMER_NAME is the column returned.
            params.add("%" + StringUtils.getEngStringFromUnicodeString(cusName.trim()) + "%");
        }
        NamedGroup result = new NamedGroup();
        Cursor c;
        if (getTotal) {
            c = rawQuery("SELECT COUNT(*)" + where, params);
            try {
                // The count is stored in the group's type field; without getTotal that field keeps
                // its default.
                result.type = c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }
        // The offset is added last because its placeholder follows all the filter placeholders;
        // page 1 gives offset 0, page 3 gives 20, and page 0 or below is clamped to 0.
        params.add(String.valueOf(Math.max(0, page - 1) * 10));
        c = rawQuery("SELECT CT.CUSTOMER_ID, CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS" + where
                + " ORDER BY CT.SHORT_CODE LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                SelectableItem entry = new SelectableItem();
                Customer customer = new Customer();
                customer.customerId = c.getLong(0);
                customer.customerCode = c.getString(1);
                customer.customerName = c.getString(2);
                customer.address = c.getString(3);
                entry.item = customer;
                result.entries.add(entry);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
