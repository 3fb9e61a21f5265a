/*
 * Holds a competitor survey's ids, code, survey date and audit columns as public fields on top of
 * BaseEntity, with the dates kept as text.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.BaseEntity;

/**
 * A survey of a customer about competitors (COMPETITOR_SURVEY).
 */
public class CompetitorSurvey extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public long competitorSurveyId;
    public String code;
    public long staffId;
    public long shopId;
    public long customerId;
    public String surveyDate;
    public String createDate;
    public String createUser;
    public String updateDate;
    public String updateUser;
}
