/*
 * Describes the RPT_CTTL table of a SQLCipher database for the BaseDao machinery. Public constants
 * name the columns, and the constructor copies the table name, column list and database handle
 * into inherited fields and completes the inherited create and drop statements. The three count
 * hooks report 0 for every entity.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.model.BaseEntity;

import net.sqlcipher.database.SQLiteDatabase;

public class RptCttlDao extends BaseDao {
	//table name
	public static final String RPT_CTTL_TABLE = "RPT_CTTL";

	//id
	public static final String RPT_CTTL_ID_COLUMN = "RPT_CTTL_ID";
	public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
	public static final String PROMOTION_PROGRAM_ID_COLUMN = "PROMOTION_PROGRAM_ID";
	public static final String PROMOTION_FROM_DATE_COLUMN = "PROMOTION_FROM_DATE";
	public static final String PROMOTION_TO_DATE_COLUMN = "PROMOTION_TO_DATE";
	public static final String SHOP_ID_COLUMN = "SHOP_ID";
	public static final String CUSTOMER_ID_COLUMN = "CUSTOMER_ID";
	public static final String TOTAL_QUANTITY_COLUMN = "TOTAL_QUANTITY";
	public static final String TOTAL_AMOUNT_COLUMN = "TOTAL_AMOUNT";
	public static final String TOTAL_QUANTITY_PAY_PROMOTION_COLUMN = "TOTAL_QUANTITY_PAY_PROMOTION";
	public static final String TOTAL_AMOUNT_PAY_PROMOTION_COLUMN = "TOTAL_AMOUNT_PAY_PROMOTION";
	public static final String TOTAL_PROMOTION_COLUMN = "TOTAL_PROMOTION";
	public static final String LAST_DATE_PROMOTION_COLUMN = "LAST_DATE_PROMOTION";
	public static final String BALANCE_PROMOTION_COLUMN = "BALANCE_PROMOTION";




	public RptCttlDao(SQLiteDatabase database) {
		tableName = RPT_CTTL_TABLE;
		// Fourteen constants plus the literal SYN_STATE, placed last, give 15 names in this fixed
		// order.
		String [] defineColumn = {RPT_CTTL_ID_COLUMN, CREATE_DATE_COLUMN, PROMOTION_PROGRAM_ID_COLUMN,
				PROMOTION_FROM_DATE_COLUMN,PROMOTION_TO_DATE_COLUMN, SHOP_ID_COLUMN, CUSTOMER_ID_COLUMN,TOTAL_QUANTITY_COLUMN
				,TOTAL_AMOUNT_COLUMN,TOTAL_QUANTITY_PAY_PROMOTION_COLUMN,TOTAL_AMOUNT_PAY_PROMOTION_COLUMN,TOTAL_PROMOTION_COLUMN,LAST_DATE_PROMOTION_COLUMN
				,BALANCE_PROMOTION_COLUMN, "SYN_STATE"};
		this.columns = defineColumn;

		// Appends to whatever createSql text the superclass began with, so the statement ends in
		// "RPT_CTTL;".
		createSql = createSql + tableName + ";";

		// The drop text is completed the same way, also ending in "RPT_CTTL;".
		dropSql = dropSql + tableName + ";";

		this.database = database;
	}


	/**
	 * The entity is never read, so even null yields 0, as in the update and delete hooks below.
	 */
	protected long getInsertCount(BaseEntity baseEntity) {
		return 0;
	}

	protected long getUpdateCount(BaseEntity baseEntity) {
		return 0;
	}

	protected long getDeleteCount(BaseEntity baseEntity) {
		return 0;
	}
}
