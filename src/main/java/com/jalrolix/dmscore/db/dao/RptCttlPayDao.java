package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.ExtraInfo;
import com.jalrolix.dmscore.model.PromoAmount;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Bang RPT_CTTL_PAY
 */

public class RptCttlPayDao extends BaseDao {
	/** Ma danh sach */
	public static final String RPT_CTTL_PAY_ID = "RPT_CTTL_PAY_ID";
	/** ngay upload */
	public static final String CREATE_DATE = "CREATE_DATE";
	/** ma cua chuong trinh ban hang */
	public static final String PROMOTION_PROGRAM_ID = "PROMOTION_PROGRAM_ID";
	/** ngay bat dau */
	public static final String PROMOTION_FROM_DATE = "PROMOTION_FROM_DATE";
	/** ngay ket thuc */
	public static final String PROMOTION_TO_DATE = "PROMOTION_TO_DATE";
	/** ma shop */
	public static final String SHOP_ID = "SHOP_ID";
	/** customer id */
	public static final String CUSTOMER_ID = "CUSTOMER_ID";
	/** tong so luong tra khuyen mai */
	public static final String TOTAL_QUANTITY_PAY_PROMOTION = "TOTAL_QUANTITY_PAY_PROMOTION";
	/** tong so thanh tien tra khuyen  mai */
	public static final String TOTAL_AMOUNT_PAY_PROMOTION = "TOTAL_AMOUNT_PAY_PROMOTION";
	/** loai khuyen mai */
	public static final String PROMOTION = "PROMOTION";
	/** da download hay chua */
	public static final String IS_MIGRATE = "IS_MIGRATE";
	/** 0: chua duyet, 1: da duyet */
	public static final String APPROVED = "APPROVED";
	/** Id cua nhan vien */
	public static final String STAFF_ID = "STAFF_ID";
	/** tong tien cua san pham khuyen mai */
	public static final String AMOUNT_PROMOTION = "AMOUNT_PROMOTION";
	/** tong muc cua khuyen mai */
	public static final String ACTUALLY_PROMOTION = "ACTUALLY_PROMOTION";
	/** sale order id */
	public static final String SALE_ORDER_ID = "SALE_ORDER_ID";
	/** ten bang */
	public static final String TABLE_NAME = "RPT_CTTL_PAY";

	/**
	 * Constructor default
	 *
	 * @param database
	 * 		: data base
	 */
	public RptCttlPayDao(SQLiteDatabase mDB) {
		// Unlike the other DAOs, this constructor does not call super() explicitly; Java still
		// runs the no-argument super constructor implicitly.
		this.tableName = TABLE_NAME;
		this.columns = new String[] { RPT_CTTL_PAY_ID, CREATE_DATE, PROMOTION_PROGRAM_ID,
				PROMOTION_FROM_DATE, PROMOTION_TO_DATE, SHOP_ID, CUSTOMER_ID,
				TOTAL_QUANTITY_PAY_PROMOTION, TOTAL_AMOUNT_PAY_PROMOTION, PROMOTION, IS_MIGRATE,
				APPROVED, STAFF_ID, AMOUNT_PROMOTION, ACTUALLY_PROMOTION, SALE_ORDER_ID,
				"SYN_STATE" };
		deleteAllSql = deleteAllSql + tableName +";";
		dropTableSql = dropTableSql + tableName + ";";
		this.database = mDB;
	}

	/**
	 * Convert thong tin RptCttlPay thanh mang ContentValue
	 *
	 * @param info
	 * 		: RptCttlPay
	 * @return mang ContentValue
	 */
	private ContentValues toContentValues(ExtraInfo info) {
		// IS_MIGRATE, AMOUNT_PROMOTION and ACTUALLY_PROMOTION are not written here, so inserts
		// leave them at the column default.
		ContentValues value = new ContentValues();
		value.put(RPT_CTTL_PAY_ID, info.rptCttlPayId);
		value.put(CREATE_DATE, info.createDate);
		value.put(PROMOTION_PROGRAM_ID, info.promotionProgramId);
		value.put(PROMOTION_FROM_DATE, info.promotionFromDate);
		value.put(PROMOTION_TO_DATE, info.promotionToDate);
		value.put(SHOP_ID, info.shopId);
		value.put(CUSTOMER_ID, info.customerId);
		value.put(TOTAL_QUANTITY_PAY_PROMOTION, info.totalQuantityPayPromotion);
		value.put(TOTAL_AMOUNT_PAY_PROMOTION, info.totalAmountPayPromotion);
		value.put(PROMOTION, info.promotion);
		value.put(APPROVED, info.approved);
		value.put(STAFF_ID, info.staffId);
		value.put(SALE_ORDER_ID, info.saleOrderId);
		return value;
	}

	/**
	 * Insert thong tin RptCttlPay vao db
	 *
	 * @param info
	 * 		: RptCttlPay
	 * @return rowId
	 */
	protected long insertEntity(BaseEntity info) {
		ContentValues value = toContentValues((ExtraInfo) info);
		return this.insert(null, value);
	}

