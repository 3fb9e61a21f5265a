/*
 * Describes the TRAINING_RATE_DEFAULT table for BaseDao in the same way. The constructor sets the
 * table name, the column list and the handle, and finishes the inherited create and drop texts.
 * Every count hook returns 0.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.model.BaseEntity;

import net.sqlcipher.database.SQLiteDatabase;

public class TrainingRateDefaultDao extends BaseDao {
	// table name
	public static final String TRAINING_RATE_DEFAULT_TABLE = "TRAINING_RATE_DEFAULT";

	public static final String TRAINING_RATE_DEFAULT_ID_COLUMN = "TRAINING_RATE_DEFAULT_ID";
	
	// short name
	public static final String SHORT_NAME_COLUMN = "SHORT_NAME";

	// full name
	public static final String FULL_NAME_COLUMN = "FULL_NAME";

	// order number
	public static final String ORDER_NUMBER_COLUMN = "ORDER_NUMBER";

	// Creation user
	public static final String CREATE_USER_COLUMN = "CREATE_USER";

	// Update user
	public static final String UPDATE_USER_COLUMN = "UPDATE_USER";

	// Creation date
	public static final String CREATE_DATE_COLUMN = "CREATE_DATE";

	// Update date	
	public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";

	public TrainingRateDefaultDao(SQLiteDatabase mdB) {
		tableName = TRAINING_RATE_DEFAULT_TABLE;
		
		// Eight constants plus the literal SYN_STATE, last, make nine column names.
		String[] defineColumn = { TRAINING_RATE_DEFAULT_ID_COLUMN, 
				SHORT_NAME_COLUMN, FULL_NAME_COLUMN, ORDER_NUMBER_COLUMN,
				CREATE_USER_COLUMN, UPDATE_USER_COLUMN, CREATE_DATE_COLUMN,
				UPDATE_DATE_COLUMN, 
				"SYN_STATE" };
		this.columns = defineColumn;

		// Using += gives the same result as explicit concatenation, so both the create and drop
		// texts end in "TRAINING_RATE_DEFAULT;".
		createSql += tableName + ";";

		this.dropSql += this.tableName + ";";

		// The handle passed as mdB goes into the same inherited database field.
		this.database = mdB;
	}

	/**
	 * The parameter is ignored, so any entity, null included, gives 0.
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
