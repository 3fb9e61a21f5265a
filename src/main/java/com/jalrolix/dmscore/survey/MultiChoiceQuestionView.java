/*
 * Shows a multiple-choice question as a column of checkbox rows, one for each answer option.
 * bindQuestion rebuilds the rows on every bind and re-checks the options whose names appear in the
 * stored comma-separated answer. Each toggle updates selectedIds and then rewrites answer.value
 * with the selected names and answer.valueId with their ids. Both lists are joined with commas in
 * the order the options were checked, and idToName supplies each name from its id.
 */
package com.jalrolix.dmscore.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.SurveyAnswerItem;
import com.jalrolix.dmscore.model.SurveyQuestion;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.CheckBoxRow;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MultiChoiceQuestionView extends LinearLayout implements SurveyQuestionView,
        CompoundButton.OnCheckedChangeListener {

    private SurveyQuestion question = null;
    /**
     * Names parsed from the stored answer; they are only used while binding, to decide which rows
     * start checked.
     */
    private List<String> selectedNames = new ArrayList<String>();
    /**
     * Ids of the checked options, in the order they were checked; this order sets the order of the
     * saved names and ids.
     */
    private List<Long> selectedIds = new ArrayList<Long>();
    /**
     * Maps each option id to its display name so that getAnswerValues can turn selectedIds back
     * into names.
     */
    private HashMap<Long, String> idToName = new HashMap<Long, String>();

    public MultiChoiceQuestionView(Context context) {
        super(context);
        inflateLayout(context);
    }

    // selected names and selected ids as comma separated lists, or null if nothing is selected
    private ArrayList<String> getAnswerValues() {
        StringBuilder nameListBuilder = new StringBuilder();
        StringBuilder idListBuilder = new StringBuilder();

        // For example, selectedIds [7, 3] with names A and B give "A,B" and "7,3".
        int count = this.selectedIds.size();
        if (count <= 0) {
            return null;
        }

        int index = 0;
        while (index < count) {
            String itemName = this.idToName.get(this.selectedIds.get(index));
            String itemId = String.valueOf(this.selectedIds.get(index));

            nameListBuilder.append(itemName);
            idListBuilder.append(itemId);

            // A comma goes only between items, so neither list ends with a separator.
            if (index < (count - 1)) {
                nameListBuilder.append(",");
                idListBuilder.append(",");
            }

            index = index + 1;
        }

        // Names go at index 0 and ids at index 1; onCheckedChanged reads them by those positions.
        ArrayList<String> data = new ArrayList<String>();
        data.add(nameListBuilder.toString());
        data.add(idListBuilder.toString());

        return data;
    }

    private void inflateLayout(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_survey_question_type_multi_choose_view, this, true);

        if (this.question != null) {
            bindQuestion(this.question);
        }
    }

    private void restoreSelection() {
        String value = this.question.answer.value;
        // the answer is cleared when every option is unchecked
        if (value == null) {
            return;
        }
        String[] selectedNames = value.split(",");
        int count = selectedNames.length;
        int i = 0;
        while (i < count) {
            String name = selectedNames[i];
            // Empty pieces, as in "A,,B", are skipped rather than matched against option names.
            if (!StringUtils.isNullOrEmpty(name)) {
                // Names are appended to the list that bindQuestion clears before restoring.
                this.selectedNames.add(name);
            }
            i = i + 1;
        }
    }

    @Override
    public void bindQuestion(SurveyQuestion question) {
        this.question = question;

        TextView questionField = (TextView) findViewById(R.id.textViewQuestion);
        questionField.setText(String.format("%s. %s", question.seq, question.content));

        TextView requiredField = (TextView) findViewById(R.id.textViewRequire);
        if (question.required) {
            requiredField.setVisibility(View.VISIBLE);
        } else {
            requiredField.setVisibility(View.GONE);
        }

        LinearLayout radioGroup = (LinearLayout) findViewById(R.id.checkBoxGroupAnswer);
        // Rows and both selection lists are reset because a recycled view may still hold another
        // question's state.
        radioGroup.removeAllViews();
        this.selectedNames.clear();
        this.selectedIds.clear();

        // there is nothing to bind
        if (question.answers == null) {
            return;
        }

        // the selection need to be restored
        this.restoreSelection();

        Iterator<SurveyAnswerItem> iterator = question.answers.iterator();
        while (iterator.hasNext()) {
            SurveyAnswerItem answer = iterator.next();
            CheckBoxRow row = new CheckBoxRow(getContext());
            row.setText(answer.name);

            // Options are matched by name, so if two options share a checked name, both rows start
            // checked and both ids are recorded.
            if (this.selectedNames.contains(answer.name)) {
                row.setChecked(true);
                this.selectedIds.add(answer.id);
            } else {
                row.setChecked(false);
            }

            // The option id is stored as a Long tag, and onCheckedChanged reads it back to learn
            // which option changed.
            row.setTag(Long.valueOf(answer.id));
            this.idToName.put(answer.id, answer.name);

            row.setCheckListener(this);

            radioGroup.addView(row);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        long selectedId = ((Long) buttonView.getTag()).longValue();
        if (isChecked) {
            this.selectedIds.add(selectedId);
        } else {
            // Boxing to Long makes this call remove the matching id by value, not the element at
            // that index.
            this.selectedIds.remove(Long.valueOf(selectedId));
        }

        ArrayList<String> values = this.getAnswerValues();
        // A null result means no option is checked, so both answer fields are cleared together.
        if (values != null) {
            this.question.answer.value = values.get(0);
            this.question.answer.valueId = values.get(1);
        } else {
            this.question.answer.value = null;
            this.question.answer.valueId = null;
        }
    }

}
