/*
 * Writes the achieved product count back to customer product reward rows. updateProductNumDone
 * turns a reward DTO into column values through toContentValues and passes them to the inherited
 * update, matched on the reward id. The constructor only sets the table name, the column list and
 * the shared create and drop SQL.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.KsCusProductRewardDto;

public class KsCusProductRewardDao extends BaseDao {

	public static final String KS_CUS_PRODUCT_REWARD_ID_COLUMN = "KS_CUS_PRODUCT_REWARD_ID";
	public static final String KS_CUSTOMER_ID_COLUMN = "KS_CUSTOMER_ID";
	public static final String PRODUCT_ID_COLUMN = "PRODUCT_ID";
	public static final String PRODUCT_NUM_COLUMN = "PRODUCT_NUM";
	public static final String PRODUCT_NUM_DONE_COLUMN = "PRODUCT_NUM_DONE";
	public static final String STATUS_COLUMN = "STATUS";
	public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
	public static final String CREATE_USER_COLUMN = "CREATE_USER";
	public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
	public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
	public static final String CREATE_USER_ID_COLUMN = "CREATE_USER_ID";
	public static final String KS_ID_COLUMN = "KS_ID";
	public static final String TABLE_NAME = "KS_CUS_PRODUCT_REWARD";

	public KsCusProductRewardDao(SQLiteDatabase mDB) {
		this.tableName = TABLE_NAME;
		this.columns = new String[] { KS_CUS_PRODUCT_REWARD_ID_COLUMN,
				KS_CUSTOMER_ID_COLUMN, PRODUCT_ID_COLUMN, PRODUCT_NUM_COLUMN,
				PRODUCT_NUM_DONE_COLUMN, UPDATE_DATE_COLUMN, UPDATE_USER_COLUMN,
				CREATE_USER_ID_COLUMN, KS_ID_COLUMN, "SYN_STATE" };
		// As in the other DAOs, these fields are static, so the table name is appended to the
		// shared value.
		KsCusProductRewardDao.createTableSql = KsCusProductRewardDao.createTableSql
				+ this.tableName + ";";
		KsCusProductRewardDao.dropTableSql = KsCusProductRewardDao.dropTableSql
				+ tableName + ";";
		this.database = mDB;
	}

	@Override
	protected long insert(BaseEntity row) {
		
		return 0;
	}

	@Override
	protected long update(BaseEntity row) {
		
		return 0;
	}

	@Override
	protected long delete(BaseEntity row) {
		
		return 0;
	}

	/**
	 * load data to ContentValues an object
	 * 
	 * @param row
	 * @return ContentValues
	 */
	private ContentValues toContentValues(KsCusProductRewardDto row) {
		// Only the achievement count and the update stamp are written, so an update leaves the
		// reward's customer, product, target count and status unchanged.
		ContentValues cv = new ContentValues();
		cv.put(PRODUCT_NUM_DONE_COLUMN, row.productNumDone);
		cv.put(UPDATE_DATE_COLUMN, row.updateDate);
		cv.put(UPDATE_USER_COLUMN, row.updateUser);
		return cv;
	}

	/**
	 * 
	 * update product reward achievement by product reward id
	 * 
	 * @param rewardDTO
	 * @return result of the update
	 */
	public long updateProductNumDone(KsCusProductRewardDto rewardDTO) {
		ContentValues cv = this.toContentValues(rewardDTO);
		// The match is on KS_CUS_PRODUCT_REWARD_ID, so only the given reward row is updated.
		String whereClause = KS_CUS_PRODUCT_REWARD_ID_COLUMN + " = ?";
		// The id becomes a string by concatenation for the ? placeholder; for example, id 42 gives
		// {"42"}.
		String[] whereArgs = new String[] { "" + rewardDTO.ksCusProductRewardId };
		// Returns the result of the inherited update call with these values and this match.
		return this.update(cv, whereClause, whereArgs);
	}
}
