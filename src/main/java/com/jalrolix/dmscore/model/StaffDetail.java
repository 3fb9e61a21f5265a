/*
 * Maps one row of a survey query cursor into a StaffDetail and its nested CustomerVersion. Columns
 * are read by name through CursorUtils, and validity is decided from five paired condition
 * columns.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * A survey the customer may answer, with the customer's current answer version, as
 * SurveyDao.getCustomerSurveys selects it.
 */
public class StaffDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String code;
	public String name;
	public String fromDate;
	public boolean isValid;
	public CustomerVersion customerVersion = new CustomerVersion();

	/** A row of SURVEY_CUSTOMER_VERSION. */
	public static class CustomerVersion implements Serializable {
		private static final long serialVersionUID = 1L;

		public long id;
		public long surveyId;
		public long customerId;
		public long staffId;
		public int versionType;
		public String saveDate;
		public String createDate;
		public String createUser;
		public String updateDate;
		public String updateUser;
	}

	/**
	 * A survey is valid when, for each kind of condition it declares (COKHAIBAO1, 3, 5, 7, 9),
	 * the customer meets at least one (COKHAIBAO2, 4, 6, 8, 10), as the query's WHERE says.
	 */
	public static StaffDetail fromCursor(Cursor c) {
		StaffDetail s = new StaffDetail();
		s.id = CursorUtils.getLong(c, "SURVEY_ID");
		s.code = CursorUtils.getString(c, "SURVEY_CODE");
		s.name = CursorUtils.getString(c, "SURVEY_NAME");
		s.fromDate = CursorUtils.getString(c, "FROM_DATE");
		// Only id, surveyId and saveDate of customerVersion are filled here; its other fields keep
		// their defaults.
		s.customerVersion.id = CursorUtils.getLong(c, "SURVEY_CUSTOMER_VERSION_ID");
		// The version's survey id is copied from the survey id rather than read from a column of
		// its own.
		s.customerVersion.surveyId = s.id;
		s.customerVersion.saveDate = CursorUtils.getString(c, "SURVEY_DATE");
		// Starts valid and can only flip to false. For i = 1, 3, 5, 7, 9, a pair fails when
		// COKHAIBAO i is nonzero and COKHAIBAO i+1 is zero or less. Example: COKHAIBAO3 = 1 with
		// COKHAIBAO4 = 0 makes the survey invalid, while COKHAIBAO3 = 0 passes whatever COKHAIBAO4
		// holds.
		s.isValid = true;
		for (int i = 1; i <= 9; i += 2) {
			if (CursorUtils.getInt(c, "COKHAIBAO" + i) != 0 && CursorUtils.getInt(c, "COKHAIBAO" + (i + 1)) <= 0) {
				s.isValid = false;
			}
		}
		return s;
	}
}
