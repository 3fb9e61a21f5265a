/*
 * Shows a free-text question as a single field that copies every edit into question.answer.value
 * through the TextWatcher callback afterTextChanged. bindQuestion detaches this watcher, clears
 * the field and refills it from the stored answer, then attaches the watcher again. Because of
 * that order, restoring text never writes back into the model, and a recycled view only writes
 * into the question it was last bound to.
 */
package com.jalrolix.dmscore.survey;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.SurveyQuestion;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.kirin.R;

public class TextQuestionView extends LinearLayout implements SurveyQuestionView, TextWatcher {

    private SurveyQuestion question = null;

    public TextQuestionView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_survey_question_type_text_view, this, true);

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

        VNMEditTextClearable answerField = (VNMEditTextClearable) findViewById(R.id.editTextAnswer);
        // Without this, the reset below would fire afterTextChanged and overwrite the previously
        // bound question's answer with empty text.
        answerField.removeTextChangedListener(this);
        answerField.setText("");
        if (!StringUtils.isNullOrEmpty(question.answer.value)) {
            answerField.setText(question.answer.value);
        }
        // The listener is removed before the text is reset and added again here, so a view
        // bound more than once keeps a single watcher.
        answerField.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The text is stored exactly as typed, and clearing the field saves an empty string rather
        // than null.
        this.question.answer.value = editable.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

}
