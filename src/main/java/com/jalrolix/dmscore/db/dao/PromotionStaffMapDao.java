/*
 * Stores and reads promotion staff map rows, plus a few rows in related promotion tables, through
 * the SQLCipher database handle given to the constructor. Rows are written from PromoRuleMatch
 * objects turned into ContentValues in one of two ways: the core fields only, or also the received
 * counters and running totals, which is the form used for PROMOTION_STAFF_MAP_TEMP. Lookups join a
 * map table to PROMOTION_SHOP_MAP, keep only rows with status 1, and return the first match or
 * null. Counter changes are raw UPDATE statements keyed by map id that add to or subtract from the
 * stored values in place instead of rewriting the row.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.PromoFloor;
import com.jalrolix.dmscore.model.PromoRuleMatch;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The constructor sets the table name, column list and database handle, and the inherited helpers
 * called below (insert, update, delete, execSQL, rawQuery) work from them.
 */
public class PromotionStaffMapDao extends BaseDao {
    /**
     * These constants serve both as ContentValues keys and as fragments of the raw SQL built
     * below, so renaming one changes both the writes and the queries.
     */
    public static final String TABLE_NAME = "PROMOTION_STAFF_MAP";
    public static final String PROMOTION_STAFF_MAP_ID_COLUMN = "PROMOTION_STAFF_MAP_ID";
    public static final String PROMOTION_SHOP_MAP_ID_COLUMN = "PROMOTION_SHOP_MAP_ID";
    public static final String SHOP_ID_COLUMN = "SHOP_ID";
    public static final String STAFF_ID_COLUMN = "STAFF_ID";
    public static final String QUANTITY_MAX_COLUMN = "QUANTITY_MAX";
    public static final String QUANTITY_RECEIVED_COLUMN = "QUANTITY_RECEIVED";
    public static final String QUANTITY_RECEIVED_TOTAL_COLUMN = "QUANTITY_RECEIVED_TOTAL";
    public static final String NUM_RECEIVED_COLUMN = "NUM_RECEIVED";
    public static final String NUM_RECEIVED_TOTAL_COLUMN = "NUM_RECEIVED_TOTAL";
    public static final String NUM_MAX_COLUMN = "NUM_MAX";
    public static final String AMOUNT_RECEIVED_COLUMN = "AMOUNT_RECEIVED";
    public static final String AMOUNT_RECEIVED_TOTAL_COLUMN = "AMOUNT_RECEIVED_TOTAL";
    public static final String AMOUNT_MAX_COLUMN = "AMOUNT_MAX";
    public static final String STATUS_COLUMN = "STATUS";
    public static final String TYPE_COLUMN = "TYPE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";

    /**
     * The handle is stored as given, and insertTempStaffMap uses it directly, so it must be open
     * before any method is called.
     */
    public PromotionStaffMapDao(SQLiteDatabase db){
        tableName = TABLE_NAME;
        // This list is handed to BaseDao. toValues and toReceivedValues do not read it, because
        // they set their keys by name.
        columns = new String[]{PROMOTION_STAFF_MAP_ID_COLUMN,PROMOTION_SHOP_MAP_ID_COLUMN,SHOP_ID_COLUMN,STAFF_ID_COLUMN,
                QUANTITY_MAX_COLUMN,QUANTITY_RECEIVED_COLUMN,STATUS_COLUMN,QUANTITY_RECEIVED_TOTAL_COLUMN,
                NUM_RECEIVED_TOTAL_COLUMN,AMOUNT_RECEIVED_TOTAL_COLUMN,TYPE_COLUMN,
                CREATE_USER_COLUMN,UPDATE_USER_COLUMN,CREATE_DATE_COLUMN,CREATE_USER_COLUMN,UPDATE_USER_COLUMN};
        // Appends the table name and a closing semicolon to the clear and drop statements
        // inherited from BaseDao, which this constructor completes.
        clearTableSql += tableName + ";";
        dropTableSql += tableName + ";";
        this.database = db;
    }

