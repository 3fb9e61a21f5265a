/*
 * Shows a single-choice question as radio rows, keeping at most one row checked through
 * selectedView. bindQuestion rebuilds the rows and re-checks the first option whose name equals
 * the stored answer. When a row changes, onItemChecked unchecks the previous row and records the
 * new one. It then writes the option's name to answer.value and its id to answer.valueId, or
 * clears both when nothing is left checked.
 */
package com.jalrolix.dmscore.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.SurveyAnswerItem;
import com.jalrolix.dmscore.model.SurveyQuestion;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.RadioCheckRow;
import com.jalrolix.kirin.R;

import java.util.HashMap;
import java.util.Iterator;

public class SingleChoiceQuestionView extends LinearLayout implements SurveyQuestionView,
        RadioCheckRow.OnItemCheckListener {

    private SurveyQuestion question = null;
    /**
     * The row that is currently checked, or null; it is the only row onItemChecked needs to
     * uncheck.
     */
    private RadioCheckRow selectedView = null;
    /**
     * Maps option ids to names so that the saved answer value can be looked up from a row's tag.
     */
    private HashMap<Long, String> optionTexts = new HashMap<Long, String>();

    public SingleChoiceQuestionView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_survey_question_type_single_choose_view, this, true);

        if (this.question != null) {
            bindQuestion(this.question);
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

        LinearLayout radioGroup = (LinearLayout) findViewById(R.id.radioGroupAnswer);
        radioGroup.removeAllViews();
        // The old rows have just been removed, so the reference to the previously checked row must
        // be dropped as well.
        this.selectedView = null;

        // there is nothing to bind
        if (question.answers == null) {
            return;
        }

        // get restore selection
        String valueToCheck = "";
        // A selection is restored by matching the option name against the stored answer text.
        if (!StringUtils.isNullOrEmpty(question.answer.value)) {
            valueToCheck = question.answer.value;
        }

        Iterator<SurveyAnswerItem> iterator = question.answers.iterator();
        while (iterator.hasNext()) {
            SurveyAnswerItem answer = iterator.next();
            RadioCheckRow radio = new RadioCheckRow(getContext());
            radio.setText(answer.name);

            radio.setChecked(false);
            // The null check makes only the first matching row checked when several options share
            // the stored name.
            if (valueToCheck.equals(answer.name) && this.selectedView == null) {
                radio.setChecked(true);
                this.selectedView = radio;
            }

            radio.setTag(Long.valueOf(answer.id));
            this.optionTexts.put(answer.id, answer.name);

            radio.setListener(this);

            radioGroup.addView(radio);
        }
    }

    @Override
    public void onItemChecked(RadioCheckRow item, boolean isChecked) {
        // The previous row is unchecked first; if the user tapped that same row to uncheck it,
        // selectedView becomes null below and the answer is cleared.
        if (this.selectedView != null) {
            this.selectedView.setChecked(false);
        }

        if (isChecked) {
            this.selectedView = item;
        } else {
            this.selectedView = null;
        }

        // The answer is saved only when the recorded row really reports itself as checked.
        if (this.selectedView != null && this.selectedView.isChecked()) {
            long selectedId = ((Long) this.selectedView.getTag()).longValue();
            this.question.answer.value = "" + this.optionTexts.get(Long.valueOf(selectedId));
            // The id is saved as decimal text; for example, id 12 gives "12".
            this.question.answer.valueId = "" + selectedId;
        } else {
            this.question.answer.value = null;
            this.question.answer.valueId = null;
        }

    }

}
