/*
 * Checks SqlUtils.getSurveyQuestions for survey 5. It seeds active and inactive questions and
 * options, plus a question of another survey. The SparseArray result must hold the same list of
 * active questions, each with its active options, under both key 0 and key 1.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.SurveyQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The questions of a customer survey (request 666): the survey's active questions in order, each
 * with its active options, once for the form and once as the saved copy.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyQuestionsTest {

    @Test
    public void givesTheQuestionsWithTheirOptionsTwice() throws Exception {
        // Question 3 is inactive, question 4 is in survey 6, and option 13 is inactive, so none of
        // them may appear.
        TestDatabase.create("1", "10",
                "INSERT INTO SURVEY_QUESTION (SURVEY_QUESTION_ID, SURVEY_ID, SEQ, CONTENT, QUESTION_TYPE, STATUS) VALUES "
                        + "(1, 5, 2, 'Which brands do you sell?', 2, 1), (2, 5, 1, 'Shop size', 1, 1), (3, 5, 3, 'Old', 1, 0), (4, 6, 1, 'Other survey', 1, 1)",
                "INSERT INTO SURVEY_QUESTION_OPTION (SURVEY_QUESTION_OPTION_ID, SURVEY_QUESTION_ID, SURVEY_QUESTION_OPTION_CODE, SURVEY_QUESTION_OPTION_NAME, STATUS) VALUES "
                        + "(11, 1, 'A', 'Brand A', 1), (12, 1, 'B', 'Brand B', 1), (13, 1, 'C', 'Brand C', 0), (21, 2, 'S', 'Small', 1)");

        SparseArray<List<SurveyQuestion>> data = SqlUtils.getInstance().getSurveyQuestions("5", "0");

        // Key 0 holds the list for the form; key 1 holds the second copy.
        List<SurveyQuestion> questions = data.get(0);
        assertEquals(2, questions.size());
        // Questions follow SEQ, so "Shop size" (SEQ 1) comes before the brands question (SEQ 2).
        assertEquals("Shop size", questions.get(0).content);
        // Brand C is inactive, which leaves two options.
        assertEquals(2, questions.get(1).answers.size());
        assertEquals("Brand B", questions.get(1).answers.get(1).name);
        assertEquals(2, data.get(1).size());
    }
}