    /**
     * Carries ids, shop, staff, maximum and received quantity, status and audit fields. The
     * per-period counts, amounts and running totals are not set, so an update through this map
     * leaves those columns as they were.
     */
    private ContentValues toValues(PromoRuleMatch item){
        ContentValues val = new ContentValues();
        val.put(PROMOTION_STAFF_MAP_ID_COLUMN,item.promotionStaffMapId);
        val.put(PROMOTION_SHOP_MAP_ID_COLUMN,item.promotionShopMapId);
        val.put(SHOP_ID_COLUMN,item.shopId);
        val.put(QUANTITY_MAX_COLUMN,item.quantityMax);
        val.put(QUANTITY_RECEIVED_COLUMN,item.quantityReceived);

        val.put(STATUS_COLUMN,item.status);
        val.put(STAFF_ID_COLUMN,item.staffId);
        val.put(CREATE_USER_COLUMN,item.createUser);
        val.put(UPDATE_USER_COLUMN,item.updateUser);
        val.put(CREATE_DATE_COLUMN,item.createDate);
        val.put(UPDATE_DATE_COLUMN,item.updateDate);
        return val;
    }

    /**
     * Builds the wider map for the temporary table. It carries the received quantity, count and
     * amount together with their running totals, but not the maximum quantity.
     */
    private ContentValues toReceivedValues(PromoRuleMatch item){
        ContentValues val = new ContentValues();
        val.put(PROMOTION_STAFF_MAP_ID_COLUMN,item.promotionStaffMapId);
        val.put(PROMOTION_SHOP_MAP_ID_COLUMN,item.promotionShopMapId);
        val.put(SHOP_ID_COLUMN,item.shopId);
        val.put(QUANTITY_RECEIVED_COLUMN,item.quantityReceived);
        val.put(NUM_RECEIVED_COLUMN,item.numReceived);
        val.put(AMOUNT_RECEIVED_COLUMN,item.amountReceived);

        // Totals are copied as the item holds them. increaseTempStaffReceivedTotal adds to them
        // later inside the database.
        val.put(QUANTITY_RECEIVED_TOTAL_COLUMN,item.quantityReceivedTotal);
        val.put(NUM_RECEIVED_TOTAL_COLUMN,item.numReceivedTotal);
        val.put(AMOUNT_RECEIVED_TOTAL_COLUMN,item.amountReceivedTotal);

        val.put(STATUS_COLUMN,item.status);
        val.put(STAFF_ID_COLUMN,item.staffId);
        val.put(CREATE_USER_COLUMN,item.createUser);
        val.put(UPDATE_USER_COLUMN,item.updateUser);
        val.put(CREATE_DATE_COLUMN,item.createDate);
        val.put(UPDATE_DATE_COLUMN,item.updateDate);
        return val;
    }

    /**
     * Only the core fields are written, so the new row's received counts, amounts and totals are
     * not set by this call.
     */
    public long insertStaffMap(PromoRuleMatch item) {
        ContentValues value = toValues(item);
        return insert(null, value);
    }

    /**
     * The temporary table is not tableName, so the row goes straight through the handle with an
     * explicit table name. SQLiteDatabase.insert returns the new row id, or -1 when the insert
     * fails.
     */
    public long insertTempStaffMap(PromoRuleMatch item) {
        ContentValues value = toReceivedValues(item);
        return database.insert("PROMOTION_STAFF_MAP_TEMP", null, value);
    }

    @Override
    public long delete(BaseEntity baseDto) {
        // The cast throws ClassCastException for any entity that is not a PromoRuleMatch, and
        // insert and update cast the same way.
        PromoRuleMatch objDTO = (PromoRuleMatch) baseDto;
        // The id is turned into text by string concatenation to fill the single ? placeholder, so
        // only the row with that PROMOTION_STAFF_MAP_ID is matched.
        return this.delete(PROMOTION_STAFF_MAP_ID_COLUMN + " = ?", new String[] { "" + objDTO.promotionStaffMapId });
    }

    @Override
    public long insert(BaseEntity baseDto) {
        ContentValues value = this.toValues((PromoRuleMatch) baseDto);
        return this.insert(null, value);
    }

