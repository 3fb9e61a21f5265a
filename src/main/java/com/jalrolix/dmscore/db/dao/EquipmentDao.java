/*
 * Reads and updates equipment rows in an SQLCipher database through the query and update helpers
 * inherited from BaseDao. The constructor sets the table name, the column list and the create and
 * drop SQL, and stores the database handle that every later rawQuery and update call uses. Each of
 * the three protected update methods builds a ContentValues set and applies it to the row matching
 * one equipment id. The public readers build SQL with positional ? parameters added in placeholder
 * order, map cursor rows into model objects and close cursors in finally blocks. The paged readers
 * can also wrap the unpaged SQL in a count(*) query to report a total row count.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.DeliveryRecord;
import com.jalrolix.dmscore.model.DeliveryRecordGroup;
import com.jalrolix.dmscore.model.Equipment;
import com.jalrolix.dmscore.model.EquipmentRecord;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access object for the EQUIPMENT table; the column constants double as ContentValues keys in
 * the update builders below.
 */
public class EquipmentDao extends BaseDao {

	public static final String equipIdColumn = "EQUIP_ID";
	public static final String equipGroupIdColumn = "EQUIP_GROUP_ID";
	public static final String equipProviderIdColumn = "EQUIP_PROVIDER_ID";
	public static final String codeColumn = "CODE";
	public static final String serialColumn = "SERIAL";
	public static final String statusColumn = "STATUS";
	public static final String usageStatusColumn = "USAGE_STATUS";
	public static final String healthStatusColumn = "HEALTH_STATUS";
	public static final String tradeStatusColumn = "TRADE_STATUS";
	public static final String tradeTypeColumn = "TRADE_TYPE";
	public static final String stockCodeColumn = "STOCK_CODE";
	public static final String stockTypeColumn = "STOCK_TYPE";
	public static final String stockIdColumn = "STOCK_ID";
	public static final String equipImportRecordIdColumn = "EQUIP_IMPORT_RECORD_ID";
	public static final String warrantyExpiredDateColumn = "WARRANTY_EXPIRED_DATE";
	public static final String manufacturingYearColumn = "MANUFACTURING_YEAR";
	public static final String priceColumn = "PRICE";
	public static final String firstDateInUseColumn = "FIRST_DATE_IN_USE";
	public static final String createDateColumn = "CREATE_DATE";
	public static final String createUserColumn = "CREATE_USER";
	public static final String updateDateColumn = "UPDATE_DATE";
	public static final String updateUserColumn = "UPDATE_USER";
	/**
	 * Not part of the constructor's column list; only buildReturnValues writes it.
	 */
	public static final String returnValueColumn = "RETURN_VALUE";

	public static final String equipmentTable = "EQUIPMENT";

	public EquipmentDao(SQLiteDatabase database) {
		this.tableName = equipmentTable;
		// The SYN_STATE column is named by a literal here and again in buildImportValues rather
		// than by a constant.
		this.columns = new String[] { equipIdColumn, equipGroupIdColumn,
				equipProviderIdColumn, codeColumn, serialColumn, statusColumn,
				usageStatusColumn, healthStatusColumn, tradeStatusColumn,
				tradeTypeColumn, stockCodeColumn, stockTypeColumn,
				stockIdColumn, warrantyExpiredDateColumn,
				equipImportRecordIdColumn, manufacturingYearColumn,
				priceColumn, firstDateInUseColumn, createDateColumn,
				createUserColumn, updateUserColumn, updateDateColumn, "SYN_STATE"};
		// Completes the inherited create and drop statements by appending the table name and a
		// terminating semicolon.
		createSql = createSql + tableName + ";";
		dropSql = dropSql + tableName + ";";

		// Every rawQuery and update call in this class runs against this handle, so it must be set
		// before any of them.
		this.database = database;
	}

	/**
	 * Only the four columns put here change in updateStatus; every other column of the row keeps
	 * its stored value.
	 */
	private ContentValues buildStatusValues(EquipmentRecord equiplocate) {
		ContentValues valueInsert = new ContentValues();
		valueInsert.put(updateUserColumn, equiplocate.updateUser);
		valueInsert.put(updateDateColumn,
				equiplocate.remark);
		valueInsert.put(tradeStatusColumn,
				equiplocate.tradeStatus);
		valueInsert.put(usageStatusColumn,
				equiplocate.usageStatus);

		return valueInsert;
	}

	/**
	 * Copies the return value, trade status and update user and date from a delivery record;
	 * updateReturnValue applies them to that record's equipment row.
	 */
	private ContentValues buildReturnValues(DeliveryRecord equiplocate) {
		ContentValues valueInsert = new ContentValues();
		valueInsert.put(returnValueColumn, equiplocate.returnValue);
		valueInsert.put(tradeStatusColumn, equiplocate.tradeStatus);
		valueInsert.put(updateUserColumn, equiplocate.updateUser);
		valueInsert.put(updateDateColumn,
				equiplocate.updateDate);

		return valueInsert;
	}

