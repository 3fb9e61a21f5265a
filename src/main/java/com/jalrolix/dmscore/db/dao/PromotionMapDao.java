/*
 * Reads and writes promotion allocation rows for customers and staff in a SQLCipher database: the
 * PROMOTION_CUSTOMER_MAP table (the table this DAO is bound to), its PROMOTION_CUSTOMER_MAP_TEMP
 * copy and PROMOTION_STAFF_MAP. PromoFloor objects go through two ContentValues builders, one for
 * the main table and one for the temp table, before insert or update. The increase and decrease
 * methods build one UPDATE statement each, treating a NULL counter as a starting value. The find
 * methods join the shop map to a customer map and return the first active row or null. The
 * constructor must run first, since every call uses the database it stores.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.PromoFloor;
import com.jalrolix.dmscore.util.DebugLog;

/**
* DAO cho bang PROMOTION_CUSTOMER_MAP
*/
public class PromotionMapDao extends BaseDao {
	/**
	 * Column-name constants shared by all three tables; the staff-map SQL reuses them, so renaming
	 * one changes queries on every table.
	 */
	public static final String promotionCustomerMapTable = "PROMOTION_CUSTOMER_MAP";
	public static final String promotionCustomerMapIdColumn = "PROMOTION_CUSTOMER_MAP_ID";
	public static final String promotionShopMapIdColumn = "PROMOTION_SHOP_MAP_ID";
	public static final String shopIdColumn = "SHOP_ID";
	public static final String customerIdColumn = "CUSTOMER_ID";
	public static final String customerTypeIdColumn = "CUSTOMER_TYPE_ID";
	
	/**
	 * Per-row received counters and their running totals; the increase and decrease methods adjust
	 * them with arithmetic inside SQL.
	 */
	public static final String quantityMaxColumn = "QUANTITY_MAX";
	public static final String quantityReceivedColumn = "QUANTITY_RECEIVED";
	public static final String numMaxColumn = "NUM_MAX";
	public static final String numReceivedColumn = "NUM_RECEIVED";
	public static final String quantityReceivedTotalColumn = "QUANTITY_RECEIVED_TOTAL";
	public static final String numReceivedTotalColumn = "NUM_RECEIVED_TOTAL";
	public static final String amountReceivedTotalColumn = "AMOUNT_RECEIVED_TOTAL";
	public static final String numOrderReceivedColumn = "NUM_ORDER_RECEIVED";
	public static final String numOrderReceivedTotalColumn = "NUM_ORDER_RECEIVED_TOTAL";
	
	public static final String statusColumn = "STATUS";
	public static final String typeColumn = "TYPE";
	public static final String createUserColumn = "CREATE_USER";
	public static final String updateUserColumn = "UPDATE_USER";
	public static final String createDateColumn = "CREATE_DATE";
	public static final String updateDateColumn = "UPDATE_DATE";
	public static final String amountMaxColumn = "AMOUNT_MAX";
	public static final String amountReceivedColumn = "AMOUNT_RECEIVED";

	/**
	 * Binds this DAO to PROMOTION_CUSTOMER_MAP; the inherited insert, update and delete helpers
	 * act on tableName, so the temp and staff tables are reached only through explicit SQL or
	 * explicit table names.
	 */
	public PromotionMapDao(SQLiteDatabase db) {
		tableName = promotionCustomerMapTable;
		// The column list is kept for BaseDao's own use; it omits CUSTOMER_TYPE_ID, NUM_RECEIVED
		// and AMOUNT_RECEIVED.
		columns = new String[] { promotionCustomerMapIdColumn,
				promotionShopMapIdColumn, shopIdColumn, customerIdColumn,
				quantityMaxColumn, quantityReceivedColumn, statusColumn,
				quantityReceivedTotalColumn, numReceivedTotalColumn,
				amountReceivedTotalColumn,
				typeColumn,
				createUserColumn, updateUserColumn, createDateColumn,
				createUserColumn, updateUserColumn };
		// Appends the table name and a semicolon to whatever prefix BaseDao holds in these fields.
		CREATE_TABLE = CREATE_TABLE + tableName + ";";
		DROP_TABLE = DROP_TABLE + tableName + ";";

		// Must be set before any other method runs, since each one goes through this database.
		this.database = db;
	}

