/*
 * Reads one survey's active questions, their active options and one customer version's answers in
 * a single joined query, then folds the flat rows into question objects that each hold a list of
 * answer items. Two lists are filled side by side from the same cursor rows, and each row is
 * parsed separately for each list. The lists are returned under keys 0 and 1 of a SparseArray. The
 * insert, update and delete overrides that take an entity return 0 and do not touch the database.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import android.util.SparseArray;

import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.SurveyAnswerItem;
import com.jalrolix.dmscore.model.SurveyQuestion;
import com.jalrolix.dmscore.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SurveyQuestionDao extends BaseDao {

    public static final String SURVEY_ID_COLUMN = "SURVEY_ID";
    public static final String SURVEY_QUESTION_ID_COLUMN = "SURVEY_QUESTION_ID";
    public static final String SEQ_COLUMN = "SEQ";
    public static final String CONTENT_COLUMN = "CONTENT";
    public static final String IS_REQUIRED_COLUMN = "IS_REQUIRED";
    public static final String QUESTION_TYPE_COLUMN = "QUESTION_TYPE";
    public static final String SURVEY_QUESTION_OPTION_ID_COLUMN = "SURVEY_QUESTION_OPTION_ID";
    public static final String SURVEY_QUESTION_OPTION_CODE_COLUMN = "SURVEY_QUESTION_OPTION_CODE";
    public static final String SURVEY_QUESTION_OPTION_NAME_COLUMN = "SURVEY_QUESTION_OPTION_NAME";

    /**
     * Only the database handle is stored here; tableName, columns and the count and delete
     * statements stay as BaseDao leaves them.
     */
    public SurveyQuestionDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Loads the questions of a survey with their options and the customer's answers.
     * Index 0 and index 1 of the result hold two separately built copies of the same list.
     */
    public SparseArray<List<SurveyQuestion>> getQuestionList2(String surveyId, String surveyCustomerVersionId)
            throws Exception {
        Cursor cursor = null;
        StringBuilder sqlSb = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        sqlSb.append(" SELECT ");
        // Question
        sqlSb.append("     sq.SURVEY_ID, ");
        sqlSb.append("     sq.SURVEY_QUESTION_ID, ");
        sqlSb.append("     sq.SEQ, ");
        sqlSb.append("     sq.CONTENT, ");
        sqlSb.append("     sq.IS_REQUIRED, ");
        sqlSb.append("     sq.QUESTION_TYPE, ");
        // Option
        sqlSb.append("     sqo.SURVEY_QUESTION_OPTION_ID, ");
        sqlSb.append("     sqo.SURVEY_QUESTION_OPTION_CODE, ");
        sqlSb.append("     sqo.SURVEY_QUESTION_OPTION_NAME, ");
        // Answer
        sqlSb.append("     sca.SURVEY_CUSTOMER_ANSWER_ID, ");
        sqlSb.append("     sca.ANSWER ");
        sqlSb.append(" FROM ( ");
        sqlSb.append("   ( ");
        sqlSb.append("     SELECT ");
        sqlSb.append("         SURVEY_QUESTION_ID, ");
        sqlSb.append("         SURVEY_ID, ");
        sqlSb.append("         SEQ, ");
        sqlSb.append("         CONTENT, ");
        // A NULL IS_REQUIRED is read as 0, so every row carries a number in this column.
        sqlSb.append("         CASE WHEN IS_REQUIRED IS NULL THEN 0 ELSE IS_REQUIRED END AS IS_REQUIRED, ");
        sqlSb.append("         QUESTION_TYPE ");
        sqlSb.append("     FROM SURVEY_QUESTION ");
        sqlSb.append("     WHERE 1 = 1 ");
        sqlSb.append("         AND SURVEY_ID = ? ");
        args.add(surveyId);
        // Only questions with STATUS = 1 are returned. Options are filtered the same way below,
        // but answers are not filtered by status.
        sqlSb.append("         AND STATUS = 1 ");
        sqlSb.append("     ORDER BY SURVEY_QUESTION_ID ");
        sqlSb.append("   ) sq ");
        // The LEFT JOIN keeps a question that has no active option or no answer, and the missing
        // side comes back as NULL columns. For example, a question with three options and two
        // answer rows for this version yields 3 × 2 = 6 rows.
        sqlSb.append(" LEFT JOIN ");
        sqlSb.append("   ( ");
        sqlSb.append("     SELECT ");
        sqlSb.append("         SURVEY_QUESTION_OPTION_ID, ");
        sqlSb.append("         SURVEY_QUESTION_ID, ");
        sqlSb.append("         SURVEY_QUESTION_OPTION_CODE, ");
        sqlSb.append("         SURVEY_QUESTION_OPTION_NAME ");
        sqlSb.append("     FROM SURVEY_QUESTION_OPTION ");
        sqlSb.append("     WHERE 1 = 1 AND STATUS = 1 ");
        sqlSb.append("     ORDER BY SURVEY_QUESTION_ID ");
        sqlSb.append("   ) sqo ON sq.SURVEY_QUESTION_ID = sqo.SURVEY_QUESTION_ID ");
        sqlSb.append(" LEFT JOIN ");
        sqlSb.append("   ( ");
        sqlSb.append("     SELECT SURVEY_QUESTION_ID, SURVEY_CUSTOMER_ANSWER_ID, ANSWER ");
        sqlSb.append("     FROM SURVEY_CUSTOMER_ANSWER ");
        sqlSb.append("     WHERE SURVEY_CUSTOMER_VERSION_ID = ? ");
        args.add(surveyCustomerVersionId);

        sqlSb.append("     ORDER BY SURVEY_QUESTION_ID ");
        sqlSb.append("   ) sca ON sq.SURVEY_QUESTION_ID = sca.SURVEY_QUESTION_ID ");
        sqlSb.append(" ) ");
        sqlSb.append(" WHERE 1 = 1 ");
        // The outer ORDER BY sq.SEQ sets the final row order, and all rows of one question share
        // the same SEQ value.
        sqlSb.append(" ORDER BY sq.SEQ ");
        List<SurveyQuestion> list = new ArrayList<>();
        // This list grows in step with list, so both always have the same size, and index size - 1
        // points at the matching question in each.
        List<SurveyQuestion> questionAnister = new ArrayList<>();
        try {
            cursor = rawQuery(sqlSb.toString(), args);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row is read twice for the question and twice for the answer item, so
                    // the two lists get separate objects built from the same data.
                    SurveyQuestion surveyQuestion = SurveyQuestion.fromCursor(cursor);
                    SurveyQuestion surveyQuestionAns = SurveyQuestion.fromCursor(cursor);
                    SurveyAnswerItem surveyAnswerItem = SurveyAnswerItem.fromCursor(cursor);
                    SurveyAnswerItem surveyAnswerItemAns = SurveyAnswerItem.fromCursor(cursor);
                    // For example, rows for question ids 5, 5, 7 work like this: the first row
                    // starts question 5, the second adds its item to question 5, and the third
                    // starts question 7. The result is two questions, with two items and one item.
                    int size = list.size();
                    if (size > 0) {
                        SurveyQuestion surveyQuestion1 = list.get(size - 1);
                        SurveyQuestion surveyQuestionAns1 = questionAnister.get(size - 1);
                        // Only the most recently added question is compared, so a row joins an
                        // existing question only when it directly follows that question's earlier
                        // rows.
                        if (surveyQuestion1.questionId == surveyQuestion.questionId) {
                            surveyQuestion1.answers.add(surveyAnswerItem);
                            surveyQuestionAns1.answers.add(surveyAnswerItemAns);
                        } else {
                            // A new question gets its own row's item first, so every question has
                            // at least one item, even when that row's option and answer columns
                            // are NULL.
                            surveyQuestion.answers.add(surveyAnswerItem);
                            list.add(surveyQuestion);

                            surveyQuestionAns.answers.add(surveyAnswerItemAns);
                            questionAnister.add(surveyQuestionAns);
                        }
                    } else {
                        surveyQuestion.answers.add(surveyAnswerItem);
                        list.add(surveyQuestion);

                        surveyQuestionAns.answers.add(surveyAnswerItemAns);
                        questionAnister.add(surveyQuestionAns);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Logs under the survey table tag with the survey id and then rethrows, so the caller
            // sees the failure after the cursor is closed in finally.
            DebugLog.errorWithThrowable("SURVEY_QUESTION_TABLE", String.format("getQuestionList(%s)", surveyId), e);
            throw e;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                DebugLog.errorWithThrowable("SURVEY_QUESTION_TABLE",
                        String.format("getQuestionList(%s)", surveyId), ex);
            }
        }
        // Key 0 holds list and key 1 holds the parallel copy; an empty result still returns both
        // keys, each mapped to an empty list.
        SparseArray<List<SurveyQuestion>> mList = new SparseArray<>(2);
        mList.put(0, list);
        mList.put(1, questionAnister);
        return mList;
    }

    /**
     * Returning 0 means any caller of these entity methods sees no affected rows.
     */
    @Override
    protected long delete(BaseEntity entity) {
        return 0;
    }

    @Override
    protected long insert(BaseEntity entity) {
        return 0;
    }

    @Override
    protected long update(BaseEntity entity) {
        return 0;
    }

}
