/*
 * Answers permission questions for the logged-in user by reading the role and permission tables
 * through raw SQL, while its own insert, update and row-id hooks write nothing. Each query starts
 * from the user's active role_user rows and keeps only active roles, narrowed to the profile's
 * role id when one is set. It then follows active role_permission_map rows to active permissions
 * of type 1 within the same app. getPrivilegeMap extends that chain to control-level access,
 * getFormStatus to form-level access, and isFullPrivilege stops at the permission itself. All
 * three read the user from GlobalInfo, log and rethrow failures, and close their cursor in a
 * finally block.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.TaggedView;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 *  Quan ly quyen truy cap
 *
 */
public class PermissionDao extends BaseDao{

	//declare column name
	public static final String COL_PERMISSION_ID = "PERMISSION_ID";
	public static final String COL_PERMISSION_NAME = "PERMISSION_NAME";
	public static final String COL_PERMISSION_NAME_TEXT = "PERMISSION_NAME_TEXT";
	public static final String COL_PERMISSION_CODE = "PERMISSION_CODE";
	public static final String COL_APP_ID = "APP_ID";
	public static final String COL_PERMISSION_TYPE = "PERMISSION_TYPE";
	public static final String COL_STATUS = "STATUS";
	public static final String COL_DESCRIPTION = "DESCRIPTION";
	public static final String COL_IS_FULL_PRIVILEGE = "IS_FULL_PRIVILEGE";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_CREATE_USER = "CREATE_USER";
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";
	public static final String COL_UPDATE_USER = "UPDATE_USER";

	public static final String COL_SYN_STATE = "SYN_STATE";

	public static final String TABLE_NAME = "PERMISSION";

	public PermissionDao(SQLiteDatabase db) {
		tableName = TABLE_NAME;
		columns = new String[] {COL_PERMISSION_ID, COL_PERMISSION_NAME,
				COL_PERMISSION_NAME_TEXT, COL_PERMISSION_CODE, COL_APP_ID,
				COL_PERMISSION_TYPE, COL_STATUS, COL_DESCRIPTION,
				COL_IS_FULL_PRIVILEGE, COL_CREATE_DATE, COL_CREATE_USER,
				COL_UPDATE_DATE, COL_UPDATE_USER };

		// Both inherited statements get the table name appended to the text the base class starts
		// them with, so they end up naming PERMISSION.
		dropTableSql += tableName + ";";
		deleteAllSql += tableName + ";";

		this.database = db;
	}

