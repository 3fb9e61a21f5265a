/*
 * Shows one criterion of the evaluation table: its name, its average score rounded for display and
 * a note field whose every edit is written straight back into the bound TrainingStaffCustResult,
 * so the caller's objects always hold the typed notes. The same row can instead act as a bold
 * total line through showTotalScore, with the note field hidden.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.training.model.TrainingStaffCustResult;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Noi dung kiem tra
 * 
 */
public class ReviewRowView extends TableRowView {

	TextView criteriaNameView;
	TextView avgScoreView;
	LinearLayout noteLayout;
	VNMEditTextClearable noteInput;
	/**
	 * The record this row edits; it stays null until bindCriteria runs, and the text watcher
	 * writes nothing while it is null.
	 */
	TrainingStaffCustResult criteria;

	public ReviewRowView(Context context) {
		super(context, R.layout.layout_evaluate_staff_in_date_row);
		criteriaNameView = (TextView) this.findViewById(R.id.tvCriteriaName);
		avgScoreView = (TextView) this.findViewById(R.id.tvAvgScore);
		noteLayout = (LinearLayout) this.findViewById(R.id.llNote);
		noteInput = (VNMEditTextClearable) this.findViewById(R.id.etNote);
		noteInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Copies the whole current text into criteria.note rather than the changed range, so
			// the object always matches the field exactly.
			private void saveNote() {
				if (criteria != null) {
					criteria.note = noteInput.getText().toString();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the programmatic setText in bindCriteria, which
				// then writes back the same note it just loaded.
				saveNote();

			}
		});
	}

	public void bindCriteria(TrainingStaffCustResult criteria, boolean canEdit) {
		// Assigned before setText below so the watcher triggered by that setText writes into the
		// new record, not the previous one.
		this.criteria = criteria;
		criteriaNameView.setText(criteria.name);

		// A score appears only for a stored record (positive id) with a positive average; an
		// average of 0 or an unsaved record shows a blank cell.
		if (criteria.trainingStaffCustResultId > 0 && criteria.scoreCusAvg > 0) {
			avgScoreView.setText(StringUtils.formatNumber(StringUtils.round(criteria.scoreCusAvg, 2, 3)));
		} else {
			avgScoreView.setText("");
		}
		noteInput.setText(criteria.note);
		// Editable only when the screen allows editing, the record already exists (id > 0) and its
		// status is 1; otherwise the note is read-only.
		noteInput.setEnabled(canEdit && (criteria.trainingStaffCustResultId > 0 && criteria.status==1));

	}

	public void showTotalScore(double totalScore) {
		// INVISIBLE rather than GONE, so the note column keeps its space in the total row.
		noteInput.setVisibility(View.INVISIBLE);
		SpannableTextBuilder builderTitle = new SpannableTextBuilder();
		builderTitle.append(StringUtils.getString(R.string.TEXT_TOTAL_MARK), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		criteriaNameView.setText(builderTitle.build());

		SpannableTextBuilder builderScore = new SpannableTextBuilder();
		builderScore.append(StringUtils.formatNumber(StringUtils.round(totalScore, 2, 3)), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
		avgScoreView.setText(builderScore.build());

	}

}