    @Override
    public long update(BaseEntity baseDto) {
        PromoRuleMatch objDTO = (PromoRuleMatch) baseDto;
        // Rewrites the core columns of the row with the item's id, including QUANTITY_RECEIVED.
        // The item should therefore be read after any raw counter UPDATE below, or its older
        // QUANTITY_RECEIVED replaces the newer stored value.
        ContentValues value = this.toValues(objDTO);
        String filter = PROMOTION_STAFF_MAP_ID_COLUMN + " = ?";
        return this.update(value, filter, new String[] { String.valueOf(objDTO.promotionStaffMapId) });
    }

    /**
     * Decreases the received quantity of a customer map row.
     */
    public boolean decreaseCustomerQuantity(long customerStaffId,int quantity){
        // Works on PROMOTION_CUSTOMER_MAP rather than this DAO's table, and matches on
        // PROMOTION_CUSTOMER_MAP_ID even though the parameter is called customerStaffId.
        StringBuilder rawQuery=new StringBuilder();
        rawQuery.append("update PROMOTION_CUSTOMER_MAP set ");
        // Quantity and id are numbers appended straight into the SQL text. For example, a stored
        // QUANTITY_RECEIVED of 10 and a quantity of 3 leave 7, while a negative quantity raises
        // the value. Nothing bounds the result at zero, and a NULL stored value stays NULL,
        // because NULL minus a number is NULL in SQL.
        rawQuery.append("QUANTITY_RECEIVED = QUANTITY_RECEIVED - ").append(quantity);
        rawQuery.append(" WHERE ");
        rawQuery.append(" PROMOTION_CUSTOMER_MAP_ID = ").append(customerStaffId);
        // Success returns true, and a failure is logged and rethrown, so callers never see false
        // and must handle the exception.
        try{
            execSQL(rawQuery.toString());
            return true;
        }catch (Exception e){
           DebugLog.errorStackTrace("",e);
           throw e;
        }
    }

    /**
     * Decreases the received quantity of a staff map row.
     */
    public boolean decreaseStaffQuantity(long staffMapId, int quantity) throws Exception {
        // Applies the same decrement as decreaseCustomerQuantity to this DAO's own table, matched
        // on PROMOTION_STAFF_MAP_ID. For example, a QUANTITY_RECEIVED of 5 with a quantity of 2
        // becomes 3.
        StringBuilder rawQuery=new StringBuilder();
        rawQuery.append("update PROMOTION_STAFF_MAP set ");
        rawQuery.append("QUANTITY_RECEIVED = QUANTITY_RECEIVED - ").append(quantity);
        rawQuery.append(" WHERE ");
        rawQuery.append(" PROMOTION_STAFF_MAP_ID = ").append(staffMapId);
        try{
            execSQL(rawQuery.toString());
            return true;
        }catch (Exception e){
            // The failure is logged under its own tag and then rethrown, so it still reaches the
            // caller.
            DebugLog.errorWithThrowable("decreaseStaffQuantityRecevie","fail",e);
            throw e;
        }
    }


    /**
     * Deletes the staff map row with the given id.
     */
    public int deleteStaffMapById(String staffMapId) {
        // The id string is bound exactly as given, and an id that matches no row deletes nothing.
        return this
                .delete(PROMOTION_STAFF_MAP_ID_COLUMN + " = ?", new String[] { staffMapId });
    }

