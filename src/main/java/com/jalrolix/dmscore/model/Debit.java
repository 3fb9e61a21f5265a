/*
 * Holds a customer's debit totals and moves them between three forms: a list of column/value
 * request parameters (fromParams), a database cursor row (loadFromCursor) and an INSERT request
 * (buildInsertQuery). fromParams sends each amount column through parseAmount, which turns signed
 * text into a number. The insert request carries only the key and object columns, while the cursor
 * load also fills the totals and the max-debit fields.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

/**
 * Thong tin cong no cua khach hang
 */
public class Debit extends BaseEntity {
	private static final long VERSION_ID = 167048507038013005L;
	public long debitId;
	public String objectId;
	public String objectType;
	public double totalDebit;
	public double totalAmount;
	public double totalDiscount;
	public double totalPay;
	public long maxDebitAmount;
	public String maxDebitDate;
	public int level;

	public Debit() {
		super(TableName.DEBIT_TABLE);
	}

	/**
	 * Each parameter is matched by its "column" entry, and columns not listed here are ignored; if
	 * a column appears twice, the later value wins. DEBIT_ID, TOTAL_DISCOUNT and the max-debit
	 * fields are not read here and keep their defaults.
	 */
	public static Debit fromParams(ParamList params) throws SqlException {
		Debit d = new Debit();
		for (int i = 0; i < params.length(); i++) {
			SqlRequest p = params.get(i);
			if ("OBJECT_ID".equals(p.getString("column"))) {
				d.objectId = p.getString("value");
			}
			if ("OBJECT_TYPE".equals(p.getString("column"))) {
				d.objectType = p.getString("value");
			}
			if ("TOTAL_PAY".equals(p.getString("column"))) {
				d.totalPay = parseAmount(p.getString("value"));
			}
			if ("TOTAL_AMOUNT".equals(p.getString("column"))) {
				d.totalAmount = parseAmount(p.getString("value"));
			}
			if ("TOTAL_DEBIT".equals(p.getString("column"))) {
				d.totalDebit = parseAmount(p.getString("value"));
			}
		}
		return d;
	}

	// bo tien to "*+" / "*-" va lay dau "+" / "-" di kem
	private static long parseAmount(String param) {
		long ret = 1;
		if (param.contains("*+")) {
			param = param.substring(2);
			if (param.contains("+")) {
				param = param.substring(1);
				ret = 1;
			} else if (param.contains("-")) {
				param = param.substring(1);
				ret = -1;
			}
		} else if (param.contains("*-")) {
			param = param.substring(2);
			if (param.contains("+")) {
				param = param.substring(1);
				ret = 1;
			} else if (param.contains("-")) {
				param = param.substring(1);
				ret = -1;
			}
		}
		return ret * Long.parseLong(param);
	}

	public SqlRequest buildInsertQuery() {
		SqlRequest request = new SqlRequest();
		try {
			request.put("type", ActionType.INSERT);
			request.put("tableName", "DEBIT");
			ParamList listParam = new ParamList();

			// primary key
			listParam.put(DialogUtils.createParam("DEBIT_ID", debitId, null));

			// object id
			listParam.put(DialogUtils.createParam("OBJECT_ID", objectId, null));

			// object type
			listParam.put(DialogUtils.createParam("OBJECT_TYPE", objectType, null));
			request.put("listParam", listParam);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
		return request;
	}

	public void loadFromCursor(Cursor c) {
		debitId = CursorUtils.getLong(c, "DEBIT_ID");

		objectId = CursorUtils.getString(c, "OBJECT_ID");

		objectType = CursorUtils.getString(c, "OBJECT_TYPE");

		// The amount columns are read as whole numbers and widened into the double fields.
		totalAmount = CursorUtils.getLong(c, "TOTAL_AMOUNT");

		totalDiscount = CursorUtils.getLong(c, "TOTAL_DISCOUNT");

		totalPay = CursorUtils.getLong(c, "TOTAL_PAY");

		totalDebit = CursorUtils.getLong(c, "TOTAL_DEBIT");

		maxDebitAmount = CursorUtils.getLong(c, "MAX_DEBIT_AMOUNT");

		maxDebitDate = CursorUtils.getString(c, "MAX_DEBIT_DATE");
	}
}
