/*
 * Builds survey question entities from query rows through the static fromCursor factory.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestion extends BaseEntity {

	private static final long serialVersionUID = -4828310879924350603L;
	/**
	 * Possible questionType values; fromCursor stores QUESTION_TYPE without checking it against
	 * them.
	 */
	public static final int QUESTION_TYPE_1 = 1;
	public final static int QUESTION_TYPE_2 = 2;
	public final static int QUESTION_TYPE_3 = 3;
	public final static int QUESTION_TYPE_4 = 4;
	public final static int QUESTION_TYPE_5 = 5;
	public long questionId = 0;
	public long surveyId = 0;
	public String seq = null;
	public String content = null;
	public boolean required = false;
	public int questionType = 0;
	public List<SurveyAnswerItem> answers = null;
	public SurveyAnswer answer = null;

	/**
	 * content becomes "" when null or empty. required is true only when IS_REQUIRED is exactly 1,
	 * so 2 gives false. answers starts as an empty list rather than null, and answer is parsed
	 * from the same row by SurveyAnswer.fromCursor.
	 */
	public static SurveyQuestion fromCursor(Cursor c) {
		SurveyQuestion q = new SurveyQuestion();
		q.questionId = CursorUtils.getLong(c,"SURVEY_QUESTION_ID");
		q.surveyId = CursorUtils.getLong(c,"SURVEY_ID");
		q.seq = CursorUtils.getString(c,"SEQ");

		q.content = CursorUtils.getString(c,"CONTENT");
		if(StringUtils.isNullOrEmpty(q.content)){
			q.content = "";
		}
		q.required = CursorUtils.getInt(c,"IS_REQUIRED") == 1;
		q.questionType = CursorUtils.getInt(c,"QUESTION_TYPE");
		q.answers = new ArrayList<SurveyAnswerItem>();
		q.answer = SurveyAnswer.fromCursor(c);
		return q;
	}

}
