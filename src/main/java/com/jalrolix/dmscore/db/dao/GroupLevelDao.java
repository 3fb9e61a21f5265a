/*
 * Reads promotion group levels from the encrypted SQLite database and turns the rows into
 * GroupLevel objects, either flat or as root levels holding their sub-levels and product details.
 * Each query method builds its SQL with positional "?" markers, binds string parameters in the
 * same order, and walks the cursor once, closing it in a finally block and rethrowing any failure
 * after logging it. The tree readers rely on the ORDER BY and on per-parent id lookups so that the
 * many rows produced by the joins fold back into one object per level. sortByMinQuantityDesc works
 * on lists built by getGroupLevelPairs or getGroupLevelTreeWithDetails, whose entries carry
 * sub-levels.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.GroupLevel;
import com.jalrolix.dmscore.model.GroupLevelDetail;
import com.jalrolix.dmscore.model.GroupLevelMapping;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import android.util.LongSparseArray;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access for GROUP_LEVEL rows; the table name, column list and database handle are set into
 * fields inherited from BaseDao by the constructor, while every query below writes its own SQL
 * against GROUP_LEVEL, GROUP_LEVEL_DETAIL and related tables.
 */
public class GroupLevelDao extends BaseDao {
	public static final String GROUP_LEVEL_ID_COLUMN = "GROUP_LEVEL_ID";
	public static final String PRODUCT_GROUP_ID_COLUMN = "PRODUCT_GROUP_ID";
	public static final String GROUP_TEXT_COLUMN = "GROUP_TEXT";
	public static final String ORDER_NUMBER_COLUMN = "ORDER_NUMBER";
	public static final String HAS_PRODUCT_COLUMN = "HAS_PRODUCT";
	public static final String MIN_QUANTITY_COLUMN = "MIN_QUANTITY";
	public static final String MAX_QUANTITY_COLUMN = "MAX_QUANTITY";
	public static final String MIN_AMOUNT_COLUMN = "MIN_AMOUNT";
	public static final String MAX_AMOUNT_COLUMN = "MAX_AMOUNT";
	public static final String PROMOTION_PERCENT_COLUMN = "PROMOTION_PERCENT";
	public static final String STATUS_COLUMN = "STATUS";
	public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
	public static final String CREATE_USER_COLUMN = "CREATE_USER";
	public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
	public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
	private static final String GROUP_LEVEL_TABLE_NAME = "GROUP_LEVEL_TABLE";

	/**
	 * Column names used by other code that reads detail or product rows; no query in this class
	 * refers to them.
	 */
	public static final String VALUE_COLUMN = "value";
	public static final String IS_REQUIRED_COLUMN = "IS_REQUIRED";
	public static final String PRODUCT_NAME_COLUMN = "product_name";

	public GroupLevelDao(SQLiteDatabase db) {
		// The column array is the set the base class uses for its generic table operations; it
		// includes the literal "SYN_STATE" alongside the named constants and leaves out the
		// quantity and amount columns.
		tableName = GROUP_LEVEL_TABLE_NAME;
		columns = new String[]{
				GROUP_LEVEL_ID_COLUMN
				, PRODUCT_GROUP_ID_COLUMN
				, GROUP_TEXT_COLUMN
				, ORDER_NUMBER_COLUMN
				, HAS_PRODUCT_COLUMN
				, PROMOTION_PERCENT_COLUMN
				, STATUS_COLUMN
				, CREATE_USER_COLUMN
				, UPDATE_USER_COLUMN
				, CREATE_DATE_COLUMN
				, UPDATE_DATE_COLUMN
				, "SYN_STATE"
		};
		// Appends the table name and a terminating semicolon to statement prefixes held by the
		// base class, so this must run after tableName is assigned.
		tableQuery += tableName + ";";
		tableStatement += tableName + ";";
		this.database = db;
	}