	/**
	 * set content values
	*/
	private ContentValues toContentValues(PromoFloor prom) {
		// Maps a PromoFloor to the main-table columns, including QUANTITY_MAX, TYPE and
		// CUSTOMER_TYPE_ID, but none of the *_TOTAL columns, NUM_RECEIVED or AMOUNT_RECEIVED. An
		// update through this map leaves those counters as they are in the row.
		ContentValues editedValues = new ContentValues();
		editedValues.put(promotionCustomerMapIdColumn, prom.promotionCustomerMapId);
		editedValues
				.put(promotionShopMapIdColumn, prom.promotionShopMapId);
		editedValues.put(shopIdColumn, prom.shopId);
		editedValues.put(quantityMaxColumn, prom.quantityMax);

		
		editedValues.put(quantityReceivedColumn, prom.quantityReceived);
		
		editedValues.put(statusColumn, prom.status);
		editedValues.put(typeColumn, prom.type);
		editedValues.put(customerIdColumn, prom.customerId);
		editedValues.put(customerTypeIdColumn, prom.customerTypeId);
		editedValues.put(createUserColumn, prom.createUser);
		editedValues.put(updateUserColumn, prom.updateUser);
		editedValues.put(createDateColumn, prom.createDate);
		editedValues.put(updateDateColumn, prom.updateDate);
		return editedValues;
	}

	// content values cho bang temp
	private ContentValues toTempContentValues(PromoFloor prom) {
		// Maps a PromoFloor to the temp-table columns: the received counters and all four totals,
		// but not QUANTITY_MAX, TYPE or CUSTOMER_TYPE_ID.
		ContentValues editedValues = new ContentValues();
		editedValues.put(promotionCustomerMapIdColumn, prom.promotionCustomerMapId);
		editedValues
				.put(promotionShopMapIdColumn, prom.promotionShopMapId);
		editedValues.put(shopIdColumn, prom.shopId);
		
		editedValues.put(quantityReceivedColumn, prom.quantityReceived);
		editedValues.put(numReceivedColumn, prom.numReceived);
		editedValues.put(amountReceivedColumn, prom.amountReceived);
		// The order counters are read through getters, while the other fields are read directly.
		editedValues.put(numOrderReceivedColumn, prom.getNumOrderReceived());
		                  
		editedValues.put(quantityReceivedTotalColumn, prom.quantityReceivedTotal);
		editedValues.put(numReceivedTotalColumn, prom.numReceivedTotal);
		editedValues.put(amountReceivedTotalColumn, prom.amountReceivedTotal);
		editedValues.put(numOrderReceivedTotalColumn, prom.getNumOrderReceivedTotal());
		
		
		editedValues.put(statusColumn, prom.status);
		editedValues.put(customerIdColumn, prom.customerId);
		editedValues.put(createUserColumn, prom.createUser);
		editedValues.put(updateUserColumn, prom.updateUser);
		editedValues.put(createDateColumn, prom.createDate);
		editedValues.put(updateDateColumn, prom.updateDate);
		return editedValues;
	}
	
	/**
	 * Add promo customer map to temp table
	*/
	public long insertTempCustomerMap(PromoFloor prom) {
		// Writes straight to the temp table through the database field instead of the inherited
		// insert, which targets tableName; it returns SQLite's insert result, the new row id, or
		// -1 on failure.
		return database.insert("PROMOTION_CUSTOMER_MAP_TEMP", null, toTempContentValues(prom));
	}
	
	/**
	 * Add promo customer map
	*/
	public long insertCustomerMap(PromoFloor prom) {
		// Behaves the same as insert(BaseEntity) below but takes a PromoFloor, so no cast is
		// needed.
		return insert(null, toContentValues(prom));
	}
	
