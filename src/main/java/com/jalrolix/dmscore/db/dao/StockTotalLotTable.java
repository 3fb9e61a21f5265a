/*
 * Reads and updates STOCK_TOTAL_LOT, the per-lot breakdown of STOCK_TOTAL rows, through the
 * database handle and query helpers inherited from BaseDao. The lot queries build SQL text and a
 * parallel list of bind values step by step, so each appended ? must be followed by adding its
 * value, in the same order. getProductLots and hasLotInfo2 run nearly the same join of active
 * stock totals, active lots and PRODUCT. The first returns the rows as PromotionItem objects, and
 * the second reports only whether any exist. getStockLotsForProduct looks up the lots under one
 * known stock total, and update writes changed quantities back by lot id.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ExtraDetail;
import com.jalrolix.dmscore.model.SaleOrderLotDetail;
import com.jalrolix.dmscore.model.report.PromotionItem;
import com.jalrolix.dmscore.util.DebugLog;

/**
 * Table access object bound to one SQLCipher database by its constructor; the column-name
 * constants below serve as ContentValues keys and filter columns.
 */
public class StockTotalLotTable extends BaseDao {

	public StockTotalLotTable(SQLiteDatabase mDB) {
		this.tableName = STOCK_TOTAL_LOT;
		this.database = mDB;
	}

	public static final String STOCK_TOTAL_LOT = "STOCK_TOTAL_LOT";

	public static final String STOCK_TOTAL_LOT_ID = "STOCK_TOTAL_LOT_ID";

	public static final String STOCK_TOTAL_ID = "STOCK_TOTAL_ID";

	public static final String SHOP_ID = "SHOP_ID";

	public static final String WAREHOUSE_ID = "WAREHOUSE_ID";

	public static final String LOT = "LOT";

	public static final String EXPIRY_DATE = "EXPIRY_DATE";

	public static final String QUANTITY = "QUANTITY";

	public static final String AVAILABLE_QUANTITY = "AVAILABLE_QUANTITY";

	public static final String APPROVED_QUANTITY = "APPROVED_QUANTITY";

	public static final String STATUS = "STATUS";

	public static final String CREATE_USER = "CREATE_USER";

	public static final String UPDATE_USER = "UPDATE_USER";

	public static final String CREATE_DATE = "CREATE_DATE";

	public static final String UPDATE_DATE = "UPDATE_DATE";

	/**
	 * Writes nothing and returns 0 for any entity.
	 */
	protected long insert(BaseEntity dto) {
		return 0;
	}

	protected long update(BaseEntity dto) {
		// The cast assumes an ExtraDetail, and any other BaseEntity subtype throws
		// ClassCastException here. The row is matched by stockTotalLotId, and only the four
		// columns from toUpdateValues change. The return value is the result of the inherited
		// update.
		ExtraDetail extArr = (ExtraDetail) dto;

		ContentValues value = toUpdateValues(extArr);
		String filter = STOCK_TOTAL_LOT_ID + " = ?";
		String[] filterArgs = { String.valueOf(extArr.stockTotalLotId) };

		return this.update(value, filter, filterArgs);
	}

	/**
	 * toUpdateValues
	 *
	 * @param DTO
	 * @return: ContentValues
	 */
	public ContentValues toUpdateValues(ExtraDetail DTO) {
		// Sets only quantity, available quantity and the update audit fields. The lot, expiry
		// date, status, shop and warehouse of an existing row stay as they are when these values
		// are applied.
		ContentValues editedValues = new ContentValues();
		editedValues.put(QUANTITY, DTO.quantity);
		editedValues.put(AVAILABLE_QUANTITY, DTO.availableQuantity);
		editedValues.put(UPDATE_USER, DTO.updateUser);
		editedValues.put(UPDATE_DATE, DTO.updateDate);

		return editedValues;
	}


	/**
	 * Deletes nothing and returns 0 for any entity.
	 */
	protected long delete(BaseEntity dto) {
		return 0;
	}