	/**
	 * Pairs each active sale level with the active promo level it maps to, for one promotion
	 * program; only the two level ids of each row are copied into the result, and an empty list is
	 * returned when nothing matches.
	 */
	public ArrayList<GroupLevelMapping> getLevelMappings(String promotionProgramId){
		ArrayList<GroupLevelMapping> result = new ArrayList<>();
		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		sqlQuery.append("select gm.group_mapping_id mapId, ");
		sqlQuery.append("glmua.group_level_code levelCode, ");
		sqlQuery.append("glmua.order_number stt, ");
		sqlQuery.append("glmua.group_level_id levelMuaId, ");
		sqlQuery.append("glkm.group_level_id levelKMId, ");
		sqlQuery.append("gm.sale_group_id groupMuaId, ");
		sqlQuery.append("gm.promo_group_id groupKMId ");

		sqlQuery.append("from group_level glmua ");
		// Both joins filter on status = 1, so a mapping is dropped if the mapping itself or either
		// of its two levels is inactive.
		sqlQuery.append("inner join group_mapping gm on glmua.group_level_id = gm.sale_group_level_id and glmua.status = 1 and gm.status = 1 ");
		sqlQuery.append("inner join group_level glkm on glkm.group_level_id = gm.promo_group_level_id and glkm.status = 1 ");
		// The sale side must belong to a product group of GROUP_TYPE 1 and the promo side to one
		// of GROUP_TYPE 2 in the same program.
		sqlQuery.append(" where gm.sale_group_id in (");
		sqlQuery.append("select product_group_id");
		sqlQuery.append(" from product_group ");
		sqlQuery.append("where promotion_program_id = ? and GROUP_TYPE = 1 ");
		// The program id is bound twice, once for each subquery marker, in the order the markers
		// appear; for program "P1" the parameter list becomes ["P1", "P1"].
		params.add(promotionProgramId);
		sqlQuery.append(") ");
		sqlQuery.append(" and gm.promo_group_id in (");
		sqlQuery.append("select product_group_id");
		sqlQuery.append(" from product_group ");
		sqlQuery.append("where promotion_program_id = ? and GROUP_TYPE = 2 )");
		params.add(promotionProgramId);


		Cursor c = null;

		try {
			c = this.rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				GroupLevelMapping item;
				do {
					item = new GroupLevelMapping();
					item.setSaleLevelId(CursorUtils.getInt(c,"levelMuaId"));
					item.setPromoLevelId(CursorUtils.getInt(c,"levelKMId"));
					result.add(item);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			// The rethrow needs no throws clause because the try body can only raise unchecked
			// exceptions.
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		return result;
	}

	/**
	 * Returns the active level with the given id inside the given product group; when no row
	 * matches, the caller gets a fresh, unfilled GroupLevel rather than null.
	 */
	public GroupLevel getGroupLevelInfo(long productGroupId, long saleLevelId) {

		GroupLevel groupLevel = new GroupLevel();

		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> params = new ArrayList<>();
		sqlQuery.append("SELECT * FROM GROUP_LEVEL GL ");
		sqlQuery.append("\tWHERE 1 = 1 ");
		sqlQuery.append("\t\tAND GL.STATUS = 1 ");
		sqlQuery.append("\t\tAND GL.GROUP_LEVEL_ID = ? ");
		// Parameters follow marker order: level id first, then product group id.
		params.add(String.valueOf(saleLevelId));
		sqlQuery.append("\t\tAND GL.PRODUCT_GROUP_ID = ? ");
		params.add(String.valueOf(productGroupId));

		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {

				// Only the first row is read; the id filter makes at most one row expected.
				groupLevel.fromCursor(c);

			}
		}catch (Exception e) {
			DebugLog.debug("getGroupLevelInfo: ",e.toString());
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		return groupLevel;
	}


	/**
	 * Builds a single root level with its active child levels and, for children whose HAS_PRODUCT
	 * is 1, their active product details, all from one joined query.
	 */
	public GroupLevel getGroupLevelTree(long productGroupId, long groupLevelId) throws Exception {

		GroupLevel groupLevelResult = new GroupLevel();

		ArrayList<GroupLevel> results = new ArrayList<>();

		// Keyed by parent level id so that repeated rows for the same parent reuse one object
		// instead of creating duplicates.
		LongSparseArray groupLevelMap = new LongSparseArray<>();

		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<>();
		sqlQuery.append("\tSELECT\t");
		sqlQuery.append("\t    GLP.GROUP_LEVEL_ID GROUP_LEVEL_ID_P,\t");
		sqlQuery.append("\t    GLP.ORDER_NUMBER ORDER_NUMBER_P,\t");
		sqlQuery.append("\t    GLP.MIN_QUANTITY MIN_QUANTITY_P,\t");
		sqlQuery.append("\t    GLP.MAX_QUANTITY MAX_QUANTITY_P   ,\t");
		sqlQuery.append("\t    GLP.MIN_AMOUNT MIN_AMOUNT_P,\t");
		sqlQuery.append("\t    GLP.MAX_AMOUNT MAX_AMOUNT_P,\t");
		sqlQuery.append("\t    GLP.HAS_PRODUCT HAS_PRODUCT_P  ,\t");
		sqlQuery.append("\t    GLC.GROUP_LEVEL_ID GROUP_LEVEL_ID_C,\t");
		sqlQuery.append("\t    GLC.ORDER_NUMBER ORDER_NUMBER_C,\t");
		sqlQuery.append("\t    GLC.MIN_QUANTITY MIN_QUANTITY_C,\t");
		sqlQuery.append("\t    GLC.MAX_QUANTITY MAX_QUANTITY_C   ,\t");
		sqlQuery.append("\t    GLC.MIN_AMOUNT MIN_AMOUNT_C,\t");
		sqlQuery.append("\t    GLC.MAX_AMOUNT MAX_AMOUNT_C,\t");
		sqlQuery.append("\t    GLC.PROMOTION_PERCENT PROMOTION_PERCENT_C,\t");
		sqlQuery.append("\t    GLC.HAS_PRODUCT HAS_PRODUCT_C  ,\t");
		sqlQuery.append("\t    GLD.GROUP_LEVEL_ID,\t");
		sqlQuery.append("\t    GLD.GROUP_LEVEL_DETAIL_ID,\t");
		sqlQuery.append("\t    GLD.PRODUCT_ID,\t");
		sqlQuery.append("\t    GLD.VALUE_TYPE,\t");
		sqlQuery.append("\t    GLD.VALUE,\t");
		sqlQuery.append("\t    GLD.IS_REQUIRED ,\t");
		// The correlated subquery supplies each detail's active product code, used below as the
		// final sort key.
		sqlQuery.append("\t    (SELECT\t");
		sqlQuery.append("\t        PRODUCT_CODE\t");
		sqlQuery.append("\t    FROM\t");
		sqlQuery.append("\t        PRODUCT\t");
		sqlQuery.append("\t    WHERE\t");
		sqlQuery.append("\t        STATUS = 1\t");
		sqlQuery.append("\t        AND PRODUCT_ID = GLD.PRODUCT_ID) PRODUCT_CODE\t");
		sqlQuery.append("\tFROM\t");
		sqlQuery.append("\t    GROUP_LEVEL GLP,\t");
		sqlQuery.append("\t    GROUP_LEVEL GLC\t");
		// The left join keeps a child level that has no active details, producing one row for it
		// with empty detail columns.
		sqlQuery.append("\tLEFT JOIN\t");
		sqlQuery.append("\t    GROUP_LEVEL_DETAIL GLD\t");
		sqlQuery.append("\t        ON GLC.GROUP_LEVEL_ID = GLD.GROUP_LEVEL_ID\t");
		sqlQuery.append("\t        AND GLD.STATUS = 1\t");
		sqlQuery.append("\tWHERE\t");
		sqlQuery.append("\t    1 = 1\t");
		// Roots are levels without a parent; the implicit join of GLP and GLC then keeps only rows
		// where GLC is a direct active child of that root, so a root with no active children
		// yields no rows at all.
		sqlQuery.append("\t    AND GLP.PARENT_GROUP_LEVEL_ID IS NULL\t");
		sqlQuery.append("\t    AND GLP.PRODUCT_GROUP_ID = ?\t");
		params.add(String.valueOf(productGroupId));
		// Fixing the root id means results can hold at most one parent.
		sqlQuery.append("\t    AND GLP.GROUP_LEVEL_ID =  ?\t");
		params.add(String.valueOf(groupLevelId));
		sqlQuery.append("\t    AND GLC.PARENT_GROUP_LEVEL_ID = GLP.GROUP_LEVEL_ID\t");
		sqlQuery.append("\t    AND GLP.STATUS = 1\t");
		sqlQuery.append("\t    AND GLC.STATUS = 1\t");
		sqlQuery.append("\tORDER BY\t");
		sqlQuery.append("\t    GLP.ORDER_NUMBER,\t");
		sqlQuery.append("\t    GLC.ORDER_NUMBER,\t");
		// Required details sort first within each child, then by product code, so each child's
		// detail list is filled in that order.
		sqlQuery.append("\t    GLD.IS_REQUIRED DESC,\t");
		sqlQuery.append("\t    PRODUCT_CODE;\t");


		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					long glPID = CursorUtils.getLong(c, GroupLevelDao.GROUP_LEVEL_ID_COLUMN + "_P");
					long glCID = CursorUtils.getLong(c, GroupLevelDao.GROUP_LEVEL_ID_COLUMN + "_C");

					// A new object is built on every row but replaced by the stored one when this
					// parent was already seen.
					GroupLevel glp = new GroupLevel();
					// Example: root 10 with child 11 having two details and child 12 having one
					// gives three rows; the first creates 10 and 11, the second finds both and
					// only adds a detail, the third finds 10 and creates 12.
					if (groupLevelMap.get(glPID) == null) {
						glp.groupLevelId = glPID;
						glp.orderNumber = CursorUtils.getInt(c, GroupLevelDao.ORDER_NUMBER_COLUMN + "_P");
						glp.minQuantity = CursorUtils.getDouble(c, GroupLevelDao.MIN_QUANTITY_COLUMN + "_P");
						glp.maxQuantity = CursorUtils.getDouble(c, GroupLevelDao.MAX_QUANTITY_COLUMN + "_P");
						glp.minAmount = CursorUtils.getLong(c, GroupLevelDao.MIN_AMOUNT_COLUMN + "_P");
						glp.maxAmount = CursorUtils.getLong(c, GroupLevelDao.MAX_AMOUNT_COLUMN + "_P");
						glp.hasProduct = CursorUtils.getInt(c, GroupLevelDao.HAS_PRODUCT_COLUMN + "_P");

						results.add(glp);
						groupLevelMap.put(glPID, glp);
					} else {
						glp = (GroupLevel) groupLevelMap.get(glPID);
					}

					GroupLevel glc = new GroupLevel();
					// Children are deduplicated per parent through subLevelsById, while subLevels
					// keeps them in query order for callers.
					if(glp.subLevelsById.get(glCID) == null) {
						glc.groupLevelId = glCID;
						glc.orderNumber = CursorUtils.getInt(c, GroupLevelDao.ORDER_NUMBER_COLUMN + "_C");
						glc.minQuantity = CursorUtils.getDouble(c, GroupLevelDao.MIN_QUANTITY_COLUMN + "_C");
						glc.maxQuantity = CursorUtils.getDouble(c, GroupLevelDao.MAX_QUANTITY_COLUMN + "_C");
						glc.minAmount = CursorUtils.getLong(c, GroupLevelDao.MIN_AMOUNT_COLUMN + "_C");
						glc.maxAmount = CursorUtils.getLong(c, GroupLevelDao.MAX_AMOUNT_COLUMN + "_C");
						glc.promotionPercent= CursorUtils.getDouble(c, GroupLevelDao.PROMOTION_PERCENT_COLUMN + "_C");
						glc.hasProduct = CursorUtils.getInt(c, GroupLevelDao.HAS_PRODUCT_COLUMN + "_C");

						glp.subLevels.add(glc);
						glp.subLevelsById.put(glCID, glc);
					}else {
						glc = glp.subLevelsById.get(glCID);
					}

					// Detail columns are read only when the child itself is flagged as having
					// products; otherwise the row only contributes the level objects.
					if (glc.hasProduct == 1) {
						GroupLevelDetail gld = new GroupLevelDetail();
						gld.fromCursor(c);
						glc.groupLevelDetails.add(gld);
					}
				} while (c.moveToNext());
			}
		}catch (Exception e) {
			DebugLog.debug("getGroupLevelsOfProductGroup3: ", e.toString());
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		// With no rows, the empty GroupLevel created at the start is returned instead of null.
		if(results.size() > 0){
			groupLevelResult = results.get(0);
		}


		return groupLevelResult;
	}

