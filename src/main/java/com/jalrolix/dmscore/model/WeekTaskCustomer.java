/*
 * Holds a customer's entry in a weekly task calendar together with two child lists, detail results
 * and competitor results, and turns the whole set into sync requests. buildSyncQueries puts the
 * customer's own upsert first. It then adds, for each child, a delete of its stored row when it
 * has one and an insert when it holds a value. The find methods search those lists one entry at a
 * time, and loadFromCursor fills the customer fields from a stored row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.List;

public class WeekTaskCustomer extends BaseEntity {

	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;

	// id
	public long weekTaskCustomerId;
	// lich tuan taskCalendarId
	public long weekTaskCalendarId;
	// id khach hang
	public long customerId;
	// id routing
	public long routingId;
	// id routingAttribute
	public long routingAttributeId;
	// kieu tao
	public int createModule;
	public String createUser;
	public String createDate;
	public String updateUser;
	public String updateDate;

	// danhj sach detail day kbh
	public List<WeekTaskResult> detailList;
	// danh sach detial doi thu
	public List<WeekTaskCustomerResult> resultList;

	/**
	 * Get insert or update query
	 * @return
	 * @throws SqlException 
	 */
	public SqlRequest buildInsertOrUpdateQuery() throws SqlException {

		SqlRequest request = new SqlRequest();
		request.put("type", ActionType.INSERTORUPDATE);
		request.put("tableName", "WEEK_TASK_CUSTOMER");

		// ParamList
		ParamList listParam = new ParamList();

		// primaryKey
		listParam
				.put(DialogUtils.createParam("WEEK_TASK_CUSTOMER_ID", weekTaskCustomerId, null));
		// fields
		listParam.put(DialogUtils.createParam("WEEK_TASK_CALENDAR_ID", weekTaskCalendarId, null));
		listParam.put(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
		listParam.put(DialogUtils.createParam("ROUTING_ID", routingId, null));
		listParam.put(DialogUtils.createParam("ROUTING_ATTRIBUTE_ID", routingAttributeId, null));
		listParam.put(DialogUtils.createParam("CREATE_MODULE", createModule, null));
		listParam.put(DialogUtils.createParam("CREATE_USER", createUser, null));
		listParam.put(DialogUtils.createParam("CREATE_DATE", createDate, null));
		if (!StringUtils.isNullOrEmpty(updateUser)) {
			listParam.put(DialogUtils.createParam("UPDATE_USER", updateUser, null));
		}
		if (!StringUtils.isNullOrEmpty(updateDate)) {
			listParam.put(DialogUtils.createParam("UPDATE_DATE", updateDate, null));
		}

		request.put("listParam", listParam);
		ParamList listWhereParam = new ParamList();
		// requestkey, khoa chinh
		listWhereParam
				.put(DialogUtils.createParam("WEEK_TASK_CUSTOMER_ID", weekTaskCustomerId, null));
		request.put("listWhereParam", listWhereParam);
		return request;
	}

	/**
	 * Tim theo competitorId
	 * 
	 * @param competitorId
	 * @return
	 */
	public WeekTaskCustomerResult findResultByCompetitorId(long competitorId)  {
		if (resultList == null || resultList.isEmpty()) {
			return null;
		}
		for (WeekTaskCustomerResult result : resultList) {
			if (result.competitorId == competitorId) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Find one record by Id
	 * @param taskResultKey
	 * @return
	 */
	public WeekTaskResult findDetailById(long taskResultKey)  {
		if (detailList == null || detailList.isEmpty()) {
			return null;
		}
		for (WeekTaskResult detail : detailList) {
			if (detail.weekTaskResultKey == taskResultKey) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * Both ids must match on the same detail; the first such detail is returned, else null.
	 */
	public WeekTaskResult findDetailByIds(long productId, long criteriaId)  {
		if (detailList == null || detailList.isEmpty()) {
			return null;
		}
		for (WeekTaskResult detail : detailList) {
			if (productId == detail.productId && criteriaId == detail.criteriaId) {
				return detail;
			}
		}
		return null;
	}

	/**
	 * Only the key, routing and creation fields are read; updateUser, updateDate and both child
	 * lists keep their earlier values.
	 */
	public void loadFromCursor(Cursor c) {
		weekTaskCustomerId = CursorUtils.getLong(c, "WEEK_TASK_CUSTOMER_ID");

		weekTaskCalendarId = CursorUtils.getLong(c, "WEEK_TASK_CALENDAR_ID");

		customerId = CursorUtils.getLong(c, "CUSTOMER_ID");

		routingId = CursorUtils.getLong(c, "ROUTING_ID");

		routingAttributeId = CursorUtils.getLong(c, "ROUTING_ATTRIBUTE_ID");

		createModule = CursorUtils.getInt(c, "CREATE_MODULE");

		createUser = CursorUtils.getString(c, "CREATE_USER");

		createDate = CursorUtils.getString(c, "CREATE_DATE");
	}

	/**
	 * Requests are listed in running order: the customer upsert first, then the detail requests,
	 * then the competitor result requests, and within each item the delete comes before the
	 * insert. A SqlException from the upsert or from a result insert passes to the caller, and no
	 * list is returned.
	 */
	public ParamList buildSyncQueries() throws SqlException  {
		ParamList listQuery = new ParamList();
		SqlRequest updateCustomerRequest = buildInsertOrUpdateQuery();
		listQuery.put(updateCustomerRequest);
		if (detailList != null) {
			SqlRequest updateDetailRequest;
			SqlRequest insertDetailRequest;
			for (WeekTaskResult detail : detailList) {
				// A detail with a stored key gets a delete, and gets a new insert only if it still
				// holds a text value or an enum choice. For example, key 12 with an empty
				// criteriaValue and criteriaEnumId 0 yields only the delete, which clears the
				// stored answer, while key 0 with criteriaValue "5" yields only an insert.
				if (detail.weekTaskResultKey > 0) {
					//delete Old result
					updateDetailRequest = detail.toDeleteRequest();
					listQuery.put(updateDetailRequest);
				}
				// them moi result
				if (!StringUtils.isNullOrEmpty(detail.criteriaValue)
						|| detail.criteriaEnumId > 0) {
					insertDetailRequest = detail.toInsertRequest();
					listQuery.put(insertDetailRequest);
				}
			}
		}

		// danh sach ket qua
		if (resultList != null) {
			SqlRequest updatePriRequest;
			SqlRequest insertPriRequest;
			for (WeekTaskCustomerResult pri : resultList) {
				// Results follow the same replace pattern: lookupResultId 8 with quantity 3 and an
				// expiry date gives a delete and then an insert, while quantity 0 or a missing
				// expiry date leaves only the delete.
				if (pri.lookupResultId > 0) {
					updatePriRequest = pri.buildDeleteQuery();
					listQuery.put(updatePriRequest);
				}
				// them moi
				if (pri.quantity > 0 && !StringUtils.isNullOrEmpty(pri.expiryDate)) {
					insertPriRequest = pri.buildInsertQuery();
					listQuery.put(insertPriRequest);
				}
			}
		}

		return listQuery;
	}
}