	/**
	 *  getListProductStockTotalLot: lists the stock lots of a product, ordered by expiry date
	 *
	 * @return: List<PromotionItem>
	 * @throws: Exception
	 */
	public List<PromotionItem> getProductLots(String shopId, String stockType,
			String productId) throws Exception {
		// Binds five values in this order: stockType, shopId and productId for STOCK_TOTAL, shopId
		// again for the lot subquery, and productId again for PRODUCT. Returns an empty list,
		// never null, when nothing matches. Query or mapping errors are logged and rethrown.
		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> variables = new ArrayList<String>();

		sqlQuery.append(" SELECT ");
		sqlQuery.append("     stl.ST_QUANTITY AS ST_QUANTITY, ");
		sqlQuery.append("     stl.ST_AVAILABLE_QUANTITY AS ST_AVAILABLE_QUANTITY, ");
		sqlQuery.append("     stl.STOCK_TOTAL_LOT_ID AS STOCK_TOTAL_LOT_ID, ");
		sqlQuery.append("     stl.LOT AS LOT, ");
		sqlQuery.append("     stl.EXPIRY_DATE AS EXPIRY_DATE, ");
		sqlQuery.append("     stl.QUANTITY AS QUANTITY, ");
		sqlQuery.append("     stl.AVAILABLE_QUANTITY AS AVAILABLE_QUANTITY, ");
		sqlQuery.append("     p.CONVFACT AS CONVFACT");
		sqlQuery.append(" FROM ");
		sqlQuery.append("     (SELECT ");
		sqlQuery.append("         st.PRODUCT_ID, ");
		sqlQuery.append("         stl.WAREHOUSE_ID, ");
		sqlQuery.append("         st.ST_QUANTITY, ");
		sqlQuery.append("         st.ST_AVAILABLE_QUANTITY, ");
		sqlQuery.append("         stl.STOCK_TOTAL_LOT_ID, ");
		sqlQuery.append("         stl.LOT, ");
		sqlQuery.append("         stl.EXPIRY_DATE, ");
		sqlQuery.append("         stl.QUANTITY, ");
		sqlQuery.append("         stl.AVAILABLE_QUANTITY ");
		sqlQuery.append("     FROM (");

		sqlQuery.append("        (    SELECT ");
		sqlQuery.append("                 SHOP_ID, ");
		sqlQuery.append("                 PRODUCT_ID, ");
		sqlQuery.append("                 STOCK_TOTAL_ID, ");
		sqlQuery.append("                 WAREHOUSE_ID, ");
		sqlQuery.append("                 QUANTITY AS ST_QUANTITY, ");
		sqlQuery.append("                 AVAILABLE_QUANTITY AS ST_AVAILABLE_QUANTITY ");
		sqlQuery.append("             FROM STOCK_TOTAL st ");
		// Keeps only active stock totals with OBJECT_TYPE 2 and matches OBJECT_ID against the
		// stockType argument. For example, stockType "5" with shop "10" and product "7" selects
		// the active type-2 totals of object 5 for that shop and product.
		sqlQuery.append("             WHERE STATUS = 1 ");
		sqlQuery.append("                 AND OBJECT_TYPE = 2 ");
		sqlQuery.append("                 AND OBJECT_ID = ? ");
		variables.add(stockType);
		sqlQuery.append("                 AND SHOP_ID = ? ");
		variables.add(shopId);
		sqlQuery.append("                 AND PRODUCT_ID= ? ");
		variables.add(productId);
		sqlQuery.append("             ORDER BY STOCK_TOTAL_ID) st ");

		sqlQuery.append("         JOIN ( ");
		sqlQuery.append("             SELECT ");
		sqlQuery.append("                 STOCK_TOTAL_LOT_ID, ");
		sqlQuery.append("                 STOCK_TOTAL_ID, ");
		sqlQuery.append("                 WAREHOUSE_ID, ");
		sqlQuery.append("                 LOT, ");
		// A missing expiry date is returned as an empty string rather than NULL, so each row's
		// EXPIRY_DATE reads as text. Among text values, the empty string orders before any dated
		// lot in the outer ORDER BY.
		sqlQuery.append("                 CASE WHEN EXPIRY_DATE IS NULL THEN '' ELSE EXPIRY_DATE END AS EXPIRY_DATE, ");
		sqlQuery.append("                 QUANTITY, ");
		sqlQuery.append("                 AVAILABLE_QUANTITY ");
		sqlQuery.append("             FROM STOCK_TOTAL_LOT ");
		sqlQuery.append("             WHERE STATUS = 1 AND SHOP_ID = ? ");
		variables.add(shopId);
		sqlQuery.append("             ORDER BY STOCK_TOTAL_ID ");
		// The inner join drops stock totals that have no active lot in the shop, and it drops lots
		// whose total is not among the selected ones.
		sqlQuery.append("         )stl ON stl.STOCK_TOTAL_ID = st.STOCK_TOTAL_ID ");

		// Lots are ordered by expiry date before the product join adds CONVFACT.
		sqlQuery.append("   ) ORDER BY stl.EXPIRY_DATE ) stl ");
		sqlQuery.append(" JOIN ( ");
		sqlQuery.append("     SELECT PRODUCT_ID, CONVFACT ");
		sqlQuery.append("     FROM PRODUCT ");
		sqlQuery.append("     WHERE PRODUCT_ID= ? ");
		variables.add(productId);
		// PRODUCT is filtered to the same productId, so rows survive only if that product row
		// exists; otherwise the result is empty.
		sqlQuery.append(" ) p ON p.PRODUCT_ID = stl.PRODUCT_ID ; ");

		List<PromotionItem> lot = new ArrayList<PromotionItem>();
		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), variables);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Each cursor row becomes one PromotionItem, added in the query's order.
						PromotionItem item = PromotionItem.fromLotCursor(c);
						lot.add(item);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			DebugLog.errorWithThrowable("STOCK_TOTAL_LOT_TABLE", String.format("getListProductStockTotalLot(%s, %s, %s)", shopId, stockType, productId), e);
			// The exception is logged with the three arguments and rethrown, so callers see the
			// failure rather than a partial list.
			throw e;
		} finally {
			// Closing runs on both success and failure. A close error is only logged, so it
			// neither replaces the rethrown exception nor fails a successful read.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.errorWithThrowable("STOCK_TOTAL_LOT_TABLE", String.format("getListProductStockTotalLot(%s, %s, %s)", shopId, stockType, productId), e);
			}
		}
		return lot;
	}

	/**
	 *  hasLotInfo
	 *
	 * @return: boolean
	 * @throws: Exception
	 */
	public boolean hasLotInfo2(String shopId, String stockType,
			String productId) throws Exception {
		// Uses the same five bind values, in the same order, as getProductLots, but wraps the
		// query in SELECT COUNT(*). It returns true only when at least one lot row survives all
		// filters and joins. Here EXPIRY_DATE is not mapped from NULL and rows are ordered by
		// warehouse, neither of which changes the count.
		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> variables = new ArrayList<String>();

		sqlQuery.append(" SELECT ");
		sqlQuery.append("     stl.ST_QUANTITY AS ST_QUANTITY, ");
		sqlQuery.append("     stl.ST_AVAILABLE_QUANTITY AS ST_AVAILABLE_QUANTITY, ");
		sqlQuery.append("     stl.LOT AS LOT, ");
		sqlQuery.append("     stl.EXPIRY_DATE AS EXPIRY_DATE, ");
		sqlQuery.append("     stl.QUANTITY AS QUANTITY, ");
		sqlQuery.append("     stl.AVAILABLE_QUANTITY AS AVAILABLE_QUANTITY, ");
		sqlQuery.append("     p.CONVFACT AS CONVFACT");
		sqlQuery.append(" FROM ");
		sqlQuery.append("     (SELECT ");
		sqlQuery.append("         st.PRODUCT_ID, ");
		sqlQuery.append("         stl.WAREHOUSE_ID, ");
		sqlQuery.append("         st.ST_QUANTITY, ");
		sqlQuery.append("         st.ST_AVAILABLE_QUANTITY, ");
		sqlQuery.append("         stl.LOT, ");
		sqlQuery.append("         stl.EXPIRY_DATE, ");
		sqlQuery.append("         stl.QUANTITY, ");
		sqlQuery.append("         stl.AVAILABLE_QUANTITY ");
		sqlQuery.append("     FROM (");

		sqlQuery.append("        (    SELECT ");
		sqlQuery.append("                 SHOP_ID, ");
		sqlQuery.append("                 PRODUCT_ID, ");
		sqlQuery.append("                 STOCK_TOTAL_ID, ");
		sqlQuery.append("                 WAREHOUSE_ID, ");
		sqlQuery.append("                 QUANTITY AS ST_QUANTITY, ");
		sqlQuery.append("                 AVAILABLE_QUANTITY AS ST_AVAILABLE_QUANTITY ");
		sqlQuery.append("             FROM STOCK_TOTAL st ");
		sqlQuery.append("             WHERE STATUS = 1 ");
		sqlQuery.append("                 AND OBJECT_TYPE = 2 ");
		sqlQuery.append("                 AND OBJECT_ID = ? ");
		variables.add(stockType);
		sqlQuery.append("                 AND SHOP_ID = ? ");
		variables.add(shopId);
		sqlQuery.append("                 AND PRODUCT_ID= ? ");
		variables.add(productId);
		sqlQuery.append("             ORDER BY STOCK_TOTAL_ID) st ");

		sqlQuery.append("         JOIN ( ");
		sqlQuery.append("             SELECT ");
		sqlQuery.append("                 STOCK_TOTAL_LOT_ID, ");
		sqlQuery.append("                 STOCK_TOTAL_ID, ");
		sqlQuery.append("                 WAREHOUSE_ID, ");
		sqlQuery.append("                 LOT, ");
		sqlQuery.append("                 EXPIRY_DATE, ");
		sqlQuery.append("                 QUANTITY, ");
		sqlQuery.append("                 AVAILABLE_QUANTITY ");
		sqlQuery.append("             FROM STOCK_TOTAL_LOT ");
		sqlQuery.append("             WHERE STATUS = 1 AND SHOP_ID = ? ");
		variables.add(shopId);
		sqlQuery.append("             ORDER BY STOCK_TOTAL_ID ");
		sqlQuery.append("         )stl ON stl.STOCK_TOTAL_ID = st.STOCK_TOTAL_ID ");

		sqlQuery.append("   ) ORDER BY stl.WAREHOUSE_ID ) stl ");
		sqlQuery.append(" JOIN ( ");
		sqlQuery.append("     SELECT PRODUCT_ID, CONVFACT ");
		sqlQuery.append("     FROM PRODUCT ");
		sqlQuery.append("     WHERE PRODUCT_ID= ? ");
		variables.add(productId);
		sqlQuery.append(" ) p ON p.PRODUCT_ID = stl.PRODUCT_ID ");

		// The inner query must not end with a semicolon, because it is nested inside parentheses
		// here.
		String SQL = String.format("SELECT COUNT(*) FROM ( %s )", sqlQuery.toString());
		boolean result = false;
		Cursor c = null;
		try {
			c = rawQuery(SQL, variables);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// COUNT(*) yields one row, so the loop body runs once: a count of 3 gives
						// true and a count of 0 gives false. A null or empty cursor leaves result
						// false.
						result = c.getInt(0) > 0;
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			DebugLog.errorWithThrowable("STOCK_TOTAL_LOT_TABLE", String.format("hasLotInfo(%s, %s, %s)", shopId, stockType, productId), e);
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.errorWithThrowable("STOCK_TOTAL_LOT_TABLE", String.format("hasLotInfo(%s, %s, %s)", shopId, stockType, productId), e);
			}
		}

		return result;
	}


	/**
	 * Lay thong tin lo ton cua san pham
	 *
	 * @param shopId
	 * @param stockTotalId
	 * @param productId
	 * @return List<SaleOrderLotDetail>, null if there is no lot
	 */
	public List<SaleOrderLotDetail> getStockLotsForProduct(String shopId,
			String stockTotalId, String productId) throws Exception {
		// Binds shopId, stockTotalId and productId in that order. Unlike getProductLots, it
		// returns null rather than an empty list when no lot matches, so callers must check for
		// null.
		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> variables = new ArrayList<String>();

		sqlQuery.append(" SELECT ");
		sqlQuery.append("     STL.WAREHOUSE_ID           AS WAREHOUSE_ID, ");
		sqlQuery.append("     STL.STOCK_TOTAL_ID         AS STOCK_TOTAL_ID, ");
		sqlQuery.append("     STL.STOCK_TOTAL_LOT_ID     AS STOCK_TOTAL_LOT_ID, ");
		sqlQuery.append("     stl.QUANTITY               AS QUANTITY, ");
		sqlQuery.append("     stl.AVAILABLE_QUANTITY     AS AVAILABLE_QUANTITY, ");
		sqlQuery.append("     stl.LOT                    AS LOT, ");
		sqlQuery.append("     stl.EXPIRY_DATE            AS EXPIRY_DATE, ");

		sqlQuery.append("     p.PRODUCT_ID               AS PRODUCT_ID, ");
		sqlQuery.append("     p.PRODUCT_CODE             AS PRODUCT_CODE, ");
		sqlQuery.append("     p.PRODUCT_NAME             AS PRODUCT_NAME, ");
		sqlQuery.append("     p.CONVFACT             AS CONVFACT ");
		sqlQuery.append(" FROM (");

		sqlQuery.append("             SELECT ");
		sqlQuery.append("                 ST.PRODUCT_ID, ");
		sqlQuery.append("                 STL.STOCK_TOTAL_LOT_ID, ");
		sqlQuery.append("                 STL.STOCK_TOTAL_ID, ");
		sqlQuery.append("                 STL.WAREHOUSE_ID, ");
		sqlQuery.append("                 STL.LOT, ");
		sqlQuery.append("                 CASE WHEN STL.EXPIRY_DATE IS NULL THEN '' ELSE STL.EXPIRY_DATE END AS EXPIRY_DATE, ");
		sqlQuery.append("                 STL.QUANTITY, ");
		sqlQuery.append("                 STL.AVAILABLE_QUANTITY ");
		sqlQuery.append("             FROM STOCK_TOTAL ST, STOCK_TOTAL_LOT STL ");
		sqlQuery.append("             WHERE 1=1 ");
		sqlQuery.append("                 AND ST.STOCK_TOTAL_ID = STL.STOCK_TOTAL_ID ");
		sqlQuery.append("                 AND ST.STATUS = 1  ");
		sqlQuery.append("                 AND STL.STATUS = 1  ");
		// Returns only lots with stock on hand (QUANTITY > 0) in the shop, and both the total and
		// the lot must be active.
		sqlQuery.append("                 AND STL.QUANTITY > 0  ");
		sqlQuery.append("                 AND STL.SHOP_ID = ? ");
		variables.add(shopId);
		sqlQuery.append("                 AND ST.STOCK_TOTAL_ID = ? ");
		variables.add(stockTotalId);
		// Lots come back ordered by expiry date, with a missing date turned into an empty string.
		sqlQuery.append("            ORDER BY stl.EXPIRY_DATE ) stl ");

		sqlQuery.append(" JOIN ( ");
		sqlQuery.append("     SELECT PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT ");
		sqlQuery.append("     FROM PRODUCT ");
		sqlQuery.append("     WHERE PRODUCT_ID = ? ");
		variables.add(productId);
		// The stock total's PRODUCT_ID must equal productId. If stockTotalId belongs to another
		// product, the join yields no rows and the method returns null.
		sqlQuery.append(" ) p ON p.PRODUCT_ID = stl.PRODUCT_ID ");

		List<SaleOrderLotDetail> listStockTotal = null;
		Cursor c = rawQuery(sqlQuery.toString(), variables);
		if (c != null && c.moveToFirst()) {
			listStockTotal = new ArrayList<SaleOrderLotDetail>();
			do {
				SaleOrderLotDetail obj = SaleOrderLotDetail
						.fromStockCursor(c);
				listStockTotal.add(obj);
			} while (c.moveToNext());
			// The cursor is closed after the last row, and the else branch closes a cursor that
			// had no rows.
			c.close();
		} else if (c != null) {
			c.close();
		}

		return listStockTotal;
	}
}
