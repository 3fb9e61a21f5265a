/*
 * Reads inventory-count records (EQUIP_STATISTIC_RECORD) for reports and store visits; its three
 * row hooks write nothing and return 0. Each query method builds SQL text and adds the matching
 * value to a parameter list right after each '?' it appends, so the list order must follow the
 * text order. getRecordsByShop and getInventoryRecords both filter on today's date formatted
 * yyyy-MM-dd, turn each row into an InventoryDeviceList and close the cursor in finally.
 * getStaffInventoryCounts instead totals count-detail rows for each active staff member of a shop.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.report.EquipInventoryResult;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

public class EquipStatisticRecordDao extends BaseDao {

    public static final String ID_COLUMN = "EQUIP_STATISTIC_RECORD_ID";
    public static final String CODE_COLUMN = "CODE";
    public static final String NAME_COLUMN = "NAME";
    public static final String FROM_DATE_COLUMN = "FROM_DATE";
    public static final String TO_DATE_COLUMN = "TO_DATE";
    public static final String STATUS_COLUMN = "RECORD_STATUS";
    public static final String PERIOD_ID_COLUMN = "EQUIP_PRIOD_ID";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String QUANTITY_COLUMN = "QUANTITY";
    public static final String TABLE_NAME = "EQUIP_STATISTIC_RECORD";

    public EquipStatisticRecordDao(SQLiteDatabase mDB) {
        tableName = TABLE_NAME;
        // The column list registered with BaseDao ends with the literal SYN_STATE, which has no
        // constant in this class.
        columns = new String[]{ID_COLUMN, CODE_COLUMN, NAME_COLUMN, FROM_DATE_COLUMN, TO_DATE_COLUMN,
                STATUS_COLUMN, PERIOD_ID_COLUMN, CREATE_DATE_COLUMN, CREATE_USER_COLUMN,
                UPDATE_DATE_COLUMN, UPDATE_USER_COLUMN, "SYN_STATE"};
        // Both statements append tableName to prefixes inherited from BaseDao, so tableName must
        // already be assigned, as it is above.
        dropTableSql += tableName + ";";
        clearTableSql += tableName + ";";
        this.database = mDB;
    }

    /**
     * These hooks perform no write and report 0; records are only read, through the query methods
     * below.
     */
    protected long insertRow(BaseEntity row) {
        return 0;
    }

    protected long updateRow(BaseEntity row) {
        return 0;
    }

    protected long deleteRow(BaseEntity row) {
        return 0;
    }

    /**
     * Returns records active today that EQUIP_STATISTIC_UNIT links to any id in the list built
     * from the bundle's "shopId". The caller gets one InventoryDeviceList filter per record,
     * newest FROM_DATE first. Errors are logged and rethrown.
     */
    public ReportSelection getRecordsByShop(Bundle bundle) throws Exception {
        // The SQL compares this with substr(...,1,10) of stored dates, so a stored value with a
        // time suffix is compared on its date part only, as text; text order matches date order
        // for this fixed-width format.
        String currentDate = DateUtils.formatNow("yyyy-MM-dd");
        String shopId = bundle.getString("shopId");

        ShopDao shopDao = new ShopDao(database);
        // The ids ShopDao.collectAncestorShopIds returns for shopId become the unit_id set used
        // below.
        List<String> listShopId = shopDao.collectAncestorShopIds(shopId);

        ReportSelection result = new ReportSelection();
        Cursor c = null;
        ArrayList<String> lstParam = new ArrayList<String>();

        StringBuffer sql = new StringBuffer();
        sql.append("\tSELECT * FROM (\t");
        sql.append("\tSELECT\t");
        sql.append("\t    esr.EQUIP_STATISTIC_RECORD_ID             AS EQUIP_STATISTIC_RECORD_ID,\t");
        sql.append("\t    esr.CODE                                  AS CODE,\t");
        sql.append("\t    esr.NAME                                  AS NAME,\t");
        sql.append("\t    esr.FROM_DATE                             AS FROM_DATE,\t");
        sql.append("\t    esr.TO_DATE                               AS TO_DATE,\t");
        sql.append("\t    esr.TYPE AS OBJECT_TYPE, ");//su dung cho group by
        sql.append("\t    esr.TYPE AS TYPE ");
        sql.append("\tFROM\t");
        sql.append("\t    EQUIP_STATISTIC_RECORD  esr,\t");
        sql.append("\t    EQUIP_STATISTIC_UNIT  esu\t");
        sql.append("\tWHERE\t");
        sql.append("\t    1=1\t");
        sql.append("\t    AND esu.EQUIP_STATISTIC_RECORD_ID = esr.EQUIP_STATISTIC_RECORD_ID\t");
        sql.append("\t    AND esr.RECORD_STATUS = 1\t");
//      +ngay hien tai >= tu ngay
        sql.append("\t    AND substr(esr.FROM_DATE,1,10) <= substr(?,1,10)\t");
        lstParam.add(currentDate);
//       ngay hien tai <=  den ngay
        sql.append("\t    AND (\t");
        sql.append("\t        substr(esr.TO_DATE,1,10) >= substr(?,1,10)\t");
        lstParam.add(currentDate);
        // A null TO_DATE means the record has no end, so it stays active.
        sql.append("\t        OR esr.TO_DATE IS NULL\t");
        sql.append("\t    )\t");
// Quan ly theo shop
        sql.append("\t    AND esu.unit_id in (\t");
        // The shop ids are joined with commas directly into the SQL text rather than bound, so
        // lstParam holds only the two dates and the query has exactly two placeholders.
        sql.append(TextUtils.join(",", listShopId));
        sql.append("\t    )\t");
        // Grouping by record id collapses the join with EQUIP_STATISTIC_UNIT: a record linked to
        // three of the listed shops yields one row, not three.
        sql.append("\t    group by esr.EQUIP_STATISTIC_RECORD_ID)\t");
        // The outer query sorts on the aliased columns: latest start first, then earliest end,
        // then code.
        sql.append("\tORDER BY FROM_DATE DESC, TO_DATE ASC, CODE ASC\t");
        try {
            c = rawQuery(sql.toString(), lstParam);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        InventoryDeviceList filter = new InventoryDeviceList();
                        filter.initFromCursor(c);
                        result.getFilters().add(filter);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            // Rethrown after logging, so a query failure reaches the caller instead of returning a
            // partial list.
            throw e;
        } finally {
            try {
                if (c != null) {
                    // A failure to close is only logged, so it does not replace the result or an
                    // exception already in flight.
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    /**
     * Lists the records that staff "staffId" may still count at customer "cusID" for shop "shopId"
     * today. It keeps active records assigned to that customer whose group targets matching
     * equipment or products. It then drops records already logged today and equipment assigned to
     * another staff member. On any error it logs and returns whatever was collected, possibly
     * nothing.
     */
    public EquipInventoryResult getInventoryRecords(Bundle data) {
        String currentDate = DateUtils.formatNow("yyyy-MM-dd");
        EquipInventoryResult inventory = new EquipInventoryResult();
        Cursor c = null;
        String cusID = data.getString("cusID");
        String staffId = data.getString("staffId");
        String shopId = data.getString("shopId");
        ArrayList<String> lstParam = new ArrayList<String>();

        StringBuffer sql = new StringBuffer();
        sql.append("\tSELECT * FROM (\t");
        sql.append("\tSELECT\t");
        sql.append("\t    esr.EQUIP_STATISTIC_RECORD_ID             AS ID_RECORD_INVEN,\t");
        sql.append("\t    esr.code                                  AS CODE_RECORD_INVEN,\t");
        sql.append("\t    esr.NAME                                  AS NAME_RECORD_INVEN,\t");
        sql.append("\t    Strftime('%d/%m/%Y',\t");
        sql.append("\t    Date(esr.from_date)) AS FROM_DATE,\t");
        sql.append("\t    Strftime('%d/%m/%Y',\t");
        sql.append("\t    Date(esr.to_date)) AS TO_DATE,\t");
        sql.append("\t    esg.OBJECT_TYPE AS OBJECT_TYPE, ");
        sql.append("\t    esr.TYPE AS TYPE, ");
        sql.append("\t    ifnull(cast(max(esrd.STATISTIC_TIME) as integer), 0) as PRETIMES,\t");
        sql.append("\t    cast(esr.QUANTITY as integer) as QUANTITY\t");
        sql.append("\tFROM\t");
        sql.append("\t    EQUIP_STATISTIC_RECORD  esr,\t");
        sql.append("\t    EQUIP_STATISTIC_CUSTOMER esc,\t");
        sql.append("\t    EQUIP_STATISTIC_GROUP esg\t");
        // ACTION_LOG rows for this staff member and shop with OBJECT_TYPE 6 that started today,
        // joined on record and customer; the WHERE clause later keeps only rows with no such log
        // (al.customer_id is null).
        sql.append("\t    left join (\t");
        sql.append("\t    \tSELECT object_id, customer_id\t");
        sql.append("\t    \tFROM ACTION_LOG\t");
        // Values are added in the exact order their '?' appear: staffId, shopId, currentDate,
        // cusID, currentDate, shopId, cusID, cusID, cusID, currentDate, currentDate, staffId.
        // Moving a SQL fragment means moving its add with it.
        sql.append("\t    \tWHERE STAFF_ID = ? AND  SHOP_ID = ?\t");
        lstParam.add(staffId);
        lstParam.add(shopId);
        sql.append("\t    \t\tAND DATE(START_TIME) = DATE(?) ");
        lstParam.add(currentDate);
        sql.append("\t    \t\tAND OBJECT_TYPE = 6 ");
        sql.append("\t    \t) al ");
        sql.append("\t     on esc.EQUIP_STATISTIC_RECORD_ID = al.OBJECT_ID  ");
        sql.append("\t     \tand esc.customer_id = al.CUSTOMER_ID  ");
        //thiet bi khach hang
        sql.append(
                "\t    left join (SELECT\t");
        sql.append(
                "\t        e.equip_id,\t");
        sql.append(
                "\t        e.equip_group_id,\t");
        sql.append(
                "\t        e.stock_id\t");
        sql.append(
                "\t    FROM\t");
        sql.append(
                "\t        equipment e,\t");
        sql.append(
                "\t        equip_group eg,\t");
        sql.append(
                "\t        equip_category ec\t");
        sql.append(
                "\t    WHERE\t");
        sql.append(
                "\t        1=1\t");
        sql.append(
                "\t        AND e.status =1\t");
        sql.append(
                "\t        AND eg.status =1\t");
        sql.append(
                "\t        AND ec.status =1\t");
        sql.append(
                "\t        AND e.stock_type =2\t");
        sql.append(
                "\t        AND e.stock_id = ?\t");
        lstParam.add(cusID);
        sql.append(
                "\t        AND e.usage_status in (\t");
        sql.append(
                "\t            3, 4\t");
        sql.append(
                "\t        )\t");
        sql.append(
                "\t        AND (\t");
        sql.append(
                "\t            substr(e.first_date_in_use,1,10) <= substr(?,1,10)\t");
        lstParam.add(currentDate);
        sql.append(
                "\t            OR e.first_date_in_use is null\t");
        sql.append(
                "\t        )\t");
        sql.append(
                "\t        AND e.equip_group_id = eg.equip_group_id\t");
        sql.append(
                "\t        AND eg.equip_category_id = ec.equip_category_id) eq\t");
        // Group objects of type 1 match on the equipment group, and type 3 on one piece of
        // equipment.
        sql.append(
                "\t    on ((esg.OBJECT_ID = eq.EQUIP_GROUP_ID and esg.object_type = 1)\t");
        sql.append(
                "\t    \tOR (esg.OBJECT_ID = eq.equip_id and esg.object_type = 3))\t");
//            SAN PHAM
        sql.append("\tleft join ");
        sql.append("\t(select pr.product_id, pr.product_code, pr.product_name, est.equip_statistic_record_id ");
        sql.append("\t    from product pr, product_info pri, EQUIP_SHELF_TOTAL est ");
        sql.append("\t    where pr.CAT_ID = pri.PRODUCT_INFO_ID ");
        sql.append("\t    \tand est.SHELF_ID = pr.product_id \t");
        sql.append("\t    \tand est.shop_id = ? \t");
        lstParam.add(shopId);
        sql.append("\t    \tand est.STOCK_ID = ? ");
        lstParam.add(cusID);
        sql.append("\t    \tand pr.status = 1 \t");
        sql.append("\t    \tand pri.PRODUCT_INFO_CODE in \t");
        sql.append("\t    \t\t(SELECT EQUIP_PARAM_CODE FROM EQUIP_PARAM WHERE type = 'KIEM_KE')\t");
        sql.append("\t ) pr on esg.OBJECT_ID = pr.product_id\t");
        sql.append("\t and pr.equip_statistic_record_id = esr.equip_statistic_record_id\t");
        // Count-detail rows for this record and this customer's stock; their highest
        // STATISTIC_TIME becomes PRETIMES. A detail row is accepted when its OBJECT_ID is null or
        // equals the joined product or equipment.
        sql.append("\t    left join EQUIP_STATISTIC_REC_DTL esrd\t");
        sql.append("\t    \ton esr.EQUIP_STATISTIC_RECORD_ID = esrd.EQUIP_STATISTIC_RECORD_ID ");
        sql.append("\t    \tand esrd.OBJECT_STOCK_ID = ?\t");
        lstParam.add(cusID);
        sql.append("\tand ((esrd.OBJECT_ID is null or esrd.OBJECT_ID = pr.product_id)\t");
        //thiet bi
        sql.append("\t\tor (esrd.OBJECT_ID is null or esrd.OBJECT_ID = eq.equip_id))\t");
        sql.append("\tWHERE\t");
        sql.append("\t    1=1\t");
        sql.append("\t    AND esc.EQUIP_STATISTIC_RECORD_ID = esr.EQUIP_STATISTIC_RECORD_ID\t");
        sql.append("\t    AND esg.EQUIP_STATISTIC_RECORD_ID = esr.EQUIP_STATISTIC_RECORD_ID\t");
        // Type 1 records always qualify; type 2 records qualify only with a positive QUANTITY.
        sql.append("\t    AND (\t");
        sql.append("\t        esr.type = 1\t");
        sql.append("\t        OR (\t");
        sql.append("\t            esr.type = 2\t");
        sql.append("\t            AND esr.QUANTITY > 0\t");
        sql.append("\t        )\t");
        sql.append("\t    )\t");
        sql.append("\t    AND esg.STATUS =1\t");
        sql.append("\t    AND esr.RECORD_STATUS =1\t");
        sql.append("\t    AND esc.status = 1\t");
        sql.append("      AND esc.customer_id = ? ");
        lstParam.add(cusID);
//      ngay hien tai >= from date
        sql.append("\t    AND substr(esr.FROM_DATE,1,10) <= substr(?,1,10)\t");
        lstParam.add(currentDate);
//       ngay hien tai <= end date
        sql.append("\t    AND (\t");
        sql.append("\t        substr(esr.TO_DATE,1,10) >= substr(?,1,10)\t");
        lstParam.add(currentDate);
        sql.append("\t        OR esr.TO_DATE IS NULL\t");
        sql.append("\t    )\t");
        // A group row survives only when the join for its own object type found a match, so a type
        // 3 group with no matching customer equipment drops out.
        sql.append("\t        and ((eq.equip_group_id is not null AND esg.OBJECT_TYPE = 1)\t");
        sql.append("\t        \tor (pr.product_id is not null AND esg.OBJECT_TYPE = 2)\t");
        sql.append("\t        \tor (eq.equip_id is not null AND esg.OBJECT_TYPE = 3))\t");
        sql.append("\t    and al.customer_id is null\t");
        String sqlEquip = "\t\t\t\t\t\tAND equip_statistic_record_id = esr.EQUIP_STATISTIC_RECORD_ID";
        // Excludes equipment that EQUIP_STATISTIC_STAFF assigns, for this record, to a different
        // staff member. When eq.equip_id is null the inner equality is never true, so such rows
        // are kept.
        sql.append("\t    and not exists (selecT 1 \t");
        sql.append("\t\t\t\t\t\tfrom EQUIP_STATISTIC_STAFF \t");
        sql.append("\t\t\t\t\t\twhere STAFF_ID <> ? \t");
        lstParam.add(staffId);
        sql.append("\t\t\t\t\t\tand eq.equip_id = EQUIP_ID\t" + sqlEquip + ")\t");
        sql.append("\tGROUP BY\t");
        // The inner grouping gives one row per record, equipment and product, with PRETIMES as the
        // highest round recorded, or 0 when there is none.
        sql.append("\t    esr.EQUIP_STATISTIC_RECORD_ID, eq.equip_id, pr.product_id)\t");
        // Type 2 records drop out once they have been counted QUANTITY times: QUANTITY 3 with
        // PRETIMES 2 is kept, while PRETIMES 3 is dropped. The outer GROUP BY then leaves one row
        // per record.
        sql.append("\t    WHERE TYPE = 1 OR (PRETIMES is null or PRETIMES < QUANTITY)\t");
        sql.append("\tGROUP BY ID_RECORD_INVEN\t");
        sql.append("\tORDER BY CODE_RECORD_INVEN\t");
        try {
            c = rawQuery(sql.toString(), lstParam);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        InventoryDeviceList item = new InventoryDeviceList();
                        item.initFromCursor(c);
                        inventory.devices.add(item);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            // Logged but not rethrown, unlike getRecordsByShop, so the caller sees an empty or
            // partial device list rather than an exception.
            DebugLog.errorStackTrace("error", e);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return inventory;
    }

    /**
     * The active staff of the shop, by code, each with the customers whose equipment it counted
     * (EQUIP_STATISTIC_REC_DTL) and how many of them had fewer pieces counted than expected.
     */
    public com.jalrolix.dmscore.model.report.EquipmentStaffResponse getStaffInventoryCounts(String shopId) {
        // The LEFT JOIN keeps staff with no detail rows, and they get 0 in both counts. The CASE
        // yields null for rows that passed, and COUNT skips nulls. Example: customer A with
        // QUANTITY 5 and QUANTITY_ACTUALLY 5, plus customer B with 4 and 2, gives customerCount 2
        // and notPassedCount 1.
        String sql = "SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, "
                + "       COUNT(DISTINCT D.OBJECT_STOCK_ID), "
                + "       COUNT(DISTINCT CASE WHEN ifnull(D.QUANTITY_ACTUALLY, 0) < ifnull(D.QUANTITY, 0) "
                + "             THEN D.OBJECT_STOCK_ID END) "
                + "FROM STAFF ST LEFT JOIN EQUIP_STATISTIC_REC_DTL D ON D.STAFF_ID = ST.STAFF_ID AND D.SHOP_ID = ST.SHOP_ID "
                + "WHERE ST.SHOP_ID = ? AND ST.STATUS = 1 "
                + "GROUP BY ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME ORDER BY ST.STAFF_CODE";
        com.jalrolix.dmscore.model.report.EquipmentStaffResponse result = new com.jalrolix.dmscore.model.report.EquipmentStaffResponse();
        Cursor c = rawQuery(sql, new String[] { shopId });
        try {
            // A fresh cursor sits before the first row, so moveToNext alone visits every row;
            // columns are read by their position in the SELECT.
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.EquipmentStaffResponse.EquipmentStaffItem item =
                        new com.jalrolix.dmscore.model.report.EquipmentStaffResponse.EquipmentStaffItem();
                item.staffId = c.getString(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                item.customerCount = c.getInt(3);
                item.notPassedCount = c.getInt(4);
                result.items.add(item);
            }
        } finally {
            // Closed in finally, so a getter that throws still releases the cursor.
            c.close();
        }
        return result;
    }
}