	/* (non-Javadoc)
	 * @see com.jalrolix.dmscore.db.dao.BaseDao#insert(com.jalrolix.dmscore.model.BaseEntity)
	 */
	@Override
	public long insert(BaseEntity obj) {
		// The cast fails with ClassCastException for any entity that is not a PromoFloor.
		return insert(null, toContentValues((PromoFloor) obj));
		
	}

	/* (non-Javadoc)
	 * @see com.jalrolix.dmscore.db.dao.BaseDao#update(com.jalrolix.dmscore.model.BaseEntity)
	 */
	@Override
	public long update(BaseEntity obj) {
		// Rewrites every column that toContentValues sets on the row whose
		// PROMOTION_CUSTOMER_MAP_ID matches the entity's id. The id is passed as a bind argument
		// in its String.valueOf form.
		PromoFloor prom = (PromoFloor) obj;
		ContentValues value = toContentValues(prom);
		return update(value, promotionCustomerMapIdColumn + " = ?",
				new String[] { String.valueOf(prom.promotionCustomerMapId) });
	}

	
	/* (non-Javadoc)
	 * @see com.jalrolix.dmscore.db.dao.BaseDao#delete(com.jalrolix.dmscore.model.BaseEntity)
	 */
	@Override
	public long delete(BaseEntity obj) {
		PromoFloor s = (PromoFloor) obj;
		// Deletes by the entity's PROMOTION_CUSTOMER_MAP_ID; other fields of the entity are
		// ignored.
		return delete(promotionCustomerMapIdColumn + " = ?",	new String[] { String.valueOf(s.promotionCustomerMapId) });
	}

	/**
	 *  xoa 1 customer map
	 */
	public int deleteByCustomerMapId(String customerMapId) {
		// The id string is bound as given, so an id that matches no row deletes nothing.
		return delete(promotionCustomerMapIdColumn + " = ?", new String[] {customerMapId});
	}

