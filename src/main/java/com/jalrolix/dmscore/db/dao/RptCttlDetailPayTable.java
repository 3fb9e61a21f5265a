/*
 * Stores promotion payment detail rows, built from PromoAmount objects, in the RPT_CTTL_DETAIL_PAY
 * table on a database supplied by the caller. The constructor sets the table name, the column list
 * and the count and delete-all statements. Only the insert hook writes anything: it maps every
 * field through toContentValues and passes the values to BaseDao's insert. The update and delete
 * hooks return 0 without touching the table, so rows written here are not changed or removed
 * through this class.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.PromoAmount;

import net.sqlcipher.database.SQLiteDatabase;

public class RptCttlDetailPayTable extends BaseDao {

    public static final String COL_RPT_CTTL_DETAIL_PAY_ID = "RPT_CTTL_DETAIL_PAY_ID";
    public static final String COL_RPT_CTTL_PAY_ID = "RPT_CTTL_PAY_ID";
    public static final String COL_PRODUCT_ID = "PRODUCT_ID";
    public static final String COL_QUANTITY_PROMOTION = "QUANTITY_PROMOTION";
    public static final String COL_AMOUNT_PROMOTION = "AMOUNT_PROMOTION";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_SHOP_ID = "SHOP_ID";
    public static final String COL_CREATE_DATE = "CREATE_DATE";

    /**
     * This constant holds the table name, not a column.
     */
    public static final String COL_RPT_CTTL_DETAIL_PAY = "RPT_CTTL_DETAIL_PAY";

    public RptCttlDetailPayTable(SQLiteDatabase mDB) {
        this.tableName = RptCttlDetailPayTable.COL_RPT_CTTL_DETAIL_PAY;
        // SYN_STATE is listed, but toContentValues does not put it, so inserts from this class
        // give it no value from the record.
        this.columns = new String[]{
                RptCttlDetailPayTable.COL_RPT_CTTL_DETAIL_PAY_ID,
                RptCttlDetailPayTable.COL_RPT_CTTL_PAY_ID,
                RptCttlDetailPayTable.COL_PRODUCT_ID,
                RptCttlDetailPayTable.COL_QUANTITY_PROMOTION,
                RptCttlDetailPayTable.COL_AMOUNT_PROMOTION,
                RptCttlDetailPayTable.COL_STAFF_ID,
                RptCttlDetailPayTable.COL_SHOP_ID,
                RptCttlDetailPayTable.COL_CREATE_DATE,
                "SYN_STATE"
        };
        // Appends the table name to the count and delete-all prefixes inherited from BaseDao.
        this.countSql = this.countSql + this.tableName + ";";
        this.deleteSql = this.deleteSql + this.tableName + ";";
        this.database = mDB;
    }

    /**
     * Ham dung de chuyen doi doi tuong PromoAmount sang ContentValues
     *
     * @return gia tri tra ve la 1 ContentValues (1 dong cua bang db)
     */
    private ContentValues toContentValues(PromoAmount row) {
        // All eight fields are copied as they are, with no checks for zero or null values.
        ContentValues value = new ContentValues();
        value.put(RptCttlDetailPayTable.COL_RPT_CTTL_DETAIL_PAY_ID, row.rptCttlDetailPayId);
        value.put(RptCttlDetailPayTable.COL_RPT_CTTL_PAY_ID, row.rptCttlPayId);
        value.put(RptCttlDetailPayTable.COL_PRODUCT_ID, row.productId);
        value.put(RptCttlDetailPayTable.COL_QUANTITY_PROMOTION, row.quantityPromotion);
        value.put(RptCttlDetailPayTable.COL_AMOUNT_PROMOTION, row.amountPromotion);
        value.put(RptCttlDetailPayTable.COL_SHOP_ID, row.shopId);
        value.put(RptCttlDetailPayTable.COL_STAFF_ID, row.staffId);
        value.put(RptCttlDetailPayTable.COL_CREATE_DATE, row.createDate);
        return value;
    }

    /**
     * Ham dung de them 1 dong xuong CSDL
     */
    @Override
    protected long insert(BaseEntity row) {
        // The cast requires a PromoAmount; any other BaseEntity throws ClassCastException here.
        ContentValues value = toContentValues((PromoAmount) row);
        return insert(null, value);
    }

    @Override
    protected long delete(BaseEntity data) {
        return 0;
    }

    @Override
    protected long update(BaseEntity object) {
        return 0;
    }


}
