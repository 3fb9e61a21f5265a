/*
 * Reads promotion product groups from the PRODUCT_GROUP table, alone or joined with GROUP_LEVEL.
 * getProductGroup loads one active group by id. getProductGroupsByPromotion lists the active
 * groups of one promotion program, filtered by group type and a level's HAS_PRODUCT value. Both
 * build parameterized SQL, map each row through ProductGroup.loadFromCursor and close the cursor
 * in finally. The insert, delete and update hooks return 0 without touching the database.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ProductGroup;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class ProductGroupDao extends  BaseDao {
	
	public static final String COLUMN_PRODUCT_GROUP_ID = "PRODUCT_GROUP_ID";
	public static final String COLUMN_PRODUCT_GROUP_CODE = "PRODUCT_GROUP_CODE";
	public static final String COLUMN_PRODUCT_GROUP_NAME = "PRODUCT_GROUP_NAME";
	public static final String COLUMN_PROMOTION_PROGRAM_ID = "PROMOTION_PROGRAM_ID";
	public static final String COLUMN_GROUP_TYPE = "GROUP_TYPE";
	public static final String COLUMN_MIN_QUANTITY = "MIN_QUANTITY";
	public static final String COLUMN_MAX_QUANTITY = "MAX_QUANTITY";
	public static final String COLUMN_MIN_AMOUNT = "MIN_AMOUNT";
	public static final String COLUMN_MAX_AMOUNT = "MAX_AMOUNT";
	public static final String COLUMN_MULTIPLE = "MULTIPLE";
	public static final String COLUMN_RECURSIVE = "RECURSIVE";
	public static final String COLUMN_ORDER_NUMBER = "ORDER_NUMBER";
	public static final String COLUMN_CREATE_DATE = "CREATE_DATE";
	public static final String COLUMN_CREATE_USER = "CREATE_USER";
	public static final String COLUMN_UPDATE_DATE = "UPDATE_DATE";
	public static final String COLUMN_UPDATE_USER = "UPDATE_USER";
	public static final String COLUMN_QUANTITY_UNIT = "QUANTITY_UNIT";
	/**
	 * Product Group table
	 */
	private static final String TABLE_NAME = "PRODUCT_GROUP_TABLE";
	
	public ProductGroupDao(SQLiteDatabase mDatabase) {
		tableName = TABLE_NAME;
		columns = new String[] { COLUMN_PRODUCT_GROUP_ID,
				COLUMN_PRODUCT_GROUP_CODE, COLUMN_PRODUCT_GROUP_NAME,
				COLUMN_PROMOTION_PROGRAM_ID, COLUMN_GROUP_TYPE,
				COLUMN_MIN_QUANTITY, COLUMN_MAX_QUANTITY, COLUMN_MIN_AMOUNT,
				COLUMN_MAX_AMOUNT, COLUMN_MULTIPLE, COLUMN_RECURSIVE,
				COLUMN_ORDER_NUMBER, COLUMN_CREATE_USER, COLUMN_UPDATE_USER,
				COLUMN_CREATE_DATE, COLUMN_UPDATE_DATE,
				"SYN_STATE"
				};
		// Appends the table name and a closing semicolon to the DELETE and SELECT prefixes
		// inherited from BaseDao.
		this.deleteSql += (tableName + ";");
		this.selectSql += (tableName + ";");
		this.database = mDatabase;
	}

	
	/**
	 * Lay thong tin nhom mat hang dang hoat dong theo ID
	 * @param productGroupId ID nhom mat hang
	 * @return: ProductGroup
	 */
	public ProductGroup getProductGroup(long productGroupId) {
		// Created before the query and returned even when no active row has this id. The caller
		// then gets an empty ProductGroup, never null, so check its fields rather than testing for
		// null.
		ProductGroup productGroup = new ProductGroup();

		Cursor c = null;
		try {
			StringBuilder sqlQuery = new StringBuilder();
			ArrayList<String> params = new ArrayList<String>();

			// Only rows with STATUS 1 match; WHERE 1 = 1 lets every condition start with AND.
			sqlQuery.append("SELECT * FROM PRODUCT_GROUP PG ")
					.append("	WHERE 1 = 1 ")
					.append("		AND PG.STATUS = 1 ")
					.append("		AND PG.PRODUCT_GROUP_ID = ? ");
			params.add(String.valueOf(productGroupId));

			c = rawQuery(sqlQuery.toString(), params);
			if (c != null && c.moveToFirst()) {
				productGroup.loadFromCursor(c);
			}
		} catch (Exception e) {
			// Errors are logged at debug level with only their message text, then rethrown.
			DebugLog.debug("getProductGroupInfo: ", e.toString());
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
		}

		return productGroup;
	}
	
	/**
	 * 
	* Lay danh sach nhom mat hang
	* @param ppId ID chuong trinh khuyen mai
	* @param typeGroup loai nhom (GROUP_TYPE)
	* @param hasProduct gia tri GROUP_LEVEL.HAS_PRODUCT
	* @return: ArrayList<ProductGroup>
	* @throws Exception
	 */
	public ArrayList<ProductGroup> getProductGroupsByPromotion(long ppId,
			int typeGroup,int hasProduct) throws Exception{
		// Returned empty, never null, when nothing matches.
		ArrayList<ProductGroup> lstProductGroup = new ArrayList<ProductGroup>();

		Cursor c = null;
		StringBuilder sqlQuery = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();

		// A NULL QUANTITY_UNIT is read as 1, so every returned row carries a unit.
		sqlQuery.append(" SELECT ")
				.append("	PG.PRODUCT_GROUP_ID, ")
				.append("	PG.PRODUCT_GROUP_CODE, ")
				.append("	PG.PRODUCT_GROUP_NAME, ")
				.append("	PG.GROUP_TYPE, ")
				.append("	PG.MIN_QUANTITY, ")
				.append("	PG.MAX_QUANTITY, ")
				.append("	PG.MIN_AMOUNT, ")
				.append("	PG.MAX_AMOUNT, ")
				.append("	PG.MULTIPLE, ")
				.append("	PG.RECURSIVE, ")
				.append("	PG.ORDER_NUMBER, ")
				.append("	CASE WHEN PG.QUANTITY_UNIT IS NULL THEN 1 ELSE PG.QUANTITY_UNIT END AS QUANTITY_UNIT ")
				.append(" FROM PRODUCT_GROUP PG, GROUP_LEVEL GL ")
				.append(" WHERE 1 = 1 ")
				.append("	AND PG.PROMOTION_PROGRAM_ID = ? ");
		params.add("" + ppId);

		// The join to GROUP_LEVEL needs at least one active level row for the group whose
		// HAS_PRODUCT equals hasProduct. Groups without such a level are left out.
		sqlQuery.append("	AND PG.PRODUCT_GROUP_ID = GL.PRODUCT_GROUP_ID ")
				.append("	AND PG.STATUS = 1 AND GL.STATUS = 1 ")
				.append("	AND PG.GROUP_TYPE = ? ");
		// Values are added to params in placeholder order: ppId, typeGroup, then hasProduct.
		// Moving a condition means moving its add as well.
		params.add("" + typeGroup);

		sqlQuery.append("	AND GL.HAS_PRODUCT = ? ");
		params.add("" + hasProduct);

		// A group with several matching GROUP_LEVEL rows would appear once per level; GROUP BY on
		// the id returns it once. ORDER BY ORDER_NUMBER sets the list order.
		sqlQuery.append(" GROUP BY PG.PRODUCT_GROUP_ID ").append(
				" ORDER BY PG.ORDER_NUMBER ");
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					ProductGroup productGroup = new ProductGroup();
					productGroup.loadFromCursor(c);

					lstProductGroup.add(productGroup);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.debug("getProductGroupsOfPromotionProgram: ", e.toString());
			throw e;
		} finally {
		    try {
		        if (c != null) {
		            c.close();
		        }
		    } catch (Exception ex) {
				DebugLog.errorStackTrace("", ex);
		    }
		}
		return lstProductGroup;
	}

	protected long insertRecord(BaseEntity entity) {
		return 0;
	}

	protected long deleteRecord(BaseEntity entity) {
		return 0;
	}

	protected long updateRecord(BaseEntity entity) {
		return 0;
	}

}