	/**
	 * Besides the user and trade columns, this set touches the import-record and SYN_STATE
	 * columns; updateImportRecord applies it by equipment id.
	 */
	private ContentValues buildImportValues(
			EquipmentRecord equipImportRecordValues) {
		ContentValues valueInsert = new ContentValues();
		valueInsert.put(updateUserColumn, equipImportRecordValues.updateUser);
		valueInsert.put(updateDateColumn,
				equipImportRecordValues.remark);
		valueInsert.put(equipImportRecordIdColumn,
				equipImportRecordValues.syncTime);

		valueInsert.put(tradeStatusColumn,
				equipImportRecordValues.tradeStatus);

		valueInsert.put(tradeTypeColumn, equipImportRecordValues.tradeType);
		// SYN_STATE is set to 0 on every import update, whatever value the row held before.
		valueInsert.put("SYN_STATE", 0);
		return valueInsert;
	}

	/**
	 * The dto must be an EquipmentRecord; any other BaseEntity subclass fails the cast with a
	 * ClassCastException before the update runs. The id is turned into a string by concatenation
	 * to fill the single ? in the where clause.
	 */
	protected long updateImportRecord(BaseEntity dto) {
		return update(buildImportValues((EquipmentRecord) dto),
				equipIdColumn + " = ?",
				new String[] { "" + (((EquipmentRecord) dto).equipmentId) });
	}

	/**
	 * Matches on the delivery record's equipment id, so only the row for that one piece of
	 * equipment changes; the result is whatever the inherited update returns.
	 */
	protected long updateReturnValue(DeliveryRecord equiplocate) {
		return update(buildReturnValues(equiplocate),
				equipIdColumn + " = ?",
				new String[] { "" + (equiplocate.equipmentId) });
	}

	/**
	 * Same equipment-id match as the other update methods, applying only the status columns built
	 * above.
	 */
	protected long updateStatus(EquipmentRecord equiplocate) {
		return update(buildStatusValues(equiplocate),
				equipIdColumn + " = ?",
				new String[] { "" + (equiplocate.equipmentId) });
	}

	/**
	 * Returns equipment that has a lost record with RECORD_STATUS 3 created today. The list is
	 * empty when nothing matches and null only when rawQuery yields no cursor.
	 */
	public List<EquipStatisticRecordDetail> getLostEquipments()
			throws Exception {
		List<EquipStatisticRecordDetail> data = null;
		Cursor c = null;
		// A full timestamp is passed, but the query wraps both sides in date(), so a record
		// created at any time on the same calendar day matches.
		String dateNow = DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss");
		StringBuffer sql = new StringBuffer();
		// distinct folds an equipment with several matching lost records that day into one row.
		sql.append("Select distinct e.* From Equipment E, Equip_Lost_Mobile_Rec El ");
		sql.append(" Where E.Equip_Id = El.Equip_Id ");
		sql.append(" and el.RECORD_STATUS = 3 ");
		sql.append(" and date(El.CREATE_DATE) = date(?) ");

		String[] params = new String[]{dateNow};

		try {
			c = rawQuery(sql.toString(), params);

			if (c != null) {
				data = new ArrayList<EquipStatisticRecordDetail>();
				if (c.moveToFirst()) {
					do {
						EquipStatisticRecordDetail item = new EquipStatisticRecordDetail();
						// fillEquipFromCursor is used because the query selects only e.*, the
						// equipment columns.
						item.fillEquipFromCursor(c);
						data.add(item);
					} while (c.moveToNext());
				}
			}

		} catch (Exception e) {
			DebugLog.errorStackTrace("",e);
			// The failure is logged and then rethrown, so callers still see it.
			throw e;
		} finally {
			// A failure while closing is logged but not rethrown, so an already built list is
			// still returned.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				DebugLog.errorStackTrace("",ex);
			}

		}