    /**
     * Finds the active customer map of a customer in a shop for a promotion shop map.
     */
    public PromoFloor findCustomerMap(long shortCode, int shopId,
                                      long promotionShopMapId) throws Exception {
        // The cursor is declared outside the try so the finally block can close it whether the
        // query succeeds, finds nothing or throws.
        Cursor cursor = null;
        PromoFloor item = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();
            // Tabs pad every fragment so adjoining keywords and conditions never run together, and
            // the leading 1=1 lets each later condition begin with AND.
            stringBuffer.append("\tSELECT\t")
                    .append("\t    pcm.*\t").append("\tFROM\t")
                    .append("\t    PROMOTION_SHOP_MAP psm,\t")
                    .append("\t    PROMOTION_CUSTOMER_MAP pcm\t")
                    .append("\tWHERE\t").append("\t    1=1\t")
                    .append("\t    AND psm.PROMOTION_SHOP_MAP_ID = pcm.PROMOTION_SHOP_MAP_ID\t")
                    .append("\t    AND pcm.CUSTOMER_ID = ?\t");
            // Parameters are added in the same order as the ? marks they fill, so moving a
            // condition means moving its params.add with it. Here shortCode is matched against
            // pcm.CUSTOMER_ID.
            params.add(shortCode + "");

            stringBuffer.append("\t    AND pcm.shop_id = ?\t");
            params.add(shopId + "");

            // The query itself drops every row whose status is not 1.
            stringBuffer.append("\t    AND pcm.status = 1\t");

            stringBuffer
                    .append("\t     and psm.PROMOTION_SHOP_MAP_ID = ?\t");
            params.add(promotionShopMapId + "");

            // Selecting pcm.* limits the result to customer map columns, so no same-named shop map
            // column appears in the cursor.
            cursor = rawQuery(
                    stringBuffer.toString(), params);
            // Only the first row is read. The query has no ORDER BY, so if several active rows
            // match, which one comes first is not fixed, and no match leaves item null.
            if (cursor != null && cursor.moveToFirst()) {
                item = new PromoFloor();
                item.readFromCursor(cursor);
            }
        } catch (Exception e) {
            // Query errors are rethrown rather than turned into a null result, so null only means
            // that no active row matched.
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            // A failure while closing is only logged, so it cannot replace the returned item or
            // the exception already being thrown.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return item;
    }

