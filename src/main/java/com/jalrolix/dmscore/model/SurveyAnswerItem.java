/*
 * Builds one question option from the cursor's current row, reading the option id, code and name
 * columns by name through CursorUtils. The cursor must already be positioned on a row.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * One option of a survey question (SURVEY_QUESTION_OPTION), read from the question list row.
 */
public class SurveyAnswerItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String code;
	public String name;

	public static SurveyAnswerItem fromCursor(Cursor c) {
		SurveyAnswerItem item = new SurveyAnswerItem();
		item.id = CursorUtils.getLong(c, "SURVEY_QUESTION_OPTION_ID");
		item.code = CursorUtils.getString(c, "SURVEY_QUESTION_OPTION_CODE");
		item.name = CursorUtils.getString(c, "SURVEY_QUESTION_OPTION_NAME");
		return item;
	}
}
