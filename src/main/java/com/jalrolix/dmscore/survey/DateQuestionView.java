/*
 * Shows a date question whose answer can only be set through a date picker. bindQuestion fills the
 * question text and the required marker, locks the answer field and shows any stored answer.
 * Touching the field asks the host GlobalBaseActivity to open its date picker with this view as
 * the listener. onDateSet then writes the chosen date as day/month/year into both the field and
 * question.answer.value, so the model holds the answer even after the view is recycled.
 */
package com.jalrolix.dmscore.survey;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.SurveyQuestion;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class DateQuestionView extends LinearLayout implements SurveyQuestionView,
        View.OnTouchListener, DatePickerDialog.OnDateSetListener {

    private SurveyQuestion question = null;
    private VNMEditTextClearable answerField = null;

    public DateQuestionView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_survey_question_type_date_view, this, true);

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

        this.answerField = (VNMEditTextClearable) findViewById(R.id.editTextAnswer);
        // The field is not editable, so its text changes only through onDateSet; the touch
        // listener below takes the place of typing.
        DialogUtils.setEditable(this.answerField, false);
        this.answerField.setOnTouchListener(this);
        // Clearing first stops a recycled view from keeping the previous question's date when the
        // new question has no answer.
        this.answerField.setText("");
        if (!StringUtils.isNullOrEmpty(question.answer.value)) {
            this.answerField.setText(question.answer.value);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String dayText = String.valueOf(day);
        String monthText = String.valueOf(month + 1);
        if (day < 10) {
            dayText = "0" + dayText;
        }
        if ((month + 1) < 10) {
            monthText = "0" + monthText;
        }
        String dateSelected = String.format("%s/%s/%s", dayText, monthText, year);

        this.answerField.setTextColor(ColorUtils.getColor(R.color.BLACK));
        this.answerField.setText(dateSelected);

        // Writing into the bound question is what keeps the answer once this view is rebound to
        // another question.
        this.question.answer.value = dateSelected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.editTextAnswer:
                // The picker opens only when the field itself does not consume the touch; if it
                // does, control falls through to default and false is returned.
                if (!this.answerField.onTouchEvent(event)) {
                    // The cast needs the view's context to be a GlobalBaseActivity; any other
                    // context throws ClassCastException here.
                    GlobalBaseActivity activity = (GlobalBaseActivity) this.getContext();
                    activity.showDatePicker(this.answerField.getText().toString(), true, this);

                    return true;
                }
            default:
                break;
        }
        return false;
    }

}
