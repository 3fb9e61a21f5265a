/*
 * Loads one shop's limits and counters for a promotion program from PROMOTION_SHOP_MAP into a
 * PromoRule. An unset maximum becomes the largest value of its type, so callers can compare
 * received figures against it without a null check. findMap runs one parameterised query and reads
 * at most its first row.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.PromoRule;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The shop's limits of a promotion program (PROMOTION_SHOP_MAP), read as a PromoRule.
 */
public class PromoRuleDao extends BaseDao {
	public static final String TABLE_NAME = "PROMOTION_SHOP_MAP";

	public PromoRuleDao(SQLiteDatabase db) {
		tableName = TABLE_NAME;
		this.database = db;
	}

	/**
	 * The active (status 1) map of the program in the shop, or null. An empty limit column means
	 * no limit (Integer.MAX_VALUE, Double.MAX_VALUE for the amount).
	 */
	public PromoRule findMap(long promotionProgramId, String shopId) {
		ArrayList<String> params = new ArrayList<String>();
		String sql = "SELECT * FROM " + TABLE_NAME
				+ " WHERE PROMOTION_PROGRAM_ID = ? AND SHOP_ID = ? AND STATUS = 1";
		params.add(String.valueOf(promotionProgramId));
		params.add(shopId);
		PromoRule rule = null;
		Cursor c = null;
		try {
			c = rawQuery(sql, params);
			// Only the first matching row is read. When no row matches, rule stays null.
			if (c != null && c.moveToFirst()) {
				rule = new PromoRule();
				rule.id = CursorUtils.getLong(c, "PROMOTION_SHOP_MAP_ID", -1L);
				// Each limit is first read as text so that an unset column can be told apart from
				// a stored number. A stored 0 stays a limit of 0, while an empty column becomes
				// Integer.MAX_VALUE.
				rule.quantityMax = StringUtils.isEmpty(CursorUtils.getString(c, "QUANTITY_MAX"))
						? Integer.MAX_VALUE : CursorUtils.getInt(c, "QUANTITY_MAX", -1);
				rule.quantityReceived = CursorUtils.getDouble(c, "QUANTITY_RECEIVED", 0);
				rule.numMax = StringUtils.isEmpty(CursorUtils.getString(c, "NUM_MAX"))
						? Integer.MAX_VALUE : CursorUtils.getInt(c, "NUM_MAX", -1);
				rule.numReceived = CursorUtils.getDouble(c, "NUM_RECEIVED", 0);
				rule.amountMax = StringUtils.isEmpty(CursorUtils.getString(c, "AMOUNT_MAX"))
						? Double.MAX_VALUE : CursorUtils.getDouble(c, "AMOUNT_MAX", -1);
				rule.amountReceived = CursorUtils.getDouble(c, "AMOUNT_RECEIVED", 0);
			}
		} finally {
			if (c != null) {
				// Closing is wrapped in its own try so that an error there is only logged. The
				// rule already read is still returned.
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}
		return rule;
	}
}
