/*
 * Common bind contract that the adapter calls on every question view it creates or reuses.
 */
package com.jalrolix.dmscore.survey;

import com.jalrolix.dmscore.model.SurveyQuestion;

public interface SurveyQuestionView {

    void bindQuestion(SurveyQuestion question);
}
