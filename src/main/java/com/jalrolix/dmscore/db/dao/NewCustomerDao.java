/*
 * Reads and updates CUSTOMER rows for the flow where staff create customers and a supervisor
 * approves or rejects them. The list methods build one WHERE clause with bound values, run a COUNT
 * over it first, then reuse the same parameter list with paging values appended to fetch a page.
 * getNewCustomers looks up possible duplicates for each listed row through addDuplicates.
 * updateAction and updateStatus write STATUS and ACTION_STEP. getCustomerForm fills the form's
 * lists and walks the AREA tree upward with parentArea to find the district and province, then
 * loads those levels with getAreas. createCustomer takes a new id from SequenceDao before
 * inserting.
 */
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

    /**
     * No column list is set; every query here names its own columns.
     */
    public NewCustomerDao(SQLiteDatabase database) {
        this.tableName = "CUSTOMER";
        this.database = database;
    }

    /**
     * Code 610: a page of 10 of the shop's customers created by the staff (staffId, or any of
     * staffIds when staffId is 0) in the status "state" (any when -2, waiting for approval when 111)
     * whose name contains cusName, each with its creator and the customers it may duplicate;
     * the selection's level is their count.
     */
    public ReportSelection getNewCustomers(String shopId, long staffId, String staffIds, int state, String cusName,
            int page) {
        // Starts with " FROM CUSTOMER CT" so the COUNT and the page query share it; the page query
        // later replaces that prefix to add the staff join.
        StringBuilder where = new StringBuilder(" FROM CUSTOMER CT WHERE CT.SHOP_ID = ?");
        ArrayList<String> params = new ArrayList<>();
        params.add(shopId);
        // A staffId of 0 or less switches to the id list in staffIds.
        if (staffId > 0) {
            where.append(" AND CT.CREATE_USER_ID = ?");
            params.add(String.valueOf(staffId));
        } else {
            where.append(" AND (',' || ? || ',') LIKE ('%,' || CT.CREATE_USER_ID || ',%')");
            // The creator must appear as a whole item of the comma list: "4,17" becomes ",4,17,",
            // which is LIKE "%,17,%" for creator 17. A null list is bound as "", giving ",," which
            // matches no non-empty id. Spaces are not removed here, unlike in the media search.
            params.add(staffIds == null ? "" : staffIds);
        }
        // state 111 uses fixed values with no bound parameter, and -2 adds no status condition at
        // all.
        if (state == 111) {
            // the screen's "waiting for approval": new (2) or reopened (0) customers at an approval step
            where.append(" AND CT.STATUS IN (0, 2) AND CT.ACTION_STEP IN (1, 2)");
        } else if (state != -2) {
            where.append(" AND CT.STATUS = ?");
            params.add(String.valueOf(state));
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            where.append(" AND upper(CT.NAME_TEXT) LIKE upper(?)");
            // The trimmed name is passed through getEngStringFromUnicodeString before it is
            // matched against NAME_TEXT.
            params.add("%" + StringUtils.getEngStringFromUnicodeString(cusName.trim()) + "%");
        }
        ReportSelection result = new ReportSelection();
        // The count runs before the offset is added, so it sees exactly the filter parameters.
        Cursor c = rawQuery("SELECT COUNT(*)" + where, params);
        try {
            result.setLevel(c.moveToFirst() ? c.getInt(0) : 0);
        } finally {
            c.close();
        }
        // The offset is the last value, matching the trailing OFFSET ?: page 1 gives 0, page 3
        // gives 20, and page 0 is treated like 1.
        params.add(String.valueOf(Math.max(0, page - 1) * 10));
        // The prefix replace adds the creator's STAFF row, so the filters stay identical to the
        // count's.
        c = rawQuery("SELECT CT.CUSTOMER_ID, CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, CT.CONTACT_NAME, CT.STATUS,"
                + " CT.CREATE_USER, CT.CHANNEL_TYPE_ID, CT.CREATE_DATE, CT.PHONE, CT.MOBIPHONE, CT.ACTION_STEP,"
                + " CT.NAME_TEXT, CT.LAT, CT.LNG, ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME"
                + where.toString().replace(" FROM CUSTOMER CT", " FROM CUSTOMER CT LEFT JOIN STAFF ST ON ST.STAFF_ID = CT.CREATE_USER_ID")
                + " ORDER BY CT.CREATE_DATE DESC LIMIT 10 OFFSET ?", params);
        try {
            while (c.moveToNext()) {
                CustomerListItem item = new CustomerListItem();
                item.customer.customerId = c.getLong(0);
                item.customer.customerCode = c.getString(1);
                item.customer.customerName = c.getString(2);
                item.customer.address = c.getString(3);
                item.customer.setStatus(c.getInt(5));
                // MOBIPHONE is preferred; PHONE is used only when it is null or empty.
                item.customer.phone = StringUtils.isNullOrEmpty(c.getString(10)) ? c.getString(9) : c.getString(10);
                // the step of the approval the customer waits for (ACTION_STEP)
                item.customer.approvalStatus = c.getInt(11);
                item.address = c.getString(3);
                item.contactName = c.getString(4);
                item.createUser = c.getString(6);
                item.channelTypeId = c.getInt(7);
                // the staff who created it
                item.staff.staffId = c.getInt(15);
                item.staff.staffCode = c.getString(16);
                item.staff.staffName = c.getString(17);
                // shopId must hold an integer here, or parseInt throws NumberFormatException.
                item.staff.shopId = Integer.parseInt(shopId);
                item.displayInfo.primaryText = c.getString(16);
                item.displayInfo.secondaryText = c.getString(17);
                // This runs one more query per listed row, so a full page adds up to ten queries;
                // NAME_TEXT, LAT and LNG come from columns 12 to 14.
                addDuplicates(item, c.getString(12), item.customer.phone, c.getDouble(13), c.getDouble(14));
                result.getItems().add(item);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The shop's other customers of the same name or phone as the new customer item, each with its
     * creator and its distance in metres from the new customer (-1 when a position is missing).
     */
    private void addDuplicates(CustomerListItem item, String nameText, String phone, double lat, double lng) {
        // There is no SHOP_ID condition, so duplicates are searched across the whole CUSTOMER
        // table. The "? <> ''" guard stops an empty phone from matching every customer with an
        // empty phone, and the phone is bound three times for its three placeholders.
        Cursor c = rawQuery("SELECT CT.CUSTOMER_ID, CT.SHORT_CODE, CT.CUSTOMER_NAME, CT.ADDRESS, CT.STATUS, CT.LAT, CT.LNG,"
                + " ST.STAFF_CODE, ST.STAFF_NAME FROM CUSTOMER CT LEFT JOIN STAFF ST ON ST.STAFF_ID = CT.CREATE_USER_ID"
                + " WHERE CT.CUSTOMER_ID <> ? AND (upper(CT.NAME_TEXT) = upper(?)"
                + " OR (? <> '' AND (CT.MOBIPHONE = ? OR CT.PHONE = ?))) ORDER BY CT.CUSTOMER_NAME",
                new String[] { String.valueOf(item.customer.customerId), nameText == null ? "" : nameText,
                        phone == null ? "" : phone, phone == null ? "" : phone, phone == null ? "" : phone });
        try {
            while (c.moveToNext()) {
                CustomerListItem same = new CustomerListItem();
                same.customer.customerId = c.getLong(0);
                same.customer.customerCode = c.getString(1);
                same.customer.customerName = c.getString(2);
                same.customer.address = c.getString(3);
                same.customer.setStatus(c.getInt(4));
                same.staff.staffCode = c.getString(7);
                same.staff.staffName = c.getString(8);
                // A distance is computed only when both positions have positive coordinates;
                // otherwise distance is left as CustomerListItem sets it.
                if (lat > 0 && lng > 0 && c.getDouble(5) > 0 && c.getDouble(6) > 0) {
                    // The distance from distanceBetween is rounded to a whole number.
                    same.distance = Math.round(com.jalrolix.dmscore.util.DialogUtils.distanceBetween(
                            new com.jalrolix.dmscore.util.GeoPoint(lat, lng),
                            new com.jalrolix.dmscore.util.GeoPoint(c.getDouble(5), c.getDouble(6))));
                }
                item.duplicates.add(same);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Code 650: a page (pageSize rows, from page 1) of the shop's customers the sales person staffId
     * created (CREATE_USER_ID, type 3 "create") or asked to reopen (ACTION_USER_ID, type 0 "reopen")
     * while they wait for the supervisor: STATUS 4 not sent yet, 2 waiting for approval, 3 refused,
     * 5 error. state picks one STATUS (0 any), type the kind (0 any, 1 create, 2 reopen), cusName a
     * part of the name or code. STATE is the status's place in the screen's state list, and
     * CUSTOMER_STATUS the code its text is read by. With getTotalPage their number comes in
     * selectedIndex. Newest first unless sorted by name (column id 2), state (27) or type (37).
     */
    public com.jalrolix.dmscore.model.report.CustomerSearchResult getStaffNewCustomers(String staffId, String shopId,
            String cusName, int state, int type, int page, int pageSize, boolean getTotalPage,
            com.jalrolix.dmscore.view.control.table.SortState sortState) {
        ArrayList<String> params = new ArrayList<>();
        // The inner select computes the aliases so the outer WHERE and ORDER BY can use them.
        // STATUS 4 gives STATE 1 and CUSTOMER_STATUS 1; 2 gives 2 and 2; 3 gives 3 and 4; 5 gives
        // 4 and 5. CUSTOMER_TYPE is 3 when the staff created the row, else 0.
        StringBuilder sql = new StringBuilder("SELECT * FROM (SELECT CT.CUSTOMER_ID, CT.SHORT_CODE, CT.CUSTOMER_NAME,"
                + " CT.ADDRESS, CT.ACTION_STEP, CT.CREATE_DATE, ifnull(CT.MOBIPHONE, '') AS MOBIPHONE,"
                + " CASE CT.STATUS WHEN 4 THEN 1 WHEN 2 THEN 2 WHEN 3 THEN 3 WHEN 5 THEN 4 END AS STATE,"
                + " CASE CT.STATUS WHEN 4 THEN 1 WHEN 3 THEN 4 ELSE CT.STATUS END AS CUSTOMER_STATUS,"
                + " CASE WHEN CT.CREATE_USER_ID = ? THEN 3 ELSE 0 END AS CUSTOMER_TYPE"
                + " FROM CUSTOMER CT WHERE CT.SHOP_ID = ? AND CT.STATUS IN (2, 3, 4, 5)"
                + " AND (CT.CREATE_USER_ID = ? OR CT.ACTION_USER_ID = ?)");
        // Order of the placeholders above: staffId for the CASE, then shopId, then staffId for
        // CREATE_USER_ID and again for ACTION_USER_ID.
        params.add(staffId);
        params.add(shopId);
        params.add(staffId);
        params.add(staffId);
        if (state != 0) {
            sql.append(" AND CT.STATUS = ?");
            params.add(String.valueOf(state));
        }
        if (!StringUtils.isNullOrEmpty(cusName)) {
            // Two values: the converted name for NAME_TEXT and the raw trimmed text for
            // SHORT_CODE.
            sql.append(" AND (upper(CT.NAME_TEXT) LIKE upper(?) OR upper(CT.SHORT_CODE) LIKE upper(?))");
            params.add("%" + StringUtils.getEngStringFromUnicodeString(cusName.trim()) + "%");
            params.add("%" + cusName.trim() + "%");
        }
        sql.append(")");
        if (type == 1 || type == 2) {
            // The CAST makes the bound text compare as a number against the integer CASE result.
            sql.append(" WHERE CUSTOMER_TYPE = CAST(? AS INTEGER)");
            // type 1 selects created rows (3), type 2 reopened ones (0); any other type adds no
            // filter.
            params.add(type == 1 ? "3" : "0");
        }
        com.jalrolix.dmscore.model.report.CustomerSearchResult result =
                new com.jalrolix.dmscore.model.report.CustomerSearchResult();
        if (getTotalPage) {
            // Counted before the sort and the paging are appended, using the parameters collected
            // so far.
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    result.selectedIndex = count.getInt(0);
                }
            } finally {
                count.close();
            }
        }
        // Appended only after the count, so the count query never carries the ORDER BY.
        sql.append(new com.jalrolix.dmscore.view.control.table.OrderByBuilder().putColumnName(2, "CUSTOMER_NAME")
                .putColumnName(27, "STATE").putColumnName(37, "CUSTOMER_TYPE")
                .setDefaultOrder(" ORDER BY CREATE_DATE DESC ").buildOrderBy(sortState));
        sql.append(" LIMIT ? OFFSET ?");
        params.add(String.valueOf(pageSize));
        // page counts from 1: pageSize 15 and page 2 bind OFFSET 15.
        params.add(String.valueOf(Math.max(page - 1, 0) * pageSize));
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                result.addFromCursor(c);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Codes 426, 637, 653: the customer's new status and, with an acting user (637, 653), that
     * user, the action step and the update date; the number of rows changed.
     */
    public int updateAction(long customerId, int status, String actionUserId, int actionStep, String updateDate) {
        // The number of rows changed is returned; it is 0 when no row has the id.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("STATUS", status);
        // With a null actionUserId only STATUS is written, and actionStep and updateDate are
        // ignored.
        if (actionUserId != null) {
            values.put("ACTION_USER_ID", actionUserId);
            values.put("ACTION_STEP", actionStep);
            values.put("UPDATE_DATE", updateDate);
        }
        return update(values, "CUSTOMER_ID = ?", new String[] { String.valueOf(customerId) });
    }

    /** Code 611: sets the status and action step of the customers; the number of rows changed. */
    public int updateStatus(ArrayList<CustomerListItem> customers, int state, int action) {
        int changed = 0;
        // One timestamp is shared by every customer in the batch; each row is a separate update.
        String now = DateUtils.now();
        for (CustomerListItem item : customers) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("STATUS", state);
            values.put("ACTION_STEP", action);
            values.put("UPDATE_DATE", now);
            // Counts only the rows actually changed, so ids with no CUSTOMER row add nothing.
            changed += update(values, "CUSTOMER_ID = ?", new String[] { String.valueOf(item.customer.customerId) });
        }
        return changed;
    }

    /** Code 427: the areas of the level areaType (1 province, 2 district, 3 precinct) under parentId, by name. */
    public ArrayList<com.jalrolix.dmscore.model.report.SalesReport.AreaItem> getAreas(int areaType, long parentId) {
        ArrayList<com.jalrolix.dmscore.model.report.SalesReport.AreaItem> list = new ArrayList<>();
        // Provinces are read with parentId 0, as getCustomerForm does.
        Cursor c = rawQuery("SELECT AREA_ID, AREA_NAME, PARENT_AREA_ID FROM AREA WHERE TYPE = ? AND PARENT_AREA_ID = ?"
                + " AND STATUS = 1 ORDER BY AREA_NAME", new String[] { String.valueOf(areaType), String.valueOf(parentId) });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.SalesReport.AreaItem item = new com.jalrolix.dmscore.model.report.SalesReport.AreaItem();
                item.load(c);
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Code 428: the form's lists, the customer types (CHANNEL_TYPE of TYPE 3, after an empty first
     * choice that the form refuses) and the provinces; with a customerId, the customer with its
     * type and its precinct, district and province chosen.
     */
    public com.jalrolix.dmscore.model.report.SalesReport getCustomerForm(String customerId) {
        com.jalrolix.dmscore.model.report.SalesReport form = new com.jalrolix.dmscore.model.report.SalesReport();
        form.programs = new ArrayList<>();
        // The blank choice sits at index 0; the later i > 0 check keeps it from ever being
        // selected.
        form.programs.add(new com.jalrolix.dmscore.model.report.ChoiceItem());
        form.programs.get(0).name = "";
        Cursor c = rawQuery("SELECT CHANNEL_TYPE_ID, CHANNEL_TYPE_NAME FROM CHANNEL_TYPE WHERE TYPE = '3' AND STATUS = 1"
                + " ORDER BY CHANNEL_TYPE_NAME", new String[0]);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.ChoiceItem type = new com.jalrolix.dmscore.model.report.ChoiceItem();
                type.id = c.getInt(0);
                type.name = c.getString(1);
                form.programs.add(type);
            }
        } finally {
            c.close();
        }
        form.areas = getAreas(1, 0);
        if (StringUtils.isNullOrEmpty(customerId)) {
            return form;
        }
        // The whole row is read, so readFromCursor finds every column it needs.
        c = rawQuery("SELECT * FROM CUSTOMER WHERE CUSTOMER_ID = ?", new String[] { customerId });
        try {
            if (c.moveToFirst()) {
                form.dateRange = new com.jalrolix.dmscore.model.Customer();
                form.dateRange.readFromCursor(c);
            }
        } finally {
            c.close();
        }
        if (form.dateRange == null) {
            return form;
        }
        // The loop does not stop at a match, so if several entries share the id the last one is
        // selected.
        for (int i = 0; i < form.programs.size(); i++) {
            if (form.programs.get(i).id == form.dateRange.channelTypeId && i > 0) {
                form.selectDate(i, form.dateRange.channelTypeId);
            }
        }
        // the precinct's district and province, from the area tree
        long precinctId = form.dateRange.areaId;
        // parentArea returns 0 for an area it cannot find, and that 0 is then looked up as the
        // next parent.
        long districtId = parentArea(precinctId);
        long provinceId = parentArea(districtId);
        for (int i = 0; i < form.areas.size(); i++) {
            if (form.areas.get(i).areaId == provinceId) {
                form.selectProgram(i);
            }
        }
        // staffs gets the province's districts and staffAreas the district's precincts, each
        // selected by id.
        form.staffs = getAreas(2, provinceId);
        for (int i = 0; i < form.staffs.size(); i++) {
            if (form.staffs.get(i).areaId == districtId) {
                form.selectStaff(i);
            }
        }
        form.staffAreas = getAreas(3, districtId);
        for (int i = 0; i < form.staffAreas.size(); i++) {
            if (form.staffAreas.get(i).areaId == precinctId) {
                form.selectArea(i);
            }
        }
        return form;
    }

    private long parentArea(long areaId) {
        // 0 when the area has no row.
        Cursor c = rawQuery("SELECT PARENT_AREA_ID FROM AREA WHERE AREA_ID = ?", new String[] { String.valueOf(areaId) });
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Code 429: the new customer stored under the next CUSTOMER id; that id, or -1. */
    public long createCustomer(com.jalrolix.dmscore.model.Customer customer) throws Exception {
        // The id is taken before inserting and stays on the customer even when the insert fails
        // and -1 is returned; an exception from getNextId propagates to the caller.
        customer.customerId = new SequenceDao(database).getNextId("CUSTOMER");
        return insert(customer.toInsertRequest()) < 0 ? -1 : customer.customerId;
    }
}