	/**
	 * Returns a flat list of active levels of one product group whose HAS_PRODUCT equals the given
	 * flag, each carrying the detail rows read with it, in ORDER_NUMBER order; sub-levels are not
	 * filled.
	 */
	public ArrayList<GroupLevel> getGroupLevelsByProductGroup(long productGroupId, int hasProduct) {

		ArrayList<GroupLevel> results = new ArrayList<>();

		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> params = new ArrayList<>();
		sqlQuery.append("SELECT GL.GROUP_LEVEL_ID, GL.ORDER_NUMBER, GL.MIN_QUANTITY, GL.MAX_QUANTITY ");
		sqlQuery.append("\t   , GL.MIN_AMOUNT, GL.MAX_AMOUNT, GL.HAS_PRODUCT ");
		// Only GL's GROUP_LEVEL_ID is selected under that name, so the level id is present even on
		// rows where the left join found no detail.
		sqlQuery.append("\t   , GLD.GROUP_LEVEL_DETAIL_ID, GLD.PRODUCT_ID, GLD.VALUE_TYPE, GLD.VALUE, GLD.IS_REQUIRED ");
		sqlQuery.append("FROM GROUP_LEVEL GL ");
		sqlQuery.append("\tLEFT JOIN GROUP_LEVEL_DETAIL GLD ON GL.GROUP_LEVEL_ID = GLD.GROUP_LEVEL_ID");
		sqlQuery.append("\t\t\tAND GLD.STATUS = 1 ");
		sqlQuery.append("\tWHERE 1 = 1 ");
		sqlQuery.append("\t\t\tAND GL.PRODUCT_GROUP_ID = ? ");
		params.add(String.valueOf(productGroupId));
		sqlQuery.append("\t\t\tAND GL.HAS_PRODUCT = ? ");
		params.add(String.valueOf(hasProduct));
		sqlQuery.append("\t\t\tAND GL.STATUS = 1 ");
		// Ordering by ORDER_NUMBER keeps rows of one level adjacent and puts required details
		// first within it.
		sqlQuery.append("\tORDER BY GL.ORDER_NUMBER, GLD.IS_REQUIRED DESC ");

		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					GroupLevelDetail groupLevelDetail = new GroupLevelDetail();
					groupLevelDetail.fromCursor(c);

					// With hasProduct 0 every row is kept; with any other value a row is kept only
					// if its detail has a positive product id.
					if (hasProduct == 0 || groupLevelDetail.productId > 0) {
						int orderNumber = CursorUtils.getInt(c, GroupLevelDao.ORDER_NUMBER_COLUMN);
						boolean added = false;
						// Linear search over the levels built so far, matching on both id and
						// order number; e.g. rows (id 5, detail A) then (id 5, detail B) give one
						// level 5 holding A and B.
						for (GroupLevel groupLevel : results) {
							if (groupLevel.groupLevelId == groupLevelDetail.groupLevelId && groupLevel.orderNumber == orderNumber) {
								groupLevel.groupLevelDetails.add(groupLevelDetail);
								added = true;
								break;
							}
						}
						// Level fields are copied from the first kept row of that level; later
						// rows of the same level only add their detail.
						if (!added) {
							GroupLevel groupLevel = new GroupLevel();
							groupLevel.groupLevelId = groupLevelDetail.groupLevelId;
							groupLevel.orderNumber = orderNumber;
							groupLevel.minQuantity = CursorUtils.getDouble(c, GroupLevelDao.MIN_QUANTITY_COLUMN);
							groupLevel.maxQuantity = CursorUtils.getDouble(c, GroupLevelDao.MAX_QUANTITY_COLUMN);
							groupLevel.minAmount = CursorUtils.getLong(c, GroupLevelDao.MIN_AMOUNT_COLUMN);
							groupLevel.maxAmount = CursorUtils.getLong(c, GroupLevelDao.MAX_AMOUNT_COLUMN);
							groupLevel.hasProduct = CursorUtils.getInt(c, GroupLevelDao.HAS_PRODUCT_COLUMN);
							groupLevel.groupLevelDetails.add(groupLevelDetail);
							results.add(groupLevel);
						}
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		return results;
	}

	/**
	 * Builds the same root-with-children shape as getGroupLevelPairs but with separate queries:
	 * one for all active roots, one per root for its children whose HAS_PRODUCT equals the flag,
	 * and, when the flag is 1, one per level for its details.
	 */
	public ArrayList<GroupLevel> getGroupLevelTreeWithDetails(long productGroupId, int hasProduct) {

		ArrayList<GroupLevel> results = new ArrayList<>();

		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> params = new ArrayList<>();
		sqlQuery.append("SELECT GL.GROUP_LEVEL_ID, GL.ORDER_NUMBER, GL.MIN_QUANTITY, GL.MAX_QUANTITY ");
		sqlQuery.append("\t   , GL.MIN_AMOUNT, GL.MAX_AMOUNT, GL.HAS_PRODUCT ");
		sqlQuery.append("FROM GROUP_LEVEL GL ");
		sqlQuery.append("\tWHERE 1 = 1 ");
		// Unlike the sub-level query below, the root query does not filter on HAS_PRODUCT, so
		// every active root is returned even if no child matches.
		sqlQuery.append("\t\t\tAND GL.PARENT_GROUP_LEVEL_ID IS NULL ");
		sqlQuery.append("\t\t\tAND GL.PRODUCT_GROUP_ID = ? ");
		params.add(String.valueOf(productGroupId));
		sqlQuery.append("\t\t\tAND GL.STATUS = 1 ");
		sqlQuery.append("\tORDER BY GL.ORDER_NUMBER");

		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					GroupLevel groupLevel = new GroupLevel();
					groupLevel.fromCursor(c);
					results.add(groupLevel);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		// Runs after the root cursor is closed, so only one cursor is open at a time while the
		// roots are extended.
		StringBuilder subLevelSql = new StringBuilder();
		ArrayList<String> subLevelParams = new ArrayList<>();
		subLevelSql.append("SELECT GL.GROUP_LEVEL_ID, GL.ORDER_NUMBER, GL.MIN_QUANTITY, GL.MAX_QUANTITY ");
		subLevelSql.append("\t   , GL.MIN_AMOUNT, GL.MAX_AMOUNT, GL.HAS_PRODUCT ");
		subLevelSql.append("FROM GROUP_LEVEL GL ");
		subLevelSql.append("\tWHERE 1 = 1 ");
		// The statement text is built once and reused. Only subLevelParams changes between roots, and it
		// is cleared before each pair of values is bound: parent id first, then the flag.
		subLevelSql.append("\t\t\tAND GL.PARENT_GROUP_LEVEL_ID  = ? ");
		subLevelSql.append("\t\t\t\tAND GL.HAS_PRODUCT = ? ");
		subLevelSql.append("\t\t\tAND GL.STATUS = 1 ");
		subLevelSql.append("\tORDER BY GL.ORDER_NUMBER");
		for (GroupLevel groupLevel : results) {
			subLevelParams.clear();
			subLevelParams.add(String.valueOf(groupLevel.groupLevelId));
			subLevelParams.add(String.valueOf(hasProduct));
			Cursor subLevelCursor = null;
			try {
				subLevelCursor = rawQuery(subLevelSql.toString(), subLevelParams);
				if (subLevelCursor != null && subLevelCursor.moveToFirst()) {
					do {
						GroupLevel subLevel = new GroupLevel();
						subLevel.fromCursor(subLevelCursor);
						groupLevel.subLevels.add(subLevel);
					} while (subLevelCursor.moveToNext());
				}
			} catch (Exception e) {
				DebugLog.debug("get sub level: ", e.toString());
				throw e;
			} finally {
				if (subLevelCursor != null) {
					try {
						subLevelCursor.close();
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
					}
				}
			}

			// Details are loaded only when the caller asked for product levels.
			if (hasProduct == 1) {
				StringBuilder detailSql = new StringBuilder();
				ArrayList<String> detailParams = new ArrayList<>();

				detailSql.append("SELECT GLD.GROUP_LEVEL_ID, GLD.GROUP_LEVEL_DETAIL_ID, GLD.PRODUCT_ID, GLD.VALUE_TYPE, GLD.VALUE, GLD.IS_REQUIRED ");
				detailSql.append("\tFROM GROUP_LEVEL_DETAIL GLD ");
				detailSql.append("\tWHERE 1 = 1 ");
				detailSql.append("\t\tAND GLD.STATUS = 1 ");
				detailSql.append("\t\tAND GLD.GROUP_LEVEL_ID = ? ");
				detailSql.append("\tORDER BY GLD.IS_REQUIRED DESC, GLD.PRODUCT_ID ");

				// Khong co bac con thi lay chi tiet cua chinh bac cha
				ArrayList<GroupLevel> orderLevels = new ArrayList<>();
				// orderLevels is either a one-element list holding the root or the root's own
				// subLevels list, so the details below are attached directly to objects already
				// inside results.
				if (groupLevel.subLevels.size() == 0) {
					orderLevels.add(groupLevel);
				} else {
					orderLevels = groupLevel.subLevels;
				}

				// One detail query is issued per level; each result is ordered with required
				// details first, then by product id.
				for (GroupLevel subLevel : orderLevels) {
					detailParams.clear();
					detailParams.add(String.valueOf(subLevel.groupLevelId));
					Cursor detailCursor = null;
					try {
						detailCursor = rawQuery(detailSql.toString(), detailParams);
						if (detailCursor != null && detailCursor.moveToFirst()) {
							do {
								GroupLevelDetail groupLevelDetail = new GroupLevelDetail();
								groupLevelDetail.fromCursor(detailCursor);
								subLevel.groupLevelDetails.add(groupLevelDetail);
							} while (detailCursor.moveToNext());
						}
					} catch (Exception e) {
						DebugLog.debug("get group level detail: ", e.toString());
						throw e;
					} finally {
						if (detailCursor != null) {
							try {
								detailCursor.close();
							} catch (Exception e) {
								DebugLog.errorStackTrace("", e);
							}
						}
					}
				}
			}
		}

		return results;
	}

	/**
	 * Lay danh sach bac cha cua nhom san pham, moi bac kem cac bac con
	 * (va chi tiet san pham khi hasProduct = 1)
	 * @return: ArrayList<GroupLevel>
	*/
	public ArrayList<GroupLevel> getGroupLevelPairs(long productGroupId, int hasProduct) throws Exception {
		// Unlike getGroupLevelTree, every active root of the product group is returned, and child
		// levels are filtered by the HAS_PRODUCT flag in SQL; a root with no matching active child
		// produces no rows and so is absent from the result.
		ArrayList<GroupLevel> results = new ArrayList<>();

		// Parent lookup by id, as in getGroupLevelTree, so each root appears once in results no
		// matter how many rows it spans.
		LongSparseArray groupLevelMap = new LongSparseArray<>();

		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<>();
		sqlQuery.append("\tSELECT\t");
		sqlQuery.append("\t    GLP.GROUP_LEVEL_ID GROUP_LEVEL_ID_P,\t");
		sqlQuery.append("\t    GLP.ORDER_NUMBER ORDER_NUMBER_P,\t");
		sqlQuery.append("\t    GLP.MIN_QUANTITY MIN_QUANTITY_P,\t");
		sqlQuery.append("\t    GLP.MAX_QUANTITY MAX_QUANTITY_P   ,\t");
		sqlQuery.append("\t    GLP.MIN_AMOUNT MIN_AMOUNT_P,\t");
		sqlQuery.append("\t    GLP.MAX_AMOUNT MAX_AMOUNT_P,\t");
		sqlQuery.append("\t    GLP.HAS_PRODUCT HAS_PRODUCT_P  ,\t");
		sqlQuery.append("\t    GLC.GROUP_LEVEL_ID GROUP_LEVEL_ID_C,\t");
		sqlQuery.append("\t    GLC.ORDER_NUMBER ORDER_NUMBER_C,\t");
		sqlQuery.append("\t    GLC.MIN_QUANTITY MIN_QUANTITY_C,\t");
		sqlQuery.append("\t    GLC.MAX_QUANTITY MAX_QUANTITY_C   ,\t");
		sqlQuery.append("\t    GLC.MIN_AMOUNT MIN_AMOUNT_C,\t");
		sqlQuery.append("\t    GLC.MAX_AMOUNT MAX_AMOUNT_C,\t");
		sqlQuery.append("\t    GLC.HAS_PRODUCT HAS_PRODUCT_C  ,\t");
		sqlQuery.append("\t    GLD.GROUP_LEVEL_ID,\t");
		sqlQuery.append("\t    GLD.GROUP_LEVEL_DETAIL_ID,\t");
		sqlQuery.append("\t    GLD.PRODUCT_ID,\t");
		sqlQuery.append("\t    GLD.VALUE_TYPE,\t");
		sqlQuery.append("\t    GLD.VALUE,\t");
		sqlQuery.append("\t    GLD.IS_REQUIRED\t");
		sqlQuery.append("\tFROM\t");
		sqlQuery.append("\t    GROUP_LEVEL GLP,\t");
		sqlQuery.append("\t    GROUP_LEVEL GLC\t");
		sqlQuery.append("\tLEFT JOIN\t");
		sqlQuery.append("\t    GROUP_LEVEL_DETAIL GLD\t");
		sqlQuery.append("\t        ON GLC.GROUP_LEVEL_ID = GLD.GROUP_LEVEL_ID\t");
		sqlQuery.append("\t        AND GLD.STATUS = 1\t");
		sqlQuery.append("\tWHERE\t");
		sqlQuery.append("\t    1 = 1\t");
		sqlQuery.append("\t    AND GLP.PARENT_GROUP_LEVEL_ID IS NULL\t");
		sqlQuery.append("\t    AND GLP.PRODUCT_GROUP_ID = ?\t");
		params.add(String.valueOf(productGroupId));
		sqlQuery.append("\t    AND GLC.PARENT_GROUP_LEVEL_ID = GLP.GROUP_LEVEL_ID\t");
		sqlQuery.append("\t    AND GLC.HAS_PRODUCT = ?\t");
		// Parameters follow marker order: product group id, then the flag.
		params.add(String.valueOf(hasProduct));
		sqlQuery.append("\t    AND GLP.STATUS = 1\t");
		sqlQuery.append("\t    AND GLC.STATUS = 1\t");
		sqlQuery.append("\tORDER BY\t");
		// Roots are sorted by descending order number, so results lists the highest ORDER_NUMBER
		// first; children stay in ascending order within each root.
		sqlQuery.append("\t    GLP.ORDER_NUMBER DESC,\t");
		sqlQuery.append("\t    GLC.ORDER_NUMBER,\t");
		sqlQuery.append("\t    GLD.IS_REQUIRED DESC,\t");
		sqlQuery.append("\t    GLD.PRODUCT_ID\t");

		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					long glPID = CursorUtils.getLong(c, GroupLevelDao.GROUP_LEVEL_ID_COLUMN + "_P");
					long glCID = CursorUtils.getLong(c, GroupLevelDao.GROUP_LEVEL_ID_COLUMN + "_C");

					GroupLevel glp = new GroupLevel();
					if (groupLevelMap.get(glPID) == null) {
						glp.groupLevelId = glPID;
						glp.orderNumber = CursorUtils.getInt(c, GroupLevelDao.ORDER_NUMBER_COLUMN + "_P");
						glp.minQuantity = CursorUtils.getDouble(c, GroupLevelDao.MIN_QUANTITY_COLUMN + "_P");
						glp.maxQuantity = CursorUtils.getDouble(c, GroupLevelDao.MAX_QUANTITY_COLUMN + "_P");
						glp.minAmount = CursorUtils.getLong(c, GroupLevelDao.MIN_AMOUNT_COLUMN + "_P");
						glp.maxAmount = CursorUtils.getLong(c, GroupLevelDao.MAX_AMOUNT_COLUMN + "_P");
						glp.hasProduct = CursorUtils.getInt(c, GroupLevelDao.HAS_PRODUCT_COLUMN + "_P");

						results.add(glp);
						groupLevelMap.put(glPID, glp);
					} else {
						glp = (GroupLevel) groupLevelMap.get(glPID);
					}

					GroupLevel glc = new GroupLevel();
					// Children are reused by id within their parent, and subLevels keeps the order
					// they first appear in.
					if(glp.subLevelsById.get(glCID) == null) {
						glc.groupLevelId = glCID;
						glc.orderNumber = CursorUtils.getInt(c, GroupLevelDao.ORDER_NUMBER_COLUMN + "_C");
						glc.minQuantity = CursorUtils.getDouble(c, GroupLevelDao.MIN_QUANTITY_COLUMN + "_C");
						glc.maxQuantity = CursorUtils.getDouble(c, GroupLevelDao.MAX_QUANTITY_COLUMN + "_C");
						glc.minAmount = CursorUtils.getLong(c, GroupLevelDao.MIN_AMOUNT_COLUMN + "_C");
						glc.maxAmount = CursorUtils.getLong(c, GroupLevelDao.MAX_AMOUNT_COLUMN + "_C");
						glc.hasProduct = CursorUtils.getInt(c, GroupLevelDao.HAS_PRODUCT_COLUMN + "_C");

						glp.subLevels.add(glc);
						glp.subLevelsById.put(glCID, glc);
					}else {
						glc = glp.subLevelsById.get(glCID);
					}

					// The detail columns are read when the caller's flag is 1, which, given the
					// SQL filter, means the child also has HAS_PRODUCT 1.
					if (hasProduct == 1) {
						GroupLevelDetail gld = new GroupLevelDetail();
						gld.fromCursor(c);
						glc.groupLevelDetails.add(gld);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		return results;
	}

	/**
	 * Sorts the given list in place and returns the same list; each entry must have at least one
	 * sub-level, since only the first sub-level's minQuantity is compared and get(0) throws
	 * IndexOutOfBoundsException on an empty list.
	 */
	public ArrayList<GroupLevel> sortByMinQuantityDesc(ArrayList<GroupLevel> saleLevelList) {
		Collections.sort(saleLevelList, new Comparator<GroupLevel>() {
			@Override
			public int compare(GroupLevel lhs, GroupLevel rhs) {
				// Arguments are swapped to get descending order: first sub-levels with minQuantity
				// 5 and 10 give Double.compare(10, 5) = 1, so the entry with 5 sorts after the one
				// with 10; Collections.sort is stable, so equal values keep their relative order.
				return Double.compare(rhs.subLevels.get(0).minQuantity, lhs.subLevels.get(0).minQuantity);
			}
		});
		return  saleLevelList;
	}


	/**
	 * Returns 0 for any entity; the same holds for getBaseAmount and getBasePercent below.
	 */
	protected long getBaseQuantity(BaseEntity entity) {
		return 0;
	}

	protected long getBaseAmount(BaseEntity entity) {
		return 0;
	}

	protected long getBasePercent(BaseEntity entity) {
		return 0;
	}
}
