/*
 * Table row for one staff member in the feedback recipient picker. It shows the index, code, name,
 * type and unit, with a selection checkbox. The checkbox writes straight into the bound
 * StaffFeedback and then asks the owning StaffFeedbackView to refresh its select-all box.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.StaffFeedback;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class StaffFeedbackRow extends TableRowView implements
android.view.View.OnClickListener {
	
	StaffFeedback staffFeedback;
	StaffFeedbackView feedbackView;
	TextView sttText;
	TextView staffCodeText;
	TextView staffNameText;
	TextView staffTypeText;
	TextView unitText;
	CheckBox chooseBox;

	public StaffFeedbackRow(Context context, StaffFeedbackView listener) {
		// The row width is the screen width minus 30 dp plus 2 dp, which makes it 28 dp narrower
		// than the screen.
		super(context, R.layout.layout_staff_list_feedback_row,
				DialogUtils.getScreenSize().getWidth() -DialogUtils.dpToPx(30) + DialogUtils.dpToPx(2));
		setOnClickListener(this);
		feedbackView = listener;
		sttText = (TextView) findViewById(R.id.tvSTT);
		staffCodeText = (TextView) findViewById(R.id.tvStaffCode);
		staffNameText = (TextView) findViewById(R.id.tvStaffName);
		staffTypeText = (TextView) findViewById(R.id.tvStaffType);
		unitText = (TextView) findViewById(R.id.tvUnit);
		chooseBox = (CheckBox) findViewById(R.id.cbChoose);
		chooseBox.setOnClickListener(this);
	}

	public void bind(int pos, StaffFeedback p) {
		staffFeedback = p;
		sttText.setText("" + pos);
		staffCodeText.setText(p.staffCode);
		staffNameText.setText(p.staffName);
		// Shows the selected flag, which fillTable may have just set to true from the cross-page
		// selection list.
		chooseBox.setChecked(p.selected);
		staffTypeText.setText(p.staffType);
		unitText.setText(p.shopCode + " - " + p.shopName);
	}

	@Override
	public void onClick(View v) {
		// The base row handling runs first, for every click.
		super.onClick(v);
		if (v == chooseBox) {
			// Reads the state after the click's toggle, so the model matches what the user sees.
			staffFeedback.selected = chooseBox.isChecked();
			feedbackView.updateSelectAllBox();
		}
	}
}