		return data;
	}

	/**
	 * Reads page, getTotalPage and deliveryRecordId from the bundle; getTotalPage is read as an
	 * int here and only the value 1 turns the count on. Returns null when the query yields no
	 * rows.
	 */
	public DeliveryRecordGroup getDeliveryEquipment(Bundle b) {
		Cursor c = null;
		DeliveryRecordGroup result = null;
		int page = b.getInt("page");
		boolean showTotalPage = b.getInt("getTotalPage") == 1;
		long deliveryRecordId = b.getLong("deliveryRecordId");

		StringBuffer sql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sqlCount = new StringBuffer();
		ArrayList<String> paramsCount = new ArrayList<String>();

		sql.append("	SELECT	");
		sql.append("	    E.EQUIP_ID as EQUIP_ID,	");
		sql.append("	    E.CODE as EQUIPMENT_CODE,	");
		sql.append("	    E.SERIAL,	");
		sql.append("	    E.STOCK_TYPE,	");

		sql.append("	    EG.EQUIP_GROUP_ID,	");
		sql.append("	    EG.CODE as EQUIP_GROUP_CODE,	");
		sql.append("	    EC.CODE as CATEGORY_CODE,	");
		sql.append("	    EDRD.EQUIP_DELIVERY_REC_DTL_ID as EQUIP_DELIVERY_REC_DTL_ID,	");

		sql.append("	    EP.CODE AS PROVIDER_CODE, EP.NAME AS PROVIDER_NAME	");

		sql.append("	FROM	");
		sql.append("	    EQUIP_DELIVERY_REC_DTL EDRD, ");
		sql.append("	    EQUIPMENT E,	");
		sql.append("	    EQUIP_GROUP EG,	");
		sql.append("	    EQUIP_CATEGORY EC,	");
		sql.append("	    EQUIP_PROVIDER EP	");

		sql.append("	WHERE 1=1	");
		sql.append("	    AND EDRD.EQUIP_ID = E.EQUIP_ID	");
		sql.append("	    AND E.EQUIP_GROUP_ID = EG.EQUIP_GROUP_ID	");
		sql.append("	    AND EG.EQUIP_CATEGORY_ID = EC.EQUIP_CATEGORY_ID	");
		sql.append("	    AND EP.EQUIP_PROVIDER_ID = E.EQUIP_PROVIDER_ID	");
		sql.append("	    AND EDRD.EQUIP_DELIVERY_RECORD_ID = ?	");
		// The same id goes into both lists because the count query wraps this same text with its
		// one placeholder.
		params.add(String.valueOf(deliveryRecordId));
		paramsCount.add(String.valueOf(deliveryRecordId));

		// A fixed sort order keeps page boundaries stable between calls for different pages.
		sql.append("	ORDER BY	");
		sql.append("	    E.STOCK_TYPE,	");
		sql.append("	    EG.CODE,	");
		sql.append("	    E.CODE,	");
		sql.append("	    E.SERIAL	");

		// A page of 0 or less returns every row with no limit, and no total is computed.
		if (page > 0) {
			if (showTotalPage) {
				// The count wrapper is built before limit and offset are appended, so it counts
				// all matching rows, not one page.
				sqlCount.append("select count(*) as TOTAL_ROW from (");
				sqlCount.append(sql);
				sqlCount.append(")");
			}
			// 10 dong moi trang
			sql.append(" limit " + Integer.toString(10));
			// Ten rows per page; for example page 3 gives offset (3 - 1) * 10 = 20, that is rows
			// 21 to 30.
			sql.append(" offset " + Integer.toString((page - 1) * 10));
		}

		Cursor cTotalRow = null;
		try {
			c = rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				result = new DeliveryRecordGroup();
				do {
					DeliveryRecord delivery = new DeliveryRecord();
					delivery.fillFromCursor(c);
					result.getDeliveryRecords().add(delivery);
				} while (c.moveToNext());
			}
			if (page > 0 && showTotalPage) {
				cTotalRow = rawQuery(sqlCount.toString(), paramsCount);
				// The total is stored only when the page itself had rows, because result stays
				// null for an empty page.
				if (cTotalRow != null && result != null
						&& cTotalRow.moveToFirst()) {
					result.setTotalRow(cTotalRow.getInt(0));
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("",e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e1) {
					DebugLog.errorStackTrace("",e1);
				}
			}
			if (cTotalRow != null) {
				try {
					cTotalRow.close();
				} catch (Exception e1) {
					DebugLog.errorStackTrace("",e1);
				}
			}
		}
		return result;
	}

	/**
	 * Lay danh sach thiet bi dang su dung trong kho cua khach hang
	 * 
	 * @param bundle chua cusID
	 * @return danh sach thiet bi
	 * @throws Exception
	 */
	public ArrayList<Equipment> getAvailableEquipments(Bundle bundle)
			throws Exception {
		// The customer id is matched against the equipment's stock_id, and the date has no time
		// part so it compares with the stored dates' first ten characters.
		String cusID = bundle.getString("cusID");
		String curTime = DateUtils.getCurrentDateTime("yyyy-MM-dd");
		Cursor c = null;
		ArrayList<Equipment> result = new ArrayList<Equipment>();
		StringBuffer sql = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sql.append("	    SELECT	");
		sql.append("	        e.equip_id EQUIP_ID,	");
		sql.append("	        e.equip_group_id EQUIP_GROUP_ID,	");
		sql.append("	        e.stock_id STOCK_ID,	");
		sql.append("	        e.code CODE,	");
		sql.append("	        e.serial SERIAL,	");
		sql.append("	        e.usage_status USAGE_STATUS,	");
		sql.append("	        e.health_status HEALTH_STATUS,	");
		sql.append("	        e.stock_code STOCK_CODE,	");
		sql.append("	        ec.name EQUIP_CATEGORY_NAME,	");
		sql.append("	        eg.name EQUIP_GROUP_NAME	");
		sql.append("	    FROM	");
		sql.append("	        equipment e,	");
		sql.append("	        equip_group eg,	");
		sql.append("	        equip_category ec	");
		sql.append("	    WHERE	");
		sql.append("	        1=1	");
		sql.append("	        AND e.status =1	");
		sql.append("	        AND eg.status =1	");
		sql.append("	        AND ec.status =1	");
		sql.append("	        AND e.stock_type =2	");
		// Accepts trade status 0, or trade status 1 only together with trade type 2.
		sql.append("          AND (e.trade_status = 0 or (e.trade_status = 1 and e.trade_type = 2))  ");
		sql.append("	        AND e.usage_status in (	");
		sql.append("	            3, 4	");
		sql.append("	        )	");
		sql.append("	        AND (	");
		// Both sides are cut to their first ten characters; yyyy-MM-dd text sorts the same way as
		// the dates, so equipment first used today or earlier passes, as does equipment with no
		// first-use date.
		sql.append("	            substr(e.first_date_in_use,1,10) <= substr(?,1,10)	");
		// Each parameter is added right after its placeholder text so the list order matches the ?
		// order in the final SQL.
		params.add(curTime);
		sql.append("	            OR e.first_date_in_use is null	");
		sql.append("	        )	");
		sql.append("	        AND e.equip_group_id = eg.equip_group_id	");
		sql.append("	        AND eg.equip_category_id = ec.equip_category_id	");
		sql.append("	        AND e.stock_id = ?	");
		params.add(cusID);

		try {
			// execute the query
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						Equipment eq = new Equipment();
						eq.fillFromCursor(c);
						result.add(eq);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("",e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("",e);
				}
			}
		}
		// Never null; with no matching equipment, or a null cursor, the list is empty.
		return result;
	}


	/**
	 * Lay danh sach thiet bi can kiem ke cua khach hang trong ky kiem ke
	 * 
	 * @param b
	 * @return
	 * @throws Exception
	 */
	public InventoryDeviceList getStatisticEquipments(Bundle b)
			throws Exception {
		// Lists the equipment, groups and products a customer still has to count in an active
		// statistic period, for this staff and shop.
		Cursor c = null;
		Cursor cTotalRow = null;
		InventoryDeviceList data = new InventoryDeviceList();
		String curTime = DateUtils.getCurrentDateTime("yyyy-MM-dd");
		int page = b.getInt("page");
		boolean getTotalPage = b.getBoolean("getTotalPage");
		String cusID = b.getString("cusID");
		long idPeriod = b.getLong("idPeriod");
		int statisticRecordType = b.getInt("statisticRecordType");
		int statisticObjectType = b.getInt("statisticObjectType");
		String staffId = b.getString("staffId");
		String shopId = b.getString("shopId");

		// Parameters must follow the order of the ? marks in the final text; this query binds
		// fifteen, and the count query reuses the same list.
		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		// The outer select lets the PRETIMES filter run after the inner GROUP BY has computed the
		// maximum.
		sql.append("	SELECT * FROM (	");

		sql.append("	SELECT	");
		sql.append("	    eq.equip_id as ID_EQUIP,	");
		sql.append("	    eq.CODE_DEVICE as CODE_EQUIP,	");
		sql.append("	    eq.SERIAL_DEVICE as SERIAL_EQUIP,	");
		sql.append("	    eq.CODE_GROUP as CODE_EQUIP_GROUP,	");
		sql.append("	    eq.NAME_GROUP as NAME_EQUIP_GROUP,	");
		sql.append("	    eq.NAME_CATEGORY as NAME_EQUIP_CATEGORY,	");
		sql.append("	    esg.OBJECT_TYPE as OBJECT_TYPE,	");
		sql.append("	    esr.EQUIP_STATISTIC_RECORD_ID as ID_RECORD_INVEN,	");
		sql.append("	    pr.product_id as ID_UKE,	");
		sql.append("	    pr.product_code as CODE_UKE,	");
		sql.append("	    pr.product_name as NAME_UKE,	");
		sql.append("	    cast(max(esrd.STATISTIC_TIME) as integer) as PRETIMES,	");
		sql.append("	    cast(esr.QUANTITY as integer) as QUANTITY,	");
		sql.append("	    esr.TYPE as TYPE	");

		sql.append("	FROM	");
		sql.append("	    EQUIP_STATISTIC_RECORD  esr,	");
		sql.append("	    EQUIP_STATISTIC_CUSTOMER esc,	");
		sql.append("	    EQUIP_STATISTIC_GROUP esg	");

		// Finds today's action-log entries with object type 6 by this staff in this shop; the
		// where clause later drops customers that have one.
		sql.append("	    left join (	");
		sql.append("	    	SELECT object_id, customer_id	");
		sql.append("	    	FROM ACTION_LOG	");
		sql.append("	    	WHERE STAFF_ID = ? AND  SHOP_ID = ?	");
		params.add(staffId);
		params.add(shopId);
		sql.append("	    		AND DATE(START_TIME) = DATE(?) ");
		params.add(curTime);
		sql.append("	    		AND OBJECT_TYPE = 6 ");
		sql.append("	    	) al ");
		sql.append("	     on esc.EQUIP_STATISTIC_RECORD_ID = al.OBJECT_ID  ");
		sql.append("	     	and esc.customer_id = al.CUSTOMER_ID  ");

		// The customer's usable equipment, filtered the same way as in getAvailableEquipments but
		// with no trade-status condition.
		sql.append("	    left join (SELECT	");
		sql.append("	        e.equip_id,	");
		sql.append("	        e.code as CODE_DEVICE,	");
		sql.append("	        e.serial as SERIAL_DEVICE,	");
		sql.append("	        eg.code  as CODE_GROUP,	");
		sql.append("	        eg.name  as NAME_GROUP,	");
		sql.append("	        ec.name  as NAME_CATEGORY,	");
		sql.append("	        e.equip_group_id,	");
		sql.append("	        e.stock_id	");
		sql.append("	    FROM	");
		sql.append("	        equipment e,	");
		sql.append("	        equip_group eg,	");
		sql.append("	        equip_category ec	");
		sql.append("	    WHERE	");
		sql.append("	        1=1	");
		sql.append("	        AND e.status =1	");
		sql.append("	        AND eg.status =1	");
		sql.append("	        AND ec.status =1	");
		sql.append("	        AND e.stock_type =2	");
		sql.append("	        AND e.stock_id = ?	");
		params.add(cusID);
		sql.append("	        AND e.usage_status in (	");
		sql.append("	            3, 4	");
		sql.append("	        )	");
		sql.append("	        AND (	");
		sql.append("	            substr(e.first_date_in_use,1,10) <= substr(?,1,10)	");
		params.add(curTime);
		sql.append("	            OR e.first_date_in_use is null	");
		sql.append("	        )	");
		sql.append("	        AND e.equip_group_id = eg.equip_group_id	");
		sql.append("	        AND eg.equip_category_id = ec.equip_category_id) eq	");
		// Object type 1 matches equipment by its group, and type 3 matches a single equipment by
		// id.
		sql.append("	    on ((esg.OBJECT_ID = eq.EQUIP_GROUP_ID and esg.object_type = 1)	");
		sql.append("	    	OR (esg.OBJECT_ID = eq.equip_id and esg.object_type = 3))	");

		// Products on the shop's shelf totals for this customer and period whose product info code
		// appears in EQUIP_PARAM rows of type KIEM_KE.
		sql.append("	left join 	");
		sql.append("	(select pr.product_id, pr.product_code, pr.product_name ");

		sql.append("	    from product pr, product_info pri, EQUIP_SHELF_TOTAL est ");
		sql.append("	    where pr.CAT_ID = pri.PRODUCT_INFO_ID ");
		sql.append("	    	and est.SHELF_ID = pr.product_id 	");
		sql.append("	    	and est.shop_id = ? 	");
		params.add(shopId);
		sql.append("	    	and est.STOCK_ID = ? ");
		params.add(cusID);
		sql.append("	    	AND est.equip_statistic_record_id = ? ");
		params.add(idPeriod + "");
		sql.append("	    	and pr.status = 1 	");
		sql.append("	    	and pri.PRODUCT_INFO_CODE in 	");
		sql.append("	    		(SELECT EQUIP_PARAM_CODE FROM EQUIP_PARAM WHERE type = 'KIEM_KE')	");
		sql.append("	 ) pr on esg.OBJECT_ID = pr.product_id	");

		// Earlier count details for this customer; their highest STATISTIC_TIME becomes PRETIMES.
		sql.append("	    left join EQUIP_STATISTIC_REC_DTL esrd	");
		sql.append("	    	on esr.EQUIP_STATISTIC_RECORD_ID = esrd.EQUIP_STATISTIC_RECORD_ID ");
		sql.append("	    	and esrd.OBJECT_STOCK_ID = ?	");
		params.add(cusID);
		sql.append("	and ((esrd.OBJECT_ID is null or esrd.OBJECT_ID = pr.product_id)	");
		sql.append("		or (esrd.OBJECT_ID is null or esrd.OBJECT_ID = eq.equip_id))	");
		sql.append("	WHERE	");
		sql.append("	    1=1	");
		sql.append("	    AND esr.equip_statistic_record_id = ?	");
		params.add(idPeriod + "");
		sql.append("	    AND esc.EQUIP_STATISTIC_RECORD_ID = esr.EQUIP_STATISTIC_RECORD_ID	");
		sql.append("	    AND esg.EQUIP_STATISTIC_RECORD_ID = esr.EQUIP_STATISTIC_RECORD_ID	");
		sql.append("	    AND (	");
		// Type 1 periods always qualify; type 2 periods only when QUANTITY is above 0.
		sql.append("	        esr.type = 1	");
		sql.append("	        OR (	");
		sql.append("	            esr.type = 2	");
		sql.append("	            AND esr.QUANTITY > 0	");
		sql.append("	        )	");
		sql.append("	    )	");
		sql.append("	    AND esg.status = 1	");
		sql.append("	    AND esr.RECORD_STATUS =1	");
		sql.append("	    AND esc.status = 1	");
		sql.append("	    AND esc.customer_id = ?	");
		params.add(cusID);
		// The period must have started by today and either end today or later or have no end date.
		sql.append("	    AND substr(esr.FROM_DATE,1,10) <= substr(?,1,10)	");
		params.add(curTime);
		sql.append("	    AND (	");
		sql.append("	        substr(esr.TO_DATE,1,10) >= substr(?,1,10)	");
		params.add(curTime);
		sql.append("	        OR esr.TO_DATE IS NULL	");
		sql.append("	    )	");
		// Keeps a row only when the object joined for it fits its object type: group for 1,
		// product for 2, equipment for 3.
		sql.append("	        and ((eq.equip_group_id is not null AND esg.OBJECT_TYPE = 1)	");
		sql.append("	        	or (pr.product_id is not null AND esg.OBJECT_TYPE = 2)	");
		sql.append("	        	or (eq.equip_id is not null AND esg.OBJECT_TYPE = 3))	");
		// not in AL
		sql.append("	    and al.customer_id is null	");
		// khong thuoc nhan vien khac
		sql.append("	    and not exists (selecT 1 	");
		sql.append("						from EQUIP_STATISTIC_STAFF 	");
		// Drops equipment assigned to a different staff in this period; for product rows
		// eq.equip_id is null, the subquery finds nothing and the row is kept.
		sql.append("						where STAFF_ID <> ? 	");
		params.add(staffId);
		sql.append("						and eq.equip_id = EQUIP_ID	");
		sql.append("						AND equip_statistic_record_id = ?)	");
		params.add(idPeriod + "");

		// One row per equipment and product pair, so the max() over detail rows is taken per
		// object.
		sql.append("	    GROUP BY eq.equip_id, product_id)	");
		// Type 1 rows are always kept; other rows stay only while they have been counted fewer
		// times than QUANTITY, e.g. QUANTITY 2 keeps PRETIMES 1 but drops PRETIMES 2.
		sql.append("	    WHERE TYPE = 1 OR (PRETIMES is null or PRETIMES < QUANTITY)	");
		sql.append("	    ORDER BY CODE_EQUIP, CODE_UKE	");


		StringBuffer varCount = new StringBuffer();
		// The count wrapper is taken before paging is appended, so the total covers every page.
		if (getTotalPage) {
			varCount.append(" select count(*) as TOTAL_ROW from (")
					.append(sql).append(")");
		}
		// Ten rows per page, with offset (page - 1) * 10; page 0 or less returns all rows.
		if (page > 0) {
			// 10 dong moi trang
			sql.append(" limit " + Integer.toString(10));
			sql.append(" offset "
					+ Integer.toString((page - 1)
					* 10));
		}

		try {
			// execute the query
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {

						EquipStatisticRecordDetail temp = new EquipStatisticRecordDetail();
						temp.fillFromCursor(c);
						data.deviceList.add(temp);
						// These are set on every row with the same values; with no rows they stay
						// unset on the returned list.
						data.setRecordId(idPeriod);
						data.setRecordType(statisticRecordType);
						data.setObjectType(statisticObjectType);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("",e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("",e);
				}
			}
		}

		// Runs after the main cursor is closed; the same parameter list fits because limit and
		// offset are literal text, not placeholders.
		if (getTotalPage) {
			try {
				cTotalRow = rawQuery(varCount.toString(), params);
				if (cTotalRow != null) {
					if (cTotalRow.moveToFirst()) {
						data.setTotalRow(cTotalRow.getInt(0));
					}
				}
			} catch (Exception e) {
				// Unlike the other handlers, only the message is logged here, without the stack
				// trace.
				DebugLog.error("[Dev]", e.getMessage());
				throw e;
			} finally {
				if (cTotalRow != null) {
					try {
						cTotalRow.close();
					} catch (Exception ex) {
						DebugLog.errorStackTrace("",ex);
					}
				}
			}
		}

		return data;
	}


	/**
	 * Returns a page of the customer's equipment in use with trade status 0 as statistic details;
	 * the list is empty, never null, when nothing matches.
	 */
	public InventoryDeviceList getEquipmentsInStock(Bundle b) throws Exception {

		Cursor cquery = null;
		Cursor cTotalRow = null;
		InventoryDeviceList data = new InventoryDeviceList();
		int page = b.getInt("page");
		boolean getTotalPage = b.getBoolean("getTotalPage");
		// The customer id is read as a long here, unlike the string read in the other readers, and
		// is turned back into text for binding.
		long cusID = b.getLong("cusID");
		String curTime = DateUtils.getCurrentDateTime("yyyy-MM-dd");

		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT e.equip_id AS ID_EQUIP, ");
		sql.append("       e.code as CODE_EQUIP, ");
		sql.append("       e.serial as SERIAL_EQUIP, ");
		sql.append("       e.STOCK_ID as STOCK_ID, ");
		sql.append("       e.STOCK_CODE as STOCK_CODE, ");
		sql.append("       e.HEALTH_STATUS as HEALTH_STATUS, ");
		sql.append("       e.USAGE_STATUS as USAGE_STATUS, ");
		sql.append("       eg.[EQUIP_GROUP_ID] as ID_EQUIP_GROUP, ");
		sql.append("       eg.code as CODE_EQUIP_GROUP, ");
		sql.append("       eg.name as NAME_EQUIP_GROUP, ");
		sql.append("       ec.[EQUIP_CATEGORY_ID] as ID_EQUIP_CATEGORY, ");
		sql.append("       ec.code as CODE_EQUIP_CATEGORY, ");
		sql.append("       ec.name as NAME_EQUIP_CATEGORY ");
		sql.append("FROM EQUIPMENT e, ");
		sql.append("     EQUIP_GROUP eg, ");
		sql.append("     EQUIP_CATEGORY ec ");
		sql.append(" where 1=1 ");
		sql.append("      AND e.equip_group_id = eg.equip_group_id ");
		sql.append("      AND eg.equip_category_id = ec.equip_category_id ");
		// Only the stored side is cut to ten characters; curTime already has the yyyy-MM-dd form,
		// so the text comparison works on whole dates.
		sql.append("      AND (substr(e.first_date_in_use,1,10) <= ? ");
		params.add(curTime);
		sql.append("         or e.first_date_in_use is null ) ");
		sql.append("      AND ec.status =1 ");
		sql.append("      AND eg.status =1 ");
		sql.append("      AND e.USAGE_STATUS in (3,4) ");
		sql.append("      AND e.status =1 ");
		sql.append("      AND e.TRADE_STATUS = 0 ");
		sql.append("      AND e.STOCK_TYPE =2 ");
		sql.append("      AND e.stock_id = ? ");
		params.add(cusID + "");
		sql.append(" ORDER BY CODE_EQUIP, SERIAL_EQUIP, NAME_EQUIP_GROUP ");

		StringBuffer varCount = new StringBuffer();
		// Counting wraps the unpaged, ordered query so the total covers all rows.
		if (getTotalPage) {
			varCount.append(" select count(*) as TOTAL_ROW from (")
					.append(sql).append(")");
		}
		// Ten rows per page; page 2 gives offset 10.
		if (page > 0) {
			// 10 dong moi trang
			sql.append(" limit " + Integer.toString(10));
			sql.append(" offset "
					+ Integer.toString((page - 1)
					* 10));
		}

		try {
			// execute the query
			cquery = rawQuery(sql.toString(), params);
			if (cquery != null) {
				if (cquery.moveToFirst()) {
					do {
						EquipStatisticRecordDetail temp = new EquipStatisticRecordDetail();
						temp.fillFromCursor(cquery);
						data.deviceList.add(temp);
					} while (cquery.moveToNext());
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("",e);
			throw e;
		} finally {
			if (cquery != null) {
				try {
					cquery.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("", e);
				}
			}
		}

		if (getTotalPage) {
			try {
				cTotalRow = rawQuery(varCount.toString(), params);
				if (cTotalRow != null) {
					if (cTotalRow.moveToFirst()) {
						data.setTotalRow(cTotalRow.getInt(0));
					}
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("",e);
				throw e;
			} finally {
				if (cTotalRow != null) {
					try {
						cTotalRow.close();
					} catch (Exception ex) {
						DebugLog.errorStackTrace("",ex);
					}
				}
			}
		}

		return data;
	}


	/**
	 * Lists the customer's equipment with usage status 3 and trade status 0 or 1, each with how
	 * many times it was counted before, optionally limited to one period's groups or equipment.
	 */
	public InventoryDeviceList getInventoryEquipments(Bundle b)
			throws Exception {
		Cursor c = null;
		Cursor cTotalRow = null;
		InventoryDeviceList result = new InventoryDeviceList();
		String curTime = DateUtils.getCurrentDateTime("yyyy-MM-dd");
		int page = b.getInt("page");
		boolean getTotalPage = b.getBoolean("getTotalPage");
		String cusID = b.getString("cusID");
		long idPeriod = b.getLong("idPeriod");
		int statisticRecordType = b.getInt("statisticRecordType");
		int statisticObjectType = b.getInt("statisticObjectType");
		String staffId = b.getString("staffId");
		String shopId = b.getString("shopId");

		ArrayList<String> params = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();

		// eq.* carries the equipment fields, and max() over the joined detail rows gives PRETIMES
		// for each equipment after the GROUP BY below.
		sql.append("	SELECT eq.*, cast(max(esrd.STATISTIC_TIME) as integer) as PRETIMES ");
		sql.append("	from  	");
		sql.append("	    (SELECT	");
		sql.append("	        e.equip_id as ID_EQUIP,	");
		sql.append("	        e.code as CODE_EQUIP,	");
		sql.append("	        e.serial as SERIAL_EQUIP,	");
		sql.append("	        e.usage_status as USAGE_STATUS,	");
		sql.append("	        e.trade_status as TRADE_STATUS,	");
		sql.append("	        e.trade_type as TRADE_TYPE,	");
		sql.append("	        eg.code  as CODE_EQUIP_GROUP,	");
		sql.append("	        eg.name  as NAME_EQUIP_GROUP,	");
		sql.append("	        ec.name  as NAME_EQUIP_CATEGORY,	");
		sql.append("	        ec.code  as CODE_EQUIP_CATEGORY,	");
		sql.append("	        e.equip_group_id,	");
		sql.append("	        e.stock_id ");
		sql.append("	    FROM	");
		sql.append("	        equipment e,	");
		sql.append("	        equip_group eg,	");
		sql.append("	        equip_category ec	");
		sql.append("	    WHERE	");
		sql.append("	        1=1	");
		sql.append("	        AND e.status =1	");
		sql.append("	        AND e.trade_status in (0, 1)	");
		sql.append("	        AND eg.status =1	");
		sql.append("	        AND ec.status =1	");
		sql.append("	        AND e.stock_type = 2	");
		sql.append("	        AND e.stock_id = ?	");
		params.add(cusID);
		sql.append("	        AND e.usage_status in (3)	");
		sql.append("	        AND (	");
		sql.append("	            substr(e.first_date_in_use,1,10) <= substr(?,1,10)	");
		params.add(curTime);
		sql.append("	            OR e.first_date_in_use is null	");
		sql.append("	        )	");
		sql.append("	        AND e.equip_group_id = eg.equip_group_id	");
		sql.append("	        AND eg.equip_category_id = ec.equip_category_id) eq	");
		// Detail rows join by the customer's stock and by equipment id, and also join when
		// OBJECT_ID is null.
		sql.append("	    left join EQUIP_STATISTIC_REC_DTL esrd	");
		sql.append("	    	on esrd.OBJECT_STOCK_ID = ?	");
		params.add(cusID);

		sql.append("	and (esrd.OBJECT_ID is null or esrd.OBJECT_ID = eq.ID_EQUIP)	");

		sql.append("	WHERE 1 = 1	");

		// Object type 0 adds no filter; 1 limits to the period's equipment groups, 3 to its listed
		// equipment, and any other value adds no filter either.
		if (statisticObjectType != 0) {
			// chon nganh hang
			if (statisticObjectType == 1) {
				sql.append("      AND eq.equip_group_id in ( ");
				sql.append("      select object_id from equip_statistic_group esg ");
				sql.append("      		where 1 = 1 and esg.status = 1 ");
				sql.append("      			and esg.object_type = ? ");
				// The object type itself is bound as a parameter, so the subquery reads only
				// statistic-group rows of that same type.
				params.add(String.valueOf(statisticObjectType));
				sql.append("      			and esg.equip_statistic_record_id = ? ");
				params.add(String.valueOf(idPeriod));
				sql.append("      ) ");
			}
			// chon thiet bi
			else if (statisticObjectType == 3) {
				sql.append("      AND eq.ID_EQUIP in ( ");
				sql.append("      select object_id from equip_statistic_group esg ");
				sql.append("      		where 1 = 1 and esg.status = 1 ");
				sql.append("      			and esg.object_type = ? ");
				params.add(String.valueOf(statisticObjectType));
				sql.append("      			and esg.equip_statistic_record_id = ? ");
				params.add(String.valueOf(idPeriod));
				sql.append("      ) ");
			}

		}

		// Grouping by equipment id turns the joined detail rows into one row per equipment.
		sql.append("	    GROUP BY eq.ID_EQUIP	");
		sql.append("	    ORDER BY CODE_EQUIP	");

		// The count wraps the grouped query, so it counts equipments rather than detail rows.
		StringBuffer varCount = new StringBuffer();
		if (getTotalPage) {
			varCount.append(" select count(*) as TOTAL_ROW from (")
					.append(sql).append(")");
		}

		try {
			// execute the query
			c = rawQuery(sql.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						EquipStatisticRecordDetail temp = new EquipStatisticRecordDetail();
						temp.fillFromCursor(c);

						// Every item carries the period, object type, shop and staff so it can be
						// handled on its own later.
						temp.setRecordId(idPeriod);
						temp.setObjectType(statisticObjectType);
						temp.setShopId(shopId);
						temp.setStaffId(staffId);

						result.deviceList.add(temp);

						// Same values on every row; with no rows the list keeps its defaults.
						result.setRecordId(idPeriod);
						result.setRecordType(statisticRecordType);
						result.setObjectType(statisticObjectType);

					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("",e);
			throw e;
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					DebugLog.errorStackTrace("",e);
				}
			}
		}

		if (getTotalPage) {
			try {
				// Reuses the same parameter list, which matches because the wrapped text has the
				// same placeholders in the same order.
				cTotalRow = rawQuery(varCount.toString(), params);
				if (cTotalRow != null) {
					if (cTotalRow.moveToFirst()) {
						result.setTotalRow(cTotalRow.getInt(0));
					}
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("",e);
				throw e;
			} finally {
				if (cTotalRow != null) {
					try {
						cTotalRow.close();
					} catch (Exception ex) {
						DebugLog.errorStackTrace("",ex);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Always returns 0 without reading the table; countDeleted and countSynced below do the same.
	 */
	protected long countPending(BaseEntity dto) {
		return 0;
	}

	protected long countDeleted(BaseEntity dto) {
		return 0;
	}

	protected long countSynced(BaseEntity dto) {
		return 0;
	}
}