	/**
	 * Lay danh sach RptCttlPay theo sale order id, sau do xoa cac ban ghi
	 * nay va chi tiet tra thuong cua chung trong db
	 *
	 * @param saleOrderId
	 * 		: Param id
	 */
	public ArrayList<ExtraInfo> findBySaleOrderId(long saleOrderId) {
		// Despite its name, this method deletes every pay row it returns, together with its detail
		// rows, so a second call with the same id returns an empty list.
		Cursor c = null;
		ArrayList<ExtraInfo> alInfo = new ArrayList<ExtraInfo>();
		StringBuilder sqlCommand = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		sqlCommand.append("SELECT * FROM ");
		sqlCommand.append("       " + RptCttlPayDao.TABLE_NAME
				+ " RPT_AP_PAY ");
		sqlCommand.append("WHERE 1 = 1 ");
		sqlCommand.append("AND RPT_AP_PAY." + RptCttlPayDao.SALE_ORDER_ID
				+ " = ? ");
		params.add(String.valueOf(saleOrderId));
		String sql = sqlCommand.toString();
		try {
			c = this.rawQuery(sql, params.toArray(new String[params.size()]));

			if (c != null && c.moveToFirst()) {
				do {
					ExtraInfo info = new ExtraInfo();
					info.initFromCursor(c);
					alInfo.add(info);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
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

		// The deletes run only after the cursor is closed and are not in a transaction; a failure
		// partway leaves some rows deleted.
		BaseDao detailDao = new RptCttlDetailPayTable(this.database);
		for (ExtraInfo extraInfo : alInfo) {
			delete("RPT_CTTL_PAY_ID = ?",
					new String[] { String.valueOf(extraInfo.rptCttlPayId)});
			detailDao.delete("RPT_CTTL_PAY_ID = ?",
					new String[] { String.valueOf(extraInfo.rptCttlPayId) });

		}
		return alInfo;
	}

	/***
	 * Lay thong tin bao cao kem chi tiet tra thuong.
	 *
	 * @param saleOrderId
	 * @return
	 */
	public ArrayList<ExtraInfo> findBySaleOrderIdWithDetails(long saleOrderId) {
		// Two queries: the pay rows for the order, then all of their detail rows fetched in one IN
		// list.
		Cursor c = null;
		Cursor cTmp = null;
		ArrayList<ExtraInfo> ofReports = new ArrayList<>();

		StringBuilder sqlCommand = new StringBuilder();
		ArrayList<String> params = new ArrayList<String>();
		ArrayList<String> listId = new ArrayList<>();
		sqlCommand.append("SELECT * FROM ");
		sqlCommand.append("       " + RptCttlPayDao.TABLE_NAME
				+ " RPT_AP_PAY ");
		sqlCommand.append("WHERE 1 = 1 ");
		sqlCommand.append("AND RPT_AP_PAY." + RptCttlPayDao.SALE_ORDER_ID
				+ " = ? ");
		params.add(String.valueOf(saleOrderId));

		String sql = sqlCommand.toString();
		try {
			c = this.rawQuery(sql, params.toArray(new String[params.size()]));

			if (c != null && c.moveToFirst()) {
				do {
					ExtraInfo apParam = new ExtraInfo();
					apParam.initFromCursor(c);
					ofReports.add(apParam);
					listId.add(String.valueOf(apParam.rptCttlPayId));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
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
		// lay danh sach chi tiet tra thuong
		StringBuilder sqlDetail = new StringBuilder();
		ArrayList<String> paramsDetail = new ArrayList<String>();
		sqlDetail.append("SELECT * FROM ");
		sqlDetail.append("       RPT_CTTL_DETAIL_PAY RPT_AP_DETAIL_PAY ");
		sqlDetail.append("WHERE 1 = 1 ");
		// The ids are joined straight into the SQL text, so paramsDetail stays empty. With no pay
		// rows the list becomes "IN ( )", which SQLite accepts and which matches nothing.
		sqlDetail.append("AND RPT_AP_DETAIL_PAY.RPT_CTTL_PAY_ID IN ( "
				+ TextUtils.join(",", listId) + ") ");
		String sqlGetDetailProgram = sqlDetail.toString();
		try {
			cTmp = this.rawQuery(sqlGetDetailProgram, paramsDetail.toArray(new String[paramsDetail.size()]));

			if (cTmp != null && cTmp.moveToFirst()) {
				do {
					PromoAmount apProductDetailSale = new PromoAmount();
					apProductDetailSale.initFromCursor(cTmp);
					// Each detail row is attached to the first report with the same id; a detail
					// row with no matching report is dropped.
					for (ExtraInfo ofReport : ofReports) {
						if (ofReport.rptCttlPayId == apProductDetailSale.rptCttlPayId) {
							ofReport.detailPays.add(apProductDetailSale);
							break;
						}
					}

				} while (cTmp.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			throw e;
		} finally {
			try {
				if (cTmp != null) {
					cTmp.close();
				}
			} catch (Exception e) {
				DebugLog.errorStackTrace("", e);
			}
		}
		return ofReports;
	}

	/**
	 * Returns 0 and does nothing; deletion goes through findBySaleOrderId instead.
	 */
	protected long deleteEntity(BaseEntity info) {
		return 0L;
	}

	protected long updateEntity(BaseEntity info) {
		return 0L;
	}
}
