package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.StaffDetail;
import com.jalrolix.dmscore.model.SurveyQuestion;

import java.io.Serializable;
import java.util.List;

/**
 * What SurveyFragment sends to save a survey: the survey with its customer version, the new
 * answer version and the answered questions.
 */
public class SurveyAnswer implements Serializable {
	private static final long serialVersionUID = 1L;

	public StaffDetail survey;
	public StaffDetail.CustomerVersion answerVersion = new StaffDetail.CustomerVersion();
	public List<SurveyQuestion> questions;
}
