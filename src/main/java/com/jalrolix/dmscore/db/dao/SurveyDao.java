/*
 * Finds the surveys that apply to one customer and saves a customer's survey answers, using the
 * encrypted SQLite database given at construction. getCustomerSurveys builds one nested query.
 * Ancestor shop and channel ids from ShopDao are pasted into IN lists, and the other values are
 * bound through "?" placeholders whose values are added to a list in the same order. Each row
 * becomes a StaffDetail, and only valid ones are kept. saveSurveyAnswers builds a batch of server
 * statements with the statement helper, runs them locally one at a time, and returns the batch so
 * it can be sent on.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import android.database.Cursor;
import android.text.TextUtils;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.StaffDetail;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveyDao extends BaseDao {
	public static final String SURVEY_ID_COL = "SURVEY_ID";
	public static final String SURVEY_CODE_COL = "SURVEY_CODE";
	public static final String SURVEY_NAME_COL = "SURVEY_NAME";
	public static final String UPDATE_DATE_COL = "UPDATE_DATE";


	/**
	 * Every query in this class and the ShopDao and SequenceDao it creates run on this database.
	 */
	public SurveyDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Returns the surveys open today at the shop or one of its ancestor shops that pass every
	 * condition filter, newest FROM_DATE first. Each row also carries the staff member's latest
	 * current answer version for this customer, or nulls when there is none.
	 */
	public List<StaffDetail> getCustomerSurveys(String staffId, String shopId, String customerId, String channelTypeId) throws Exception {
		ShopDao shopDao = new ShopDao(this.database);
		// These ids are joined as raw text into the IN list on SURVEY_SHOP_MAP, not bound as
		// parameters.
		List<String> shop_list = shopDao.collectAncestorShopIds(shopId);
		String strShopJoin = TextUtils.join(",", shop_list);
		// The variable is reused, so from here it holds the channel ancestor ids that feed the
		// COKHAIBAO2 IN list.
		shop_list = shopDao.collectChannelAncestorIds(channelTypeId);
		String strChannelJoin = TextUtils.join(",", shop_list);
		// The zero-padded yyyy-MM-dd form lets plain text comparison with the first ten characters
		// of FROM_DATE and TO_DATE order days correctly.
		String dateNow = DateUtils.getCurrentDateString("yyyy-MM-dd");
		// Values for the "?" placeholders; each add must follow the placeholder it fills in text
		// order, eight in all: four customer ids in the subqueries, two dates, then customer and
		// staff.
		List<String> lAllPara = new ArrayList<>();
		// Each COKHAIBAOn pair counts the survey's declared conditions of one kind and how many of them the customer meets;
		// a survey is kept when a kind has no conditions or at least one of them is met.
		StringBuilder sql = new StringBuilder()
			.append(" SELECT ").append("     sv.SURVEY_ID AS SURVEY_ID, ")
			.append("     sv.SURVEY_CODE AS SURVEY_CODE, ")
			.append("     sv.SURVEY_NAME AS SURVEY_NAME, ")
			.append("     sv.FROM_DATE AS FROM_DATE, ")
			.append("     sv.COKHAIBAO1 AS COKHAIBAO1, ")
			.append("     sv.COKHAIBAO2 AS COKHAIBAO2, ")
			.append("     sv.COKHAIBAO3 AS COKHAIBAO3, ")
			.append("     sv.COKHAIBAO4 AS COKHAIBAO4, ")
			.append("     sv.COKHAIBAO5 AS COKHAIBAO5, ")
			.append("     sv.COKHAIBAO6 AS COKHAIBAO6, ")
			.append("     sv.COKHAIBAO7 AS COKHAIBAO7, ")
			.append("     sv.COKHAIBAO8 AS COKHAIBAO8, ")
			.append("     sv.COKHAIBAO9 AS COKHAIBAO9, ")
			.append("     sv.COKHAIBAO10 AS COKHAIBAO10, ")
			.append("     scv.SURVEY_CUSTOMER_VERSION_ID AS SURVEY_CUSTOMER_VERSION_ID, ")
			.append("     scv.SURVEY_DATE AS SURVEY_DATE ")
			.append(" FROM ( ")
			.append("     (SELECT ")
			.append("         sv.SURVEY_ID AS SURVEY_ID, ")
			.append("         sv.SURVEY_CODE AS SURVEY_CODE, ")
			.append("         sv.SURVEY_NAME AS SURVEY_NAME, ")
			.append("         sv.FROM_DATE AS FROM_DATE, ")
			.append("         sv.UPDATE_DATE AS UPDATE_DATE, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca ")
			.append("          WHERE sca.OBJECT_TYPE = 2 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID) AS COKHAIBAO1, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, SURVEY_CUST_ATTR_DETAIL scad ")
			.append("          WHERE sca.OBJECT_TYPE = 2 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND scad.STATUS = 1 ")
			.append("             AND sca.SURVEY_CUST_ATTR_ID = scad.SURVEY_CUST_ATTR_ID ")
			.append("             AND scad.OBJECT_ID IN (").append(strChannelJoin).append(")) AS COKHAIBAO2, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca ")
			.append("          WHERE sca.OBJECT_TYPE = 3 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID) AS COKHAIBAO3, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, ")
			.append("             SURVEY_CUST_ATTR_DETAIL scad, ")
			.append("             SALE_LEVEL_CAT slc, ")
			.append("             CUSTOMER_CAT_LEVEL ccl ")
			.append("          WHERE sca.OBJECT_TYPE = 3 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND scad.STATUS = 1 ")
			.append("             AND sca.SURVEY_CUST_ATTR_ID = scad.SURVEY_CUST_ATTR_ID ")
			.append("             AND slc.STATUS = 1 ")
			.append("             AND slc.SALE_LEVEL_CAT_ID = scad.OBJECT_ID ")
			.append("             AND ccl.SALE_LEVEL_CAT_ID = slc.SALE_LEVEL_CAT_ID ")
			.append("             AND ccl.CUSTOMER_ID = ? ) AS COKHAIBAO4, ");
		// Fills the CUSTOMER_ID placeholder of COKHAIBAO4, the first "?" in the text.
		lAllPara.add(customerId);

		sql  .append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, CUSTOMER_ATTRIBUTE ca ")
			.append("          WHERE sca.OBJECT_TYPE = 1 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND ca.STATUS = 1 ")
			.append("             AND ca.TYPE IN (1,2,3 ) ")
			.append("             AND ca.CUSTOMER_ATTRIBUTE_ID = sca.OBJECT_ID) AS COKHAIBAO5, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, ")
			.append("             CUSTOMER_ATTRIBUTE ca, ")
			.append("             CUSTOMER_ATTRIBUTE_DETAIL cad ")
			.append("          WHERE sca.OBJECT_TYPE = 1 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND ca.STATUS = 1 ")
			.append("             AND ca.TYPE IN (1,2,3) ")
			.append("             AND ca.CUSTOMER_ATTRIBUTE_ID = sca.OBJECT_ID ")
			.append("             AND cad.STATUS = 1 ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ID = ca.CUSTOMER_ATTRIBUTE_ID ")
			.append("             AND cad.CUSTOMER_ID = ? ");
		// Fills the cad.CUSTOMER_ID placeholder of COKHAIBAO6, which comes before the CASE below.
		lAllPara.add(customerId);

		// A comparison with a NULL bound yields NULL, and IFNULL(..., 1) turns that into a pass,
		// so a missing bound is open. For example, with TYPE 2, FROM_VALUE null, TO_VALUE 10 and a
		// value of 7, the first test gives 1 and 7 <= 10 holds, so the condition counts as met.
		// TYPE 1 needs trimmed equality, and TYPE 3 compares the first ten characters as text.
		sql  .append("             AND ( ").append("                 CASE ")
			.append("                     WHEN ca.TYPE = 1 THEN TRIM(cad.VALUE) = TRIM(sca.FROM_VALUE) ")
			.append("                     WHEN ca.TYPE = 2 THEN cad.VALUE IS NOT NULL AND ")
			.append("IFNULL(CAST(CAD.VALUE AS INTEGER) >= sca.FROM_VALUE, 1) AND ")
			.append("IFNULL(CAST(CAD.VALUE AS INTEGER) <= sca.TO_VALUE, 1) ")
			.append("                     WHEN ca.TYPE = 3 THEN cad.VALUE IS NOT NULL AND ")
			.append("IFNULL(SUBSTR(CAD.VALUE, 1, 10) >= SUBSTR(sca.FROM_VALUE, 1, 10), 1) AND ")
			.append("IFNULL(SUBSTR(CAD.VALUE, 1, 10) <= SUBSTR(sca.TO_VALUE, 1, 10), 1) ")
			.append("                 END ").append("             )) AS COKHAIBAO6, ")

			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, CUSTOMER_ATTRIBUTE ca ")
			.append("          WHERE sca.OBJECT_TYPE = 1 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND ca.STATUS = 1 ")
			.append("             AND ca.TYPE = 4 ")
			.append("             AND ca.CUSTOMER_ATTRIBUTE_ID = sca.OBJECT_ID) AS COKHAIBAO7, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, ")
			.append("             SURVEY_CUST_ATTR_DETAIL scad, ")
			.append("             CUSTOMER_ATTRIBUTE ca, ")
			.append("             CUSTOMER_ATTRIBUTE_ENUM cae, ")
			.append("             CUSTOMER_ATTRIBUTE_DETAIL cad ")
			.append("          WHERE sca.OBJECT_TYPE = 1 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND scad.STATUS = 1 ")
			.append("             AND scad.SURVEY_CUST_ATTR_ID = sca.SURVEY_CUST_ATTR_ID ")
			.append("             AND ca.STATUS = 1 ")
			.append("             AND ca.TYPE = 4 ")
			.append("             AND ca.CUSTOMER_ATTRIBUTE_ID = sca.OBJECT_ID ")
			.append("             AND cae.STATUS = 1 ")
			.append("             AND cae.CUSTOMER_ATTRIBUTE_ID = ca.CUSTOMER_ATTRIBUTE_ID ")
			.append("             AND cad.STATUS = 1 ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ID = ca.CUSTOMER_ATTRIBUTE_ID ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ENUM_ID = cae.CUSTOMER_ATTRIBUTE_ENUM_ID ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ENUM_ID = scad.OBJECT_ID ")
			.append("             AND cad.CUSTOMER_ID = ?) AS COKHAIBAO8, ");
		// Fills the COKHAIBAO8 placeholder.
		lAllPara.add(customerId);
		sql  .append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, CUSTOMER_ATTRIBUTE ca ")
			.append("          WHERE sca.OBJECT_TYPE = 1 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND ca.STATUS = 1 ")
			.append("             AND ca.TYPE = 5 ")
			.append("             AND ca.CUSTOMER_ATTRIBUTE_ID = sca.OBJECT_ID   ) AS COKHAIBAO9, ")
			.append("         (SELECT COUNT (sca.SURVEY_CUST_ATTR_ID) AS NUM_CONDITION ")
			.append("          FROM SURVEY_CUST_ATTR sca, ")
			.append("             SURVEY_CUST_ATTR_DETAIL scad, ")
			.append("             CUSTOMER_ATTRIBUTE ca, ")
			.append("             CUSTOMER_ATTRIBUTE_ENUM cae, ")
			.append("             CUSTOMER_ATTRIBUTE_DETAIL cad ")
			.append("          WHERE sca.OBJECT_TYPE = 1 ")
			.append("             AND sca.STATUS = 1 ")
			.append("             AND sca.SURVEY_ID = sv.SURVEY_ID ")
			.append("             AND scad.STATUS = 1 ")
			.append("             AND scad.SURVEY_CUST_ATTR_ID = sca.SURVEY_CUST_ATTR_ID ")
			.append("             AND ca.STATUS = 1 ")
			.append("             AND ca.TYPE = 5 ")
			.append("             AND ca.CUSTOMER_ATTRIBUTE_ID = sca.OBJECT_ID ")
			.append("             AND cae.STATUS = 1 ")
			.append("             AND cae.CUSTOMER_ATTRIBUTE_ID = ca.CUSTOMER_ATTRIBUTE_ID ")
			.append("             AND cad.STATUS = 1 ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ID = ca.CUSTOMER_ATTRIBUTE_ID ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ENUM_ID = cae.CUSTOMER_ATTRIBUTE_ENUM_ID ")
			.append("             AND cad.CUSTOMER_ATTRIBUTE_ENUM_ID = scad.OBJECT_ID ")
			.append("             AND cad.CUSTOMER_ID = ?) AS COKHAIBAO10 ");
		// Fills the COKHAIBAO10 placeholder, the last one inside the select list.
		lAllPara.add(customerId);
		// The inner query keeps active surveys that are mapped to a listed shop and open today;
		// the outer query attaches the answer versions.
		sql  .append("     FROM SURVEY sv, SURVEY_SHOP_MAP ssm ")
			.append("     WHERE sv.STATUS = 1 ")
			.append("         AND sv.SURVEY_ID = ssm.SURVEY_ID ")
			.append("         AND (SUBSTR(sv.FROM_DATE,1,10) <= ?) ");
		// Open from the start day: a FROM_DATE whose date part is today or earlier passes.
		lAllPara.add(dateNow);
		// A null TO_DATE means the survey never ends.
		sql  .append("         AND (? <= SUBSTR(sv.TO_DATE,1,10) OR sv.TO_DATE IS NULL) ");
		// Same day string for the end-date check.
		lAllPara.add(dateNow);
		// SQLite lets WHERE use the COKHAIBAO aliases from the select list. For example, three
		// channel conditions with none matched gives COKHAIBAO1 = 3 and COKHAIBAO2 = 0, so the
		// survey is dropped.
		sql  .append("         AND ssm.STATUS = 1 ")
			.append("         AND ssm.shop_id IN (").append(strShopJoin).append(") ")
			.append("         AND (CASE WHEN COKHAIBAO1 = 0 THEN 1 ELSE COKHAIBAO2 > 0 END) ")
			.append("         AND (CASE WHEN COKHAIBAO3 = 0 THEN 1 ELSE COKHAIBAO4 > 0 END) ")
			.append("         AND (CASE WHEN COKHAIBAO5 = 0 THEN 1 ELSE COKHAIBAO6 > 0 END) ")
			.append("         AND (CASE WHEN COKHAIBAO7 = 0 THEN 1 ELSE COKHAIBAO8 > 0 END) ")
			.append("         AND (CASE WHEN COKHAIBAO9 = 0 THEN 1 ELSE COKHAIBAO10 > 0 END) ")
			.append("     ORDER BY sv.SURVEY_ID DESC ").append("     ) sv ")
			.append(" LEFT JOIN ")
			.append("     ( ")
			.append("         SELECT SURVEY_CUSTOMER_VERSION_ID, SURVEY_ID, MAX(SURVEY_DATE) AS SURVEY_DATE ")
			.append("         FROM SURVEY_CUSTOMER_VERSION ")
			.append("         WHERE IS_CURRENT_VERSION = 1 AND CUSTOMER_ID = ? AND STAFF_ID = ? ");
		// Both placeholders of the version subquery, customer before staff as they appear in the
		// text.
		lAllPara.add(customerId);
		lAllPara.add(staffId);

		// With customer and staff fixed, the groups come to one row per survey. SQLite takes the
		// bare SURVEY_CUSTOMER_VERSION_ID from the row holding MAX(SURVEY_DATE).
		sql  .append("         GROUP BY SURVEY_ID, STAFF_ID, CUSTOMER_ID ")
			.append("         ORDER BY SURVEY_ID DESC ")
			.append("     ) scv ON sv.SURVEY_ID = scv.SURVEY_ID ")
			.append(" ) ORDER BY sv.FROM_DATE DESC ");
		Cursor cursor = null;
		List<StaffDetail> result = new ArrayList<>();

		try {
			// rawQuery binds lAllPara positionally, so a mismatch in order or count binds the
			// wrong values.
			cursor = rawQuery(sql.toString(), lAllPara);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					StaffDetail staff = StaffDetail.fromCursor(cursor);
					// Rows that fromCursor marks invalid are dropped without notice.
					if (staff.isValid) {
						result.add(staff);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// The failure is logged and rethrown, so callers still see the original exception.
			DebugLog.errorWithThrowable("SURVEY_TABLE", String.format("getListSurvey(%s, %s, %s)", shopId, customerId, channelTypeId), e);
			throw e;
		} finally {
			if(cursor != null) {
				// A failure while closing is only logged, so it cannot replace the result or an
				// exception already in flight.
				try {
					cursor.close();
				} catch (Exception e) {
					DebugLog.errorWithThrowable("SURVEY_TABLE", String.format("getListSurvey(%s, %s, %s)", shopId, customerId, channelTypeId), e);
				}
			}
		}

		return result;
	}


	/**
	 * Returns zero whatever entity is given; the pending and synced counts below do the same.
	 */
	protected long getRecordCount(BaseEntity entity) {
		return 0L;
	}
	protected long getPendingCount(BaseEntity entity) {
		return 0L;
	}
	protected long getSyncedCount(BaseEntity entity) {
		return 0L;
	}

	/**
	 * Code 667: the customer's answers to the survey saved as its new current version
	 * (SURVEY_CUSTOMER_VERSION, the earlier ones no longer current) with a SURVEY_CUSTOMER_ANSWER row
	 * of each answered question; the statements applied here, for the server, or null when one
	 * failed.
	 */
	public ArrayList<com.jalrolix.dmscore.db.sql.request.SqlRequest> saveSurveyAnswers(
			com.jalrolix.dmscore.model.report.SurveyAnswer answers) throws Exception {
		// The generated version id is written back into this object, so the caller sees it after
		// the call.
		StaffDetail.CustomerVersion version = answers.answerVersion;
		SequenceDao sequence = new SequenceDao(database);
		ArrayList<com.jalrolix.dmscore.db.sql.request.SqlRequest> sqls = new ArrayList<>();
		// Clearing IS_CURRENT_VERSION must come before the insert. The WHERE matches every version
		// for this survey, customer and staff, so running it afterwards would also clear the new
		// row.
		com.jalrolix.dmscore.db.sql.request.SqlRequest old = statement(BaseEntity.ActionType.UPDATE, "SURVEY_CUSTOMER_VERSION",
				"IS_CURRENT_VERSION", 0);
		com.jalrolix.dmscore.db.sql.request.ParamList where = new com.jalrolix.dmscore.db.sql.request.ParamList();
		where.add(com.jalrolix.dmscore.util.DialogUtils.createParam("SURVEY_ID", version.surveyId, null));
		where.add(com.jalrolix.dmscore.util.DialogUtils.createParam("CUSTOMER_ID", version.customerId, null));
		where.add(com.jalrolix.dmscore.util.DialogUtils.createParam("STAFF_ID", version.staffId, null));
		// A separate key from listParam: these three equalities choose the rows, and listParam
		// holds the values to set.
		old.put("listWhereParam", where);
		sqls.add(old);
		// Taken before any answer row, since each SURVEY_CUSTOMER_ANSWER references this id.
		version.id = sequence.getNextId("SURVEY_CUSTOMER_VERSION");
		sqls.add(statement(BaseEntity.ActionType.INSERT, "SURVEY_CUSTOMER_VERSION", "SURVEY_CUSTOMER_VERSION_ID", version.id,
				"SURVEY_ID", version.surveyId, "CUSTOMER_ID", version.customerId, "STAFF_ID", version.staffId,
				"IS_CURRENT_VERSION", 1, "SURVEY_DATE", version.saveDate));
		for (com.jalrolix.dmscore.model.SurveyQuestion question : answers.questions) {
			// Questions with no answer, or with a null or empty value, get no row, so an answer
			// set with nothing filled in saves only the version.
			if (question.answer != null && !com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(question.answer.value)) {
				sqls.add(statement(BaseEntity.ActionType.INSERT, "SURVEY_CUSTOMER_ANSWER", "SURVEY_CUSTOMER_ANSWER_ID",
						sequence.getNextId("SURVEY_CUSTOMER_ANSWER"), "SURVEY_CUSTOMER_VERSION_ID", version.id,
						"SURVEY_QUESTION_ID", question.questionId, "ANSWER", question.answer.value));
			}
		}
		// Statements run in list order. The first negative result stops the loop, and the later
		// statements are not executed.
		for (com.jalrolix.dmscore.db.sql.request.SqlRequest sql : sqls) {
			if (execute(sql) < 0) {
				return null;
			}
		}
		// The same requests that ran locally, including the generated ids, for sending to the
		// server.
		return sqls;
	}

	/** A statement for the server: type on table with the columns and values given in pairs. */
	private static com.jalrolix.dmscore.db.sql.request.SqlRequest statement(BaseEntity.ActionType type, String table,
			Object... columnValues) throws Exception {
		com.jalrolix.dmscore.db.sql.request.SqlRequest sql = new com.jalrolix.dmscore.db.sql.request.SqlRequest();
		sql.put("type", type);
		sql.put("tableName", table);
		com.jalrolix.dmscore.db.sql.request.ParamList params = new com.jalrolix.dmscore.db.sql.request.ParamList();
		// Reads columnValues two at a time: ("IS_CURRENT_VERSION", 0) gives one parameter. An odd
		// count throws at i + 1, and a non-String name throws on the cast.
		for (int i = 0; i < columnValues.length; i += 2) {
			params.add(com.jalrolix.dmscore.util.DialogUtils.createParam((String) columnValues[i], columnValues[i + 1], null));
		}
		sql.put("listParam", params);
		return sql;
	}

}
