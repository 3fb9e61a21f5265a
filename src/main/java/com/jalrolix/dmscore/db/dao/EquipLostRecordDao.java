/*
 * Maps equipment-lost records between the local SQLCipher database and model objects, on top of
 * BaseDao. Writes go through toContentValues, which copies a record's fields into column values,
 * and then the inherited insert; saveRecord is the public entry for that path. searchRecords
 * builds a paged, filtered join over the mobile lost-record table with customer, staff, shop and
 * equipment rows, and can also run a matching count query. getEquipLostRecord reads one row of
 * EQUIP_LOST_RECORD by id. Both reads log and rethrow failures and close their cursors in finally
 * blocks.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.EquipLostRecord;
import com.jalrolix.dmscore.model.EquipLostRecordList;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

public class EquipLostRecordDao extends BaseDao {
	public static final String EQUIP_DELIVERY_RECORD_ID_COLUMN = "EQUIP_DELIVERY_RECORD_ID";
	public static final String REPORT_STAFF_ID_COLUMN = "REPORT_STAFF_ID";
	public static final String PHONE_COLUMN = "PHONE";
	public static final String ADDRESS_COLUMN = "ADDRESS";
	public static final String PRICE_ACTUALLY_COLUMN = "PRICE_ACTUALLY";
	public static final String APPROVE_DATE_COLUMN = "APPROVE_DATE";
	public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
	public static final String CREATE_USER_COLUMN = "CREATE_USER";
	public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
	public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
	public static final String CREATE_FORM_DATE_COLUMN = "CREATE_FORM_DATE";
	public static final String NOTE_COLUMN = "NOTE";
	public static final String TABLE_NAME = "EQUIP_LOST_RECORD";
	public static final String EQUIP_LOST_RECORD_ID_COLUMN = "EQUIP_LOST_RECORD_ID";
	public static final String CODE_COLUMN = "CODE";
	public static final String EQUIP_ID_COLUMN = "EQUIP_ID";
	public static final String STOCK_TYPE_COLUMN = "STOCK_TYPE";
	public static final String STOCK_ID_COLUMN = "STOCK_ID";
	public static final String STOCK_CODE_COLUMN = "STOCK_CODE";
	public static final String STOCK_NAME_COLUMN = "STOCK_NAME";
	public static final String REPRESENTOR_COLUMN = "REPRESENTOR";
	public static final String RECORD_STATUS_COLUMN = "RECORD_STATUS";
	public static final String DELIVERY_STATUS_COLUMN = "DELIVERY_STATUS";
	public static final String LOST_DATE_COLUMN = "LOST_DATE";
	public static final String LAST_ARISING_SALES_DATE_COLUMN = "LAST_ARISING_SALES_DATE";
	public static final String TRACING_PLACE_COLUMN = "TRACING_PLACE";
	public static final String TRACING_RESULT_COLUMN = "TRACING_RESULT";
	public static final String CONCLUSION_COLUMN = "CONCLUSION";
	public static final String RECOMMENDED_TREATMENT_COLUMN = "RECOMMENDED_TREATMENT";

	public EquipLostRecordDao(SQLiteDatabase mDB) {
		this.tableName = TABLE_NAME;
		this.columns = new String[] { EQUIP_LOST_RECORD_ID_COLUMN,
				EQUIP_ID_COLUMN, "SYN_STATE" };
		// createTableSql and dropTableSql are static, so appending this table's name and a
		// semicolon changes the shared value, not a per-instance copy.
		EquipLostRecordDao.createTableSql = EquipLostRecordDao.createTableSql
				+ this.tableName + ";";
		EquipLostRecordDao.dropTableSql = EquipLostRecordDao.dropTableSql
				+ tableName + ";";
		this.database = mDB;
	}

	/**
	 * load data to contentvalue
	 * 
	 * @param record
	 * @return ContentValues
	 */
	private ContentValues toContentValues(EquipLostRecord record) {
		// Covers the creation fields only: the UPDATE_DATE and UPDATE_USER constants are not put,
		// so inserts through this path never write those columns.
		ContentValues cv = new ContentValues();
		cv.put(EQUIP_LOST_RECORD_ID_COLUMN, record.equipLostRecordId);
		cv.put(CODE_COLUMN, record.code);
		cv.put(EQUIP_ID_COLUMN, record.equipId);
		cv.put(STOCK_TYPE_COLUMN, record.stockType);
		cv.put(STOCK_ID_COLUMN, record.stockId);
		cv.put(STOCK_CODE_COLUMN, record.stockCode);
		cv.put(STOCK_NAME_COLUMN, record.stockName);
		cv.put(REPRESENTOR_COLUMN, record.representor);
		cv.put(RECORD_STATUS_COLUMN, record.recordStatus);
		cv.put(DELIVERY_STATUS_COLUMN, record.deliveryStatus);
		cv.put(LOST_DATE_COLUMN, record.lostDate);
		cv.put(LAST_ARISING_SALES_DATE_COLUMN, record.lastArisingSalesDate);
		cv.put(TRACING_PLACE_COLUMN, record.tracingPlace);
		cv.put(TRACING_RESULT_COLUMN, record.tracingResult);
		cv.put(CONCLUSION_COLUMN, record.conclusion);
		cv.put(RECOMMENDED_TREATMENT_COLUMN, record.recommendedTreatment);
		cv.put(EQUIP_DELIVERY_RECORD_ID_COLUMN, record.equipDeliveryRecordId);
		cv.put(REPORT_STAFF_ID_COLUMN, record.reportStaffId);
		cv.put(PHONE_COLUMN, record.phone);
		cv.put(ADDRESS_COLUMN, record.address);
		cv.put(PRICE_ACTUALLY_COLUMN, record.priceActually);
		cv.put(CREATE_FORM_DATE_COLUMN, record.createFormDate);
		cv.put(NOTE_COLUMN, record.note);
		cv.put(CREATE_USER_COLUMN, record.createUser);
		cv.put(CREATE_DATE_COLUMN, record.createDate);
		return cv;
	}

	/**
	 * insert a EquipLostRecord into database
	 * 
	 * @param row
	 * @return result of the insert
	 */
	@Override
	protected long insert(BaseEntity row) {
		// The cast requires callers to pass an EquipLostRecord; any other BaseEntity fails with
		// ClassCastException before anything is written.
		ContentValues value = this.toContentValues((EquipLostRecord) row);
		return insert(null, value);
	}

	/**
	 * 
	 * search list record with keyword and status
	 * 
	 * @param bundle
	 *            : includes current page (page)and keyword (cusname) and status
	 *            of list record
	 * @return : info of list return including list record and total record
	 */
	public EquipLostRecordList searchRecords(Bundle bundle) {
		// Bundle getters return 0 or null for absent keys, so a missing page turns paging off, a
		// missing staffId drops the staff filter, and a missing recordStatus filters on status 0.
		int currentPage = bundle.getInt("page");
		int isGetTotalPage = bundle
				.getInt("getTotalPage");
		long mStaffId = bundle.getLong("staffId");
		int mShopId = bundle.getInt("shopId");
		int recordStatus = bundle
				.getInt("recordStatus");
		String cusName = bundle
				.getString("cusName");
		// Stays null when the query returns no rows, so callers get null rather than an empty
		// list, and the count is never set.
		EquipLostRecordList searchList = null;
		StringBuffer totalRowbuffer = new StringBuffer();
		// Kept in step with paramsList so the count query, which wraps the same SQL, binds the
		// same placeholders in the same order.
		ArrayList<String> totalRowParams = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsList = new ArrayList<String>();
		sql.append("	SELECT	");
		sql.append("	    ELMR.EQUIP_LOST_MOBILE_REC_ID AS EQUIP_LOST_MOBILE_REC_ID,	");
		sql.append("	    ELMR.LOST_DATE                     AS LOST_DATE,	");
		sql.append("	    ELMR.EQUIP_LOST_REC_ID AS EQUIP_LOST_REC_ID,	");
		sql.append("	    ELMR.RECORD_STATUS     AS RECORD_STATUS,	");
		sql.append("	    ELMR.EQUIP_ID          AS EQUIP_ID,	");
		sql.append("	    E.CODE             AS EQUIP_CODE,	");
		sql.append("	    SH.SHOP_ID		   AS SHOP_ID,	");
		sql.append("	    SH.SHOP_CODE	   AS SHOP_CODE,	");
		sql.append("	    SH.SHOP_NAME 	   AS SHOP_NAME,	");
		sql.append("	    C.CUSTOMER_ID      AS CUSTOMER_ID,	");
		sql.append("	    C.CUSTOMER_CODE    AS SHORT_CODE,	");
		sql.append("	    C.CUSTOMER_NAME    AS CUSTOMER_NAME,	");
		sql.append("	    C.ADDRESS          AS CUSTOMER_ADDRESS,	");
		sql.append("	    C.MOBIPHONE			   AS CUSTOMER_PHONE,	");
		sql.append("	    ST.STAFF_ID      AS STAFF_ID,	");
		sql.append("	    ST.STAFF_CODE      AS STAFF_CODE,	");
		sql.append("	    st.staff_name      AS STAFF_NAME	");
		sql.append("	FROM	");
		// Reads from EQUIP_LOST_MOBILE_REC rather than this DAO's own table. Every join is LEFT,
		// so a lost record still appears when its customer, active staff (STATUS 1), shop or
		// equipment row is missing, with those columns null.
		sql.append("	    EQUIP_LOST_MOBILE_REC ELMR	");
		sql.append("	LEFT JOIN	");
		sql.append("	    CUSTOMER C	");
		sql.append("	        ON C.CUSTOMER_ID = ELMR.STOCK_ID	");
		sql.append("	LEFT JOIN	");
		sql.append("	    STAFF ST	");
		sql.append("	        ON ST.STAFF_ID = ELMR.REPORT_STAFF_ID	");
		sql.append("	        AND ST.STATUS  = 1	");
		sql.append("	LEFT JOIN	");
		sql.append("	    SHOP SH	");
		sql.append("	        ON SH.SHOP_ID = ST.SHOP_ID	");
		sql.append("	LEFT JOIN	");
		sql.append("	    EQUIPMENT E	");
		sql.append("	        ON ELMR.EQUIP_ID = E.EQUIP_ID	");
		sql.append("	WHERE	");
		// The always-true condition lets each optional filter below start with AND.
		sql.append("	    1        = 1	");
		// Applies only for a positive id; once it is set, rows with no matching active staff drop
		// out because ST.STAFF_ID is null for them.
		if (mStaffId > 0) {
			sql.append("	    AND ST.STAFF_ID = ?	");
			paramsList.add(String.valueOf(mStaffId));
			totalRowParams.add(String.valueOf(mStaffId));
		}
		// Unlike the other filters, record status is always applied.
		sql.append("	    AND ELMR.RECORD_STATUS = ?	");
		paramsList.add(String.valueOf(recordStatus));
		totalRowParams.add(String.valueOf(recordStatus));
		if (!StringUtils.isNullOrEmpty(cusName)) {
			// The term is normalised with toSearchText, escaped with escapeSqlLike and wrapped in
			// % so it matches anywhere. The LIKE clauses name '^' as escape character and
			// upper-case both sides, so the match ignores case for the characters upper() handles.
			// Each of the four placeholders gets the same value, added once to each list.
			cusName = StringUtils.escapeSqlLike((StringUtils.toSearchText(cusName)));
			sql.append("	and ( upper(C.SHORT_CODE) like upper(?) escape '^'");
			paramsList.add("%" + cusName + "%");
			totalRowParams.add("%" + cusName + "%");
			sql.append("	or upper(C.NAME_TEXT) like upper(?) escape '^'");
			paramsList.add("%" + cusName + "%");
			totalRowParams.add("%" + cusName + "%");
			sql.append("	or upper(C.CUSTOMER_NAME) like upper(?) escape '^'");
			paramsList.add("%" + cusName + "%");
			totalRowParams.add("%" + cusName + "%");
			sql.append("	or upper(C.ADDRESS) like upper(?) escape '^') ");
			paramsList.add("%" + cusName + "%");
			totalRowParams.add("%" + cusName + "%");
		}
		// A fixed ordering is what lets LIMIT and OFFSET pages follow on from one another.
		sql.append("	ORDER BY	");
		sql.append("	    ELMR.RECORD_STATUS,	");
		sql.append("	    ELMR.LOST_DATE DESC,	");
		sql.append("	    SH.SHOP_CODE,	");
		sql.append("	    ST.STAFF_CODE,	");
		sql.append("	    C.CUSTOMER_CODE	");

		// paging: 10 items per page
		if (currentPage > 0) {
			// The count query is built before LIMIT and OFFSET are appended, so it counts every
			// matching row, not just one page.
			if (isGetTotalPage == 1) {
				totalRowbuffer
						.append("select count(*) as TOTAL_ROW from (");
				totalRowbuffer.append(sql);
				totalRowbuffer.append(")");
			}
			// Ten rows per page with a one-based page number. Page 1 gives offset 0, and page 3
			// gives (3-1)*10 = 20, i.e. rows 21 to 30. When currentPage is 0 or less, no limit is
			// added and all matches are returned.
			sql.append(" limit " + Integer.toString(10));
			sql.append(" offset "
					+ Integer.toString((currentPage - 1)
							* (10)));

		}
		Cursor c = null;
		Cursor cTotalRow = null;
		try {
			c = this.rawQuery(sql.toString(), paramsList);
			if (c != null && c.moveToFirst()){
				searchList = new EquipLostRecordList();
				do{
					EquipLostDto record = new EquipLostDto();
					// Each row is read into an EquipLostDto using the aliases selected above.
					record.readFromCursor(c);
					searchList.getEquipLostRecords().add(record);
				}while (c.moveToNext());
			}
			
			if (currentPage > 0) {
				if (isGetTotalPage == 1) {
					// Runs only on paged requests with getTotalPage set to 1, and the count is
					// stored only if the page query returned rows.
					cTotalRow = rawQuery(totalRowbuffer.toString(), totalRowParams);
					if (cTotalRow != null && searchList != null) {
						if (cTotalRow.moveToFirst()) {
							searchList.setCount(cTotalRow.getInt(0));
						}
					}
				}
			}
		} catch (Exception ex) {
			DebugLog.errorStackTrace("", ex);
			// The failure is logged and then rethrown, so callers still see it; the finally blocks
			// run either way.
			throw ex;
		} finally {

			// Each cursor is closed in its own try, so a failure closing the first does not leave
			// the second open.
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}

			try {
				if (cTotalRow != null)
					cTotalRow.close();
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}

		}
		return searchList;
	}

	/**
	 * Reads one EQUIP_LOST_RECORD row by the bundle's equipLostRecordId, which is 0 if absent. A
	 * new EquipLostRecord is always returned: if no row matches, it is left as constructed and
	 * fillFromCursor is not called.
	 */
	public EquipLostRecord getEquipLostRecord(Bundle b) {
		long equipLostRecordId = b
				.getLong("equipLostRecordId");
		EquipLostRecord mRecord = new EquipLostRecord();
		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsList = new ArrayList<String>();
		sql.append("	SELECT	")
				.append("	    ELR.CODE AS LOST_RECORD_CODE,	")
				.append("	    ELR.CREATE_FORM_DATE AS CREATE_FORM_DATE,	")
				.append("	    ELR.LOST_DATE AS LOST_DATE,	")
				.append("	    ELR.LAST_ARISING_SALES_DATE AS LAST_ARISING_SALES_DATE,	")
				.append("	    ELR.CONCLUSION AS CONCLUSION,	")
				.append("	    ELR.RECOMMENDED_TREATMENT AS RECOMMENDED_TREATMENT,	")
				.append("	    ELR.TRACING_PLACE AS TRACING_PLACE,	")
				.append("	    ELR.TRACING_RESULT AS TRACING_RESULT,	")
				.append("	    ELR.REPRESENTOR AS REPRESENTOR,	")
				.append("	    ELR.NOTE AS NOTE	").append("	FROM	")
				.append("	    EQUIP_LOST_RECORD ELR	").append("	WHERE	")
				.append("	    ELR.EQUIP_LOST_RECORD_ID = ?	");
		paramsList.add(String.valueOf(equipLostRecordId));
		Cursor c = null;
		try {
			c = this.rawQuery(sql.toString(), paramsList);
			if (c != null && c.moveToFirst()) {
				mRecord.fillFromCursor(c);
			}
		} catch (Exception ex) {
			DebugLog.errorStackTrace("", ex);
			throw ex;
		} finally {

			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
		}
		return mRecord;
	}

	/**
	 * 
	 * save record data to db
	 * 
	 * @param recordDTO
	 * @return : result of the insert
	 * @throws Exception
	 */
	public long saveRecord(EquipLostRecord recordDTO) throws Exception {
		// Public wrapper for the protected insert; the returned long is whatever the inherited
		// insert reports.
		return this.insert(recordDTO);
	}

	@Override
	protected long update(BaseEntity row) {
		
		return 0;
	}

	@Override
	protected long delete(BaseEntity row) {
		
		return 0;
	}

}