	/**
	 * map quyen truy cap cac control tren man hinh co hien thi hay khong
	 * @param formCode ma man hinh
	 * @return map ma control - trang thai hien thi
	 */
	public HashMap<String,TaggedView> getPrivilegeMap(String formCode) throws Exception {
		// Keyed by control code; an empty map comes back when the user, role or form has no
		// matching active rows.
		HashMap<String,TaggedView> map = new HashMap<String, TaggedView>();
		Cursor c = null;
		try {
			// User and role are read from the shared profile at call time, so the result follows
			// whoever is logged in when the method runs.
			String userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId());
			String roleId = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId();
			StringBuffer sql = new StringBuffer();
			// Each value is added right after its placeholder is appended, so the list order
			// matches the ? order: user id, then role id only when present, then form code. Moving
			// an append without its add would bind values to the wrong conditions.
			ArrayList<String> params = new ArrayList<String>();
			sql.append("	SELECT	");
			sql.append("	    RU.role_user_id,	");
			sql.append("	    RPM.permission_id,	");
			sql.append("	    P.permission_id,	");
			sql.append("	    F.FORM_CODE,	");
			sql.append("	    C.CONTROL_CODE AS CODE,	");
			sql.append("	    F.form_id,	");
			sql.append("	    FA.SHOW_STATUS AS STATUS	");
			sql.append("	FROM	");
			sql.append("	    (SELECT	");
			sql.append("	        RU.role_user_id,	");
			sql.append("	        RU.role_id	");
			sql.append("	    FROM	");
			sql.append("	        role_user RU	");
			sql.append("	    WHERE	");
			sql.append("	        RU.user_id = ?	");
			params.add(userId);
			sql.append("	        AND RU.status = 1) RU	");
			sql.append("	JOIN	");
			sql.append("	    role R	");
			sql.append("	        ON R.role_id = RU.role_id	");
			sql.append("	        AND r.status = 1	");
			// With no role id on the profile, every active role of the user counts; with one, only
			// that role does.
			if (!StringUtils.isNullOrEmpty(roleId)) {
				sql.append("	        AND r.role_id = ?	");
				params.add(roleId);
			}
			sql.append("	JOIN	");
			sql.append("	    role_permission_map RPM	");
			sql.append("	        ON RPM.role_id = R.role_id	");
			sql.append("	        AND RPM.status = 1	");
			// Each join from role_permission_map to form also requires the role's app_id, so rows
			// of another app never mix in.
			sql.append("	        AND r.app_id = RPM.app_id	");
			sql.append("	JOIN	");
			sql.append("	    permission P	");
			sql.append("	        ON P.permission_id = RPM.permission_id	");
			sql.append("	        AND r.app_id =  p.app_id	");
			sql.append("	        AND p.status = 1	");
			sql.append("	        AND p.PERMISSION_TYPE = 1	");
			sql.append("	JOIN	");
			sql.append("	    function_access FA	");
			sql.append("	        ON FA.permission_id = P.permission_id	");
			sql.append("	        AND r.app_id =  fa.app_id	");
			sql.append("	        AND FA.status = 1	");
			sql.append("	JOIN	");
			sql.append("	    form F	");
			sql.append("	        ON F.app_id = r.app_id	");
			sql.append("	        AND F.form_id = fa.form_id	");
			sql.append("	        AND F.status = 1	");
			sql.append("	        AND F.subsystem = 2	");
			sql.append("	        AND F.FORM_CODE = ?	");
			params.add(formCode);

			sql.append("	JOIN	");
			sql.append("	    control C	");
			sql.append("	        ON C.form_id = F.form_id	");
			// Only function_access rows tied to a control of this form survive this join;
			// form-level rows with no control drop out, since a null control_id equals no control
			// id.
			sql.append("	        AND fa.control_id = c.control_id	");
			sql.append("	        AND C.status = 1	");
			c = rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					// Columns are read by the aliases CODE and STATUS set in the select list, so
					// renaming those aliases breaks this loop.
					String code = c.getString(c.getColumnIndex("CODE"));
					int status = Integer.valueOf(c.getInt(c.getColumnIndex("STATUS")));
					// If the same control code comes back in several rows, for example through two
					// roles, put keeps the last row read, so that row's show status wins.
					map.put(code, new TaggedView(null, status));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// Only the message is logged and the same exception is rethrown, so callers still see
			// the failure.
			DebugLog.info("Pri-getAppPrivilege",e.getMessage());
			throw e;
		} finally{
			if(c != null){
				try {
					// A failing close is only logged, so it never replaces the result or the
					// original exception.
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("",ex);
				}
			}
		}
		return map;
	}

	/**
	 * kiem tra xem user hien tai, man hinh co hien thi hay khong
	 * dua vao status cua form tren cai dat quyen
	 * @param formCode ma man hinh
	 * @return 1 - hien thi man hinh. 0 - khong hien thi man hinh
	 */
	public int getFormStatus(String formCode) throws Exception {
		Cursor c = null;
		// Stays 0 when no row matches, so a form without form-level access for the user is
		// reported as hidden.
		int result = 0;
		try {
			String userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId());
			String roleId = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId();
			StringBuffer sql = new StringBuffer();
			ArrayList<String> params = new ArrayList<String>();
			sql.append("	SELECT	");
			sql.append("	    RU.role_user_id,	");
			sql.append("	    RPM.permission_id,	");
			sql.append("	    P.permission_id,	");
			sql.append("	    F.FORM_CODE,	");
			sql.append("	    F.form_id,	");
			sql.append("	    F.status STATUS,	");
			sql.append("	    FA.status FA_STATUS	");
			sql.append("	FROM	");
			sql.append("	    (SELECT	");
			sql.append("	        RU.role_user_id,	");
			sql.append("	        RU.role_id	");
			sql.append("	    FROM	");
			sql.append("	        role_user RU	");
			sql.append("	    WHERE	");
			sql.append("	        RU.user_id = ?	");
			params.add(userId);
			sql.append("	        AND RU.status = 1) RU	");
			sql.append("	JOIN	");
			sql.append("	    role R	");
			sql.append("	        ON R.role_id = RU.role_id	");
			sql.append("	        AND r.status = 1	");
			if (!StringUtils.isNullOrEmpty(roleId)) {
				sql.append("	        AND r.role_id = ?	");
				params.add(roleId);
			}
			sql.append("	JOIN	");
			sql.append("	    role_permission_map RPM	");
			sql.append("	        ON RPM.role_id = R.role_id	");
			sql.append("	        AND RPM.status = 1	");
			sql.append("	        AND r.app_id = RPM.app_id	");
			sql.append("	JOIN	");
			sql.append("	    permission P	");
			sql.append("	        ON P.permission_id = RPM.permission_id	");
			sql.append("	        AND r.app_id =  p.app_id	");
			sql.append("	        AND p.status = 1	");
			sql.append("	        AND p.PERMISSION_TYPE = 1	");
			sql.append("	JOIN	");
			sql.append("	    form F	");
			sql.append("	        ON F.app_id = r.app_id	");
			sql.append("	        AND F.status = 1	");
			sql.append("	        AND F.subsystem = 2	");
			sql.append("	        AND F.FORM_CODE = ?	");
			params.add(formCode);

			sql.append("	JOIN	");
			sql.append("	    FUNCTION_ACCESS FA 	");
			// Unlike getPrivilegeMap, function_access is joined after the form and limited to rows
			// with no control, meaning access granted to the form as a whole.
			sql.append("	        ON F.FORM_ID = FA.FORM_ID ");
			sql.append("	        and FA.PERMISSION_ID = P.permission_id	");
			sql.append("	        and FA.control_id is null ");
			c = rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					// STATUS is the form's own status and FA_STATUS the access row's status; the
					// access status is not filtered in SQL here, so rows with a non-1 access
					// status reach this loop and yield 0 unless another row grants.
					int status = Integer.valueOf(c.getInt(c.getColumnIndex("STATUS")));
					int faStatus = Integer.valueOf(c.getInt(c.getColumnIndex("FA_STATUS")));
					// The first granting row decides and stops the loop, so any row with
					// FA_STATUS 1 gives 1 whatever the row order.
					if (status == 1 && faStatus == 1) {
						result = 1;
						break;
					} else {
						result = 0;
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			DebugLog.info("Pri-getFormStatus",e.getMessage());
			throw e;
		} finally{
			if(c != null){
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("",ex);
				}
			}
		}
		return result;
	}

	/**
	 * Check person have full privilege
	 * @return true neu user hien tai co quyen full
     */
	public boolean isFullPrivilege() throws Exception {
		Cursor c = null;
		// False unless some row of the user's permission chain has IS_FULL_PRIVILEGE 1; no rows at
		// all also gives false.
		boolean isFullPrivilege = false;
		try {
			String userId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId());
			String roleId = GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId();
			StringBuffer sql = new StringBuffer();
			ArrayList<String> params = new ArrayList<String>();
			sql.append("	SELECT	");
			// Only the permission's flag is selected and no form or control tables are joined, so
			// any qualifying permission of the user can grant full privilege.
			sql.append("	    p.IS_FULL_PRIVILEGE	IS_FULL_PRIVILEGE");
			sql.append("	FROM	");
			sql.append("	    (SELECT	");
			sql.append("	        RU.role_user_id,	");
			sql.append("	        RU.role_id	");
			sql.append("	    FROM	");
			sql.append("	        role_user RU	");
			sql.append("	    WHERE	");
			sql.append("	        RU.user_id = ?	");
			params.add(userId);
			sql.append("	        AND RU.status = 1) RU	");
			sql.append("	JOIN	");
			sql.append("	    role R	");
			sql.append("	        ON R.role_id = RU.role_id	");
			sql.append("	        AND r.status = 1	");
			if (!StringUtils.isNullOrEmpty(roleId)) {
				sql.append("	        AND r.role_id = ?	");
				params.add(roleId);
			}
			sql.append("	JOIN	");
			sql.append("	    role_permission_map RPM	");
			sql.append("	        ON RPM.role_id = R.role_id	");
			sql.append("	        AND RPM.status = 1	");
			sql.append("	        AND r.app_id = RPM.app_id	");
			sql.append("	JOIN	");
			sql.append("	    permission P	");
			sql.append("	        ON P.permission_id = RPM.permission_id	");
			sql.append("	        AND r.app_id =  p.app_id	");
			sql.append("	        AND p.status = 1	");
			sql.append("	        AND p.PERMISSION_TYPE = 1	");
			c = rawQuery(sql.toString(), params);
			if (c != null && c.moveToFirst()) {
				// Rows are read until one grants full privilege, so the row order does not matter.
				do {
					int fullPrivilege = c.getInt(c.getColumnIndex("IS_FULL_PRIVILEGE"));
					if (fullPrivilege == 1) {
						isFullPrivilege = true;
					}
				} while (!isFullPrivilege && c.moveToNext());
			}
		} catch (Exception e) {
			// This method logs the exception's toString, which includes its class name, where the
			// other two log only the message.
			DebugLog.info("Pri-getIsFullPrivilege",e.toString());
			throw e;
		} finally{
			if(c != null){
				try {
					c.close();
				} catch (Exception ex) {
					DebugLog.errorStackTrace("",ex);
				}
			}
		}
		return isFullPrivilege;
	}

	/**
	 * Writes nothing and returns 0; updateRecord and getRowId below do the same.
	 */
	protected long insertRecord(BaseEntity e) {
		return 0;
	}

	protected long updateRecord(BaseEntity e) {
		return 0;
	}

	protected long getRowId(BaseEntity e) {
		return 0;
	}
}