    /**
     * Finds the active staff map of a staff in a shop for a promotion shop map.
     */
    public PromoRuleMatch findStaffMap(
            int shortCode,
            int shopId,
            long promotionShopMapId) {
        Cursor cursor = null;
        PromoRuleMatch item = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();
            // Unlike the other two lookups, this one selects * over both tables. The cursor
            // therefore also carries every PROMOTION_SHOP_MAP column, including a second
            // PROMOTION_SHOP_MAP_ID, for initFromCursor to read.
            stringBuffer.append("\tSELECT\t")
                    .append("\t    *\t").append("\tFROM\t")
                    .append("\t    PROMOTION_SHOP_MAP psm,\t")
                    .append("\t    " + TABLE_NAME + " pcm\t")
                    .append("\tWHERE\t").append("\t    1=1\t")
                    .append("\t    AND psm.PROMOTION_SHOP_MAP_ID = pcm.PROMOTION_SHOP_MAP_ID\t")
                    .append("\t    AND pcm." + STAFF_ID_COLUMN + " = ?\t");
            // Here shortCode is matched against pcm.STAFF_ID, and the parameters follow the ?
            // marks in order: staff id, shop id, then shop map id.
            params.add(shortCode + "");

            stringBuffer.append("\t    AND pcm.shop_id = ?\t");
            params.add(shopId + "");

            stringBuffer.append("\t    AND pcm.status = 1\t");

            stringBuffer
                    .append("\t     and psm.PROMOTION_SHOP_MAP_ID = ?\t");
            params.add(promotionShopMapId + "");

            cursor = rawQuery(
                    stringBuffer.toString(), params);
            // Returns null when no active staff map exists for that staff, shop and promotion shop
            // map.
            if (cursor != null && cursor.moveToFirst()) {
                item = new PromoRuleMatch();
                item.initFromCursor(cursor);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return item;
    }

    /**
     * Same as findStaffMap, but reads from the temporary staff map table.
     */
    public PromoRuleMatch findTempStaffMap(
            int shortCode,
            int shopId,
            long promotionShopMapId) {
        Cursor cursor = null;
        PromoRuleMatch item = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();
            // Uses the same filters and parameter order as findStaffMap, but reads
            // PROMOTION_STAFF_MAP_TEMP and returns only that table's columns through pcm.*.
            stringBuffer.append("\tSELECT\t")
                    .append("\t    pcm.*\t").append("\tFROM\t")
                    .append("\t    PROMOTION_SHOP_MAP psm,\t")
                    .append("\t    PROMOTION_STAFF_MAP_TEMP pcm\t")
                    .append("\tWHERE\t").append("\t    1=1\t")
                    .append("\t    AND psm.PROMOTION_SHOP_MAP_ID = pcm.PROMOTION_SHOP_MAP_ID\t")
                    .append("\t    AND pcm." + STAFF_ID_COLUMN + " = ?\t");
            params.add(shortCode + "");

            stringBuffer.append("\t    AND pcm.shop_id = ?\t");
            params.add(shopId + "");

            stringBuffer.append("\t    AND pcm.status = 1\t");

            stringBuffer
                    .append("\t     and psm.PROMOTION_SHOP_MAP_ID = ?\t");
            params.add(promotionShopMapId + "");

            cursor = rawQuery(
                    stringBuffer.toString(), params);
            if (cursor != null && cursor.moveToFirst()) {
                item = new PromoRuleMatch();
                item.initFromCursor(cursor);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return item;
    }

    /**
     * Adds to the received totals of a staff map row.
     */
    public boolean increaseStaffReceivedTotal(long staffMapId, int quantity, int numReceived, double amount){
        // Changes the running totals, not the per-period columns, and all three change in one
        // UPDATE statement.
        StringBuilder rawQuery = new StringBuilder();
        rawQuery.append("update " + TABLE_NAME + " set ");
        // The CASE treats a NULL total as zero. With a quantity of 4, a NULL total becomes 4 and a
        // total of 6 becomes 10; a plain addition would leave NULL as NULL.
        rawQuery.append(QUANTITY_RECEIVED_TOTAL_COLUMN + " =  ")
                .append(" ( CASE WHEN " + QUANTITY_RECEIVED_TOTAL_COLUMN + " IS NOT NULL ")
                .append(" THEN " + QUANTITY_RECEIVED_TOTAL_COLUMN + " + ").append(quantity)
                .append(" ELSE  ").append(quantity).append(" END) ");

        rawQuery.append(", " + NUM_RECEIVED_TOTAL_COLUMN + " =  ")
                .append(" ( CASE WHEN " + NUM_RECEIVED_TOTAL_COLUMN + " IS NOT NULL ")
                .append(" THEN " + NUM_RECEIVED_TOTAL_COLUMN + " + ").append(numReceived)
                .append(" ELSE  ").append(numReceived).append(" END) ");

        // The amount is written in Java's double-to-text form, so 12.5 appears as 12.5 in the SQL,
        // and the same NULL rule applies.
        rawQuery.append(", " + AMOUNT_RECEIVED_TOTAL_COLUMN + " =  ")
                .append(" ( CASE WHEN " + AMOUNT_RECEIVED_TOTAL_COLUMN + " IS NOT NULL ")
                .append(" THEN  " + AMOUNT_RECEIVED_TOTAL_COLUMN + " + ").append(amount)
                .append(" ELSE ").append(amount).append(" END) ");

        rawQuery.append(" WHERE ");
        // Only the row with this id changes. An id that matches nothing updates no rows and still
        // returns true.
        rawQuery.append(" " + PROMOTION_STAFF_MAP_ID_COLUMN + " = ").append(staffMapId);

        try {
            execSQL(rawQuery.toString());
            return true;
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        }
    }

    /**
     * Adds to the received values of a customer map row.
     */
    public boolean increaseCustomerReceived(long customerMapId, int quantity, int numReceived, double amount){
        // Adds to the per-period columns of PROMOTION_CUSTOMER_MAP. Adding 2 and then calling
        // decreaseCustomerQuantity with 2 takes a stored 5 to 7 and back to 5, but takes a NULL
        // value to 2 and then to 0.
        StringBuilder rawQuery = new StringBuilder();
        rawQuery.append("update PROMOTION_CUSTOMER_MAP set ");
        rawQuery.append("QUANTITY_RECEIVED =  ")
                .append(" ( CASE WHEN QUANTITY_RECEIVED IS NOT NULL ")
                .append(" THEN QUANTITY_RECEIVED + ").append(quantity)
                .append(" ELSE  ").append(quantity).append(" END) ");

        rawQuery.append(", NUM_RECEIVED =  ")
                .append(" ( CASE WHEN NUM_RECEIVED IS NOT NULL ")
                .append(" THEN NUM_RECEIVED + ").append(numReceived)
                .append(" ELSE  ").append(numReceived).append(" END) ");

        rawQuery.append(", AMOUNT_RECEIVED =  ")
                .append(" ( CASE WHEN AMOUNT_RECEIVED IS NOT NULL ")
                .append(" THEN  AMOUNT_RECEIVED + ").append(amount)
                .append(" ELSE ").append(amount).append(" END) ");

        rawQuery.append(" WHERE ");
        rawQuery.append(" PROMOTION_CUSTOMER_MAP_ID = ").append(customerMapId);

        try {
            execSQL(rawQuery.toString());
            return true;
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        }
    }

    /**
     * Adds to the received values of a staff map row.
     */
    public boolean increaseStaffReceived(long staffMapId, int quantity, int numReceived, double amount){
        // Adds to this table's per-period columns. decreaseStaffQuantity only subtracts from
        // QUANTITY_RECEIVED, so NUM_RECEIVED and AMOUNT_RECEIVED are not reduced by it.
        StringBuilder rawQuery=new StringBuilder();
        rawQuery.append("update " + TABLE_NAME + " set ");
        rawQuery.append(QUANTITY_RECEIVED_COLUMN + " =  ")
                .append(" ( CASE WHEN " + QUANTITY_RECEIVED_COLUMN + " IS NOT NULL ")
                .append(" THEN " + QUANTITY_RECEIVED_COLUMN + " + ").append(quantity).append(" ELSE ")
                .append(quantity).append(" END) ");

        rawQuery.append(", " + NUM_RECEIVED_COLUMN + " =  ")
                .append(" ( CASE WHEN " + NUM_RECEIVED_COLUMN + " IS NOT NULL ")
                .append(" THEN " + NUM_RECEIVED_COLUMN + " + ").append(numReceived).append(" ELSE  ")
                .append(numReceived).append(" END) ");

        rawQuery.append(", " + AMOUNT_RECEIVED_COLUMN + " =  ")
                .append(" ( CASE WHEN " + AMOUNT_RECEIVED_COLUMN + " IS NOT NULL ")
                .append(" THEN " + AMOUNT_RECEIVED_COLUMN + " + ").append(amount)
                .append(" ELSE ").append(amount)
                .append(" END) ");
        rawQuery.append(" WHERE ");
        rawQuery.append(" " + PROMOTION_STAFF_MAP_ID_COLUMN + " = ").append(staffMapId);

        try{
            execSQL(rawQuery.toString());
            return true;
        }catch (Exception e){
           DebugLog.errorStackTrace("",e);
           throw e;
        }
    }

    /**
     * Adds to the received totals of a row in the temporary staff map table.
     */
    public boolean increaseTempStaffReceivedTotal(long staffMapId, int quantity, int numReceived, double amount){
        // Performs the same totals update as increaseStaffReceivedTotal on the temporary table,
        // matching the PROMOTION_STAFF_MAP_ID that insertTempStaffMap copied in from the item.
        StringBuilder rawQuery = new StringBuilder();
        rawQuery.append("update PROMOTION_STAFF_MAP_TEMP set ");
        rawQuery.append(QUANTITY_RECEIVED_TOTAL_COLUMN + " =  ")
                .append(" ( CASE WHEN " + QUANTITY_RECEIVED_TOTAL_COLUMN + " IS NOT NULL ")
                .append(" THEN " + QUANTITY_RECEIVED_TOTAL_COLUMN + " + ").append(quantity)
                .append(" ELSE  ").append(quantity).append(" END) ");

        rawQuery.append(", " + NUM_RECEIVED_TOTAL_COLUMN + " =  ")
                .append(" ( CASE WHEN " + NUM_RECEIVED_TOTAL_COLUMN + " IS NOT NULL ")
                .append(" THEN " + NUM_RECEIVED_TOTAL_COLUMN + " + ").append(numReceived)
                .append(" ELSE  ").append(numReceived).append(" END) ");

        rawQuery.append(", " + AMOUNT_RECEIVED_TOTAL_COLUMN + " =  ")
                .append(" ( CASE WHEN " + AMOUNT_RECEIVED_TOTAL_COLUMN + " IS NOT NULL ")
                .append(" THEN  " + AMOUNT_RECEIVED_TOTAL_COLUMN + " + ").append(amount)
                .append(" ELSE ").append(amount).append(" END) ");

        rawQuery.append(" WHERE ");
        rawQuery.append(" " + PROMOTION_STAFF_MAP_ID_COLUMN + " = ").append(staffMapId);

        try {
            execSQL(rawQuery.toString());
            return true;
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        }
    }
}
