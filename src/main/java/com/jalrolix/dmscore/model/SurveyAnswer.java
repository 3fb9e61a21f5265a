/*
 * Builds a SurveyAnswer from the cursor's current row, reading the answer id and answer text by
 * column name.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;

import java.io.Serializable;

/**
 * The customer's saved answer to a survey question (SURVEY_CUSTOMER_ANSWER). value holds the
 * answer text; valueId the chosen option ids of a choice question.
 */
public class SurveyAnswer implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public String value;
	public String valueId;

	public static SurveyAnswer fromCursor(Cursor c) {
		SurveyAnswer answer = new SurveyAnswer();
		answer.id = CursorUtils.getLong(c, "SURVEY_CUSTOMER_ANSWER_ID");
		answer.value = CursorUtils.getString(c, "ANSWER");
		// valueId is not read from the cursor here, so it is still null on the returned answer.
		return answer;
	}
}
