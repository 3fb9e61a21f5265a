/*
 * Reads and writes inventory program rows for a SQLCipher database that the caller passes in.
 * Writes and updates turn an InventoryItem into ContentValues with toContentValues and hand it to
 * the BaseDao helpers. Reads run a query, turn each cursor row back into an InventoryItem with one
 * of the row mappers, and close the cursor in every path. The longest method builds one
 * parameterised SQL string that counts, for each program of the given shops, how many declared
 * customer conditions exist and how many the customer meets. Its Java code then checks those
 * counts again before returning the program.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.InventoryItem;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

public class InventoryProgramDao extends BaseDao {
	private static final String TABLE_NAME = "INVENTORY_PROGRAM";
	public static final String COL_PROGRAM_ID = "INVENTORY_PROGRAM_ID";
	public static final String COL_PROGRAM_NAME = "INVENTORY_PROGRAM_NAME";
	public static final String COL_FROM_DATE = "FROM_DATE";
	public static final String COL_TO_DATE = "TO_DATE";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";
	public static final String COL_CREATE_USER = "CREATE_USER";
	public static final String COL_UPDATE_USER = "UPDATE_USER";
	public static final String COL_STATUS = "STATUS";
	public static final String COL_PROGRAM_CODE = "INVENTORY_PROGRAM_CODE";
	private static final String COL_DESCRIPTION = "DESCRIPTION";

	/**
	 * Sets up the BaseDao state that the inherited insert, update, delete and query helpers read:
	 * the table name, the column list and the database handle.
	 */
	public InventoryProgramDao(SQLiteDatabase explicitDb) {
		tableName = TABLE_NAME;
		// SYN_STATE is in the column list, but toContentValues never writes it, so inserts and
		// updates leave that column to the database or to other code.
		columns = new String[] { COL_PROGRAM_ID, COL_PROGRAM_NAME, COL_FROM_DATE,
			COL_TO_DATE, COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER,
			COL_UPDATE_USER, COL_STATUS, COL_PROGRAM_CODE, "SYN_STATE"};
		// Appends this table's name and a semicolon to the firstTableSql and secondTableSql
		// strings that BaseDao already holds.
		firstTableSql += tableName + ";";
		secondTableSql += tableName + ";";
		// Every later call goes through this handle, and getPromotionProgramsForOrder gives the
		// same handle to the ShopDao it creates.
		this.database = explicitDb;
	}

	/**
	 * Copies the ten program columns from the cursor's current row into a new InventoryItem,
	 * reading each value by column name through CursorUtils. The cursor must already be on a row.
	 */
	private InventoryItem mapFullProgram(Cursor value) {
		InventoryItem programItem = new InventoryItem();
		programItem.setProgramId(CursorUtils.getInt(value, COL_PROGRAM_ID));
		programItem.setProgramCode(CursorUtils.getString(value, COL_PROGRAM_CODE));
		programItem.setProgramName(CursorUtils.getString(value, COL_PROGRAM_NAME));
		programItem.setStatus(CursorUtils.getInt(value, COL_STATUS));
		programItem.setFromDate(CursorUtils.getString(value, COL_FROM_DATE));
		programItem.setToDate(CursorUtils.getString(value, COL_TO_DATE));
		programItem.setCreateDate(CursorUtils.getString(value, COL_CREATE_DATE));
		programItem.setUpdateDate(CursorUtils.getString(value, COL_UPDATE_DATE));
		programItem.setCreateUser(CursorUtils.getString(value, COL_CREATE_USER));
		programItem.setUpdateUser(CursorUtils.getString(value, COL_UPDATE_USER));
		return programItem;
	}

	/**
	 * Puts every mapped program column, the id included, into ContentValues keyed by column name.
	 * An update therefore rewrites the id with the value it already has.
	 */
	private ContentValues toContentValues(InventoryItem program) {
		ContentValues values = new ContentValues();
		values.put(COL_PROGRAM_ID, program.getProgramId());
		values.put(COL_PROGRAM_NAME, program.getProgramName());
		values.put(COL_PROGRAM_CODE, program.getProgramCode());
		values.put(COL_STATUS, program.getStatus());
		values.put(COL_FROM_DATE, program.getFromDate());
		values.put(COL_TO_DATE, program.getToDate());
		values.put(COL_CREATE_USER, program.getCreateUser());
		values.put(COL_UPDATE_USER, program.getUpdateUser());
		values.put(COL_CREATE_DATE, program.getCreateDate());
		values.put(COL_UPDATE_DATE, program.getUpdateDate());
		return values;
	}

	/**
	 * insert Inventory Program vao table INVENTORY_PROGRAM
	 *
	 * @param program model cua InventoryItem
	 */
	public long insertProgram(InventoryItem program) {
		// Takes the same path as insertEntity: builds the values, then passes null as the first
		// argument to the inherited insert and returns that call's result.
		ContentValues contentValues = toContentValues(program);
		return insert(null, contentValues);
	}

	/**
	 * Xoa Inventory Program
	 *
	 * @param entity model cua InventoryItem
	 */
	public long deleteEntity(BaseEntity entity) {
		// The cast fails with a ClassCastException for any entity that is not an InventoryItem.
		// The int id is turned into text so it can be bound to the single placeholder.
		String[] params = { "" + ((InventoryItem) entity).getProgramId() };
		return delete(COL_PROGRAM_ID + " = ?", params);
	}

	/**
	 * insert Inventory Program
	 *
	 * @param entity model cua InventoryItem
	 */
	protected long insertEntity(BaseEntity entity) {
		// Same body as insertProgram, but callers pass the BaseEntity type.
		InventoryItem vp = (InventoryItem) entity;
		ContentValues value = toContentValues(vp);
		return insert(null, value);
	}

	/**
	 * Overwrites every mapped column of the row whose id equals the item's id, then returns the
	 * result of the inherited update.
	 */
	public long updateEntity(BaseEntity entity) {
		InventoryItem vp = (InventoryItem) entity;
		ContentValues value = toContentValues(vp);
		return update(value, COL_PROGRAM_ID + " = ?",
			new String[] { "" + vp.getProgramId() });
	}

	/**
	 * The id is bound as given, with no parsing, so the caller's text must match the stored id.
	 */
	public int deleteProgramById(String idProgram) {
		return delete(COL_PROGRAM_ID + " = ?", new String[] { idProgram });
	}

	/**
	 * lay danh sach program
	 *
	 * @return: Vector<InventoryItem>
	 */
	public Vector<InventoryItem> getAllPrograms() {
		Vector<InventoryItem> vt = new Vector<InventoryItem>();
		Cursor c = null;
		// All query arguments are null, so no selection is applied. A failing query is only
		// logged, which leaves c null and makes the method return an empty Vector.
		try {
			c = query(null, null, null, null,
				null);
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		if (c != null) {
			// Builds one item per row, in cursor order, with the same fields that mapFullProgram
			// sets.
			if (c.moveToFirst()) {
				do {
					InventoryItem programItem = new InventoryItem();
					programItem.setProgramId(CursorUtils.getInt(c, COL_PROGRAM_ID));
					programItem.setProgramCode(CursorUtils.getString(c, COL_PROGRAM_CODE));
					programItem.setProgramName(CursorUtils.getString(c, COL_PROGRAM_NAME));
					programItem.setStatus(CursorUtils.getInt(c, COL_STATUS));
					programItem.setFromDate(CursorUtils.getString(c, COL_FROM_DATE));
					programItem.setToDate(CursorUtils.getString(c, COL_TO_DATE));
					programItem.setCreateUser(CursorUtils.getString(c, COL_CREATE_USER));
					programItem.setUpdateUser(CursorUtils.getString(c, COL_UPDATE_USER));
					programItem.setCreateDate(CursorUtils.getString(c, COL_CREATE_DATE));
					programItem.setUpdateDate(CursorUtils.getString(c, COL_UPDATE_DATE));

					vt.add(programItem);
				} while (c.moveToNext());
			}
		}

		// The cursor is closed on its own after the loop, and a failure to close is logged and not
		// thrown.
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
		}
		return vt;
	}

	/**
	 * get active InventoryItem by code
	 *
	 * @param code
	 * @return the program, or null if none matches
	 */
	public InventoryItem findActiveProgramByCode(String code) {
		InventoryItem programItem = null;
		Cursor c = null;
		ArrayList<String> paramsObject = new ArrayList<String>();
		paramsObject.add(code);

		// The query selects the same column names the mappers read, so mapFullProgram can map the
		// result directly. The code is the only bound value.
		StringBuilder value = new StringBuilder();
		value.append(" Select distinct (inventory_program_id) as INVENTORY_PROGRAM_ID, ");
		value.append("INVENTORY_PROGRAM_NAME as INVENTORY_PROGRAM_NAME, ");
		value.append("INVENTORY_PROGRAM_CODE as INVENTORY_PROGRAM_CODE, ");
		value.append(" STATUS as STATUS, ");
		value.append("FROM_DATE as FROM_DATE, ");
		value.append("TO_DATE as TO_DATE, ");
		value.append("CREATE_DATE as CREATE_DATE , ");
		value.append("UPDATE_DATE as UPDATE_DATE , ");
		value.append("CREATE_USER as CREATE_USER, ");
		value.append("UPDATE_USER as UPDATE_USER ");
		value.append(" From inventory_programe ");
		// A row must have status 1 and the exact code, and its date range must include today's
		// local date.
		value.append(" Where status = 1 and ");
		value.append(" INVENTORY_PROGRAM_CODE = ? and ");
		// IFNULL(..., 0) makes a NULL or unparsable FROM_DATE fail the test, so a program with no
		// start date never matches.
		value.append(" IFNULL(DATE(FROM_DATE) <= DATE('NOW', 'localtime'),0) and ");
		// TO_DATE is open-ended: a NULL or empty TO_DATE passes through the explicit checks, and
		// any other value must be today or later.
		value.append(" (IFNULL(DATE(TO_DATE) >= DATE('NOW', 'localtime'),0) OR TO_DATE IS NULL OR TO_DATE = '') ");
		try {
			c = rawQuery(value.toString(),
				paramsObject.toArray(new String[paramsObject.size()]));
			if (c != null) {
				// Only the first row is mapped, so if several rows share the code, the cursor's
				// order decides which one is returned.
				if (c.moveToFirst()) {
					programItem = mapFullProgram(c);
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			// Unlike getAllPrograms, query errors are logged and then thrown again. The finally
			// block still closes the cursor.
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
		return programItem;
	}

	/**
	 * Lists the inventory programs of the given shops whose declared
	 * conditions are all matched for the customer.
	 *
	 * @param shopId comma separated shop ids
	 * @param custId
	 * @param amount
	 * @param staffId
	 */
	public ArrayList<InventoryItem> getPromotionProgramsForOrder(String shopId, String custId, int amount, String staffId)
		throws Exception {
		// The yyyy-MM-dd format is 10 characters long, so it lines up with the substr(..., 1, 10)
		// comparisons below. Text in this format sorts in the same order as the dates.
		String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		ShopDao shopDao = new ShopDao(database);
		// Joins with commas the ids that ShopDao.collectChannelAncestorIds returns for amount's
		// decimal text. The result is written directly into the COKHAIBAO2 IN list and is not
		// bound.
		String lstString = TextUtils.join(",", shopDao.collectChannelAncestorIds(amount + ""));
		StringBuffer sql = new StringBuffer();

		// Each placeholder gets its value from the next entry of this list, in order. Every
		// paramsObject.add below must therefore come right after the append that writes its "?",
		// and the SELECT subqueries come before the FROM clause.
		ArrayList<String> paramsObject = new ArrayList<String>();
		// COKHAIBAO1..10 come in pairs: the number of declared conditions of a
		// kind, then the number of those that the customer matches
		sql = sql.append("\tSELECT\t");
		sql = sql.append("\t    DISTINCT ip.INVENTORY_PROGRAM_CODE      INVENTORY_PROGRAM_CODE,\t");
		sql = sql.append("\t    ip.INVENTORY_PROGRAM_ID        INVENTORY_PROGRAM_ID,\t");
		// COKHAIBAO1 counts the active object_type 2 conditions declared for the program.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 2\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO1,\t");
		// COKHAIBAO2 counts those same conditions whose active detail rows name an id in
		// lstString.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        inventory_cust_attr_detail icad\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        1 = 1\t");
		sql = sql.append("\t        AND ica.object_type = 2\t");
		sql = sql.append("      AND icad.object_id IN (").append(lstString + ") ");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND icad.status = 1\t");
		sql = sql.append("\t        AND ica.inventory_cust_attr_id = icad.inventory_cust_attr_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO2,\t");
		// COKHAIBAO3 counts the program's active object_type 3 conditions. COKHAIBAO4 counts the
		// ones whose detail object is an active sale_level_cat linked to the customer in
		// customer_cat_level.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 3\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO3,\t");
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        inventory_cust_attr_detail icad,\t");
		sql = sql.append("\t        sale_level_cat slc,\t");
		sql = sql.append("\t        customer_cat_level ccl\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        1 = 1\t");
		sql = sql.append("\t        AND ica.object_type = 3\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND icad.status = 1\t");
		sql = sql.append("\t        AND slc.status = 1\t");
		sql = sql.append("\t        AND ccl.customer_id = ?\t");

		// First custId binding. It fills the ccl.customer_id placeholder just appended.
		paramsObject.add(custId);

		sql = sql.append("\t        AND ica.inventory_cust_attr_id = icad.inventory_cust_attr_id\t");
		sql = sql.append("\t        AND icad.object_id = slc.sale_level_cat_id\t");
		sql = sql.append("\t        AND slc.sale_level_cat_id = ccl.sale_level_cat_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO4,\t");
		// COKHAIBAO5 counts the program's active object_type 1 conditions on active customer
		// attributes of type 1, 2 or 3.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        customer_attribute CA\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 1\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND CA.status = 1\t");
		sql = sql.append("\t        AND CA.type IN (\t");
		sql = sql.append("\t            1, 2, 3\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND ica.object_id = CA.customer_attribute_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO5,\t");
		// COKHAIBAO6 counts those conditions that the customer's own active attribute values meet,
		// using the rule for each type in the CASE below.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        customer_attribute CA,\t");
		sql = sql.append("\t        customer_attribute_detail CAD\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 1\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND CA.status = 1\t");
		sql = sql.append("\t        AND CAD.status = 1\t");
		sql = sql.append("\t        AND CA.type IN (\t");
		sql = sql.append("\t            1, 2, 3\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND CAD.customer_id = ?\t");

		paramsObject.add(custId);

		sql = sql.append("\t        AND ica.object_id = CA.customer_attribute_id\t");
		sql = sql.append("\t        AND CA.customer_attribute_id = CAD.customer_attribute_id\t");
		// Type 2 compares the value as an integer against from_value and to_value. Type 1 needs
		// trimmed text to be equal to from_value. Type 3 compares the first 10 characters against
		// both bounds.
		sql = sql.append("\t        AND (\t");
		sql = sql.append("\t            CASE\t");
		sql = sql.append("\t                WHEN CA.type = 2 THEN CAD.value IS NOT NULL\t");
		// A NULL comparison becomes 1 through Ifnull, so a missing bound is open. Example: value
		// "15", from_value 10, to_value NULL gives 15 >= 10 true and NULL changed to 1, so the
		// condition counts.
		sql = sql.append("\t                AND Ifnull(Cast(CAD.value AS INTEGER) >= ica.from_value, 1)\t");
		sql = sql.append("\t                AND Ifnull(Cast(CAD.value AS INTEGER) <= ica.to_value, 1)\t");
		sql = sql.append("\t                WHEN CA.type = 1 THEN Trim(CAD.value) = Trim(ica.from_value)\t");
		sql = sql.append("\t                WHEN CA.type = 3 THEN CAD.value IS NOT NULL\t");
		sql = sql.append("\t                AND Ifnull(substr(CAD.value, 1, 10) >= substr(ica.from_value, 1, 10), 1)\t");
		sql = sql.append("\t                AND Ifnull(substr(CAD.value, 1, 10) <= substr(ica.to_value, 1, 10), 1)\t");
		sql = sql.append("\t            END\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO6,\t");
		// COKHAIBAO7 and COKHAIBAO8 make a pair for type 4 attributes: conditions declared, then
		// conditions where the customer's chosen enum value is one listed in the condition's
		// detail rows.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        customer_attribute CA\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 1\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND CA.status = 1\t");
		sql = sql.append("\t        AND CA.type = 4\t");
		sql = sql.append("\t        AND ica.object_id = CA.customer_attribute_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO7,\t");
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        customer_attribute CA,\t");
		sql = sql.append("\t        customer_attribute_enum CAE,\t");
		sql = sql.append("\t        customer_attribute_detail CAD,\t");
		sql = sql.append("\t        inventory_cust_attr_detail icad\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 1\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND CA.status = 1\t");
		sql = sql.append("\t        AND CAE.status = 1\t");
		sql = sql.append("\t        AND CAD.status = 1\t");
		sql = sql.append("\t        AND icad.status = 1\t");
		sql = sql.append("\t        AND CA.type = 4\t");
		sql = sql.append("\t        AND CAD.customer_id = ?\t");

		paramsObject.add(custId);

		sql = sql.append("\t        AND ica.object_id = CA.customer_attribute_id\t");
		sql = sql.append("\t        AND CA.customer_attribute_id = CAE.customer_attribute_id\t");
		sql = sql.append("\t        AND CA.customer_attribute_id = CAD.customer_attribute_id\t");
		sql = sql.append("\t        AND CAE.customer_attribute_enum_id = CAD.customer_attribute_enum_id\t");
		sql = sql.append("\t        AND CAD.customer_attribute_enum_id = icad.object_id\t");
		sql = sql.append("\t        AND ica.inventory_cust_attr_id = icad.inventory_cust_attr_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO8,\t");
		// COKHAIBAO9 and COKHAIBAO10 make the same kind of pair for type 5 attributes. COKHAIBAO10
		// joins the customer's detail rows with the enum values that the condition's detail rows
		// list.
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        customer_attribute CA\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 1\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND CA.status = 1\t");
		sql = sql.append("\t        AND CA.type = 5\t");
		sql = sql.append("\t        AND ica.object_id = CA.customer_attribute_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO9,\t");
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        Count (ica.inventory_cust_attr_id) NUM_CONDITION\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_cust_attr ica,\t");
		sql = sql.append("\t        customer_attribute CA,\t");
		sql = sql.append("\t        customer_attribute_enum CAE,\t");
		sql = sql.append("\t        customer_attribute_detail CAD,\t");
		sql = sql.append("\t        inventory_cust_attr_detail icad\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        ica.object_type = 1\t");
		sql = sql.append("\t        AND ica.status = 1\t");
		sql = sql.append("\t        AND CA.status = 1\t");
		sql = sql.append("\t        AND CAE.status = 1\t");
		sql = sql.append("\t        AND CAD.status = 1\t");
		sql = sql.append("\t        AND icad.status = 1\t");
		sql = sql.append("\t        AND CA.type = 5\t");
		sql = sql.append("\t        AND CAD.customer_id = ?\t");

		paramsObject.add(custId);

		sql = sql.append("\t        AND ica.object_id = CA.customer_attribute_id\t");
		sql = sql.append("\t        AND CA.customer_attribute_id = CAD.customer_attribute_id\t");
		sql = sql.append("\t        AND CA.customer_attribute_id = CAE.customer_attribute_id\t");
		sql = sql.append("\t        AND CAE.customer_attribute_enum_id = icad.object_id\t");
		sql = sql.append("\t        AND ica.inventory_cust_attr_id = icad.inventory_cust_attr_id\t");
		sql = sql.append("\t        AND ica.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID) COKHAIBAO10\t");
		// The row source is a UNION of three branches, each giving code, id and TO_DATE. UNION
		// also removes rows that are duplicated across branches.
		sql = sql.append("\tFROM\t");
		sql = sql.append("\t    (SELECT\t");
		sql = sql.append("\t        ip.INVENTORY_PROGRAM_CODE      INVENTORY_PROGRAM_CODE,\t");
		sql = sql.append("\t        ip.INVENTORY_PROGRAM_ID        INVENTORY_PROGRAM_ID,\t");
		sql = sql.append("\t        ip.TO_DATE       TO_DATE\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_program ip,\t");
		sql = sql.append("\t        inventory_program_shop_map ipsm\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        1 = 1\t");
		// buildInPlaceholders adds the shop ids to paramsObject at this point, so their values
		// come after the four custId values and before the dates below.
		sql = sql.append("       AND ipsm.shop_id in ( ").append(buildInPlaceholders(shopId, paramsObject)).append(" ) ");
		sql = sql.append("\t        AND ip.STATUS = 1\t");
		// The first branch also requires the shop mapping to be in date: ipsm.from_date must be on
		// or before today.
		sql = sql.append("\t        AND substr(ipsm.from_date, 1, 10) <= substr(?, 1, 10)\t");

		paramsObject.add(currentDate);

		// Ifnull(..., 1) lets a NULL ipsm.to_date pass, so a mapping with no end date never
		// expires. The same applies to ip.to_date two lines below.
		sql = sql.append("\t        AND Ifnull(substr(ipsm.to_date, 1, 10) >= substr(?, 1, 10), 1)\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t        AND substr(ip.from_date, 1, 10) <= substr(?, 1, 10)\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t        AND Ifnull(substr(ip.to_date, 1, 10) >= substr(?, 1, 10), 1)\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t        AND ipsm.INVENTORY_PROGRAM_ID = ip.INVENTORY_PROGRAM_ID\t");
		sql = sql.append("\t        AND ipsm.status = 1\t");
		// The second branch returns a program id only when the CASE count is 0. Otherwise the id
		// is NULL and the outer filter drops the row.
		sql = sql.append("\t    UNION\t");
		sql = sql.append("\t    SELECT\t");
		sql = sql.append("\t        *\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        (    SELECT\t");
		sql = sql.append("\t            ip.INVENTORY_PROGRAM_CODE      INVENTORY_PROGRAM_CODE,\t");
		// Counts the staff_sale_cat rows whose cat_id matches an active product_info row for the
		// staff id. Example: 2 such rows make the CASE yield NULL, and 0 rows yield
		// ip.INVENTORY_PROGRAM_ID.
		sql = sql.append("\t            case (SELECT\t");
		sql = sql.append("\t                    count (*)\t");
		sql = sql.append("\t                FROM\t");
		sql = sql.append("\t                    staff_sale_cat ssc,\t");
		sql = sql.append("\t                    product_info pi\t");
		sql = sql.append("\t                WHERE\t");
		sql = sql.append("\t                    ssc.cat_id = pi.product_info_id\t");
		sql = sql.append("\t                    AND pi.status = 1\t");
		sql = sql.append("\t                    AND ssc.staff_id = ?)\t");
		paramsObject.add(String.valueOf(staffId));
		sql = sql.append("\t                WHEN 0 then ip.INVENTORY_PROGRAM_ID\t");
		sql = sql.append("\t            END as INVENTORY_PROGRAM_ID,\t");
		sql = sql.append("\t            ip.TO_DATE       TO_DATE\t");
		sql = sql.append("\t        FROM\t");
		sql = sql.append("\t            inventory_program ip,\t");
		sql = sql.append("\t            inventory_program_shop_map ipsm\t");
		sql = sql.append("\t        WHERE\t");
		sql = sql.append("\t            1=1\t");
		sql = sql.append("\t            AND ip.status = 1\t");
		sql = sql.append("\t            AND (\t");
		// The current date is bound on the left of the comparison. Here a NULL TO_DATE passes
		// through the explicit IS NULL check instead of Ifnull.
		sql = sql.append("\t                ? <= SUBSTR(ip.TO_DATE,1,10)\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t                OR ip.TO_DATE IS NULL\t");
		sql = sql.append("\t            )\t");
		sql = sql.append("\t            AND (\t");
		sql = sql.append("\t                SUBSTR(ip.FROM_DATE,1,10) <= ?\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t            )\t");
		sql = sql.append("\t            AND ipsm.status = 1\t");
		sql = sql.append("\t            AND ip.INVENTORY_PROGRAM_ID = ipsm.INVENTORY_PROGRAM_ID\t");
		sql = sql.append("\t     and ipsm.shop_id in (").append(buildInPlaceholders(shopId, paramsObject)).append(") )");
		// Removes the rows where the CASE left the id NULL, or where the code is NULL.
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        INVENTORY_PROGRAM_CODE is not null\t");

		sql = sql.append("          AND INVENTORY_PROGRAM_ID is not null");
		// The third branch selects straight from inventory_program the ids of active, in-date
		// programs that have an active mapping to one of the shops. Unlike the first branch, it
		// does not check the mapping's own dates.
		sql = sql.append("\t    UNION\t");
		sql = sql.append("\t    SELECT\t");
		sql = sql.append("\t        INVENTORY_PROGRAM_CODE,\t");
		sql = sql.append("\t        INVENTORY_PROGRAM_ID,\t");
		sql = sql.append("\t        TO_DATE\t");
		sql = sql.append("\t    FROM\t");
		sql = sql.append("\t        inventory_program\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        INVENTORY_PROGRAM_ID IN (\t");
		sql = sql.append("\t            SELECT\t");
		sql = sql.append("\t                DISTINCT ip.INVENTORY_PROGRAM_ID INVENTORY_PROGRAM_ID\t");
		sql = sql.append("\t            FROM\t");
		sql = sql.append("\t                inventory_program ip,\t");
		sql = sql.append("\t                inventory_program_shop_map ipsm\t");
		sql = sql.append("\t            WHERE\t");
		sql = sql.append("\t                1 = 1\t");
		sql = sql.append("\t                AND ip.status = 1\t");
		sql = sql.append("\t                AND (\t");
		sql = sql.append("\t                    ? <= SUBSTR(ip.TO_DATE,1,10)\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t                    OR ip.TO_DATE IS NULL\t");
		sql = sql.append("\t                )\t");
		sql = sql.append("\t                AND (\t");
		sql = sql.append("\t                    SUBSTR(ip.FROM_DATE,1,10) <= ?\t");

		paramsObject.add(currentDate);

		sql = sql.append("\t                )\t");
		sql = sql.append("\t                AND ipsm.status = 1\t");
		sql = sql.append("\t                AND ip.INVENTORY_PROGRAM_ID = ipsm.INVENTORY_PROGRAM_ID\t");
		sql = sql.append("                             AND ipsm.shop_id IN ( ").append(buildInPlaceholders(shopId, paramsObject)).append(" )) ");
		// The ORDER BY applies inside the derived table aliased ip, which the outer SELECT uses
		// for the program id and code.
		sql = sql.append("\t    ORDER BY\t");
		sql = sql.append("\t        INVENTORY_PROGRAM_CODE ) ip\t");
		sql = sql.append("\t    WHERE\t");
		sql = sql.append("\t        1 = 1\t");
		// Each condition pair passes when nothing is declared, or when at least one declared
		// condition is matched. Example: COKHAIBAO1 = 0 passes whatever COKHAIBAO2 holds.
		sql = sql.append("\t        AND (\t");
		sql = sql.append("\t            CASE\t");
		sql = sql.append("\t                WHEN COKHAIBAO1 = 0 THEN 1\t");
		sql = sql.append("\t                ELSE COKHAIBAO2 > 0\t");
		sql = sql.append("\t            END\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND (\t");
		sql = sql.append("\t            CASE\t");
		sql = sql.append("\t                WHEN COKHAIBAO3 = 0 THEN 1\t");
		sql = sql.append("\t                ELSE COKHAIBAO4 > 0\t");
		sql = sql.append("\t            END\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND (\t");
		sql = sql.append("\t            CASE\t");
		sql = sql.append("\t                WHEN COKHAIBAO5 = 0 THEN 1\t");
		sql = sql.append("\t                ELSE COKHAIBAO6 > 0\t");
		sql = sql.append("\t            END\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND (\t");
		sql = sql.append("\t            CASE\t");
		sql = sql.append("\t                WHEN COKHAIBAO7 = 0 THEN 1\t");
		sql = sql.append("\t                ELSE COKHAIBAO8 > 0\t");
		sql = sql.append("\t            END\t");
		sql = sql.append("\t        )\t");
		sql = sql.append("\t        AND (\t");
		sql = sql.append("\t            CASE\t");
		sql = sql.append("\t                WHEN COKHAIBAO9 = 0 THEN 1\t");
		sql = sql.append("\t                ELSE COKHAIBAO10 > 0\t");
		sql = sql.append("\t            END\t");
		sql = sql.append("\t        )\t");
		// Keeps one result row per program id, even when the union and joins produce several.
		sql = sql.append("\t    GROUP BY\t");
		sql = sql.append("\t        ip.INVENTORY_PROGRAM_ID\t");

		Cursor c = null;
		ArrayList<InventoryItem> vt = new ArrayList<InventoryItem>();
		try {
			// The assembled SQL and the ordered parameter list are passed to the inherited
			// rawQuery overload that accepts an ArrayList.
			c = rawQuery(sql.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Rows that passed the SQL filter are checked again in Java, where groups
						// 5/6 and 7/8 need every declared condition to be matched. Only items
						// flagged as matched are added.
						InventoryItem it = mapWithConditionFlags(c);
						if (it.isConditionMatched()) {
							vt.add(it);
						}
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			// The cursor is closed even when the query throws. A failure to close is logged with
			// the method label and does not replace the original exception.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.info("getListPromotionForOrder", e.getMessage());
				DebugLog.errorStackTrace("", e);
			}
		}
		return vt;
	}

	/**
	 * find Inventory Program By Id
	 *
	 * @param idProgram
	 */
	public InventoryItem findProgramById(String idProgram) {
		// Looks up the row whose id column equals idProgram and maps the first row, or returns
		// null when no row matches. Query errors are logged and thrown again, and the cursor is
		// closed in finally.
		Cursor c = null;
		InventoryItem programItem = null;
		try{
			c = query(COL_PROGRAM_ID + " = ?", new String[] { idProgram }, null,
				null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					programItem = new InventoryItem();
					programItem.setProgramId(CursorUtils.getInt(c, COL_PROGRAM_ID));
					programItem.setProgramCode(CursorUtils.getString(c, COL_PROGRAM_CODE));
					programItem.setProgramName(CursorUtils.getString(c, COL_PROGRAM_NAME));
					programItem.setStatus(CursorUtils.getInt(c, COL_STATUS));
					programItem.setFromDate(CursorUtils.getString(c, COL_FROM_DATE));
					programItem.setToDate(CursorUtils.getString(c, COL_TO_DATE));
					programItem.setCreateUser(CursorUtils.getString(c, COL_CREATE_USER));
					programItem.setUpdateUser(CursorUtils.getString(c, COL_UPDATE_USER));
					programItem.setCreateDate(CursorUtils.getString(c, COL_CREATE_DATE));
					programItem.setUpdateDate(CursorUtils.getString(c, COL_UPDATE_DATE));
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		}finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
		}
		return programItem;
	}

	/**
	 * Turns a comma-separated id list into a matching run of placeholders and adds each trimmed id
	 * to params at the same time. The call must therefore be made exactly where its placeholders
	 * go in the SQL. Example: "12, 34" returns "?,?" and adds "12" and "34".
	 */
	private static String buildInPlaceholders(String ids, ArrayList<String> params) {
		if (ids == null) {
			// A null id list writes the literal NULL into the IN list and binds nothing, so that
			// IN test matches no row.
			return "NULL";
		}
		StringBuilder holders = new StringBuilder();
		// String.split drops only trailing empty pieces, so an inner empty entry still produces a
		// placeholder bound to an empty value.
		for (String id : ids.split(",")) {
			if (holders.length() > 0) {
				holders.append(",");
			}
			holders.append("?");
			params.add(id.trim());
		}
		return holders.toString();
	}

	/**
	 * Maps the same ten columns as mapFullProgram, setting the audit fields in a different order.
	 */
	private InventoryItem mapProgramSummary(Cursor c) {
		InventoryItem programItem = new InventoryItem();
		programItem.setProgramId(CursorUtils.getInt(c, COL_PROGRAM_ID));
		programItem.setProgramCode(CursorUtils.getString(c, COL_PROGRAM_CODE));
		programItem.setProgramName(CursorUtils.getString(c, COL_PROGRAM_NAME));
		programItem.setStatus(CursorUtils.getInt(c, COL_STATUS));
		programItem.setFromDate(CursorUtils.getString(c, COL_FROM_DATE));
		programItem.setToDate(CursorUtils.getString(c, COL_TO_DATE));
		programItem.setCreateUser(CursorUtils.getString(c, COL_CREATE_USER));
		programItem.setUpdateUser(CursorUtils.getString(c, COL_UPDATE_USER));
		programItem.setCreateDate(CursorUtils.getString(c, COL_CREATE_DATE));
		programItem.setUpdateDate(CursorUtils.getString(c, COL_UPDATE_DATE));
		return programItem;
	}

	/**
	 * Maps the program, then reads the ten COKHAIBAO counts from the row and records on the item
	 * whether the customer meets the program's conditions.
	 */
	private InventoryItem mapWithConditionFlags(Cursor c) {
		InventoryItem it = mapFullProgram(c);

		if (it != null) {
			int coKhaiBao1 = CursorUtils.getInt(c, "COKHAIBAO1");
			int coKhaiBao2 = CursorUtils.getInt(c, "COKHAIBAO2");
			int coKhaiBao3 = CursorUtils.getInt(c, "COKHAIBAO3");
			int coKhaiBao4 = CursorUtils.getInt(c, "COKHAIBAO4");
			int coKhaiBao5 = CursorUtils.getInt(c, "COKHAIBAO5");
			int coKhaiBao6 = CursorUtils.getInt(c, "COKHAIBAO6");
			int coKhaiBao7 = CursorUtils.getInt(c, "COKHAIBAO7");
			int coKhaiBao8 = CursorUtils.getInt(c, "COKHAIBAO8");
			int coKhaiBao9 = CursorUtils.getInt(c, "COKHAIBAO9");
			int coKhaiBao10 = CursorUtils.getInt(c, "COKHAIBAO10");

			// a group without declared conditions always passes
			boolean conditionA = coKhaiBao1 == 0 ? true : coKhaiBao2 > 0;
			if (conditionA) {
				boolean conditionB = coKhaiBao3 == 0 ? true : coKhaiBao4 > 0;
				if (conditionB) {
					// Groups C and D are stricter than the SQL: the matched count must equal the
					// declared count. Example: COKHAIBAO5 = 3 and COKHAIBAO6 = 2 passes the SQL
					// WHERE but sets conditionMatched to false here.
					boolean conditionC = coKhaiBao5 == 0 ? true : coKhaiBao6 == coKhaiBao5;
					boolean conditionD = coKhaiBao7 == 0 ? true : coKhaiBao8 == coKhaiBao7;
					// Groups A, B and E keep the SQL rule: a group passes when any one declared
					// condition is matched.
					boolean conditionE = coKhaiBao9 == 0 ? true : coKhaiBao10 > 0;
					if (conditionC && conditionD && conditionE) {
						it.setConditionMatched(true);
					} else {
						it.setConditionMatched(false);
					}
				} else {
					it.setConditionMatched(false);
				}
			} else {
				it.setConditionMatched(false);
			}
		}

		return it;
	}

	/**
	 * Maps id, code, name and both dates, passing each date through DateUtils.convertDateFormat.
	 * Status and the audit fields are left unset.
	 */
	private InventoryItem mapProgramWithFormattedDates(Cursor c) {
		InventoryItem programItem = new InventoryItem();
		programItem.setProgramId(CursorUtils.getInt(c, COL_PROGRAM_ID));
		programItem.setProgramCode(CursorUtils.getString(c, COL_PROGRAM_CODE));
		programItem.setProgramName(CursorUtils.getString(c, COL_PROGRAM_NAME));
		programItem.setFromDate(DateUtils.convertDateFormat(CursorUtils.getString(c, COL_FROM_DATE)));
		programItem.setToDate(DateUtils.convertDateFormat(CursorUtils.getString(c, COL_TO_DATE)));
		// A null to-date becomes an empty string, so callers always get a non-null TO_DATE from
		// this mapper.
		if (programItem.getToDate() == null) {
			programItem.setToDate("");
		}
		return programItem;
	}

}