	/**
	* Tang thong tin quantity customer
	*/
	public boolean increaseCustomerQuantities(long promotionCustomerMapId,
			int quantityOfProduct, int quantityOfStyle, double amount){
		// Adds to the per-row counters QUANTITY_RECEIVED, NUM_RECEIVED and AMOUNT_RECEIVED of one
		// customer map. Each CASE starts a NULL column at the passed amount: with
		// QUANTITY_RECEIVED NULL and quantityOfProduct 3 the result is 3, and with 5 it becomes 8.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append(PromotionMapDao.promotionCustomerMapTable);
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.quantityReceivedColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.quantityReceivedColumn).append(" + ").append(quantityOfProduct)
		.append(" ELSE ").append(" ").append(quantityOfProduct).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.numReceivedColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numReceivedColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.numReceivedColumn).append(" + ").append(quantityOfStyle)
		.append(" ELSE ").append(" ").append(quantityOfStyle).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.amountReceivedColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.amountReceivedColumn).append(" IS NOT NULL ");
		// The double is appended in Java's Double.toString form, such as 1500.0, straight into the
		// SQL text.
		sql.append(" THEN ").append(" ").append(PromotionMapDao.amountReceivedColumn).append(" + ")
		.append(amount).append(" ELSE ").append(amount).append(" END) ");


		sql.append(" WHERE ");
		// The id is concatenated as a number rather than bound; an id that matches no row makes
		// the update a no-op that still returns true.
		sql.append(" ").append(PromotionMapDao.promotionCustomerMapIdColumn).append(" = ").append(promotionCustomerMapId);
		
		// Returns true whenever execSQL does not throw; a failure is logged and rethrown, so false
		// is never returned.
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}

	/**
	 * Tang thong tin quantity staff, update nhung field tong
	*/

	public boolean increaseStaffTotals(long promotionStaffMapId,
			int quantityOfProduct, int quantityOfStyle, double amount) {
		// Same NULL-seeding addition as increaseCustomerQuantities, but on the *_TOTAL columns of
		// PROMOTION_STAFF_MAP, keyed by PROMOTION_STAFF_MAP_ID.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append("PROMOTION_STAFF_MAP");
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" + ").append(quantityOfProduct)
		.append(" ELSE ").append(quantityOfProduct).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.numReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" + ").append(quantityOfStyle)
		.append(" ELSE ").append(" ").append(quantityOfStyle).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.amountReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.amountReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.amountReceivedTotalColumn).append(" + ")
		.append(amount).append(" ELSE ").append(amount).append(" END) ");

		sql.append(" WHERE ");
		sql.append(" ").append("PROMOTION_STAFF_MAP_ID").append(" = ").append(promotionStaffMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}
	
	/**
	 * 	Tăng thông tin quantity customer, update nhung field tong
	 */
	public boolean increaseCustomerTotals(long promotionCustomerMapId,
			int quantityOfProduct, int quantityOfStyle, double amount, int pass) {
		// Adds to the customer map's four running totals, including NUM_ORDER_RECEIVED_TOTAL. A
		// NULL total becomes the passed amount, so with total NULL and pass 1 the total becomes 1,
		// and the next call makes it 2.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append(PromotionMapDao.promotionCustomerMapTable);
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" + ").append(quantityOfProduct)
		.append(" ELSE ").append(" ").append(quantityOfProduct).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.numReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" + ").append(quantityOfStyle)
		.append(" ELSE ").append(" ").append(quantityOfStyle).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.amountReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.amountReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(" ").append(PromotionMapDao.amountReceivedTotalColumn).append(" + ")
		.append(amount).append(" ELSE ").append(amount).append(" END) ");
		
		// pass is added to the order total as given, so passing 0 updates the other totals without
		// counting an order.
		sql.append(", ").append(PromotionMapDao.numOrderReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numOrderReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(" ").append(PromotionMapDao.numOrderReceivedTotalColumn).append(" + ")
		.append(pass).append(" ELSE ").append(pass).append(" END) ");

		sql.append(" WHERE ");
		sql.append(" ").append(PromotionMapDao.promotionCustomerMapIdColumn).append(" = ").append(promotionCustomerMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}

	/**
	 * 	Tăng thông tin quantity staff
	 */
	public boolean increaseStaffQuantities(long promotionStaffMapId,
			int quantityOfProduct, int quantityOfStyle, double amount) {
		// Adds to the per-row counters of one PROMOTION_STAFF_MAP row, using the same NULL-seeding
		// CASE as the customer version.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append("PROMOTION_STAFF_MAP");
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.quantityReceivedColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.quantityReceivedColumn).append(" + ").append(quantityOfProduct)
		.append(" ELSE ").append(quantityOfProduct).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.numReceivedColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numReceivedColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.numReceivedColumn).append(" + ").append(quantityOfStyle)
		.append(" ELSE ").append(" ").append(quantityOfStyle).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.amountReceivedColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.amountReceivedColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.amountReceivedColumn).append(" + ")
		.append(amount).append(" ELSE ").append(amount).append(" END) ");

		sql.append(" WHERE ");
		sql.append(" ").append("PROMOTION_STAFF_MAP_ID").append(" = ").append(promotionStaffMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}

	/**
	 *  Lay 1 promo customer map dang hoat dong qua customerId
	 */
	public PromoFloor findActiveCustomerMap(long customerId, int shopId,
			long promotionShopMapId) throws Exception {
		// Finds the active map row for a customer and shop under one shop-level promotion map. It
		// joins PROMOTION_SHOP_MAP so that the given PROMOTION_SHOP_MAP_ID must exist in the shop
		// map as well. It returns only the customer-map columns (pcm.*).
		StringBuffer sqlObject = new StringBuffer();
		ArrayList<String> paramsObject = new ArrayList<String>();

		sqlObject.append("	SELECT	");
		sqlObject.append("	    pcm.*	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    PROMOTION_SHOP_MAP psm,	");
		sqlObject.append("	    PROMOTION_CUSTOMER_MAP pcm	");
		sqlObject.append("	WHERE	");
		// The 1=1 lets each following condition start with AND.
		sqlObject.append("	    1=1	");
		sqlObject
				.append("	    AND psm.PROMOTION_SHOP_MAP_ID = pcm.PROMOTION_SHOP_MAP_ID	");
		sqlObject.append("	    AND pcm.CUSTOMER_ID = ?	");
		// Numbers are bound as strings; each "?" gets its value from paramsObject in the order
		// they are added, so the appends and the adds must stay paired.
		paramsObject.add(customerId + "");
		sqlObject.append("	    AND pcm.shop_id = ?	");
		paramsObject.add(shopId + "");
		// Only rows with status 1 count as active; rows with any other status are skipped.
		sqlObject.append("	    AND pcm.status = 1	");
		sqlObject.append("	     and psm.PROMOTION_SHOP_MAP_ID = ?	");
		paramsObject.add(promotionShopMapId + "");
		PromoFloor promoFloor = null;
		Cursor c = null;
		try {
			c = rawQuery(sqlObject.toString(), paramsObject);
			if (c != null) {
				// Only the first row is read; if several rows match, the rest are ignored, and no
				// match leaves the result null.
				if (c.moveToFirst()) {
					promoFloor = new PromoFloor();
					promoFloor.readFromCursor(c);
				}
			}
		} catch (Exception ex) {
			DebugLog.errorStackTrace("", ex);
			throw ex;
		} finally {
			// The cursor is closed even when reading throws; a failure on close is only logged, so
			// it cannot hide the original exception or the result.
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}
		}
		return promoFloor;

	}

	/**
	 * Lay 1 promo customer map dang hoat dong trong bang temp qua customerId
	 * 
	 * @throws Exception 
	 */
	public PromoFloor findActiveCustomerMapTemp(long customerId, int shopId,
			long promotionShopMapId) throws Exception {
		// Same query as findActiveCustomerMap, but reads the customer row from
		// PROMOTION_CUSTOMER_MAP_TEMP; the shop map still comes from the main PROMOTION_SHOP_MAP
		// table.
		StringBuffer sqlObject = new StringBuffer();
		ArrayList<String> paramsObject = new ArrayList<String>();

		sqlObject.append("	SELECT	");
		sqlObject.append("	    pcm.*	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    PROMOTION_SHOP_MAP psm,	");
		sqlObject.append("	    PROMOTION_CUSTOMER_MAP_TEMP pcm	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	    1=1	");
		sqlObject
				.append("	    AND psm.PROMOTION_SHOP_MAP_ID = pcm.PROMOTION_SHOP_MAP_ID	");
		sqlObject.append("	    AND pcm.CUSTOMER_ID = ?	");
		paramsObject.add(customerId + "");
		sqlObject.append("	    AND pcm.shop_id = ?	");
		paramsObject.add(shopId + "");
		sqlObject.append("	    AND pcm.status = 1	");
		sqlObject.append("	     and psm.PROMOTION_SHOP_MAP_ID = ?	");
		paramsObject.add(promotionShopMapId + "");
		PromoFloor promoFloor = null;
		Cursor c = null;
		try {
			c = rawQuery(sqlObject.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					promoFloor = new PromoFloor();
					promoFloor.readFromCursor(c);
				}
			}
		} catch (Exception ex) {
			DebugLog.errorStackTrace("", ex);
			throw ex;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("", ex);
				}
			}
		}
		return promoFloor;

	}


	/**
	 * Giam quantity_receive customer
	 */
	public boolean decreaseCustomerQuantity(long promotionCustomerMapId, int numberReceived){
		// Subtracts numberReceived from QUANTITY_RECEIVED with no CASE guard. A NULL column stays
		// NULL, because NULL minus a number is NULL in SQL; 5 minus 2 gives 3, and nothing stops
		// the result from going below zero.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append(PromotionMapDao.promotionCustomerMapTable);
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedColumn)
		.append(" = ").append(PromotionMapDao.quantityReceivedColumn).append(" - ").append(numberReceived);

		sql.append(" WHERE ");
		sql.append(" ").append(PromotionMapDao.promotionCustomerMapIdColumn).append(" = ").append(promotionCustomerMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}
	
	/**
	 * Giam quantity_receive staff
	 * @throws Exception 
	 */
	public boolean decreaseStaffQuantity(long promotionStaffMapId, int numberReceived) throws Exception{
		// Staff counterpart of decreaseCustomerQuantity: it changes only QUANTITY_RECEIVED of one
		// PROMOTION_STAFF_MAP row, with the same NULL behaviour.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append("PROMOTION_STAFF_MAP");
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedColumn)
		.append(" = ").append(PromotionMapDao.quantityReceivedColumn).append(" - ").append(numberReceived);

		sql.append(" WHERE ");
		sql.append(" ").append("PROMOTION_STAFF_MAP_ID").append(" = ").append(promotionStaffMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			// Logs with its own tag and message instead of the plain stack trace used elsewhere,
			// then rethrows.
			DebugLog.errorWithThrowable("decreaseStaffQuantityRecevie", "fail", e);
			throw e;
		}
	}

	/**
	 * Tru total staff
	 */
	public boolean decreaseStaffTotals(long promotionStaffMapId, int quantityOfProduct,
			int quantityOfStyle, double amount) {
		// Subtracts from the three staff totals. Unlike the increase methods, a NULL total becomes
		// 0 instead of a negative seed, so with the total NULL and quantityOfProduct 4 the result
		// is 0, and with 10 it becomes 6.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append("PROMOTION_STAFF_MAP");
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" - ").append(quantityOfProduct)
		.append(" ELSE ").append(0).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.numReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" - ").append(quantityOfStyle)
		.append(" ELSE ").append(" ").append(0).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.amountReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.amountReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.amountReceivedTotalColumn).append(" - ")
		.append(amount).append(" ELSE ").append(" ").append(0).append(" END) ");

		sql.append(" WHERE ");
		sql.append(" ").append("PROMOTION_STAFF_MAP_ID").append(" = ").append(promotionStaffMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}

	/**
	 * Cong total quantity customer trong bang temp
	 */
	public boolean addTempReceivedTotals(long promotionCustomerMapId,
			int quantityOfProduct, int quantityOfStyle, double amount, int pass) {
		// Temp-table counterpart of increaseCustomerTotals: it adds to the four running totals in
		// PROMOTION_CUSTOMER_MAP_TEMP with the same NULL seeding, keyed by
		// PROMOTION_CUSTOMER_MAP_ID.
		StringBuilder sql = new StringBuilder();
		
		sql.append("update ");
		sql.append("PROMOTION_CUSTOMER_MAP_TEMP");
		sql.append(" set ");
		sql.append(PromotionMapDao.quantityReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.quantityReceivedTotalColumn).append(" + ").append(quantityOfProduct)
		.append(" ELSE ").append(" ").append(quantityOfProduct).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.numReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(PromotionMapDao.numReceivedTotalColumn).append(" + ").append(quantityOfStyle)
		.append(" ELSE ").append(" ").append(quantityOfStyle).append(" END) ");
		
		sql.append(", ").append(PromotionMapDao.amountReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.amountReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(" ").append(PromotionMapDao.amountReceivedTotalColumn).append(" + ")
		.append(amount).append(" ELSE ").append(amount).append(" END) ");

		sql.append(", ").append(PromotionMapDao.numOrderReceivedTotalColumn).append(" =  ");
		sql.append(" ( CASE WHEN ").append(PromotionMapDao.numOrderReceivedTotalColumn).append(" IS NOT NULL ");
		sql.append(" THEN ").append(" ").append(PromotionMapDao.numOrderReceivedTotalColumn).append(" + ")
		.append(pass).append(" ELSE ").append(pass).append(" END) ");
		// Also keyed by id alone; if the temp row has not been inserted yet, nothing is updated
		// and the method still returns true.
		sql.append(" WHERE ");
		sql.append(" ").append(PromotionMapDao.promotionCustomerMapIdColumn).append(" = ").append(promotionCustomerMapId);
		
		try {
			execSQL(sql.toString());
			return true;
		} catch(Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}
	}
}
