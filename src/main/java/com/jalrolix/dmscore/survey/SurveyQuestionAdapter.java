/*
 * Feeds survey questions to a list view, with one question view class for each question type.
 * getView creates a view through createView only when no recycled view is supplied, then always
 * calls bindQuestion, so the same view instance is reused for different questions. getItemViewType
 * and getViewTypeCount keep recycled views matched to their type, which makes sure a reused view
 * is of the right class.
 */
package com.jalrolix.dmscore.survey;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrolix.dmscore.model.SurveyQuestion;

import java.util.List;

public class SurveyQuestionAdapter extends BaseAdapter {

    private List<SurveyQuestion> questions = null;
    private Context context = null;

    public SurveyQuestionAdapter(List<SurveyQuestion> questions, Context context) {
        this.questions = questions;
        this.context = context;
    }

    /**
     * Type codes 1 to 5 select single choice, multiple choice, text, number and date; any other
     * code gets a text view.
     */
    private View createView(int type) {
        switch (type) {
            case 1:
                return new SingleChoiceQuestionView(this.context);
            case 2:
                return new MultiChoiceQuestionView(this.context);
            case 3:
                return new TextQuestionView(this.context);
            case 4:
                return new NumberQuestionView(this.context);
            case 5:
                return new DateQuestionView(this.context);
            default:
                return new TextQuestionView(this.context);
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        if (this.questions == null) {
            return 0;
        }

        return this.questions.size();
    }

    @Override
    public SurveyQuestion getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The question's own id is used as the row id, not its position in the list.
        return questions.get(position).questionId;
    }

    /**
     * The value must lie in 0 to getViewTypeCount()-1 for ListView recycling, so types 1 to 5 map
     * to 0 to 4 and any other type shares the text view's slot.
     */
    @Override
    public int getItemViewType(int position) {
        int type = questions.get(position).questionType;
        return (type >= 1 && type <= 5) ? type - 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SurveyQuestion question = questions.get(position);
        if (convertView == null) {
            convertView = this.createView(question.questionType);
        }

        ((SurveyQuestionView) convertView).bindQuestion(question);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // corresponding to 5 question types
        return 5;
    }

    /**
     * Replaces the whole list and tells the list view to redraw, and it rebinds the visible rows
     * through getView.
     */
    public void setQuestions(List<SurveyQuestion> questions) {
        this.questions = questions;

        this.notifyDataSetChanged();
    }

}
