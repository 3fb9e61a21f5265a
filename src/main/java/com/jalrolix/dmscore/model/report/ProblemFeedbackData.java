/*
 * Holds a page count with a list of feedback rows; each row has content, type, status and date,
 * with the remind date in the field named reindDate.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProblemFeedbackData implements Serializable {
    public int pageCount;
    public ArrayList<ProblemFeedbackData.FeedbackItem> items = new ArrayList<>();

    public static class FeedbackItem implements Serializable {
        public String content;
        public String type;
        public String reindDate;
        public int status;
        public String date;
    }
}
