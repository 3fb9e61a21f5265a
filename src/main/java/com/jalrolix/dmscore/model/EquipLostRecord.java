/*
 * Carries one equipment loss report between the local database and the sync layer.
 * buildInsertQuery turns the fields into an INSERT request for EQUIP_LOST_RECORD, and
 * fillFromCursor reads a narrower set of columns back for display, rewriting the date columns from
 * stored timestamps into day/month/year text. The two directions are not symmetric: the read fills
 * only the code, representor, dates, tracing values, conclusion, treatment and note, so ids,
 * stock, status, price, creator and contact fields keep their defaults after a read.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;

public class EquipLostRecord extends BaseEntity {

	public long equipLostRecordId;
	public String code;//Ma bien ban
	public long equipId;//Thiet bi mat
	public int stockType;//Loai kho
	public long stockId;//Kho
	public String stockCode;//Ma kho
	public String stockName;//Ten kho
	public String representor;//Nguoi dai dien
	public int recordStatus;//Trang thai bien ban
	public String createUser;//Nguoi tao
	public String createDate;//Ngay tao
	public int deliveryStatus;
	public String lostDate;//Ngay mat
	public String lastArisingSalesDate;
	public int tracingPlace;//Noi truy tim
	public int tracingResult;//Ket qua truy tim
	public String conclusion;//Ket luan
	public String recommendedTreatment;//De xuat xu ly
	public String address;//Dia chi
	public long equipDeliveryRecordId;//Bien ban giao nhan
	public long priceActually;//Gia thuc te
	public String reservedStringA;
	public String reservedStringB;
	public long reportStaffId;//Id nhan vien
	public String createFormDate;//Ngay lap bien ban
	public String phone;//Dien thoai
	public String note;

	/**
	 * Builds the request as a map of type, table name and an ordered parameter list. Each field is
	 * sent exactly as held, so date strings must already be in the format the table expects; dates
	 * reformatted by fillFromCursor would be sent in their day/month/year form.
	 */
	public SqlRequest buildInsertQuery() {
		SqlRequest sqlRequest = new SqlRequest();
		try {
			sqlRequest.put("type", ActionType.INSERT);
			sqlRequest.put("tableName", "EQUIP_LOST_RECORD");

			ParamList param = new ParamList();
			param.add(DialogUtils.createParam("EQUIP_LOST_RECORD_ID", equipLostRecordId, null));
			param.add(DialogUtils.createParam("CODE", code, null));
			param.add(DialogUtils.createParam("EQUIP_ID", equipId, null));
			param.add(DialogUtils.createParam("STOCK_TYPE", stockType, null));
			param.add(DialogUtils.createParam("STOCK_ID", stockId, null));
			param.add(DialogUtils.createParam("STOCK_CODE", stockCode, null));
			param.add(DialogUtils.createParam("STOCK_NAME", stockName, null));
			param.add(DialogUtils.createParam("REPRESENTOR", representor, null));
			param.add(DialogUtils.createParam("RECORD_STATUS", recordStatus, null));
			param.add(DialogUtils.createParam("DELIVERY_STATUS", deliveryStatus, null));
			param.add(DialogUtils.createParam("LOST_DATE", lostDate, null));
			param.add(DialogUtils.createParam("LAST_ARISING_SALES_DATE", lastArisingSalesDate, null));
			param.add(DialogUtils.createParam("TRACING_PLACE", tracingPlace, null));
			param.add(DialogUtils.createParam("TRACING_RESULT", tracingResult, null));
			param.add(DialogUtils.createParam("CONCLUSION", conclusion, null));
			param.add(DialogUtils.createParam("RECOMMENDED_TREATMENT", recommendedTreatment, null));
			// An id of zero or below means there is no linked delivery record, so the column is
			// left out of the insert entirely instead of storing 0.
			if(equipDeliveryRecordId > 0)
				param.add(DialogUtils.createParam("EQUIP_DELIVERY_RECORD_ID", equipDeliveryRecordId, null));
			param.add(DialogUtils.createParam("REPORT_STAFF_ID", reportStaffId, null));
			param.add(DialogUtils.createParam("PHONE", phone, null));
			param.add(DialogUtils.createParam("ADDRESS", address, null));
			param.add(DialogUtils.createParam("PRICE_ACTUALLY", priceActually, null));
			param.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
			param.add(DialogUtils.createParam("CREATE_USER", createUser, null));
			param.add(DialogUtils.createParam("CREATE_FORM_DATE", createFormDate, null));
			param.add(DialogUtils.createParam("NOTE", note, null));

			sqlRequest.put("listParam", param);
		} catch (SqlException e) {
			DebugLog.errorStackTrace("", e);
		}
		return sqlRequest;
	}

	/**
	 * Doi qua dang dto
	 */
	public void fillFromCursor(Cursor c) {
		// The code comes from a column named LOST_RECORD_CODE, not CODE as in the insert, so the
		// query feeding this cursor must supply that column name.
		code = CursorUtils.getString(c, "LOST_RECORD_CODE");
		representor = CursorUtils.getString(c, "REPRESENTOR");
		// Each date is parsed with the stored year-month-day hour:minute:second pattern and
		// rewritten as day/month/year, dropping the time of day.
		createFormDate = DateUtils.convertDateFormat(CursorUtils.getString(c, "CREATE_FORM_DATE"),
				"yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
		lostDate = DateUtils.convertDateFormat(CursorUtils.getString(c, "LOST_DATE"), "yyyy-MM-dd HH:mm:ss",
				"dd/MM/yyyy");
		lastArisingSalesDate = DateUtils.convertDateFormat(CursorUtils.getString(c, "LAST_ARISING_SALES_DATE"),
				"yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy");
		conclusion = CursorUtils.getString(c, "CONCLUSION");
		recommendedTreatment = CursorUtils.getString(c, "RECOMMENDED_TREATMENT");
		tracingPlace = CursorUtils.getInt(c, "TRACING_PLACE");
		tracingResult = CursorUtils.getInt(c, "TRACING_RESULT");
		note = CursorUtils.getString(c, "NOTE");
	}
}
